/*
 * Parcelable group of evaluation questions with a number and a name. The parcel constructor reads
 * the number, the name and the question list in the same order writeToParcel writes them. Each
 * question carries its own nested positions through PreguntaEvaluacion.CREATOR.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class GrupoPreguntasEvaluacion implements Parcelable {

    private int num_grupo;
    private String nombre_grupo;
    private ArrayList<PreguntaEvaluacion> preguntas;

    /**
     * Rebuilds the questions through PreguntaEvaluacion.CREATOR. If a null list was written,
     * preguntas comes back null rather than empty.
     */
    protected GrupoPreguntasEvaluacion(Parcel in) {
        num_grupo = in.readInt();
        nombre_grupo = in.readString();
        preguntas = in.createTypedArrayList(PreguntaEvaluacion.CREATOR);
    }

    public GrupoPreguntasEvaluacion() {
        // Starts with an empty question list, so callers can add questions without a null check.
        preguntas = new ArrayList<>();
    }

    public static final Creator<GrupoPreguntasEvaluacion> CREATOR = new Creator<GrupoPreguntasEvaluacion>() {
        @Override
        public GrupoPreguntasEvaluacion createFromParcel(Parcel in) {
            return new GrupoPreguntasEvaluacion(in);
        }

        @Override
        public GrupoPreguntasEvaluacion[] newArray(int size) {
            return new GrupoPreguntasEvaluacion[size];
        }
    };

    public int getNum_grupo() {
        return num_grupo;
    }

    public void setNum_grupo(int num_grupo) {
        this.num_grupo = num_grupo;
    }

    public String getNombre_grupo() {
        return nombre_grupo;
    }

    public void setNombre_grupo(String nombre_grupo) {
        this.nombre_grupo = nombre_grupo;
    }

    public ArrayList<PreguntaEvaluacion> getPreguntas() {
        return preguntas;
    }

    public void setPreguntas(ArrayList<PreguntaEvaluacion> preguntas) {
        // Stores the given list itself, so later changes by the caller show through getPreguntas.
        this.preguntas = preguntas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(num_grupo);
        dest.writeString(nombre_grupo);
        dest.writeTypedList(preguntas);
    }
}
