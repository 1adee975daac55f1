/*
 * Rereads and refilters the whole log file whenever the level or the search text changes, starting
 * at construction. GlobalConsole supplies the path, so the Application must already exist.
 */
package com.pridavo.lormerex.core.console;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Shows the log file's lines at or above the chosen level that contain the search text. */
public class FileConsoleView extends TextView {
   /**
    * Index into ConsoleActions.LEVELS, 0 (V) by default.
    */
   private int minLevel;
   private String searchText = "";

   public FileConsoleView(Context context, AttributeSet attrs) {
      super(context, attrs);
      setTypeface(Typeface.MONOSPACE);
      setMovementMethod(new ScrollingMovementMethod());
      refresh();
   }

   public int getMinLevel() {
      return minLevel;
   }

   public void setMinLevel(int level) {
      minLevel = level;
      refresh();
   }

   public void setSearchText(String text) {
      // Null becomes empty, and an empty search text matches every line.
      searchText = text == null ? "" : text;
      refresh();
   }

   public void clear() {
      // Only empties the view; the file stays, so the next refresh shows its lines again.
      setText("");
   }

   private void refresh() {
      List<String> shown = new ArrayList<>();
      try {
         for (String line : Files.readAllLines(Paths.get(GlobalConsole.getLogFilePath()))) {
            // A line shaped like "W/x" gets its letter's position, here 3, so it shows at minLevel
            // 2. Lines without that prefix count as 0, and an unknown letter gives -1, which falls
            // below every level.
            int level = line.length() > 1 && line.charAt(1) == '/' ? ConsoleActions.LEVELS.indexOf(line.charAt(0)) : 0;
            if (level >= minLevel && line.contains(searchText)) shown.add(line);
         }
      } catch (IOException ignored) {
         // no log file yet: nothing to show
      }
      setText(String.join("\n", shown));
   }
}
