// Stand-in for AndroidX appcompat's androidx.appcompat.widget.Toolbar (Google's AAR is not served):
// the framework Toolbar plus the nested listener type the code uses.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclasses the framework Toolbar, unlike AndroidX's Toolbar, which extends ViewGroup.
 */
public class Toolbar extends android.widget.Toolbar {
   public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
   }

   public Toolbar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
      super.setOnMenuItemClickListener(listener);
   }
}
