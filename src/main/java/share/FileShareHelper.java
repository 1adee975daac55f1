/*
 * Shares a file as text/plain through the system chooser.
 */
package share;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileShareHelper {
   /**
    * The authority must name a FileProvider that the app declares and that covers the path. The
    * read grant plus ClipData lets the chosen app open the content URI.
    */
   public static void shareFile(Context context, String path, String authority) {
      Uri uri = FileProvider.getUriForFile(context, authority, new File(path));
      Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      send.setClipData(ClipData.newRawUri(null, uri));
      context.startActivity(Intent.createChooser(send, null));
   }
}
