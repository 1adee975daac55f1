/*
 * Drives the log screen through one activity, step by step. The seeded log file appears in the
 * console, the search box filters it, the level dialog hides the lower levels, and sharing builds
 * a chooser for a content URI. Clear wipes the file only when no menu listener consumes the click.
 * Each assertion sees the state left by the steps before it.
 */
package com.pridavo.lormerex.core.console;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import lormerex.R;

@RunWith(RobolectricTestRunner.class)
public class LogViewTest {
   @Test
   public void consoleFiltersClearsAndShares() throws Exception {
      Path log = Paths.get(GlobalConsole.getLogFilePath());
      // One line per level, from V to E, so each filter below removes a known set of lines.
      Files.write(log, List.of("V/boot", "D/battery ok", "W/low battery", "E/crash"));
      Activity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
      LogView view = (LogView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
      FileConsoleView console = activity.findViewById(R.id.console);
      Menu menu = ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
      assertEquals("V/boot\nD/battery ok\nW/low battery\nE/crash", console.getText().toString());

      SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
      search.setQuery("battery", false);
      // Only the lines containing battery remain, still in file order.
      assertEquals("D/battery ok\nW/low battery", console.getText().toString());
      search.setQuery("", false);
      // An empty query brings back every line.
      assertEquals("V/boot\nD/battery ok\nW/low battery\nE/crash", console.getText().toString());

      menu.performIdentifierAction(R.id.action_switch_log_level, 0);
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // Position 3 of the level list keeps only the W and E lines; both numeric arguments give the
      // clicked position.
      dialog.getListView().performItemClick(null, 3, 3);
      assertEquals("W/low battery\nE/crash", console.getText().toString());

      menu.performIdentifierAction(R.id.action_open_by_other_apps, 0);
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      // The shared stream is a content URI for log.txt under the app's file provider authority.
      assertEquals(Uri.parse("content://lormerex.app.fileprovider/log.txt"), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
      // The chooser must carry the same clip data and the read grant, so the receiving app can
      // open the URI.
      assertEquals(send.getClipData().getItemAt(0).getUri(), chooser.getClipData().getItemAt(0).getUri());
      assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

      // A listener that returns true consumes the click, so clear does nothing and the text stays.
      view.setMenuOnClickListener(item -> true);
      menu.performIdentifierAction(R.id.action_clear_log_file, 0);
      assertEquals("W/low battery\nE/crash", console.getText().toString());
      view.setMenuOnClickListener(null);
      // With the listener removed, clear empties both the file and the console.
      menu.performIdentifierAction(R.id.action_clear_log_file, 0);
      assertEquals(0, Files.size(log));
      assertEquals("", console.getText().toString());
   }
}
