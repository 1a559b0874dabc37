/*
 * Room database exposing the one DAO that stores saved API call responses.
 */
package eu.welvilio.ctrll.lib.database;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract WSResponseDao wsResponseDao();
}
