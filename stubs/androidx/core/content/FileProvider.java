// Stand-in for AndroidX core's androidx.core.content.FileProvider (Google's AAR is not served):
// content://<authority>/<path in the files dir> URIs, served read-only.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class FileProvider extends ContentProvider {
   public static Uri getUriForFile(Context context, String authority, File file) {
      String root = context.getFilesDir().getAbsolutePath() + "/";
      String path = file.getAbsolutePath();
      if (!path.startsWith(root)) throw new IllegalArgumentException("Not in the files dir: " + file);
      return new Uri.Builder().scheme("content").authority(authority).path(path.substring(root.length())).build();
   }

   @Override
   public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // Always read-only, ignoring mode, unlike AndroidX, which honours the requested mode.
      return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
   }

   @Override
   public String getType(Uri uri) {
      // A fixed type; AndroidX derives it from the file extension.
      return "text/plain";
   }

   @Override
   public boolean onCreate() {
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return null;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }

   @Override
   public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
   }
}
