/*
 * Stores session and class state in two private SharedPreferences files, turning objects into JSON
 * with Gson. The auth file holds the logged-in teacher, the web service URL and the messaging
 * token. The classes file holds the current class and a queue of classes waiting to be sent to the
 * server. Every method reads or writes the file afresh, so nothing is cached, and the queue
 * methods read the whole list, change it and write it back.
 */
package eu.welvilio.ctrll.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eu.welvilio.ctrll.lib.content.CtrlLClass;
import eu.welvilio.ctrll.lib.soap.Teacher;

import java.util.ArrayList;
import java.util.List;

public class MagicAppPreferenceManager {

    private static final String AUTH_PREFSNAME = "auth";
    private static final String CTRLLCLASSES_PREFSNAME = "ctrll_classes";
    private static final String PREFERENCE_WEBSERVICE_URL = "webservice_url";

    public static boolean loggedIn(Context context){
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        // A key stored as an empty string counts as logged out; getTeacherFromPreferences uses the
        // same test before parsing.
        return authPrefs.contains("profesor") && !authPrefs.getString("profesor","").equals("");
    }

    public static void saveTeacheInPreferences(Context context, Teacher profesor) {
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authPrefs.edit();
        editor.putString("profesor",new Gson().toJson(profesor));
        // apply writes asynchronously, so the caller gets no success result; setWebserviceUrl uses
        // commit instead and returns whether the write succeeded.
        editor.apply();
    }

    public static Teacher getTeacherFromPreferences(Context context) {
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return authPrefs.contains("profesor") && !authPrefs.getString("profesor","").equals("") ? gson.fromJson(authPrefs.getString("profesor",""),Teacher.class) : null;
    }

    public static void removeAuthPreferences(Context context){
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authPrefs.edit();
        // Only the teacher and the URL are cleared; the messaging token in the same file stays, so
        // it survives a logout.
        editor.remove("profesor");
        editor.remove(PREFERENCE_WEBSERVICE_URL);
        editor.apply();
    }

    public static boolean setWebserviceUrl(Context context, String webserviceUrl) {
        SharedPreferences prefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREFERENCE_WEBSERVICE_URL, webserviceUrl);
        return edit.commit();
    }

    public static String getWebserviceUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        return prefs.getString(PREFERENCE_WEBSERVICE_URL, null);
    }

    public static CtrlLClass getCurrentClass(Context context) {
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        // Returns null when the key is missing or empty; otherwise the stored JSON is parsed back
        // into a CtrlLClass.
        return !ctrllClassesPrefs.contains("current_class") || ctrllClassesPrefs.getString("current_class","").equals("") ? null : new Gson().fromJson(ctrllClassesPrefs.getString("current_class",""),CtrlLClass.class);
    }

    public static void removeCurrentClass(Context context){
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ctrllClassesPrefs.edit();
        editor.remove("current_class");
        editor.apply();
    }

    public static void setCurrentClass(Context context, CtrlLClass currentClass){
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ctrllClassesPrefs.edit();
        editor.putString("current_class",new Gson().toJson(currentClass));
        editor.apply();
    }

    public static void clearClassesPendingToSendToServer(Context context) {
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ctrllClassesPrefs.edit();
        editor.remove("pending_classes");
        editor.apply();
    }

    public static void addClassToPendingClassesToSendToServer(Context context, CtrlLClass ctrlLClass){
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        // When no queue exists yet, getPendingClasses returns null and a new list is started, so
        // the first call stores a one-element list.
        ArrayList<CtrlLClass> pendingClasses = getPendingClasses(context);
        if(pendingClasses == null){
            pendingClasses = new ArrayList<>();
        }
        // The new class goes to the end, making the stored list a first-in, first-out queue that
        // removeFirstClassFromPendingClasses drains.
        pendingClasses.add(ctrlLClass);
        SharedPreferences.Editor editor = ctrllClassesPrefs.edit();
        editor.putString("pending_classes",new Gson().toJson(pendingClasses));
        editor.apply();
    }

    public static ArrayList<CtrlLClass> getPendingClasses(Context context) {
        try {
            SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
            // A missing key, an empty string and any parse failure caught below all give null, so
            // callers must treat null as an empty queue.
            return !ctrllClassesPrefs.contains("pending_classes") || ctrllClassesPrefs.getString("pending_classes", "").equals("") ? null : new Gson().fromJson(ctrllClassesPrefs.getString("pending_classes", ""), new TypeToken<List<CtrlLClass>>() {
            }.getType());
        } catch(Exception e) {
            return null;
        }
    }

    public static void removeFirstClassFromPendingClasses(Context context){
        // Expects at least one pending class: the list is reread, its head dropped and the rest
        // written back, so a queue of three becomes two.
        ArrayList<CtrlLClass> pendingClasses = getPendingClasses(context);
        pendingClasses.remove(0);
        SharedPreferences ctrllClassesPrefs = context.getSharedPreferences(CTRLLCLASSES_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ctrllClassesPrefs.edit();
        editor.putString("pending_classes",new Gson().toJson(pendingClasses));
        editor.apply();
    }

    public static void saveFCMToken(Context context, String token) {
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = authPrefs.edit();
        editor.putString("fcm_token",token);
        editor.apply();
    }

    /**
     * Returns null until a token has been saved with saveFCMToken.
     */
    public static String getFCMToken(Context context) {
        SharedPreferences authPrefs = context.getSharedPreferences(AUTH_PREFSNAME, Context.MODE_PRIVATE);
        return authPrefs.getString("fcm_token",null);
    }
}
