/*
 * Parcelable record of one class session: student, teacher, student card, signatures, evaluation
 * groups, route points, vehicle and odometer text, notes and four timestamps. The parcel
 * constructor must read fields in exactly the order writeToParcel writes them. A new field has to
 * be inserted at the same position in both methods. Calendars travel as epoch milliseconds and
 * booleans as ints. A null id_clase marks a record that is not being edited.
 */
package eu.welvilio.ctrll.lib.content;

import android.os.Parcel;
import android.os.Parcelable;

import eu.welvilio.ctrll.lib.soap.FichaAlumnos;
import eu.welvilio.ctrll.lib.soap.Student;
import eu.welvilio.ctrll.lib.soap.Teacher;

import java.util.ArrayList;
import java.util.Calendar;

public class CtrlLClass implements Parcelable {
    public String id_clase = null;
    public String id_tipo_clase = null;
    public Student alumno;
    public Teacher profesor;
    public FichaAlumnos fichaAlumnos;
    public String signatureTeacherBase64 = "";
    public String signatureStudentBase64 = "";
    /**
     * The public constructor makes this an empty list. After unparceling it is null if a null list
     * was written, because createTypedArrayList returns null in that case.
     */
    public ArrayList<GrupoPreguntasEvaluacion> valorationResult = null;
    public LocationsList locations;
    public String vehiculo;
    public String clase;
    public String examinador;
    public String start_km;
    public String end_km;
    public String notesResult = "";
    public String ejercicioResult = "";
    public Calendar startCalendarTime;
    public Calendar endCalendarTime;
    public Calendar trackStartCalendarTime;
    public Calendar trackEndCalendarTime;
    public boolean isTrackEnabled;
    public String trackUrl = null;
    public String signatureTeacherUrl = null;
    public String signatureStudentUrl = null;
    public String idEventoOrigin;
    public boolean editable = true;

    /**
     * Private, so instances are rebuilt from a parcel only through CREATOR.
     */
    private CtrlLClass(Parcel in) {
        id_clase = in.readString();
        id_tipo_clase = in.readString();
        alumno = in.readParcelable(Student.class.getClassLoader());
        profesor = in.readParcelable(Teacher.class.getClassLoader());
        fichaAlumnos = in.readParcelable(FichaAlumnos.class.getClassLoader());
        signatureTeacherBase64 = in.readString();
        signatureStudentBase64 = in.readString();
        valorationResult = in.createTypedArrayList(GrupoPreguntasEvaluacion.CREATOR);
        locations = in.readParcelable(LocationsList.class.getClassLoader());
        vehiculo = in.readString();
        clase = in.readString();
        examinador = in.readString();
        start_km = in.readString();
        end_km = in.readString();
        notesResult = in.readString();
        ejercicioResult = in.readString();
        // Each calendar is always rebuilt, so a null written as 0 comes back as a Calendar at
        // epoch 0 (1 January 1970 UTC) rather than as null.
        startCalendarTime = Calendar.getInstance();
        startCalendarTime.setTimeInMillis(in.readLong());
        endCalendarTime = Calendar.getInstance();
        endCalendarTime.setTimeInMillis(in.readLong());
        trackStartCalendarTime = Calendar.getInstance();
        trackStartCalendarTime.setTimeInMillis(in.readLong());
        trackEndCalendarTime = Calendar.getInstance();
        trackEndCalendarTime.setTimeInMillis(in.readLong());
        // 1 means true, matching the 1 or 0 that writeToParcel writes.
        isTrackEnabled = in.readInt() == 1;
        trackUrl = in.readString();
        signatureTeacherUrl = in.readString();
        signatureStudentUrl = in.readString();
        idEventoOrigin = in.readString();
        editable = in.readInt() == 1;
    }

    /**
     * Leaves id_clase null, so a new record reports isEditionMode false. Only valorationResult
     * gets a list; the other references stay null.
     */
    public CtrlLClass() {
        valorationResult = new ArrayList<>();
    }

    public static final Creator<CtrlLClass> CREATOR = new Creator<CtrlLClass>() {
        @Override
        public CtrlLClass createFromParcel(Parcel in) {
            return new CtrlLClass(in);
        }

        @Override
        public CtrlLClass[] newArray(int size) {
            return new CtrlLClass[size];
        }
    };

    /**
     * True once id_clase has a value, for example after a saved class is loaded; false for a
     * record built with the public constructor.
     */
    public boolean isEditionMode() {
        return id_clase != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id_clase);
        parcel.writeString(id_tipo_clase);
        parcel.writeParcelable(alumno, i);
        parcel.writeParcelable(profesor, i);
        parcel.writeParcelable(fichaAlumnos, i);
        parcel.writeString(signatureTeacherBase64);
        parcel.writeString(signatureStudentBase64);
        parcel.writeTypedList(valorationResult);
        parcel.writeParcelable(locations, i);
        parcel.writeString(vehiculo);
        parcel.writeString(clase);
        parcel.writeString(examinador);
        parcel.writeString(start_km);
        parcel.writeString(end_km);
        parcel.writeString(notesResult);
        parcel.writeString(ejercicioResult);
        // A null calendar is written as 0 ms. For example, a null endCalendarTime writes 0 and
        // reads back as a Calendar set to 0.
        parcel.writeLong(startCalendarTime != null ? startCalendarTime.getTimeInMillis() : 0);
        parcel.writeLong(endCalendarTime != null ? endCalendarTime.getTimeInMillis() : 0);
        parcel.writeLong(trackStartCalendarTime != null ? trackStartCalendarTime.getTimeInMillis() : 0);
        parcel.writeLong(trackEndCalendarTime != null ? trackEndCalendarTime.getTimeInMillis() : 0);
        parcel.writeInt(isTrackEnabled ? 1 : 0);
        parcel.writeString(trackUrl);
        parcel.writeString(signatureTeacherUrl);
        parcel.writeString(signatureStudentUrl);
        parcel.writeString(idEventoOrigin);
        parcel.writeInt(editable ? 1 : 0);
    }
}
