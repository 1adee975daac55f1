/*
 * Builds a log console panel. The constructor inflates the layout, adds the toolbar menu with this
 * view as its click handler, and hands the search and log-level items to a ConsoleActions that
 * wraps the console view. Menu clicks go first to an optional external listener; only when that
 * listener does not consume a click are the clear-log and share-log items handled here. Child
 * views are found through a per-instance cache that is filled on first lookup.
 */
package com.pridavo.lormerex.core.console;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

import lormerex.LogHolder;
import lormerex.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import share.FileShareHelper;

public final class LogView extends FrameLayout implements Toolbar.OnMenuItemClickListener {
   private MenuItem.OnMenuItemClickListener menuOnClickListener;
   public Map<Integer, View> findViewCache;

   public LogView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The map must be assigned before the lookups below, because findCachedViewById reads it and
      // would otherwise hit a null map.
      this.findViewCache = new LinkedHashMap<>();
      inflate(context, R.layout.log_view, this);
      ((Toolbar)this.findCachedViewById(R.id.toolbar)).inflateMenu(R.menu.menu_log_view);
      ((Toolbar)this.findCachedViewById(R.id.toolbar)).setOnMenuItemClickListener(this);
      FileConsoleView consoleView = (FileConsoleView)this.findCachedViewById(R.id.console);
      ConsoleActions console = new ConsoleActions(consoleView);
      MenuItem menuItem = ((Toolbar)this.findCachedViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
      console.setUpSearchMenuItem(context, menuItem);
      menuItem = ((Toolbar)this.findCachedViewById(R.id.toolbar)).getMenu().findItem(R.id.action_switch_log_level);
      console.setupLogLevelMenuItem(context, menuItem);
   }

   // Default-argument bridge: bit 1 of the mask means attrs was omitted.
   public LogView(Context context, AttributeSet attrs, int mask, DefaultConstructorMarker marker) {
      this(context, (mask & 2) != 0 ? null : attrs);
   }

   public void clearFindViewByIdCache() {
      this.findViewCache.clear();
   }

   /**
    * Checks the cache first and falls back to findViewById on a miss. A view that is not found
    * returns null and is not cached, so a later call tries the lookup again.
    */
   public View findCachedViewById(int id) {
      Map<Integer, View> cache = this.findViewCache;
      View view = cache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         if (view == null) {
            return null;
         }

         cache.put(id, view);
      }

      return view;
   }

   public LogView(Context context) {
      // Mask 2 makes the bridge constructor pass null attrs.
      this(context, null, 2, null);
   }

   public final MenuItem.OnMenuItemClickListener getMenuOnClickListener() {
      return this.menuOnClickListener;
   }

   public final void setMenuOnClickListener(MenuItem.OnMenuItemClickListener menuOnClickListener) {
      this.menuOnClickListener = menuOnClickListener;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      MenuItem.OnMenuItemClickListener listener = this.menuOnClickListener;
      // A null listener counts as not consuming the click, so handling falls through to the
      // built-in items.
      boolean consumed = listener != null && listener.onMenuItemClick(item);
      if (consumed) {
         return true;
      } else {
         int itemId = item.getItemId();
         if (itemId == R.id.action_clear_log_file) {
            // Empties the file log's writer and then the on-screen console, so the stored log and
            // the displayed log are both cleared.
            LogHolder.fileLog.writer.clear();
            ((FileConsoleView)this.findCachedViewById(R.id.console)).clear();
            return true;
         } else if (itemId == R.id.action_open_by_other_apps) {
            Context context = this.getContext();
            String logFilePath = GlobalConsole.getLogFilePath();
            StringBuilder authority = new StringBuilder();
            // The provider authority is the package name followed by ".fileprovider". With a null
            // context, StringBuilder appends "null", giving "null.fileprovider".
            FileShareHelper.shareFile(context, logFilePath, authority.append(context != null ? context.getPackageName() : null).append(".fileprovider").toString());
            return true;
         } else {
            // Other item ids are reported as not consumed.
            return false;
         }
      }
   }
}
