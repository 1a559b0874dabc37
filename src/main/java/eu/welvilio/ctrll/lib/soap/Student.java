/*
 * Keeps one student's group id, name, mobile, photo, hours and balance as strings. The object can
 * be built from explicit values, from a map of server fields or from a Parcel. writeToParcel and
 * the Parcel constructor use the same six-field order, and CREATOR connects the Parcel constructor
 * to Android's unparcelling.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * Contenedor de Estudiante.
 * Están todos los campos que tiene el objeto de studiante.
 */
public class Student implements Parcelable {
    public String idGrupo;
    public String nombre;
    public String movil;
    public String fotografia;
    public String horas;
    public String saldo;

    public Student() {

    }

    public Student(String idGrupo) {
        this.idGrupo = idGrupo;
    }

    public Student(String idGrupo, String nombre, String movil, String fotografia, String horas, String saldo) {
        this.idGrupo = idGrupo;
        this.nombre = nombre;
        this.movil = movil;
        this.fotografia = fotografia;
        this.horas = horas;
        this.saldo = saldo;
    }

    /**
     * Maps server keys to fields: "grupo" fills nombre and "euros" fills saldo, while the other
     * keys match their field names. A missing key leaves the field null, and a non-String value
     * throws ClassCastException.
     */
    public Student(Map<String, Object> map){
        this.idGrupo = (String) map.get("idgrupo");
        this.nombre = (String) map.get("grupo");
        this.movil = (String) map.get("movil");
        this.fotografia = (String) map.get("fotografia");
        this.horas = (String) map.get("horas");
        this.saldo = (String) map.get("euros");
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(idGrupo);
        parcel.writeString(nombre);
        parcel.writeString(movil);
        parcel.writeString(fotografia);
        parcel.writeString(horas);
        parcel.writeString(saldo);
    }

    public static final Creator<Student> CREATOR = new Creator<Student>() {
        @Override
        public Student createFromParcel(Parcel in) {
            return new Student(in);
        }
        @Override
        public Student[] newArray(int size) {
            return new Student[size];
        }
    };

    /**
     * Must read in the order writeToParcel writes: idGrupo, nombre, movil, fotografia, horas,
     * saldo.
     */
    public Student(Parcel in){
        this.idGrupo = in.readString();
        this.nombre = in.readString();
        this.movil = in.readString();
        this.fotografia = in.readString();
        this.horas = in.readString();
        this.saldo = in.readString();
    }

    /**
     * Resets every field to an empty string rather than null, so after clearing, reading any field
     * never yields null.
     */
    public void clear(){
        this.idGrupo = "";
        this.nombre = "";
        this.movil = "";
        this.fotografia = "";
        this.horas = "";
        this.saldo = "";
    }
}
