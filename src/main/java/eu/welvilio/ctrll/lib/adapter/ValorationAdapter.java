/*
 * Drives an expandable list in which each group is a question group and each child row is one
 * question; tapping a row records a new CtrlLPosition into that question's own valorations list.
 * Rows in group 0 show a comment box whose save button appends a COMMENT entry. Rows in other
 * groups show three colored counters whose clicks append GREEN_RESULT, ORANGE_RESULT or RED_RESULT
 * entries. Every entry is stamped with PositionService.lastLocation, or 0,0 when there is no fix.
 * After each append the adapter calls back into the ValorationActivity to refresh its totals and
 * collapse the groups, so the activity and the question objects work on the same mutable lists.
 */
package eu.welvilio.ctrll.lib.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.ValorationActivity;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.service.PositionService;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ValorationAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference, not copied, so group positions index this exact list and any changes the
     * caller makes show up on the next refresh.
     */
    private List<GrupoPreguntasEvaluacion> listData;
    private ValorationActivity activity;
    /**
     * Only stored and returned through the accessors below; nothing else in this adapter reads it.
     */
    boolean isExpandBlocked = false;


    public ValorationAdapter(ValorationActivity activity, ArrayList<GrupoPreguntasEvaluacion> listData) {
        this.activity = activity;
        this.listData = listData;
    }

    @Override

    public int getGroupCount() {

        return listData.size();

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The child count is the size of the group's question list, so every child position below
        // must be smaller than that size.
        return this.listData.get(groupPosition).getPreguntas().size();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return listData.get(groupPosition);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return this.listData.get(groupPosition).getPreguntas().get(childPosition);

    }

    @Override
    public long getGroupId(int groupPosition) {

        // The id is the group's number, not its position, so a group numbered 3 at position 0
        // reports id 3.
        return listData.get(groupPosition).getNum_grupo();

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // The child id is the question's orden value rather than its index in the group.
        return this.listData.get(groupPosition).getPreguntas().get(childPosition).getOrden();

    }

    @Override
    public boolean hasStableIds() {

        // Returning false tells the list view not to rely on the ids above staying the same across
        // data changes.
        return false;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A new row is inflated only when no recycled row is offered; a recycled row keeps its
        // views and only has its text replaced below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the layout_* attributes of the root element are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.valoration_listgroup_item, null);
        }

        TextView orderTextView = convertView
                .findViewById(R.id.valoration_listgroup_order);

        TextView groupTextView = convertView
                .findViewById(R.id.valoration_listgroup_name);
        groupTextView.setText(((GrupoPreguntasEvaluacion) getGroup(groupPosition)).getNombre_grupo());
        // The group number is shown beside the name, so num_grupo 3 becomes the text "3".
        orderTextView.setText(String.valueOf(((GrupoPreguntasEvaluacion) getGroup(groupPosition)).getNum_grupo()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {


        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.valoration_list_item, null);


        }

        // The click lambdas below capture this question, so each listener acts on the question
        // this row was last bound to.
        PreguntaEvaluacion pregunta = ((PreguntaEvaluacion) getChild(groupPosition, childPosition));

        // The first group holds free-text comments instead of valorations
        if (groupPosition == 0) {
            // Both containers are set in both branches because a recycled row may have been used
            // last for the other kind of group.
            convertView.findViewById(R.id.valoration_listitem_comment_container).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.valoration_listitem_valoration_container).setVisibility(View.GONE);

            EditText commentEditText = convertView.findViewById(R.id.valoration_listitem_comment_edittext);

            // Clearing the box on each bind drops any unsaved text a recycled row carried over.
            commentEditText.setText("");
            commentEditText.requestFocus();
            convertView.findViewById(R.id.valoration_listitem_comment_savebutton).setOnClickListener(view -> {

                String comment = commentEditText.getText().toString();
                // An empty comment is stored as a single space, so pressing save on a blank box
                // still adds a COMMENT entry, with the text " ".
                if (TextUtils.isEmpty(comment)) comment = " ";


                final ArrayList<CtrlLPosition> valorations = pregunta.getValorations();
                // The label joins the number and the description with a space, so number "2.1" and
                // description "X" give "2.1 X".
                CtrlLPosition ctrlLPosition = new CtrlLPosition(PositionService.lastLocation != null ? PositionService.lastLocation.latitude : 0, PositionService.lastLocation != null ? PositionService.lastLocation.longitude : 0, PreguntaEvaluacion.COMMENT, pregunta.getNumero_pregunta() + " " + pregunta.getDescripcion(), comment,false);
                valorations.add(ctrlLPosition);

                commentEditText.setText("");

                // The keyboard is hidden before the activity collapses the groups that hold this
                // row.
                Utils.hideKeyboard(activity);

                activity.updateTotalsTextview();
                activity.collapseAllGroupsDelayed();

            });


        } else {
            convertView.findViewById(R.id.valoration_listitem_comment_container).setVisibility(View.GONE);
            convertView.findViewById(R.id.valoration_listitem_valoration_container).setVisibility(View.VISIBLE);

            // A non-empty subgroup name selects the subgroup layout; a null or empty name falls
            // through to the plain layout further down.
            if (pregunta.getNombre_subgrupo() != null && !pregunta.getNombre_subgrupo().isEmpty()) {


                // The first question of a subgroup also shows the subgroup header
                if (pregunta.getNumero_pregunta().endsWith(".1")) {
                    convertView.findViewById(R.id.valoration_listitem_subgroup_container).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.valoration_listitem_group_container).setVisibility(View.VISIBLE);

                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_text)).setTypeface(null, Typeface.BOLD);
                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_suborder)).setText(pregunta.getNumero_pregunta());

                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_subtext)).setText(pregunta.getDescripcion());

                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_text)).setText(pregunta.getNombre_subgrupo());
                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_order)).setText(pregunta.getNumero_pregunta().substring(0, pregunta.getNumero_pregunta().lastIndexOf(".")));


                } else {
                    convertView.findViewById(R.id.valoration_listitem_subgroup_container).setVisibility(View.VISIBLE);
                    // The group header is hidden so that a recycled row which last showed a ".1"
                    // header does not keep it.
                    convertView.findViewById(R.id.valoration_listitem_group_container).setVisibility(View.GONE);
                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_text)).setTypeface(null, Typeface.NORMAL);
                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_suborder)).setText(pregunta.getNumero_pregunta());

                    ((TextView) convertView
                            .findViewById(R.id.valoration_listitem_subtext)).setText(pregunta.getDescripcion());

                }


            } else {

                convertView.findViewById(R.id.valoration_listitem_group_container).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.valoration_listitem_subgroup_container).setVisibility(View.GONE);


                ((TextView) convertView
                        .findViewById(R.id.valoration_listitem_text)).setTypeface(null, Typeface.NORMAL);

                ((TextView) convertView
                        .findViewById(R.id.valoration_listitem_text)).setText(pregunta.getDescripcion());
                ((TextView) convertView
                        .findViewById(R.id.valoration_listitem_order)).setText(pregunta.getNumero_pregunta());

            }


            ((TextView) convertView
                    .findViewById(R.id.valoration_listitem_green)).setText(Utils.getNumberOfValorations(PreguntaEvaluacion.GREEN_RESULT, pregunta));
            ((TextView) convertView
                    .findViewById(R.id.valoration_listitem_orange)).setText(Utils.getNumberOfValorations(PreguntaEvaluacion.ORANGE_RESULT, pregunta));
            ((TextView) convertView
                    .findViewById(R.id.valoration_listitem_red)).setText(Utils.getNumberOfValorations(PreguntaEvaluacion.RED_RESULT, pregunta));

            // Every tap appends a new entry, so three taps add three green entries.
            convertView.findViewById(R.id.valoration_listitem_green).setOnClickListener(v -> {

                final ArrayList<CtrlLPosition> valorations = pregunta.getValorations();
                // Color entries carry a null comment; only the comment path above supplies text.
                CtrlLPosition ctrlLPosition = new CtrlLPosition(PositionService.lastLocation != null ? PositionService.lastLocation.latitude : 0, PositionService.lastLocation != null ? PositionService.lastLocation.longitude : 0, PreguntaEvaluacion.GREEN_RESULT, pregunta.getNumero_pregunta() + " " + pregunta.getDescripcion(), null,false);

                valorations.add(ctrlLPosition);

                // Rebinding the rows first makes the counters show the new count before the
                // activity updates its totals and collapses the groups.
                notifyDataSetChanged();
                activity.updateTotalsTextview();
                activity.collapseAllGroupsDelayed();
            });

            // Same sequence as the green counter, recording ORANGE_RESULT.
            convertView.findViewById(R.id.valoration_listitem_orange).setOnClickListener(v -> {

                final ArrayList<CtrlLPosition> valorations = pregunta.getValorations();
                CtrlLPosition ctrlLPosition = new CtrlLPosition(PositionService.lastLocation != null ? PositionService.lastLocation.latitude : 0, PositionService.lastLocation != null ? PositionService.lastLocation.longitude : 0, PreguntaEvaluacion.ORANGE_RESULT, pregunta.getNumero_pregunta() + " " + pregunta.getDescripcion(), null,false);

                valorations.add(ctrlLPosition);

                notifyDataSetChanged();
                activity.updateTotalsTextview();
                activity.collapseAllGroupsDelayed();

            });

            // Same sequence as the green counter, recording RED_RESULT.
            convertView.findViewById(R.id.valoration_listitem_red).setOnClickListener(v -> {

                final ArrayList<CtrlLPosition> valorations = pregunta.getValorations();
                CtrlLPosition ctrlLPosition = new CtrlLPosition(PositionService.lastLocation != null ? PositionService.lastLocation.latitude : 0, PositionService.lastLocation != null ? PositionService.lastLocation.longitude : 0, PreguntaEvaluacion.RED_RESULT, pregunta.getNumero_pregunta() + " " + pregunta.getDescripcion(), null,false);

                valorations.add(ctrlLPosition);

                notifyDataSetChanged();
                activity.updateTotalsTextview();
                activity.collapseAllGroupsDelayed();


            });

        }

        return convertView;

    }

    public boolean isExpandBlocked() {
        return isExpandBlocked;
    }

    public void setExpandBlocked(boolean expandBlocked) {
        isExpandBlocked = expandBlocked;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true lets child rows receive clicks from the list itself, not just from their
        // inner buttons.
        return true;

    }
}
