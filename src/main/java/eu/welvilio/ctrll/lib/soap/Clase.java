/*
 * Holds three string fields read from a key/value map or from an Android Parcel, and writes them
 * back to a Parcel. The map constructor reads the keys tipo_clase, num_tipo_clase and
 * saldo_tipo_clase. The Parcel constructor must read the fields in the same order that
 * writeToParcel writes them, because Parcel values are read back by position.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class Clase implements Parcelable{
    public String tipo_clase;
    public String num_tipo_clase;
    public String saldo_tipo_clase;

    public Clase(){}

    /**
     * A missing key leaves its field null. A value that is not a String throws ClassCastException.
     */
    public Clase(Map<String, Object> obj) {
        tipo_clase = (String) obj.get("tipo_clase");
        num_tipo_clase = (String) obj.get("num_tipo_clase");
        saldo_tipo_clase = (String) obj.get("saldo_tipo_clase");
    }

    public Clase(Parcel in) {
        tipo_clase = in.readString();
        num_tipo_clase = in.readString();
        saldo_tipo_clase = in.readString();
    }

    public static final Creator<Clase> CREATOR = new Creator<Clase>() {
        @Override
        public Clase createFromParcel(Parcel in) {
            return new Clase(in);
        }

        @Override
        public Clase[] newArray(int size) {
            return new Clase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tipo_clase);
        dest.writeString(num_tipo_clase);
        dest.writeString(saldo_tipo_clase);
    }
}
