/*
 * Builds the log file's path, log.txt in the app's files directory; LormeRex must be created
 * first.
 */
package com.pridavo.lormerex.core.console;

import com.pridavo.lormerex.LormeRex;

import java.io.File;

public final class GlobalConsole {
   public static String getLogFilePath() {
      return new File(LormeRex.getInstance().getFilesDir(), "log.txt").getPath();
   }
}
