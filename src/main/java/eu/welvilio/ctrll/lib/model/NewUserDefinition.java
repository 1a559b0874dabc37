/*
 * Bean carrying every field of the student being created. Screens fill it through setters and pass
 * it on as a Parcelable. writeToParcel and the Parcel constructor must list the same fields in the
 * same order and with matching types: an int first, then twenty strings, then the byte array.
 * Adding a field means adding it at the same position in both.
 */
package eu.welvilio.ctrll.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The student being created, passed between the new-student screens as the "NEW_USER" extra.
 * Dates are kept as day, month and year strings; image holds the photo as PNG bytes.
 */
public class NewUserDefinition implements Parcelable {
    /**
     * Server key of the chosen centre, the only int field, and the first value in the Parcel.
     */
    private int centro;
    private String nombre;
    private String dniNumber;
    private String clave;
    private String apellido1;
    private String apellido2;
    private String sexo;
    private String diaNac;
    private String mesNac;
    private String anhoNac;
    private String diaExp;
    private String mesExp;
    private String anhoExp;
    private String lugarNac;
    private String nacionalidad;
    private String direccion;
    private String localidad;
    private String provincia;
    private String codPostal;
    private String movil;
    private String email;
    /**
     * May stay null; writeByteArray and createByteArray carry a null array through the Parcel as
     * null.
     */
    private byte[] image;

    /**
     * Starts with every string and the image null and centro 0. Each screen sets only the fields
     * it owns.
     */
    public NewUserDefinition() {

    }

    /**
     * Same order as writeToParcel.
     */
    protected NewUserDefinition(Parcel in) {
        // Must mirror writeToParcel exactly. Reading one string too early shifts every later field
        // into the wrong property without any error.
        centro = in.readInt();
        nombre = in.readString();
        dniNumber = in.readString();
        clave = in.readString();
        apellido1 = in.readString();
        apellido2 = in.readString();
        sexo = in.readString();
        diaNac = in.readString();
        mesNac = in.readString();
        anhoNac = in.readString();
        diaExp = in.readString();
        mesExp = in.readString();
        anhoExp = in.readString();
        lugarNac = in.readString();
        nacionalidad = in.readString();
        direccion = in.readString();
        localidad = in.readString();
        provincia = in.readString();
        codPostal = in.readString();
        movil = in.readString();
        email = in.readString();
        // Last on purpose, matching writeByteArray at the end of writeToParcel.
        image = in.createByteArray();
    }

    /**
     * Android uses this to rebuild the object from the "NEW_USER" extra.
     */
    public static final Creator<NewUserDefinition> CREATOR = new Creator<NewUserDefinition>() {
        @Override
        public NewUserDefinition createFromParcel(Parcel in) {
            return new NewUserDefinition(in);
        }

        @Override
        public NewUserDefinition[] newArray(int size) {
            return new NewUserDefinition[size];
        }
    };

    public int getCentro() {
        return centro;
    }

    public void setCentro(int centro) {
        this.centro = centro;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getDniNumber() {
        return dniNumber;
    }

    public void setDniNumber(String dniNumber) {
        this.dniNumber = dniNumber;
    }

    public String getClave() {
        return clave;
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getApellido1() {
        return apellido1;
    }

    public void setApellido1(String apellido1) {
        this.apellido1 = apellido1;
    }

    public String getApellido2() {
        return apellido2;
    }

    public void setApellido2(String apellido2) {
        this.apellido2 = apellido2;
    }

    public String getSexo() {
        return sexo;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    public String getDiaNac() {
        return diaNac;
    }

    public void setDiaNac(String diaNac) {
        this.diaNac = diaNac;
    }

    public String getMesNac() {
        return mesNac;
    }

    public void setMesNac(String mesNac) {
        this.mesNac = mesNac;
    }

    public String getAnhoNac() {
        return anhoNac;
    }

    public void setAnhoNac(String anhoNac) {
        this.anhoNac = anhoNac;
    }

    public String getDiaExp() {
        return diaExp;
    }

    public void setDiaExp(String diaExp) {
        this.diaExp = diaExp;
    }

    public String getMesExp() {
        return mesExp;
    }

    public void setMesExp(String mesExp) {
        this.mesExp = mesExp;
    }

    public String getAnhoExp() {
        return anhoExp;
    }

    public void setAnhoExp(String anhoExp) {
        this.anhoExp = anhoExp;
    }

    public String getLugarNac() {
        return lugarNac;
    }

    public void setLugarNac(String lugarNac) {
        this.lugarNac = lugarNac;
    }

    public String getNacionalidad() {
        return nacionalidad;
    }

    public void setNacionalidad(String nacionalidad) {
        this.nacionalidad = nacionalidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getProvincia() {
        return provincia;
    }

    public void setProvincia(String provincia) {
        this.provincia = provincia;
    }

    public String getCodPostal() {
        return codPostal;
    }

    public void setCodPostal(String codPostal) {
        this.codPostal = codPostal;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the stored array itself, so changes to it affect this object.
     */
    public byte[] getImage() {
        return image;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setImage(byte[] image) {
        this.image = image;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order below is the wire layout the Parcel constructor reads back. Strings may be
        // null; readString returns them as null.
        dest.writeInt(centro);
        dest.writeString(nombre);
        dest.writeString(dniNumber);
        dest.writeString(clave);
        dest.writeString(apellido1);
        dest.writeString(apellido2);
        dest.writeString(sexo);
        dest.writeString(diaNac);
        dest.writeString(mesNac);
        dest.writeString(anhoNac);
        dest.writeString(diaExp);
        dest.writeString(mesExp);
        dest.writeString(anhoExp);
        dest.writeString(lugarNac);
        dest.writeString(nacionalidad);
        dest.writeString(direccion);
        dest.writeString(localidad);
        dest.writeString(provincia);
        dest.writeString(codPostal);
        dest.writeString(movil);
        dest.writeString(email);
        // The photo bytes can make the Parcel large, since the whole object travels in one extra.
        dest.writeByteArray(image);
    }
}
