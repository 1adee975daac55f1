/*
 * Wires the log console's menu items: a search field that refilters the console on every
 * keystroke, and a dialog that sets the lowest level shown.
 */
package com.pridavo.lormerex.core.console

import android.app.AlertDialog
import android.content.Context
import android.view.MenuItem
import android.widget.SearchView
import lormerex.R

class ConsoleActions(private val console: FileConsoleView) {
    fun setUpSearchMenuItem(context: Context, item: MenuItem) {
        val search = SearchView(context)
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to SearchView's default handling; filtering already
            // happened on each change.
            override fun onQueryTextSubmit(query: String?) = false
            override fun onQueryTextChange(text: String?): Boolean {
                console.setSearchText(text)
                return true
            }
        })
        item.actionView = search
    }

    fun setupLogLevelMenuItem(context: Context, item: MenuItem) {
        item.setOnMenuItemClickListener {
            // The chosen index becomes minLevel directly, so R.array.log_levels must list its
            // entries in the order of LEVELS; the dialog preselects the current level.
            AlertDialog.Builder(context)
                .setSingleChoiceItems(R.array.log_levels, console.minLevel) { dialog, which ->
                    console.minLevel = which
                    dialog.dismiss()
                }
                .show()
            true
        }
    }

    companion object {
        /** Level letters, lowest first, as a line starts with them ("W/..."). */
        const val LEVELS = "VDIWE"
    }
}
