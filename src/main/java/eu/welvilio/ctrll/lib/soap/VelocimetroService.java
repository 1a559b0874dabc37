package eu.welvilio.ctrll.lib.soap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.content.CtrlLPosition;
import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;
import eu.welvilio.ctrll.lib.content.PreguntaEvaluacion;
import eu.welvilio.ctrll.lib.database.AppDatabaseProvider;
import eu.welvilio.ctrll.lib.database.WSResponse;
import eu.welvilio.ctrll.lib.model.CentroEstudios;
import eu.welvilio.ctrll.lib.model.NewUserDefinition;
import eu.welvilio.ctrll.lib.model.Permiso;
import eu.welvilio.ctrll.lib.model.Profesor;
import eu.welvilio.ctrll.lib.model.Tarifa;
import eu.welvilio.ctrll.lib.preferences.MagicAppPreferenceManager;
import eu.welvilio.ctrll.lib.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class VelocimetroService {

    /**
     * Log tag for the response dumps written with Log.i; the per-call Log.d lines use the separate
     * tag "CTRL_L_WS".
     */
    private static final String TAG = "VelocimetroService";
    /**
     * Namespace of every request SoapObject and prefix of every SOAP action; for example, login's
     * action becomes "urn:webservicesidentificacion".
     */
    private static final String NAMESPACE = "urn:webservices";
    private static final String MAIN_URL = "https://app-backend.example/api/webservice/rest/app.php";

    /**
     * Operation name for login; it serves both as the SoapObject method name and as the suffix of
     * the SOAP action.
     */
    private static final String IDENTIFICATION = "identificacion";

    /**
     * Operation called by guardar_horas to store a finished class.
     */
    private static final String GUARDADO_DATOS = "guardado_datos_2018_usi";
    /**
     * Operation called by studentList and also the apiCall key of its cached WSResponse rows, so
     * changing it means the offline branch no longer finds rows written under the old name.
     */
    private static final String LISTADO_ALUMNOS = "listado_alumnos_2018";

    /**
     * Sent as the "token" parameter, always the first property, of every request built in this
     * class.
     */
    private static final String TOKEN = "YOUR_API_TOKEN";


    // Login
    public Teacher login(String dni, String clave) {

        // Sends identificacion with token, dni and clave and builds a Teacher from the map that
        // VelocimetroResponseToMapParser.map produces. Returns null when IOException or
        // XmlPullParserException is thrown. Other exceptions, such as a ClassCastException when
        // getResponse does not yield a SoapObject, reach the caller.
        Log.d("CTRL_L_WS", IDENTIFICATION);

        String SOAP_ACTION = NAMESPACE + IDENTIFICATION;
        // The order of the addProperty calls sets the order of the child elements in the request
        // body; every method in this class puts token, dni and clave first.
        SoapObject request = new SoapObject(NAMESPACE, IDENTIFICATION);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));

        // SOAP 1.1 envelope with dotNet = true, configured identically in every call of this
        // class, so a change here should be mirrored in all of them.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // Login posts to MAIN_URL unless "ctrll.main_url" is set. Every other call reads its endpoint from
        // MagicAppPreferenceManager.getWebserviceUrl(context).
        HttpTransportSE transport = new HttpTransportSE(System.getProperty("ctrll.main_url", MAIN_URL));
        // With debug on, HttpTransportSE keeps the raw request and response text. The Log.i(TAG,
        // transport.responseDump) lines in the other methods rely on it, because responseDump is
        // only filled in debug mode.
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            // Blocks until the reply has been parsed into the envelope. On Android, network access
            // on the main thread throws NetworkOnMainThreadException, a runtime exception that the
            // catches below do not handle, so callers must run this off the UI thread.
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            // getResponse returns the first result element of the body; the cast expects a
            // structured reply rather than a primitive value.
            SoapObject response = (SoapObject) envelope.getResponse();

            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            Map<String, Object> mapResponse = parser.map(response);
            // The Teacher is built only from the parsed map, so its content depends on the keys
            // that VelocimetroResponseToMapParser.map emits.
            return new Teacher(mapResponse);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    // SaveToken
    private static final String SAVE_TOKEN = "guardarTokenUsuario";
    /**
     * Registers a notification token, sent as "tokennoficaciones", for the teacher identified by
     * dni and clave. Nothing is returned: the reply is only logged, and an IOException or
     * XmlPullParserException is printed and swallowed, so the caller cannot tell whether the
     * registration worked.
     */
    public void saveToken(Context context, String dni, String clave, String token_notificaciones) {

        Log.d("CTRL_L_WS", SAVE_TOKEN);

        String SOAP_ACTION = NAMESPACE + SAVE_TOKEN;
        SoapObject request = new SoapObject(NAMESPACE, SAVE_TOKEN);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));
        request.addProperty(getPropertyInfo("tokennoficaciones", token_notificaciones, String.class));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        // The endpoint is read from preferences on every call, so a changed URL applies to the
        // next request without rebuilding this service.
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
    }

    private static final String NUM_UNCONFIRMED_CLASSES = "num_clases_no_confirmadas";
    /**
     * Returns the count that mapUnconfirmedClasses extracts from the num_clases_no_confirmadas
     * reply. On IOException or XmlPullParserException it returns 0, the same value as a real count
     * of zero, so a failed call looks like "no pending classes".
     */
    public int getNumUnconfirmedClasses(Context context, String dni, String clave) {

        Log.d("CTRL_L_WS", NUM_UNCONFIRMED_CLASSES);

        String SOAP_ACTION = NAMESPACE + NUM_UNCONFIRMED_CLASSES;
        SoapObject request = new SoapObject(NAMESPACE, NUM_UNCONFIRMED_CLASSES);
        // PropertyInfo.STRING_CLASS here and String.class in login are both handed to
        // getPropertyInfo as the parameter type, and both mark the value as a string.
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapUnconfirmedClasses(response);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return 0;
    }


    private static final String INFO_EVENTO_AGENDA = "ficha_eventos_usi";
    /**
     * Fetches one agenda event by id_agenda, lets the parser build an InfoAgenda, then reorders
     * its students by getValGrupo before returning it. Returns null on IOException or
     * XmlPullParserException.
     */
    public InfoAgenda getDatosEventoAgenda(Context context, String dni, String clave, String id_agenda) {

        Log.d("CTRL_L_WS", INFO_EVENTO_AGENDA);

        String SOAP_ACTION = NAMESPACE + INFO_EVENTO_AGENDA;
        SoapObject request = new SoapObject(NAMESPACE, INFO_EVENTO_AGENDA);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idagenda", id_agenda, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();

            InfoAgenda infoAgenda = parser.mapInfoEventoAgenda(response);

            // Ordenar alumnos por grupo
            ArrayList<InfoAgendaAlumno> alumnos = infoAgenda.getAlumnos();
            // Sorts with the compareTo of the getValGrupo values, so students of one group end up
            // next to each other, and Collections.sort is stable, so equal values keep the
            // server's order: values B, A, B become A, B, B. A null list or a null group value
            // throws NullPointerException, which the catch below does not handle.
            Collections.sort(alumnos, (po1, po2) -> po1.getValGrupo().compareTo(po2.getValGrupo()));
            // Stores the sorted list back, which matters if getAlumnos hands out a copy rather
            // than the internal list.
            infoAgenda.setAlumnos(alumnos);
            return infoAgenda;

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }


    private static final String INFO_EVENTO_AGENDA_TIPOS_CLASES = "dame_tipo_clase";
    /**
     * Asks dame_tipo_clase for the class types of group id_grupo, restricted by id_tipo_clase, and
     * returns the parser's InfoAgendaTiposClasesResponse unchanged, or null on IOException or
     * XmlPullParserException.
     */
    public InfoAgendaTiposClasesResponse getTiposClasesAgenda(Context context, String dni, String clave, String id_grupo, String id_tipo_clase) {

        Log.d("CTRL_L_WS", INFO_EVENTO_AGENDA_TIPOS_CLASES);

        String SOAP_ACTION = NAMESPACE + INFO_EVENTO_AGENDA_TIPOS_CLASES;
        SoapObject request = new SoapObject(NAMESPACE, INFO_EVENTO_AGENDA_TIPOS_CLASES);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idgrupo", id_grupo, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idtipoclase", id_tipo_clase, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope);

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapInfoEventoAgendaTiposClases(response);

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static final String INFO_EVENTO_AGENDA_SAVE = "guardado_evento_usi";
    /**
     * Creates or updates an agenda event from the given date, start and end times, rate, notes and
     * state. The reply is read by position: the "value" of the first property is an integer
     * status, and only a status of 1 returns the "value" of the second property. Any other status
     * logs the dump and returns null, and a transport or XML failure returns the fixed text "Error
     * desconocido", so callers face three outcomes.
     */
    public String saveEventoAgenda(Context context, String dni, String clave, String id_grupo,
                                   String fecha, String hora_inicio, String hora_fin,
                                   String id_asignatura_tarifa, String observaciones, String id_estado,
                                   String id_agenda_horario) {

        Log.d("CTRL_L_WS", INFO_EVENTO_AGENDA_SAVE);

        String SOAP_ACTION = NAMESPACE + INFO_EVENTO_AGENDA_SAVE;
        SoapObject request = new SoapObject(NAMESPACE, INFO_EVENTO_AGENDA_SAVE);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idgrupo ", id_grupo, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("fecha", fecha, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("hora_inicio", hora_inicio, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("hora_fin", hora_fin, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("Idasignaturatarifa ", id_asignatura_tarifa, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("Observaciones ", observaciones, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("Idestado ", id_estado, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("IdAgendaHorario ", id_agenda_horario, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            // Integer.valueOf throws NumberFormatException on a non-numeric status, and
            // getProperty(0) fails on a reply with no children; neither is caught here. Example:
            // status "1" with second value "OK" returns "OK"; status "0" returns null.
            int error = Integer.valueOf(((SoapObject)response.getProperty(0)).getProperty("value").toString());
            if (error == 1) {
                return ((SoapObject)response.getProperty(1)).getProperty("value").toString();
            } else {
                Log.i(TAG, transport.responseDump);
                return null;
            }

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            // This fixed text is returned only for IOException or XmlPullParserException, never
            // for a status reported by the server.
            return "Error desconocido";
        }
    }

    private static final String INFO_EVENTO_AGENDA_DELETE = "Eliminareventoagenda";
    /**
     * Deletes the agenda slot id_agenda_horario. The reply is read exactly as in saveEventoAgenda:
     * status 1 returns the second value, any other status returns null, and a transport or XML
     * failure returns "Error desconocido".
     */
    public String deleteEventoAgenda(Context context, String dni, String clave, String id_agenda_horario) {

        Log.d("CTRL_L_WS", INFO_EVENTO_AGENDA_DELETE);

        String SOAP_ACTION = NAMESPACE + INFO_EVENTO_AGENDA_DELETE;
        SoapObject request = new SoapObject(NAMESPACE, INFO_EVENTO_AGENDA_DELETE);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("IdAgendaHorario ", id_agenda_horario, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            int error = Integer.valueOf(((SoapObject)response.getProperty(0)).getProperty("value").toString());
            if (error == 1) {
                return ((SoapObject)response.getProperty(1)).getProperty("value").toString();
            } else {
                Log.i(TAG, transport.responseDump);
                return null;
            }

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            return "Error desconocido";
        }
    }

    // STUDENTS

    // StudentList
    public StudentListResponse studentList(Context context, String dni, String clave) {

        // Returns the student list, either live or from the cache. Online it calls
        // listado_alumnos_2018, builds the top-level map, replaces its "listado" entry with the
        // students sorted by nombre, wraps the map in a StudentListResponse and stores that object
        // as Gson JSON under LISTADO_ALUMNOS with the parameter key "". Offline it deserializes
        // the first row that getByApiCall returns for the same pair. Any exception gives null.
        Log.d("CTRL_L_WS", LISTADO_ALUMNOS);

        String SOAP_ACTION = NAMESPACE + LISTADO_ALUMNOS;
        SoapObject request = new SoapObject(NAMESPACE, LISTADO_ALUMNOS);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        // Stays null unless one branch runs to its end, which is what callers receive on every
        // failure path.
        StudentListResponse studentListResponse = null;

        try {
            //If we have internet, call the webservice
            if (Utils.isNetworkAvailable(context)) {
                transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

                SoapObject response = (SoapObject) envelope.getResponse();

                Log.i(TAG, transport.responseDump);
                VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
                // Both parser calls read the same reply: map supplies the top-level fields and
                // mapStudentList the entries, which then overwrite the map's "listado" key below.
                Map<String, Object> mapResponse = parser.map(response);
                ArrayList<Student> students = parser.mapStudentList(response);
                // Orders by the nombre values through their compareTo; the sort is stable, so
                // equal names keep the server's order, and a null nombre throws inside the try and
                // ends in a null result.
                Collections.sort(students, new Comparator<Student>() {
                    @Override
                    public int compare(Student o1, Student o2) {
                        return o1.nombre.compareTo(o2.nombre);
                    }
                });
                mapResponse.put("listado", students);
                studentListResponse = new StudentListResponse(mapResponse);

                //Save the response in cache
                WSResponse wsResponse = new WSResponse(LISTADO_ALUMNOS, "", new Gson().toJson(studentListResponse), Calendar.getInstance().getTime().getTime());
                AppDatabaseProvider.getDatabase(context).wsResponseDao().insert(wsResponse);

            } else { //But if we don't have internet...
                //... get the ws response from cache
                List<WSResponse> response = AppDatabaseProvider.getDatabase(context).wsResponseDao().getByApiCall(LISTADO_ALUMNOS, "");
                // A non-null but empty list makes get(0) throw IndexOutOfBoundsException, which
                // the catch turns into a null result. When several rows match, the order the DAO
                // returns decides which one is used.
                if (response != null) {
                    // The offline result is rebuilt from Gson's own JSON, so it matches the online
                    // object only in the fields that survive a Gson round trip.
                    studentListResponse = new Gson().fromJson(response.get(0).getApiResponse(), StudentListResponse.class);
                }
            }
        } catch (Exception e) {
            // Catches every Exception, so network, parsing, sorting and database failures all end
            // in the same null return.
            e.printStackTrace();
        }

        return studentListResponse;
    }

    // Student info (Ficha Alumnos)
    private static final String FICHA_ALUMNOS = "ficha_alumnos_usi_clase_2019";
    /**
     * Loads a student record for group idGrupo. Online it builds a FichaAlumnos from mapUserInfo,
     * sorts its vehiculos, fills tiposClases, valoracion, progresion_clases,
     * estadisticas_evaluaciones and horas_impartidas from further parser calls on the same reply,
     * sorts the class types, and caches the JSON under a key such as "idGrupo=42". Offline it
     * reads that key back. Any exception gives null.
     */
    public FichaAlumnos ficha_alumnos(Context context, String dni, String clave, int idGrupo) {

        Log.d("CTRL_L_WS", FICHA_ALUMNOS);

        String SOAP_ACTION = NAMESPACE + FICHA_ALUMNOS;
        SoapObject request = new SoapObject(NAMESPACE, FICHA_ALUMNOS);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));
        // idGrupo is an int but is declared as a string property, so it travels as text, for
        // example 42 as "42".
        request.addProperty(getPropertyInfo("idGrupo", idGrupo, String.class));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        FichaAlumnos fichaAlumnos = null;

        try {
            if (Utils.isNetworkAvailable(context)) {
                transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

                SoapObject response = (SoapObject) envelope.getResponse();

                Log.i(TAG, transport.responseDump);
                VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
                Map<String, Object> mapResponse = parser.mapUserInfo(response);
                fichaAlumnos = new FichaAlumnos(mapResponse);
                //Ordenar vehiculos alfabeticamente
                fichaAlumnos.vehiculos = fichaAlumnos.orderAlphabeticallyByValue(fichaAlumnos.vehiculos);
                fichaAlumnos.tiposClases = parser.mapUserClasses(response);
                // mapEvaluacion is the only parser call here that needs the Context.
                fichaAlumnos.valoracion = parser.mapEvaluacion(context, response);
                fichaAlumnos.progresion_clases = parser.mapProgresionClases(response);
                fichaAlumnos.estadisticas_evaluaciones = parser.mapEstadisticasEvaluaciones(response);
                fichaAlumnos.horas_impartidas = parser.mapHorasImpartidas(response);
                //Ordenar tipos de clase por nombre
                fichaAlumnos.orderTiposClasesByName();

                //Save the response in cache
                WSResponse wsResponse = new WSResponse(FICHA_ALUMNOS, "idGrupo=" + idGrupo, new Gson().toJson(fichaAlumnos), Calendar.getInstance().getTime().getTime());
                AppDatabaseProvider.getDatabase(context).wsResponseDao().insert(wsResponse);

            } else { //But if we don't have internet...
                //... get the ws response from cache
                List<WSResponse> response = AppDatabaseProvider.getDatabase(context).wsResponseDao().getByApiCall(FICHA_ALUMNOS, "idGrupo=" + idGrupo);
                // As in studentList, a key with no rows makes get(0) throw, and the catch turns
                // that into a null result.
                if (response != null) {
                    fichaAlumnos = new Gson().fromJson(response.get(0).getApiResponse(), FichaAlumnos.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fichaAlumnos;

    }

    // Student info
    private static final String FICHA_ALUMNOS_EDITAR = "ficha_alumnos_usi_clase_editar_2019";
    /**
     * Loads the class id_clase of group idGrupo. Online it starts a new CtrlLClass that carries
     * id_clase and lets mapDatosClase fill it. It then attaches the caller's FichaAlumnos and
     * refreshes that record's sorted vehiculos, tiposClases, valoracion, progresion_clases,
     * estadisticas_evaluaciones and horas_impartidas from this same reply before caching the
     * class. Offline it returns the cached class for the key pair, or null.
     */
    public CtrlLClass classDetail(Context context, String dni, String clave, int idGrupo, String id_clase, FichaAlumnos alumno) {

        Log.d("CTRL_L_WS", FICHA_ALUMNOS_EDITAR);

        String SOAP_ACTION = NAMESPACE + FICHA_ALUMNOS_EDITAR;
        SoapObject request = new SoapObject(NAMESPACE, FICHA_ALUMNOS_EDITAR);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));
        request.addProperty(getPropertyInfo("idGrupo", idGrupo, String.class));
        request.addProperty(getPropertyInfo("idGrupoHorario", id_clase, String.class));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        CtrlLClass clase = null;
        try {
            //If we have internet, call the WS
            if (Utils.isNetworkAvailable(context)) {
                transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

                SoapObject response = (SoapObject) envelope.getResponse();

                Log.i(TAG, transport.responseDump);
                VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
                clase = new CtrlLClass();
                // id_clase is set before mapDatosClase, so the object passed in already carries
                // it; whatever object mapDatosClase returns becomes clase.
                clase.id_clase = id_clase;
                clase = parser.mapDatosClase(clase, response);
                // The caller's FichaAlumnos is attached by reference, so the assignments below
                // change the object the caller passed in. A null alumno makes the next line throw,
                // and the catch then returns the partly filled clase without caching it.
                clase.fichaAlumnos = alumno;
                //Ordenar vehiculos alfabeticamente
                clase.fichaAlumnos.vehiculos = clase.fichaAlumnos.orderAlphabeticallyByValue(clase.fichaAlumnos.vehiculos);
                clase.fichaAlumnos.tiposClases = parser.mapUserClasses(response);
                clase.fichaAlumnos.valoracion = parser.mapEvaluacion(context, response);
                clase.fichaAlumnos.progresion_clases = parser.mapProgresionClases(response);
                clase.fichaAlumnos.estadisticas_evaluaciones = parser.mapEstadisticasEvaluaciones(response);
                clase.fichaAlumnos.horas_impartidas = parser.mapHorasImpartidas(response);
                //Ordenar tipos de clase por nombre
                clase.fichaAlumnos.orderTiposClasesByName();

                //Save the response in cache
                WSResponse wsResponse = new WSResponse(FICHA_ALUMNOS_EDITAR, "idGrupo=" + idGrupo + ";idGrupoHorario=" + id_clase, new Gson().toJson(clase), Calendar.getInstance().getTime().getTime());
                AppDatabaseProvider.getDatabase(context).wsResponseDao().insert(wsResponse);

            } else { //But if we don't have internet...
                //... get the ws response from cache
                List<WSResponse> response = AppDatabaseProvider.getDatabase(context).wsResponseDao().getByApiCall(FICHA_ALUMNOS_EDITAR, "idGrupo=" + idGrupo + ";idGrupoHorario=" + id_clase);
                if (response != null) {
                    clase = new Gson().fromJson(response.get(0).getApiResponse(), CtrlLClass.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clase;
    }

    // Student info
    private static final String FICHA_ALUMNOS_FROM_EVENTO = "ficha_alumnos_usi_clase_editar_2019_2";
    /**
     * Follows the same flow as classDetail, but selects the class by idEvento and calls
     * ficha_alumnos_usi_clase_editar_2019_2. No id_clase is set on the new CtrlLClass before
     * mapDatosClase, so any id comes from the reply.
     */
    public CtrlLClass classDetailFromEvento(Context context, String dni, String clave, int idGrupo, String idEvento, FichaAlumnos alumno) {

        Log.d("CTRL_L_WS", FICHA_ALUMNOS_FROM_EVENTO);

        String SOAP_ACTION = NAMESPACE + FICHA_ALUMNOS_FROM_EVENTO;
        SoapObject request = new SoapObject(NAMESPACE, FICHA_ALUMNOS_FROM_EVENTO);
        request.addProperty(getPropertyInfo("token", TOKEN, String.class));
        request.addProperty(getPropertyInfo("dni", dni, String.class));
        request.addProperty(getPropertyInfo("clave", clave, String.class));
        request.addProperty(getPropertyInfo("idGrupo", idGrupo, String.class));
        request.addProperty(getPropertyInfo("idEvento", idEvento, String.class));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        CtrlLClass clase = null;
        try {
            //If we have internet, call the WS
            if (Utils.isNetworkAvailable(context)) {
                transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

                SoapObject response = (SoapObject) envelope.getResponse();

                Log.i(TAG, transport.responseDump);
                VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
                clase = new CtrlLClass();
                clase = parser.mapDatosClase(clase, response);
                clase.fichaAlumnos = alumno;
                //Ordenar vehiculos alfabeticamente
                clase.fichaAlumnos.vehiculos = clase.fichaAlumnos.orderAlphabeticallyByValue(clase.fichaAlumnos.vehiculos);
                clase.fichaAlumnos.tiposClases = parser.mapUserClasses(response);
                clase.fichaAlumnos.valoracion = parser.mapEvaluacion(context, response);
                clase.fichaAlumnos.progresion_clases = parser.mapProgresionClases(response);
                clase.fichaAlumnos.estadisticas_evaluaciones = parser.mapEstadisticasEvaluaciones(response);
                clase.fichaAlumnos.horas_impartidas = parser.mapHorasImpartidas(response);
                //Ordenar tipos de clase por nombre
                clase.fichaAlumnos.orderTiposClasesByName();

                //Save the response in cache
                WSResponse wsResponse = new WSResponse(FICHA_ALUMNOS_EDITAR, "idGrupo=" + idGrupo + ";idEvento=" + idEvento, new Gson().toJson(clase), Calendar.getInstance().getTime().getTime());
                AppDatabaseProvider.getDatabase(context).wsResponseDao().insert(wsResponse);

            } else { //But if we don't have internet...
                //... get the ws response from cache
                List<WSResponse> response = AppDatabaseProvider.getDatabase(context).wsResponseDao().getByApiCall(FICHA_ALUMNOS_EDITAR, "idGrupo=" + idGrupo + ";idEvento=" + idEvento);
                if (response != null) {
                    clase = new Gson().fromJson(response.get(0).getApiResponse(), CtrlLClass.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clase;
    }

    /**
     * Builds the PropertyInfo used by every addProperty call: the name becomes the element name in
     * the request body, the value its content, and the type tells ksoap2 how to serialize it. A
     * new object is created for each parameter, so no PropertyInfo is shared between requests.
     */
    private PropertyInfo getPropertyInfo(String name, Object value, Object type) {
        PropertyInfo proInfo = new PropertyInfo();
        proInfo.setName(name);
        proInfo.setValue(value);
        proInfo.setType(type);

        return proInfo;
    }

    /**
     * One recorded mark. Gson writes it into the "evaluacion" JSON using these field names (hora,
     * latitud, longitud, valoracion, comentarios), so renaming a field changes what the server
     * receives.
     */
    private class Fallo {
        private long hora;
        private double latitud;
        private double longitud;
        private String valoracion;
        private String comentarios;
    }

    /**
     * Groups the Fallo entries of one question under its id_pregunta; a list of these forms the
     * "evaluacion" payload.
     */
    private class FoulToSendToAPI {
        private int id_pregunta;
        private ArrayList<Fallo> fallos;
    }

    // Save class
    public Map<String, Object> guardar_horas(Context context, String dni, String clave, String idgrupo,
                                             String idgrupohorario, String fecha, String hora_inicio,
                                             String hora_fin, String tipo_vehiculo,
                                             String tipo_clase, String examinador,
                                             String firma_alumno, String firma_profesor,
                                             ArrayList<GrupoPreguntasEvaluacion> evaluaciones_check,
                                             String km_inicio, String km_fin, String notas, String ejercicio, String track, String idAgendaHorario) {

        // Saves a finished class. Scalar fields are sent as string properties, and empty
        // firma_alumno, firma_profesor and idgrupohorario are replaced by "". When
        // evaluaciones_check is given, its questions that have at least one valoration are
        // flattened into a JSON array of FoulToSendToAPI, sent as "evaluacion" together with
        // idAgendaHorario. The reply comes back as the parser's map, or null on IOException or
        // XmlPullParserException.
        Log.d("CTRL_L_WS", GUARDADO_DATOS);

        String SOAP_ACTION = NAMESPACE + GUARDADO_DATOS;
        SoapObject request = new SoapObject(NAMESPACE, GUARDADO_DATOS);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idgrupo", idgrupo, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("fecha", fecha, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("hora_inicio", hora_inicio, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("hora_fin", hora_fin, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("tipo_vehiculo", tipo_vehiculo, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("tipo_clase", tipo_clase, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("examinador", examinador, PropertyInfo.STRING_CLASS));
        // TextUtils.isEmpty is true for both null and "", so a missing signature is sent as an
        // empty string and never as a null value; the same rule applies to firma_profesor and
        // idgrupohorario below.
        if (!TextUtils.isEmpty(firma_alumno)) {
            request.addProperty(getPropertyInfo("firma_alumno", firma_alumno, PropertyInfo.STRING_CLASS));
        } else {
            request.addProperty(getPropertyInfo("firma_alumno", "", PropertyInfo.STRING_CLASS));
        }
        if (!TextUtils.isEmpty(firma_profesor)) {
            request.addProperty(getPropertyInfo("firma_profesor", firma_profesor, PropertyInfo.STRING_CLASS));
        } else {
            request.addProperty(getPropertyInfo("firma_profesor", "", PropertyInfo.STRING_CLASS));
        }
        request.addProperty(getPropertyInfo("km_inicio", km_inicio, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("km_fin", km_fin, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("notas", notas, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("ejercicio", ejercicio, PropertyInfo.STRING_CLASS));
        if (!TextUtils.isEmpty(idgrupohorario)) {
            request.addProperty(getPropertyInfo("idgrupohorario", idgrupohorario, PropertyInfo.STRING_CLASS));
        } else {
            request.addProperty(getPropertyInfo("idgrupohorario", "", PropertyInfo.STRING_CLASS));
        }
        request.addProperty(getPropertyInfo("track", track, PropertyInfo.STRING_CLASS));

        // With a null evaluaciones_check, neither "evaluacion" nor "idAgendaHorario" is added, and
        // the request ends with track.
        if (evaluaciones_check != null) {
            // ordenar evaluaciones por número de grupo
            Collections.sort(evaluaciones_check, (evaluacion1, evaluacion2) -> evaluacion1.getNum_grupo() - evaluacion2.getNum_grupo());

            ArrayList<FoulToSendToAPI> fallosAEnviar = new ArrayList<>();
            for (GrupoPreguntasEvaluacion g : evaluaciones_check) {
                for (PreguntaEvaluacion pe : g.getPreguntas()) {
                    // Only questions with at least one valoration are included, so a list in which
                    // no question has one still sends "evaluacion" as "[]".
                    if (!pe.getValorations().isEmpty()) {
                        FoulToSendToAPI foul = new FoulToSendToAPI();
                        foul.id_pregunta = pe.getId();
                        foul.fallos = new ArrayList<>();
                        // Each CtrlLPosition becomes one Fallo. Example: question 7 with two
                        // positions and question 8 with none give
                        // [{"id_pregunta":7,"fallos":[{...},{...}]}].
                        for (CtrlLPosition pos : pe.getValorations()) {
                            Fallo f = new Fallo();
                            // hora is the getTime value of the position's date; a null date throws
                            // NullPointerException here, before the try block is reached.
                            f.hora = pos.getDate().getTime();
                            f.latitud = pos.getLatitude();
                            f.longitud = pos.getLongitude();
                            f.valoracion = pos.getValoration();
                            f.comentarios = pos.getComentarios();
                            foul.fallos.add(f);
                        }
                        fallosAEnviar.add(foul);
                    }
                }
            }

            request.addProperty(getPropertyInfo("evaluacion", new Gson().toJson(fallosAEnviar), PropertyInfo.STRING_CLASS));

            // A null or empty idAgendaHorario is sent as "".
            if (TextUtils.isEmpty(idAgendaHorario)) {
                request.addProperty(getPropertyInfo("idAgendaHorario", "", PropertyInfo.STRING_CLASS));
            } else {
                request.addProperty(getPropertyInfo("idAgendaHorario", idAgendaHorario, PropertyInfo.STRING_CLASS));
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            // Returns the generic map of the reply, so callers read the result keys themselves.
            return parser.map(response);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return null;
    }

    // LOAD CENTROS BY PROFESSOR
    private static final String NEW_STUDENT_LISTADOCENTROS = "centrosprofesor";
    /**
     * Lists the centres for the teacher identified by dni and clave through mapListadoCentros. On
     * IOException or XmlPullParserException it returns null without logging anything.
     */
    public List<CentroEstudios> getListadoCentrosByProfesor(Context context, String dni, String clave) {

        Log.d("CTRL_L_WS", NEW_STUDENT_LISTADOCENTROS);

        String SOAP_ACTION = NAMESPACE + NEW_STUDENT_LISTADOCENTROS;
        SoapObject request = new SoapObject(NAMESPACE, NEW_STUDENT_LISTADOCENTROS);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapListadoCentros(response);

        } catch (IOException | XmlPullParserException e) {
            // Failures are returned as null rather than as an empty list, so callers must check
            // for null.
            return null;
        }
    }

    // LOAD PERMISOS BY CENTRO and PROFESOR
    private static final String NEW_STUDENT_PERMISOSCENTRO = "permisoscentro";
    /**
     * Lists the permits of centre idCentro for the same teacher through mapListadoPermisos;
     * idCentro travels as a string property, and any IOException or XmlPullParserException gives
     * null.
     */
    public List<Permiso> getListadoPermisosByCentro(Context context, String dni, String clave, int idCentro) {

        Log.d("CTRL_L_WS", NEW_STUDENT_PERMISOSCENTRO);

        String SOAP_ACTION = NAMESPACE + NEW_STUDENT_PERMISOSCENTRO;
        SoapObject request = new SoapObject(NAMESPACE, NEW_STUDENT_PERMISOSCENTRO);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idcentro", idCentro, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapListadoPermisos(response);

        } catch (IOException | XmlPullParserException e) {
            return null;
        }
    }

    // LOAD Profesores BY CENTRO and PERMISO and PROFESOR
    private static final String NEW_STUDENT_PROFESORES = "listadoprofesorcentro";
    /**
     * Lists the teachers of centre idCentro for permit idPermiso through mapListadoProfesores;
     * both ids are sent as string properties, and failures give null.
     */
    public List<Profesor> getListadoProfesoresByCentroAndPermiso(Context context, String dni, String clave, int idCentro, int idPermiso) {

        Log.d("CTRL_L_WS", NEW_STUDENT_PROFESORES);

        String SOAP_ACTION = NAMESPACE + NEW_STUDENT_PROFESORES;
        SoapObject request = new SoapObject(NAMESPACE, NEW_STUDENT_PROFESORES);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idcentro", idCentro, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idpermiso", idPermiso, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapListadoProfesores(response);

        } catch (IOException | XmlPullParserException e) {
            return null;
        }
    }

    // LOAD Tarifas BY CENTRO
    private static final String NEW_STUDENT_TARIFAS = "listadotarifasprofesorcentro";
    /**
     * Lists the rates of centre idCentro through mapListadoTarifas, returning null on IOException
     * or XmlPullParserException.
     */
    public List<Tarifa> getTarifasByCentro(Context context, String dni, String clave, int idCentro) {

        Log.d("CTRL_L_WS", NEW_STUDENT_TARIFAS);

        String SOAP_ACTION = NAMESPACE + NEW_STUDENT_TARIFAS;
        SoapObject request = new SoapObject(NAMESPACE, NEW_STUDENT_TARIFAS);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", dni, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", clave, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idcentro", idCentro, PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            VelocimetroResponseToMapParser parser = new VelocimetroResponseToMapParser();
            return parser.mapListadoTarifas(response);

        } catch (IOException | XmlPullParserException e) {
            return null;
        }
    }

    // SAVE NEW STUDENT
    private static final String SAVE_NEW_STUDENT = "guardado_datos_alumnos";
    /**
     * Registers a new student under the teacher's credentials dni_profesor and clave_profesor;
     * here "dni" and "clave" carry the student's own values from newUserData. A status of 0 in the
     * first property's "value" means success, and the integer in the second property's "value" is
     * returned. Any other status, or any exception including a non-numeric reply, returns -1.
     */
    public int guardarNuevoAlumno(Context context, String dniProfesor, String claveProfesor, NewUserDefinition newUserData) {

        Log.d("CTRL_L_WS", SAVE_NEW_STUDENT);

        String SOAP_ACTION = NAMESPACE + SAVE_NEW_STUDENT;
        SoapObject request = new SoapObject(NAMESPACE, SAVE_NEW_STUDENT);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni_profesor", dniProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave_profesor", claveProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idcentro", newUserData.getCentro(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("nombre", newUserData.getNombre(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni", newUserData.getDniNumber(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave", newUserData.getClave(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("apellido1", newUserData.getApellido1(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("apellido2", newUserData.getApellido2(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("direccion", newUserData.getDireccion(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("sexo", newUserData.getSexo(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("movil", newUserData.getMovil(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("email", newUserData.getEmail(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("poblacion", newUserData.getLocalidad(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("codpostal", newUserData.getCodPostal(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dia_fecha_nacimiento", newUserData.getDiaNac(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("mes_fecha_nacimiento", newUserData.getMesNac(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("anio_fecha_nacimiento", newUserData.getAnhoNac(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dia_fecha_dni", newUserData.getDiaExp(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("mes_fecha_dni", newUserData.getMesExp(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("anio_fecha_dni", newUserData.getAnhoExp(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("lugar_nacimiento", newUserData.getLugarNac(), PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("nacionalidad", newUserData.getNacionalidad(), PropertyInfo.STRING_CLASS));
        // "firma" is always sent empty in this request.
        request.addProperty(getPropertyInfo("firma", "", PropertyInfo.STRING_CLASS));

        // Without a photo the field goes empty. NO_WRAP keeps the Base64 text free of line breaks
        // inside the single string parameter.
        request.addProperty(getPropertyInfo("fotografia", newUserData.getImage() == null ? "" : Base64.encodeToString(newUserData.getImage(), Base64.NO_WRAP), PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            // Success here is status 0, unlike the agenda calls, which return a value on status 1.
            // Example: status "0" with second value "315" returns 315; status "2" returns -1.
            if (Integer.valueOf(((SoapObject)response.getProperty(0)).getProperty("value").toString()) == 0) {
                return Integer.valueOf(((SoapObject)response.getProperty(1)).getProperty("value").toString());
            } else {
                return -1;
            }
        } catch (Exception e) {
            return -1;
        }
    }

    // SAVE MATRICULA
    private static final String NEW_STUDENT_GUARDARMATRICULA = "guardado_matricula_alumno";
    /**
     * Creates an enrolment that links student idAlumno to a centre, permit, teacher and teacher
     * rate, starting on the day, month and year given as separate ints. Returns true only when the
     * first status value of the reply is 0; any other status or any exception gives false.
     */
    public boolean guardarMatricula(Context context, String dniProfesor, String claveProfesor, int idCentro, int idAlumno,
                                   int idPermiso, int idProfesor, int idTarifaProfesor, int diaInicio, int mesInicio,
                                   int anioInicio, boolean registrarLibro, boolean compartirTrack, boolean enviarEmail) {

        Log.d("CTRL_L_WS", NEW_STUDENT_GUARDARMATRICULA);

        String SOAP_ACTION = NAMESPACE + NEW_STUDENT_GUARDARMATRICULA;
        SoapObject request = new SoapObject(NAMESPACE, NEW_STUDENT_GUARDARMATRICULA);
        request.addProperty(getPropertyInfo("token", TOKEN, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dni_profesor", dniProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("clave_profesor", claveProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idcentro", idCentro, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idalumno", idAlumno, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idpermiso", idPermiso, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idprofesor", idProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("idtarifaprofesor", idTarifaProfesor, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("dia_fecha_inicio", diaInicio, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("mes_fecha_inicio", mesInicio, PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("anio_fecha_inicio", anioInicio, PropertyInfo.STRING_CLASS));
        // The three booleans travel as "1" or "0"; registrarLibro true and compartirTrack false
        // send "1" and "0".
        request.addProperty(getPropertyInfo("registrarlibro", registrarLibro? "1":"0", PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("compartirtrack", compartirTrack? "1":"0", PropertyInfo.STRING_CLASS));
        request.addProperty(getPropertyInfo("enviaremail", enviarEmail? "1":"0", PropertyInfo.STRING_CLASS));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE transport = new HttpTransportSE(MagicAppPreferenceManager.getWebserviceUrl(context));
        transport.debug = true;

        new MarshalDouble().register(envelope); // this is for proper serialization of DOUBLE type

        try {
            transport.call(SOAP_ACTION, envelope, getDefaultHeaders());

            SoapObject response = (SoapObject) envelope.getResponse();

            Log.i(TAG, transport.responseDump);
            return Integer.valueOf(((SoapObject)response.getProperty(0)).getProperty("value").toString()) == 0;
        } catch (Exception e) {
            return false;
        }
    }

    // Headers sent with the calls: ask the server to close the connection afterwards
    private List<HeaderProperty> getDefaultHeaders() {
        // A new list is built on every call, so headers added by one request never reach the next.
        // saveToken, getNumUnconfirmedClasses, getDatosEventoAgenda and getTiposClasesAgenda call
        // transport.call without these headers.
        List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
        headers.add(new HeaderProperty("Connection", "close"));
        return headers;
    }
}
