/*
 * Holds a set of string fields, lists of InfoAgendaAlumno and InfoAgendaEstado entries, an int and
 * a boolean flag, and a Student, and moves them between Android components as a Parcelable. The
 * no-argument constructor starts both lists empty so that callers can fill them with addAlumno and
 * addEstados. The Parcel constructor and writeToParcel must visit the fields in the same order.
 * Getters and setters pass the list objects themselves, so changes made through them affect this
 * instance.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class InfoAgenda implements Parcelable{
    public String IdAsignaturaTarifa;
    public String Fecha;
    public String HoraInicio;
    public String HoraFin;
    public String error;
    public String IdAgendaHorario;
    public ArrayList<InfoAgendaAlumno> alumnos;
    public ArrayList<InfoAgendaEstado> estados;
    public String observaciones_profesor;
    public String observaciones_alumno;
    public String observaciones_centro;
    public int permitirRegistrarClase;
    public String idClaseAsociada;
    public boolean editable;
    public Student student;

    /**
     * Starting both lists empty lets addAlumno and addEstados run without a null check. The other
     * fields stay null, 0 or false.
     */
    public InfoAgenda(){
        alumnos = new ArrayList<InfoAgendaAlumno>();
        estados = new ArrayList<InfoAgendaEstado>();
    }

    public InfoAgenda(Parcel in) {
        IdAsignaturaTarifa = in.readString();
        Fecha = in.readString();
        HoraInicio = in.readString();
        HoraFin = in.readString();
        error = in.readString();
        IdAgendaHorario = in.readString();
        // readArrayList needs each element class's loader to rebuild the Parcelable items that
        // writeList wrote. A list written as null reads back as null, and addAlumno or addEstados
        // would then throw.
        alumnos = in.readArrayList(InfoAgendaAlumno.class.getClassLoader());
        estados = in.readArrayList(InfoAgendaEstado.class.getClassLoader());
        observaciones_profesor = in.readString();
        observaciones_alumno = in.readString();
        observaciones_centro = in.readString();
        permitirRegistrarClase = in.readInt();
        idClaseAsociada = in.readString();
        // editable is carried as an int, 1 for true and 0 for false, to match writeToParcel; any
        // other value reads as false.
        editable = in.readInt() == 1;
        // A null student comes back as null, because writeParcelable writes a null marker for it.
        student = in.readParcelable(Student.class.getClassLoader());
    }

    public static final Creator<InfoAgenda> CREATOR = new Creator<InfoAgenda>() {
        @Override
        public InfoAgenda createFromParcel(Parcel in) {
            return new InfoAgenda(in);
        }

        @Override
        public InfoAgenda[] newArray(int size) {
            return new InfoAgenda[size];
        }
    };

    public String getIdAsignaturaTarifa() {
        return IdAsignaturaTarifa;
    }

    public void setIdAsignaturaTarifa(String idAsignaturaTarifa) {
        IdAsignaturaTarifa = idAsignaturaTarifa;
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getHoraInicio() {
        return HoraInicio;
    }

    public void setHoraInicio(String horaInicio) {
        HoraInicio = horaInicio;
    }

    public String getHoraFin() {
        return HoraFin;
    }

    public void setHoraFin(String horaFin) {
        HoraFin = horaFin;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getIdAgendaHorario() {
        return IdAgendaHorario;
    }

    public void setIdAgendaHorario(String idAgendaHorario) {
        IdAgendaHorario = idAgendaHorario;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this object.
     */
    public ArrayList<InfoAgendaAlumno> getAlumnos() {
        return alumnos;
    }

    public void setAlumnos(ArrayList<InfoAgendaAlumno> alumnos) {
        this.alumnos = alumnos;
    }

    /**
     * Throws NullPointerException if alumnos is null, whether from setAlumnos(null) or from
     * reading a null list out of a Parcel.
     */
    public void addAlumno(InfoAgendaAlumno alumno){
        alumnos.add(alumno);
    }

    public ArrayList<InfoAgendaEstado> getEstados() {
        return estados;
    }

    public void setEstados(ArrayList<InfoAgendaEstado> estados) {
        this.estados = estados;
    }

    /**
     * Follows the same null rule as addAlumno, applied to estados.
     */
    public void addEstados(InfoAgendaEstado estado){
        estados.add(estado);
    }

    public String getObservaciones_profesor() {
        return observaciones_profesor;
    }

    public void setObservaciones_profesor(String observaciones_profesor) {
        this.observaciones_profesor = observaciones_profesor;
    }

    public String getObservaciones_alumno() {
        return observaciones_alumno;
    }

    public void setObservaciones_alumno(String observaciones_alumno) {
        this.observaciones_alumno = observaciones_alumno;
    }

    public String getObservaciones_centro() {
        return observaciones_centro;
    }

    public void setObservaciones_centro(String observaciones_centro) {
        this.observaciones_centro = observaciones_centro;
    }

    public int getPermitirRegistrarClase() {
        return permitirRegistrarClase;
    }

    public void setPermitirRegistrarClase(int permitirRegistrarClase) {
        this.permitirRegistrarClase = permitirRegistrarClase;
    }

    public String getIdClaseAsociada() {
        return idClaseAsociada;
    }

    public void setIdClaseAsociada(String idClaseAsociada) {
        this.idClaseAsociada = idClaseAsociada;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the Parcel constructor. writeList records each
        // element's class, which lets the matching class loader rebuild the element on read.
        dest.writeString(IdAsignaturaTarifa);
        dest.writeString(Fecha);
        dest.writeString(HoraInicio);
        dest.writeString(HoraFin);
        dest.writeString(error);
        dest.writeString(IdAgendaHorario);
        dest.writeList(alumnos);
        dest.writeList(estados);
        dest.writeString(observaciones_profesor);
        dest.writeString(observaciones_alumno);
        dest.writeString(observaciones_centro);
        dest.writeInt(permitirRegistrarClase);
        dest.writeString(idClaseAsociada);
        dest.writeInt(editable ? 1 : 0);
        dest.writeParcelable(student, flags);
    }
}
