/*
 * Launches the log screen under Robolectric, prints the console text and saves an image of the
 * window. It runs as a test method but asserts nothing. If the log system property names a file,
 * that file is first copied over the app's log file, so the screen shows it. The image is written
 * as log_view.png in the folder named by build.dir, or in target when that property is unset.
 */
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pridavo.lormerex.core.console.FileConsoleView;
import com.pridavo.lormerex.core.console.GlobalConsole;
import com.pridavo.lormerex.core.console.LogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import lormerex.R;

/** Starts the app (not a test): mvn test -Dtest=StartExample -Dlog=FILE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
   @Test
   public void start() throws Exception {
      String log = System.getProperty("log");
      // The copy has to come before the activity is set up, because the console shows the log file
      // as it stands when the screen starts.
      if (log != null) Files.copy(Paths.get(log), Paths.get(GlobalConsole.getLogFilePath()), REPLACE_EXISTING);
      Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
      System.out.println(((FileConsoleView) activity.findViewById(R.id.console)).getText());
      View decor = activity.getWindow().getDecorView();
      // Setup has already laid out the decor view, so its size is the window's size, and native
      // graphics mode makes draw produce real pixels.
      Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
      decor.draw(new Canvas(bitmap));
      File png = new File(System.getProperty("build.dir", "target"), "log_view.png");
      try (OutputStream out = new FileOutputStream(png)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("window saved to " + png);
   }
}
