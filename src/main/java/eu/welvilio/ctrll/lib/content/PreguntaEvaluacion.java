/*
 * Parcelable evaluation question with an id, a sort order, a number text, a subgroup name, a
 * description and the positioned valorations recorded against it. The nested list unparcels
 * through CtrlLPosition.CREATOR. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreguntaEvaluacion implements Parcelable {
    /**
     * The codes are Strings, so compare them with equals. The comment code is 0, outside the 1 to
     * 3 range used by the three results.
     */
    public static final String RED_RESULT = "1";
    public static final String ORANGE_RESULT = "2";
    public static final String GREEN_RESULT = "3";
    public static final String COMMENT = "0";
    private int id;
    private int orden;
    private String numero_pregunta;
    private String nombre_subgrupo;
    private String descripcion;
    /**
     * Each entry is a CtrlLPosition, so every valoration carries its own coordinates and
     * timestamp.
     */
    private ArrayList<CtrlLPosition> valorations;

    public PreguntaEvaluacion() {
        // New questions start with an empty list; unparceled ones may instead hold null.
        valorations = new ArrayList<>();
    }

    protected PreguntaEvaluacion(Parcel in) {
        id = in.readInt();
        orden = in.readInt();
        numero_pregunta = in.readString();
        nombre_subgrupo = in.readString();
        descripcion = in.readString();
        valorations = in.createTypedArrayList(CtrlLPosition.CREATOR);
    }

    public static final Creator<PreguntaEvaluacion> CREATOR = new Creator<PreguntaEvaluacion>() {
        @Override
        public PreguntaEvaluacion createFromParcel(Parcel in) {
            return new PreguntaEvaluacion(in);
        }

        @Override
        public PreguntaEvaluacion[] newArray(int size) {
            return new PreguntaEvaluacion[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public String getNumero_pregunta() {
        return numero_pregunta;
    }

    public void setNumero_pregunta(String numero_pregunta) {
        this.numero_pregunta = numero_pregunta;
    }

    public String getNombre_subgrupo() {
        return nombre_subgrupo;
    }

    public void setNombre_subgrupo(String nombre_subgrupo) {
        this.nombre_subgrupo = nombre_subgrupo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public ArrayList<CtrlLPosition> getValorations() {
        return valorations;
    }

    public void setValorations(ArrayList<CtrlLPosition> valorations) {
        // Keeps the caller's list itself rather than a copy.
        this.valorations = valorations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(orden);
        dest.writeString(numero_pregunta);
        dest.writeString(nombre_subgrupo);
        dest.writeString(descripcion);
        // Each valoration serializes through CtrlLPosition.writeToParcel, which needs its date
        // set.
        dest.writeTypedList(valorations);
    }
}
