/*
 * Holds one selectable option, made of an int id, a text value and a selected flag, and carries it
 * through Android Parcels. InfoAgenda keeps a list of these in alumnos.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

public class InfoAgendaAlumno implements Parcelable{
    private int IdGrupo;
    private String ValGrupo;
    private boolean SelGrupo;

    /**
     * Leaves IdGrupo at 0, ValGrupo null and SelGrupo false until the setters run.
     */
    public InfoAgendaAlumno(){

    }

    /**
     * Reads the fields in the order writeToParcel writes them: the int, then the string, then the
     * flag stored as 1 or 0. Only 1 reads back as true, so a shifted field quietly yields false.
     */
    public InfoAgendaAlumno(Parcel in) {
        IdGrupo = in.readInt();
        ValGrupo = in.readString();
        SelGrupo = in.readInt() == 1;
    }

    public static final Creator<InfoAgendaAlumno> CREATOR = new Creator<InfoAgendaAlumno>() {
        @Override
        public InfoAgendaAlumno createFromParcel(Parcel in) {
            return new InfoAgendaAlumno(in);
        }

        @Override
        public InfoAgendaAlumno[] newArray(int size) {
            return new InfoAgendaAlumno[size];
        }
    };

    public int getIdGrupo() {
        return IdGrupo;
    }

    public void setIdGrupo(int idGrupo) {
        IdGrupo = idGrupo;
    }

    public String getValGrupo() {
        return ValGrupo;
    }

    public void setValGrupo(String valGrupo) {
        ValGrupo = valGrupo;
    }

    public boolean getSelGrupo(){
        return SelGrupo;
    }

    public void setSelGrupo(boolean selGrupo){
        SelGrupo = selGrupo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(IdGrupo);
        dest.writeString(ValGrupo);
        dest.writeInt(SelGrupo ? 1 : 0);
    }
}
