/*
 * Holds the data of one class as eleven public string fields and lets it travel between Android
 * components as a Parcelable. writeToParcel writes the fields in declaration order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. Adding, removing or
 * reordering a field therefore means changing both methods together.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase contenedora con la información de cada una de las clases
 */
public class ProgresionClase implements Parcelable {
    public String id_clase;
    public String nombre_clase;
    public String numero_clase;
    public String fecha_clase;
    public String horas_clase;
    public String evaluacion_clase_1;
    public String evaluacion_clase_2;
    public String evaluacion_clase_3;
    public String evaluacion_clase_comentarios;
    public String track_clase;
    public String resultado;

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. A Parcel carries no field
     * names, so a mismatch silently puts values into the wrong fields.
     */
    protected ProgresionClase(Parcel in) {
        id_clase = in.readString();
        nombre_clase = in.readString();
        numero_clase = in.readString();
        fecha_clase = in.readString();
        horas_clase = in.readString();
        evaluacion_clase_1 = in.readString();
        evaluacion_clase_2 = in.readString();
        evaluacion_clase_3 = in.readString();
        evaluacion_clase_comentarios = in.readString();
        track_clase = in.readString();
        resultado = in.readString();
    }

    /**
     * Leaves every field null so that callers can assign the public fields one by one.
     */
    public ProgresionClase() {

    }

    public static final Creator<ProgresionClase> CREATOR = new Creator<ProgresionClase>() {
        @Override
        public ProgresionClase createFromParcel(Parcel in) {
            return new ProgresionClase(in);
        }

        @Override
        public ProgresionClase[] newArray(int size) {
            return new ProgresionClase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id_clase);
        dest.writeString(nombre_clase);
        dest.writeString(numero_clase);
        dest.writeString(fecha_clase);
        dest.writeString(horas_clase);
        dest.writeString(evaluacion_clase_1);
        dest.writeString(evaluacion_clase_2);
        dest.writeString(evaluacion_clase_3);
        dest.writeString(evaluacion_clase_comentarios);
        dest.writeString(track_clase);
        dest.writeString(resultado);
    }
}
