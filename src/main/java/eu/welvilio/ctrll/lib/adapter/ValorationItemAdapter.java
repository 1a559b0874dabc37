/*
 * Lists the individual CtrlLPosition entries as rows, each showing a time, an optional error, a
 * comment area and a color block for its result. The comment area has three states: hidden when
 * there is no comment and the entry is not opened, an editable box with a save button when it is
 * opened, and read-only text otherwise. Saving writes the box text back into the entry, closes it,
 * hides the keyboard and passes the entry to ValorationActivity.updateValorationComment. Removing
 * deletes the entry from the list shared with ArrayAdapter and then calls
 * activity.removeValoration.
 */
package eu.welvilio.ctrll.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.ValorationActivity;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ValorationItemAdapter extends ArrayAdapter<CtrlLPosition> {
    /**
     * This is the same list handed to super, so removing from it also shrinks the count that
     * ArrayAdapter reports.
     */
    private final ArrayList<CtrlLPosition> items;
    private ValorationActivity activity;

    public ValorationItemAdapter(ValorationActivity activity, ArrayList<CtrlLPosition> items) {

        // getView inflates valoration_item_list_item instead, so this resource id only matters for
        // ArrayAdapter's own default views.
        super(activity, R.layout.valoration_list_item, items);

        this.items = items;

        this.activity = activity;

    }

    /**
     * Metodo que rellena la lista
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.valoration_item_list_item, null);
        }

        //Cargar el item
        final CtrlLPosition item = items.get(position);

        if (item != null) {


            // Tagging the container with the entry lets the entry be recovered from the row view.
            v.findViewById(R.id.row_container_layout).setTag(item);

            // Only the time of day is shown, so entries from different days with the same time
            // look the same.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            ((TextView) v.findViewById(R.id.valoration_detailedinfo_time)).setText(sdf.format(item.getDate()));


            if (TextUtils.isEmpty(item.getErrorString())) {
                v.findViewById(R.id.valoration_detailedinfo_error_container).setVisibility(View.GONE);
            } else {
                v.findViewById(R.id.valoration_detailedinfo_error_container).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.valoration_detailedinfo_errorname)).setText(item.getErrorString());
            }


            // Opened takes priority. "" not opened hides everything on a white background; "ok"
            // opened shows the box prefilled with "ok"; "ok" not opened shows read-only text.
            if (TextUtils.isEmpty(item.getComentarios()) || item.isOpened()) {

                v.findViewById(R.id.valoration_detailedinfo_comment_container).setVisibility(View.GONE);
                if (item.isOpened()) {
                    v.findViewById(R.id.valoration_detailedinfo_new_comment).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.valoration_detailedinfo_save_comment).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.row_container_layout).setBackgroundResource(R.drawable.valoration_item_opened);
                    ((EditText) v.findViewById(R.id.valoration_detailedinfo_new_comment)).setText(item.getComentarios());
                } else {
                    v.findViewById(R.id.valoration_detailedinfo_new_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.valoration_detailedinfo_save_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.row_container_layout).setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                }
            } else {

                if (!TextUtils.isEmpty(item.getComentarios())) {
                    v.findViewById(R.id.valoration_detailedinfo_comment_container).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.valoration_detailedinfo_new_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.valoration_detailedinfo_save_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.row_container_layout).setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    ((TextView) v.findViewById(R.id.valoration_detailedinfo_comment)).setText(item.getComentarios());
                }
            }

            // An unknown value maps to 0, and setBackgroundResource(0) removes the background.
            v.findViewById(R.id.valoration_detailedinfo_value).setBackgroundResource(getColorFromValue(item.getValoration()));

            // The row is copied to a final local so the save lambda can read this row's edit box.
            final View thisView = v;
            v.findViewById(R.id.valoration_detailedinfo_save_comment).setOnClickListener(v1 -> {

                item.setComentarios(((EditText) thisView.findViewById(R.id.valoration_detailedinfo_new_comment)).getText().toString());
                // Closing the entry before notifyDataSetChanged makes the rebind show the
                // read-only or hidden state instead of the box.
                item.setOpened(false);
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(thisView.getWindowToken(), 0);
                activity.updateValorationComment(item);
                notifyDataSetChanged();

            });


            v.findViewById(R.id.valoration_detailedinfo_remove_imageview).setOnClickListener(v1 -> {
                items.remove(item);
                // The list is invalidated before the activity is told, so the row disappears even
                // if removeValoration changes other state.
                notifyDataSetInvalidated();
                activity.removeValoration(item);

            });

        }
        return v;

    }


    private int getColorFromValue(String value) {

        // A switch on a null String throws NullPointerException, so every entry needs a non-null
        // valoration.
        switch (value) {

            case PreguntaEvaluacion.GREEN_RESULT:
                return R.color.valoration_green;

            case PreguntaEvaluacion.ORANGE_RESULT:
                return R.color.valoration_orange;

            case PreguntaEvaluacion.RED_RESULT:
                return R.color.valoration_red;

            case PreguntaEvaluacion.COMMENT:
                return R.color.purple;

            default:
                return 0;

        }

    }
}
