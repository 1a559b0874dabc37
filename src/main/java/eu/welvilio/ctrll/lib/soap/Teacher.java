/*
 * Turns the login web service's reply map into a teacher record and makes it Parcelable for
 * passing between Android components. The map constructor fills the error code, the message and
 * the profile fields but never sets dni or password, which stay null unless the caller assigns
 * them afterwards. writeToParcel writes those two first, followed by the other fields, and the
 * Parcel constructor reads them back in that same order.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Objeto respuesta del login. Con los campos necesarios del profesor.
 */
public class Teacher implements Parcelable{
    public static String USER_ALUMNO = "alumno";
    public static String USER_PROFESOR = "profesor";

    public String dni;
    public String password;

    public int errorCode;
    public String errorMessage;

    public int id;
    public String email;
    public String nombre;
    public String apellidos;
    public String urlCompartir;
    public String webservice;
    public String user;
    public String enlace_alumno;

    public Teacher(Map<String, Object> teacherArray){

        // Unlike the fields below, "error" is parsed outside any try, so a missing or non-numeric
        // value throws NumberFormatException out of the constructor.
        this.errorCode = Integer.parseInt((String) teacherArray.get("error"));
        this.errorMessage = (String) teacherArray.get("mensaje");

        // A missing or non-numeric "idprofesor" is caught here, so id is -1 whenever that entry
        // cannot be parsed.
        try{this.id = Integer.parseInt((String) teacherArray.get("idprofesor"));}catch (Exception e){this.id = -1;}
        // Map.get returns null for a missing key without throwing, so these catches fire only when
        // a value is not a String. A missing entry leaves the field null, not empty.
        try{this.email = (String) teacherArray.get("email");}catch(Exception e){this.email = "";}
        try{this.nombre = (String) teacherArray.get("nombre");}catch(Exception e){this.nombre = "";}
        try{this.apellidos = (String) teacherArray.get("apellidos");}catch(Exception e){this.apellidos = "";}
        try{this.urlCompartir = (String) teacherArray.get("url_compartir");}catch(Exception e){this.urlCompartir = "";}
        try{this.webservice = (String) teacherArray.get("webservice");}catch(Exception e){this.webservice = "";}
        try{this.user = (String) teacherArray.get("user");}catch(Exception e){this.user = "";}
        try{this.enlace_alumno = (String) teacherArray.get("enlace_alumno");}catch(Exception e){this.enlace_alumno = "";}

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(dni);
        parcel.writeString(password);

        parcel.writeInt(errorCode);
        parcel.writeString(errorMessage);

        parcel.writeInt(id);
        parcel.writeString(email);
        parcel.writeString(nombre);
        parcel.writeString(apellidos);
        parcel.writeString(urlCompartir);
        parcel.writeString(webservice);
        parcel.writeString(user);
        parcel.writeString(enlace_alumno);
    }

    public static final Creator<Teacher> CREATOR = new Creator<Teacher>() {
        @Override
        public Teacher createFromParcel(Parcel in) {
            return new Teacher(in);
        }
        @Override
        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };


    public Teacher(Parcel in){

        this.dni = in.readString();
        this.password = in.readString();

        this.errorCode = in.readInt();
        this.errorMessage = in.readString();

        this.id = in.readInt();
        this.email = in.readString();
        this.nombre = in.readString();
        this.apellidos = in.readString();
        this.urlCompartir = in.readString();
        this.webservice = in.readString();
        this.user = in.readString();
        this.enlace_alumno = in.readString();
    }
}
