/*
 * Reaches the log file's writer through fileLog.
 */
package lormerex;

import com.pridavo.lormerex.core.console.GlobalConsole;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public final class LogHolder {
   public static final FileLog fileLog = new FileLog();

   /** The app's log file, GlobalConsole.getLogFilePath(). */
   public static final class FileLog {
      public final Writer writer = new Writer();
   }

   public static final class Writer {
      /**
       * Truncates the log file to empty, creating it if absent, by opening a non-appending stream
       * and closing it; I/O failures are rethrown unchecked.
       */
      public void clear() {
         try {
            new FileOutputStream(GlobalConsole.getLogFilePath()).close();
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   }
}
