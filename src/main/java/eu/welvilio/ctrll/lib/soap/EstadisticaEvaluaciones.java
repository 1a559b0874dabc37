/*
 * Carries six string fields between Android components as a Parcelable. An instance comes either
 * from the no-argument constructor, with the public fields then set directly, or from CREATOR,
 * which rebuilds one from a Parcel.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

public class EstadisticaEvaluaciones implements Parcelable {
    public String numero_eval;
    public String nombre_eval;
    public String total_eval;
    public String total_rojo;
    public String total_naranja;
    public String total_verde;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later field is read from the wrong slot.
     */
    protected EstadisticaEvaluaciones(Parcel in) {
        numero_eval = in.readString();
        nombre_eval = in.readString();
        total_eval = in.readString();
        total_rojo = in.readString();
        total_naranja = in.readString();
        total_verde = in.readString();
    }

    public EstadisticaEvaluaciones(){}

    public static final Creator<EstadisticaEvaluaciones> CREATOR = new Creator<EstadisticaEvaluaciones>() {
        @Override
        public EstadisticaEvaluaciones createFromParcel(Parcel in) {
            return new EstadisticaEvaluaciones(in);
        }

        @Override
        public EstadisticaEvaluaciones[] newArray(int size) {
            return new EstadisticaEvaluaciones[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero_eval);
        dest.writeString(nombre_eval);
        dest.writeString(total_eval);
        dest.writeString(total_rojo);
        dest.writeString(total_naranja);
        dest.writeString(total_verde);
    }
}
