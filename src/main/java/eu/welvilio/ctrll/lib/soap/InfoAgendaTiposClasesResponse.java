/*
 * Holds an error string and a list of InfoAgendaTipoClase options, each with a string id, a text
 * value, a float duration and a selected flag, and carries them as Parcelables. The outer Parcel
 * constructor rebuilds the list with readArrayList and the nested class's loader, which relies on
 * writeList having recorded each element's class. The nested class reads its own fields back in
 * the order its writeToParcel wrote them.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InfoAgendaTiposClasesResponse implements Parcelable{
    private String error;
    private ArrayList<InfoAgendaTipoClase> tipoClases;

    /**
     * Declared static, so instances need no outer object and the class can hold its own static
     * CREATOR.
     */
    public static class InfoAgendaTipoClase  implements Parcelable {
        private String IdTarifa;
        private String ValTarifa;
        private float DurTarifa;
        private boolean SelTarifa;

        public InfoAgendaTipoClase() {

        }

        /**
         * Reads IdTarifa, ValTarifa, DurTarifa and then SelTarifa, matching writeToParcel.
         * SelTarifa is stored as 1 or 0, and only 1 reads as true.
         */
        public InfoAgendaTipoClase(Parcel in) {
            IdTarifa = in.readString();
            ValTarifa = in.readString();
            // DurTarifa is a float on the wire, so the writer and the reader must both use the
            // float methods; any other width would misalign every later field.
            DurTarifa = in.readFloat();
            SelTarifa = in.readInt() == 1;
        }

        public static final Creator<InfoAgendaTipoClase> CREATOR = new Creator<InfoAgendaTipoClase>() {
            @Override
            public InfoAgendaTipoClase createFromParcel(Parcel in) {
                return new InfoAgendaTipoClase(in);
            }

            @Override
            public InfoAgendaTipoClase[] newArray(int size) {
                return new InfoAgendaTipoClase[size];
            }
        };

        public String getIdTarifa() {
            return IdTarifa;
        }

        public void setIdTarifa(String idTarifa) {
            IdTarifa = idTarifa;
        }

        public String getValTarifa() {
            return ValTarifa;
        }

        public void setValTarifa(String valTarifa) {
            ValTarifa = valTarifa;
        }

        public float getDurTarifa() {
            return DurTarifa;
        }

        public void setDurTarifa(float durTarifa) {
            DurTarifa = durTarifa;
        }

        public boolean isSelTarifa() {
            return SelTarifa;
        }

        public void setSelTarifa(boolean selTarifa) {
            SelTarifa = selTarifa;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(IdTarifa);
            dest.writeString(ValTarifa);
            dest.writeFloat(DurTarifa);
            dest.writeInt(SelTarifa ? 1 : 0);
        }
    }

    /**
     * Starting with an empty list lets addTipoClase run before any setter is called; error stays
     * null.
     */
    public InfoAgendaTiposClasesResponse(){
        tipoClases = new ArrayList<InfoAgendaTipoClase>();
    }

    public InfoAgendaTiposClasesResponse(Parcel in) {
        error = in.readString();
        // A list written as null reads back as null, after which addTipoClase throws
        // NullPointerException.
        tipoClases = in.readArrayList(InfoAgendaTipoClase.class.getClassLoader());
    }

    public static final Creator<InfoAgendaTiposClasesResponse> CREATOR = new Creator<InfoAgendaTiposClasesResponse>() {
        @Override
        public InfoAgendaTiposClasesResponse createFromParcel(Parcel in) {
            return new InfoAgendaTiposClasesResponse(in);
        }

        @Override
        public InfoAgendaTiposClasesResponse[] newArray(int size) {
            return new InfoAgendaTiposClasesResponse[size];
        }
    };

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Returns the live list, so changes made by callers reach this response.
     */
    public ArrayList<InfoAgendaTipoClase> getTipoClases() {
        return tipoClases;
    }

    public void setTipoClases(ArrayList<InfoAgendaTipoClase> tipoClases) {
        this.tipoClases = tipoClases;
    }

    public void addTipoClase(InfoAgendaTipoClase tipoClase){
        tipoClases.add(tipoClase);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes error and then tipoClases, the same order in which the Parcel constructor reads
        // them.
        dest.writeString(error);
        dest.writeList(tipoClases);
    }
}
