/*
 * Holds the record decoded from a reply map and moves it between Android components as a
 * Parcelable. The map constructor fills the scalar, URL and collection fields from fixed keys. In
 * this class, phone, fotografia, valoracion, horas_impartidas, progresion_clases and
 * estadisticas_evaluaciones are set only by the Parcel constructor or by callers assigning the
 * public fields. The helpers work over tiposClases: they match ClassType entries by name to find
 * an id, a duration or an exam flag, and they look up or sort string maps such as vehiculos and
 * examinadores.
 */
package eu.welvilio.ctrll.lib.soap;

import android.os.Parcel;
import android.os.Parcelable;

import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FichaAlumnos implements Parcelable {

    public int errorCode;
    public String errorMessage;
    public String idGrupo;
    public String nombre;
    public String phone;
    public String nombreProfe;
    public String euros;
    public String tasa_examen;
    public String examen;
    public String fotografia;
    public String urlCompartir, urlAreaProfesores, urlMapaInteractivo;
    public String url_evaluacion, img_evaluacion, texto_evaluacion;
    public ArrayList<ClassType> tiposClases;
    public HashMap<String, String> vehiculos;
    public HashMap<String, String> examinadores;
    public ArrayList<GrupoPreguntasEvaluacion> valoracion;
    public ArrayList<Clase> horas_impartidas;
    public ArrayList<ProgresionClase> progresion_clases;
    public ArrayList<EstadisticaEvaluaciones> estadisticas_evaluaciones;

    /**
     * Expects each value to be typed already: strings for the scalar keys, and the list or map
     * objects themselves for tiposclases, vehiculos and examinadores. A key absent from the map
     * leaves its field null.
     */
    public FichaAlumnos(Map<String, Object> obj) {
        // Integer.parseInt throws NumberFormatException when "error" is missing or is not a
        // decimal integer. For example, "0" gives 0, while a null value aborts construction.
        errorCode = Integer.parseInt((String) obj.get("error"));
        errorMessage = (String) obj.get("mensaje");

        idGrupo = (String) obj.get("idgrupo");
        nombre = (String) obj.get("nombre");
        nombreProfe = (String) obj.get("nombre_profe");

        euros = (String) obj.get("euros");
        tasa_examen = (String) obj.get("tasa_examen");
        examen = (String) obj.get("examen");

        // These casts are unchecked, so element types are not verified here. A wrong element type
        // fails with ClassCastException only where an element is used, for example in
        // getClassTypeNames.
        tiposClases = (ArrayList<ClassType>) obj.get("tiposclases");
        vehiculos = (HashMap<String, String>) obj.get("vehiculos");
        examinadores = (HashMap<String, String>) obj.get("examinadores");
        urlCompartir = (String) obj.get("url_compartir");


        urlAreaProfesores = (String) obj.get("url_areaprofes");
        urlMapaInteractivo = (String) obj.get("url_mapa_interactivo");
        url_evaluacion = (String) obj.get("url_evaluacion");
        img_evaluacion = (String) obj.get("img_evaluacion");
        texto_evaluacion = (String) obj.get("texto_evaluacion");
    }

    //Parcelable methods

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the Parcel layout, and the Parcel constructor reads it in the same
        // order. Any field that is added or moved must change in both places. writeTypedList
        // writes a null list as a marker that createTypedArrayList turns back into null.
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(idGrupo);
        dest.writeString(nombre);
        dest.writeString(phone);
        dest.writeString(nombreProfe);
        dest.writeString(euros);
        dest.writeString(tasa_examen);
        dest.writeString(examen);
        dest.writeString(fotografia);
        dest.writeList(tiposClases);
        dest.writeMap(vehiculos);
        dest.writeMap(examinadores);
        dest.writeString(urlCompartir);
        dest.writeTypedList(valoracion);
        dest.writeString(urlAreaProfesores);
        dest.writeString(urlMapaInteractivo);
        dest.writeString(url_evaluacion);
        dest.writeString(img_evaluacion);
        dest.writeString(texto_evaluacion);
        dest.writeTypedList(horas_impartidas);
        dest.writeTypedList(progresion_clases);
        dest.writeTypedList(estadisticas_evaluaciones);
    }

    public FichaAlumnos(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        idGrupo = in.readString();
        nombre = in.readString();
        phone = in.readString();
        nombreProfe = in.readString();
        euros = in.readString();
        tasa_examen = in.readString();
        examen = in.readString();
        fotografia = in.readString();
        // readArrayList needs ClassType's class loader to rebuild the elements that writeList
        // wrote. The two maps below pass null, so the default loader resolves their String
        // entries.
        tiposClases = in.readArrayList(ClassType.class.getClassLoader());
        vehiculos = in.readHashMap(null);
        examinadores = in.readHashMap(null);
        urlCompartir = in.readString();
        valoracion = in.createTypedArrayList(GrupoPreguntasEvaluacion.CREATOR);
        urlAreaProfesores = in.readString();
        urlMapaInteractivo = in.readString();
        url_evaluacion = in.readString();
        img_evaluacion = in.readString();
        texto_evaluacion =in.readString();
        horas_impartidas = in.createTypedArrayList(Clase.CREATOR);
        progresion_clases = in.createTypedArrayList(ProgresionClase.CREATOR);
        estadisticas_evaluaciones = in.createTypedArrayList(EstadisticaEvaluaciones.CREATOR);
    }

    public static final Creator<FichaAlumnos> CREATOR = new Creator<FichaAlumnos>() {
        @Override
        public FichaAlumnos createFromParcel(Parcel in) {
            return new FichaAlumnos(in);
        }

        @Override
        public FichaAlumnos[] newArray(int size) {
            return new FichaAlumnos[size];
        }
    };

    //Not Parcelable methods

    public static String getKeyForValue(HashMap<String, String> hm, String value){
        // Returns the first key whose value equals the given value, scanning in HashMap iteration
        // order. That order is unspecified, so with duplicate values any of their keys may come
        // back. Returns null when nothing matches. The value must be non-null, because equals is
        // called on it.
        for(Map.Entry<String, String> entry : hm.entrySet()){
            if(value.equals(entry.getValue())){
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns a LinkedHashMap, typed as HashMap, that iterates by value in ascending natural
     * order. For example, {a=pera, b=manzana} iterates b and then a. Values must be Comparable and
     * non-null, or compare throws. Collections.sort is stable, so entries with equal values keep
     * the input map's order, and the input map is left unchanged.
     */
    public <K, V> HashMap<K, V> orderAlphabeticallyByValue(HashMap<K, V> hashMapToSort){
        // Convert the HashMap to a list (easier to work with)
        List<Entry<K, V>> list = new LinkedList<Entry<K, V>>(hashMapToSort.entrySet());
        // Order the list
        Collections.sort(list, new Comparator<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable<V>) ((Entry<K, V>) (o1)).getValue()).compareTo(((Entry<K, V>) (o2)).getValue());
            }
        });

        // LinkedHashMap keeps insertion order, which is what carries the sorted order out of this
        // method; a plain HashMap would scramble it.
        HashMap<K, V> resultMap = new LinkedHashMap<K, V>();
        for (Iterator<Entry<K, V>> it = list.iterator(); it.hasNext();) {
            Entry<K, V> entry = it.next();
            resultMap.put(entry.getKey(), entry.getValue());
        }

        return resultMap;
    }

    //Retorna la lista de nombres de los tipos de clase
    public ArrayList<String> getClassTypeNames(){
        // Names come out in the current order of tiposClases, so call orderTiposClasesByName first
        // to get them sorted. Throws NullPointerException if tiposClases is null.
        ArrayList<String> names = new ArrayList<>();
        for(int i = 0; i < tiposClases.size(); i++){
            names.add(tiposClases.get(i).name);
        }

        return names;
    }

    //Obtiene el key para un valor en el arrayList de clases
    public static String getClassTypeKeyForName(ArrayList<ClassType> lista, String value){
        // Scans for an exact, case-sensitive name, and the first match wins. Returns that entry's
        // id as text, or an empty string when no name matches.
        for(int i = 0; i < lista.size(); i++){
            ClassType c = lista.get(i);
            if(c.name.equals(value)){
                return String.valueOf(c.id);

            }
        }

        return "";
    }

    //Si no se encuentra el tipo de clase, la duracion por defecto es 60
    public static int getClassTypeDuration(String key, ArrayList<ClassType> lista){
        // The key parameter is compared with each entry's name, not its id. The first match's
        // duration is cast to int, and 60 is returned when nothing matches.
        for(int i = 0; i < lista.size(); i++){
            ClassType c = lista.get(i);
            if(c.name.equals(key)){
                return (int)c.duration;

            }
        }

        return 60;
    }

    public static boolean isClassTypeExam(String key, ArrayList<ClassType> lista){
        // Returns true if any entry with this name has isExam equal to 1. A same-named entry with
        // another isExam value does not stop the scan, so a later duplicate can still match.
        for(int i = 0; i < lista.size(); i++){
            ClassType c = lista.get(i);
            if(c.name.equals(key) && c.isExam == 1){
                return true;
            }
        }

        return false;
    }

    public void orderTiposClasesByName(){
        // Sorts the shared list in place with String.compareTo, so the order is case-sensitive
        // ("B" comes before "a") and a null name throws.
        Collections.sort(tiposClases, new Comparator<ClassType>() {
            @Override
            public int compare(ClassType type1, ClassType type2) {
                return type1.name.compareTo(type2.name);
            }
        });
    }
}
