/*
 * Shows a string array as drawer rows, one row_menu_item per entry.
 */
package eu.welvilio.ctrll.lib.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import eu.welvilio.ctrll.R;

/**
 * Rows of the drawer menu, one text per entry.
 */
public class MenuItemAdapter extends ArrayAdapter<String> {

    public MenuItemAdapter(Context context, String[] items) {
        // With no text view id given, ArrayAdapter expects the root of row_menu_item to be a
        // TextView.
        super(context, R.layout.row_menu_item, items);
    }
}
