/*
 * Lists every valoration of every question in a dialog sized 90% by 70% of the screen. The nested
 * groups, questions and positions are flattened into new CtrlLPosition copies that carry their
 * question's label. The copies are sorted by CtrlLPosition's own ordering and handed to
 * ValorationItemAdapter. Tapping a row marks only that item as opened and makes the list redraw.
 */
package eu.welvilio.ctrll.lib.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.welvilio.ctrll.R;
import eu.welvilio.ctrll.lib.ValorationActivity;
import eu.welvilio.ctrll.lib.adapter.ValorationItemAdapter;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;

import java.util.ArrayList;
import java.util.Collections;

public class DialogValorationsDetailedInfo extends Dialog implements AdapterView.OnItemClickListener {

    private ValorationActivity activity;
    private ArrayList<GrupoPreguntasEvaluacion> valoration;
    private ValorationItemAdapter adapter;

    public DialogValorationsDetailedInfo(ValorationActivity activity,
                                         ArrayList<GrupoPreguntasEvaluacion> valoration){
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_valoration_detailedinfo);
        setCancelable(true);
        this.activity = activity;
        this.valoration = valoration;
        getWindow().setLayout(
                (int)(activity.getResources().getDisplayMetrics().widthPixels*0.9),
                (int)(activity.getResources().getDisplayMetrics().heightPixels*0.7));
        pintarInformacion();
    }

    private void pintarInformacion(){
        ((ListView)findViewById(R.id.dialog_valoration_detailedinfo_listview))
                .setEmptyView(findViewById(R.id.dialog_valoration_detailedinfo_listview_empty));
        findViewById(R.id.dialog_valoration_detailedinfo_accept_button).setOnClickListener(view -> {
            dismiss();
        });
        ArrayList<CtrlLPosition> positionList = new ArrayList<>();
        for(GrupoPreguntasEvaluacion grupo : valoration){
            for(PreguntaEvaluacion preguntaEvaluacion : grupo.getPreguntas()){
                for(CtrlLPosition ctrlLPosition : preguntaEvaluacion.getValorations()){
                    // A new object is built for each source position, so the state changed through
                    // the adapter here lives on these copies and not on the objects inside
                    // valoration.
                    CtrlLPosition position = new CtrlLPosition(
                            ctrlLPosition.getLatitude(),
                            ctrlLPosition.getLongitude(),
                            ctrlLPosition.getValoration(),
                            preguntaEvaluacion.getNumero_pregunta().equals("0")
                                    ?null
                                    :preguntaEvaluacion.getNumero_pregunta()+" "+preguntaEvaluacion.getDescripcion(),
                            ctrlLPosition.getComentarios(),
                            false);
                    // The date is not a constructor argument, so it is copied across separately.
                    position.setDate(ctrlLPosition.getDate());
                    positionList.add(position);
                }
            }
        }
        // Order comes from CtrlLPosition's compareTo.
        Collections.sort(positionList);
        adapter = new ValorationItemAdapter(activity, positionList);
        ((ListView)findViewById(R.id.dialog_valoration_detailedinfo_listview)).setAdapter(adapter);
        ((ListView)findViewById(R.id.dialog_valoration_detailedinfo_listview)).setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Every item is cleared first so that at most one is opened, and then the tapped position
        // i is marked.
        for(int k = 0; k<adapter.getCount(); k++){
            adapter.getItem(k).setOpened(false);
        }
        adapter.getItem(i).setOpened(true);
        // Invalidating the data set makes the list rebuild its rows so the new open state is
        // shown.
        adapter.notifyDataSetInvalidated();
    }
}
