/*
 * Sends the data of one finished class to the server off the main thread and hands the server's
 * reply back to the caller. The constructor only stores its arguments. When the task runs,
 * onPreExecute calls the subclass's beforeExecute hook, and doInBackground passes every stored
 * value to VelocimetroService.guardar_horas on a worker thread. onPostExecute then hands the
 * returned map to afterExecute. Subclasses supply the two hooks and start the task with execute.
 */
package eu.welvilio.ctrll.lib.soap;

import android.content.Context;
import android.os.AsyncTask;

import eu.welvilio.ctrll.lib.content.GrupoPreguntasEvaluacion;

import java.util.ArrayList;
import java.util.Map;

/**
 * Guarda los datos de una clase en segundo plano.
 */
public abstract class SaveDataAsyncCall extends AsyncTask<Void, Void, Map<String, Object>> {
    private String dni;
    private String password;

    private String idGrupo;
    private String idClase;
    private String date;
    private String startTime;
    private String endTime;
    private String vehiculo;
    private String clase;
    private String examinador;

    private String signatureStudentBase64;
    private String signatureTeacherBase64;
    private ArrayList<GrupoPreguntasEvaluacion> valorationResults;
    private String kmStart;
    private String kmEnd;
    private String notes;
    private String ejercicio;
    private String track;
    private String idEvento;
    private Context context;

    /**
     * Only copies its arguments into fields. Nothing is checked or sent until the task executes,
     * so a null or empty value reaches guardar_horas unchanged.
     */
    protected SaveDataAsyncCall(Context context, String dni, String password, String idGrupo, String idClase,
                      String date, String startTime, String endTime, String vehiculo,
                      String clase, String examinador,
                      String signatureStudentBase64,
                      String signatureTeacherBase64,
                      ArrayList<GrupoPreguntasEvaluacion> valorationResults,
                      String kmStart, String kmEnd,
                      String notes, String ejercicio,
                      String track, String idEvento) {

        this.context = context;
        this.date = date;
        this.dni = dni;
        this.password = password;
        this.idGrupo = idGrupo;
        this.idClase = idClase;

        this.startTime = startTime;
        this.endTime = endTime;
        this.vehiculo = vehiculo;
        this.clase = clase;
        this.examinador = examinador;

        this.signatureStudentBase64 = signatureStudentBase64;
        this.signatureTeacherBase64 = signatureTeacherBase64;
        this.valorationResults = valorationResults;
        this.kmStart = kmStart;
        this.kmEnd = kmEnd;
        this.notes = notes;
        this.ejercicio = ejercicio;
        this.track = track;
        this.idEvento = idEvento;
    }


    /**
     * Called on the UI thread before the background call starts.
     */
    protected abstract void beforeExecute();

    /**
     * Receives on the UI thread exactly the map that guardar_horas returned, with no inspection in
     * between.
     */
    protected abstract void afterExecute(Map<String, Object> response);

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        beforeExecute();
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        VelocimetroService service = new VelocimetroService();
        return service.guardar_horas(context,
                dni, password,
                idGrupo, idClase, date,
                startTime, endTime, vehiculo,
                clase, examinador,
                signatureStudentBase64, signatureTeacherBase64, valorationResults,
                kmStart, kmEnd, notes, ejercicio,
                track, idEvento);
    }

    @Override
    protected void onPostExecute(Map<String, Object> response) {
        afterExecute(response);
    }
}
