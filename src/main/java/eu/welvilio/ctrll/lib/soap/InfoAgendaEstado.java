/*
 * Holds one selectable option, made of an int id, a text value and a selected flag, and carries it
 * through Android Parcels. InfoAgenda keeps a list of these in estados.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoAgendaEstado  implements Parcelable{
    private int IdEstado;
    private String ValEstado;
    private boolean SelEstado;

    /**
     * Leaves IdEstado at 0, ValEstado null and SelEstado false until the setters run.
     */
    public InfoAgendaEstado(){

    }

    /**
     * Field order must match writeToParcel. SelEstado is stored as an int and only 1 reads back as
     * true, so a missing or shifted field would quietly yield false.
     */
    public InfoAgendaEstado(Parcel in) {
        IdEstado = in.readInt();
        ValEstado = in.readString();
        SelEstado = in.readInt() == 1;
    }

    public static final Creator<InfoAgendaEstado> CREATOR = new Creator<InfoAgendaEstado>() {
        @Override
        public InfoAgendaEstado createFromParcel(Parcel in) {
            return new InfoAgendaEstado(in);
        }

        @Override
        public InfoAgendaEstado[] newArray(int size) {
            return new InfoAgendaEstado[size];
        }
    };

    public int getIdEstado() {
        return IdEstado;
    }

    public void setIdEstado(int idEstado) {
        IdEstado = idEstado;
    }

    public String getValEstado() {
        return ValEstado;
    }

    public void setValEstado(String valEstado) {
        ValEstado = valEstado;
    }

    public boolean isSelEstado() {
        return SelEstado;
    }

    public void setSelEstado(boolean selEstado) {
        SelEstado = selEstado;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(IdEstado);
        dest.writeString(ValEstado);
        dest.writeInt(SelEstado ? 1 : 0);
    }
}
