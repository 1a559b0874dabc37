package eu.welvilio.ctrll.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import eu.welvilio.ctrll.R;

/**
 * Rows of the drawer menu, one text per entry.
 */
public class MenuItemAdapter extends ArrayAdapter<String> {

    public MenuItemAdapter(Context context, String[] items) {
        super(context, R.layout.row_menu_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.row_menu_item, parent, false);
        }

        ((TextView) v.findViewById(R.id.row_menu_item_text)).setText(getItem(position));

        return v;
    }
}
