/*
 * Lazily builds one shared Room database, file ctrl-l-db, and returns that same instance on every
 * later call.
 */
package eu.welvilio.ctrll.lib.database;

import android.content.Context;

import androidx.room.Room;

public class AppDatabaseProvider {

    private static AppDatabase database;

    public static AppDatabase getDatabase(Context context){
        if(database==null){
            // allowMainThreadQueries lets DAO calls run on the UI thread instead of failing Room's
            // thread check.
            database = Room.databaseBuilder(context, AppDatabase.class, "ctrl-l-db").allowMainThreadQueries().build();
        }
        return database;
    }

}
