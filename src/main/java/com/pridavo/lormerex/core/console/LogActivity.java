/*
 * A screen whose whole content is a LogView made with this activity as its context.
 */
package com.pridavo.lormerex.core.console;

import android.app.Activity;
import android.os.Bundle;

public class LogActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(new LogView(this));
   }
}
