/*
 * Turns the map returned by the student-list web service into typed fields and makes the result
 * Parcelable so it can be passed between Android components. The map constructor parses the
 * numeric entries and takes the student list as it is. writeToParcel writes errorCode, the
 * strings, the students as a typed list and the two counters. The Parcel constructor, reached
 * through CREATOR, reads them back in that order and rebuilds each Student with Student.CREATOR.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * La respuesta del webservice de listado de estudiantes.
 * Tiene tanto la lista de los estudiantes como las URLs necesarios para las agendas.
 */
public class StudentListResponse implements Parcelable {
    public int errorCode;
    public String errorMessage;

    public String nombreProfe;
    public String totalAlumnos;
    public String urlCompartir;
    public ArrayList<Student> students;

    public String urlAreaProfesores;
    public String urlAgendaNoConfirmadas;
    public String urlAgendaConfirmadas;
    public String urlAgendaImpartidas;
    public String urlAreaConfiguracion;
    public String headerText;
    public int numClasesNoConfirmadas;
    public int puedeCrearAlumnos;

    public StudentListResponse(Map<String, Object> response) {
        // The "error" entry must be a numeric string. If it is missing or not numeric,
        // Integer.parseInt throws NumberFormatException and no object is created.
        this.errorCode = Integer.parseInt((String) response.get("error"));
        this.errorMessage = (String) response.get("mensaje");

        this.nombreProfe = (String) response.get("nombre_profe");
        this.totalAlumnos = (String) response.get("total_alumnos");
        this.urlCompartir = (String) response.get("url_compartir");

        // Unchecked cast: the map must already hold an ArrayList of Student objects, because
        // writeTypedList later calls writeToParcel on each element. A list of other objects passes
        // here and fails only when an element is used as a Student.
        this.students = (ArrayList<Student>) response.get("listado");

        this.urlAreaProfesores = (String) response.get("url_areaprofes");
        this.urlAgendaNoConfirmadas = (String) response.get("url_areaagenda_nc");
        this.urlAgendaConfirmadas = (String) response.get("url_areaagenda");
        this.urlAgendaImpartidas = (String) response.get("url_areaclases");
        this.urlAreaConfiguracion = (String) response.get("url_areaconfiguracion");
        this.headerText = (String) response.get("columna_texto");
        // Integer.valueOf parses the string and the result is unboxed into an int. A missing
        // "num_clases_nc" or "puede_crear_alumnos" entry therefore throws just as a missing
        // "error" does.
        this.numClasesNoConfirmadas = Integer.valueOf((String) response.get("num_clases_nc"));
        this.puedeCrearAlumnos = Integer.valueOf((String) response.get("puede_crear_alumnos"));
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(errorCode);
        parcel.writeString(errorMessage);
        parcel.writeString(nombreProfe);
        parcel.writeString(totalAlumnos);
        parcel.writeString(urlCompartir);
        // writeTypedList writes the list size before the elements, and it writes a null list as a
        // marker that createTypedArrayList turns back into null.
        parcel.writeTypedList(students);
        parcel.writeString(urlAreaProfesores);
        parcel.writeString(urlAgendaNoConfirmadas);
        parcel.writeString(urlAgendaConfirmadas);
        parcel.writeString(urlAgendaImpartidas);
        parcel.writeString(urlAreaConfiguracion);
        parcel.writeString(headerText);
        parcel.writeInt(numClasesNoConfirmadas);
        parcel.writeInt(puedeCrearAlumnos);

    }

    public static final Creator<StudentListResponse> CREATOR = new Creator<StudentListResponse>() {
        @Override
        public StudentListResponse createFromParcel(Parcel in) {
            return new StudentListResponse(in);
        }
        @Override
        public StudentListResponse[] newArray(int size) {
            return new StudentListResponse[size];
        }
    };

    public StudentListResponse(Parcel in){
        this.errorCode = in.readInt();
        this.errorMessage = in.readString();
        this.nombreProfe = in.readString();
        this.totalAlumnos = in.readString();
        this.urlCompartir = in.readString();
        this.students = in.createTypedArrayList(Student.CREATOR);
        this.urlAreaProfesores = in.readString();
        this.urlAgendaNoConfirmadas = in.readString();
        this.urlAgendaConfirmadas = in.readString();
        this.urlAgendaImpartidas = in.readString();
        this.urlAreaConfiguracion = in.readString();
        this.headerText = in.readString();
        this.numClasesNoConfirmadas = in.readInt();
        this.puedeCrearAlumnos = in.readInt();
    }

}
