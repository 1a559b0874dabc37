/*
 * Implements AppDatabase on top of Room with one table, WSResponse, which stores web service
 * replies. createOpenHelper builds the open callback that creates, validates and drops the schema.
 * The invalidation tracker watches the same table for changes. wsResponseDao lazily builds the
 * single DAO instance, and clearAllTables empties the table off the main thread. The table layout
 * appears in three places: createAllTables, onValidateSchema and the tracker. All three must
 * change together, or validation fails on open.
 */
package eu.welvilio.ctrll.lib.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked null check in wsResponseDao sees a fully built DAO published by
  // another thread.
  private volatile WSResponseDao _wSResponseDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. RoomOpenHelper compares it with the version stored in the file
    // to decide between create, migrate or the destructive path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The primary key (apiCall, parameters) makes the DAO's INSERT OR REPLACE keep one reply
        // per call and parameters.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WSResponse` (`apiCall` TEXT NOT NULL, `parameters` TEXT NOT NULL, `apiResponse` TEXT, `date` INTEGER NOT NULL, PRIMARY KEY(`apiCall`, `parameters`))");
        // Room keeps the schema identity hash in row 42 of this table. On open it compares that
        // value with the first hash passed to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0c7e1f3a9b4c2e8f6a1d3b7c9e0f24')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used on destructive migration. It runs after the table is dropped and before
        // createAllTables runs again, so each registered callback can react.
        _db.execSQL("DROP TABLE IF EXISTS `WSResponse`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database for the base class before the invalidation tracker is set up on
        // it; the tracker needs a live database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsWSResponse = new HashMap<String, TableInfo.Column>(4);
        _columnsWSResponse.put("apiCall", new TableInfo.Column("apiCall", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWSResponse.put("parameters", new TableInfo.Column("parameters", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWSResponse.put("apiResponse", new TableInfo.Column("apiResponse", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWSResponse.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWSResponse = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWSResponse = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWSResponse = new TableInfo("WSResponse", _columnsWSResponse, _foreignKeysWSResponse, _indicesWSResponse);
        final TableInfo _existingWSResponse = TableInfo.read(_db, "WSResponse");
        // Compares the expected columns, keys and indices with what SQLite reports. Any
        // difference, such as a changed nullability, makes Room reject the file and report both
        // descriptions.
        if (! _infoWSResponse.equals(_existingWSResponse)) {
          return new RoomOpenHelper.ValidationResult(false, "WSResponse(eu.welvilio.ctrll.lib.database.WSResponse).\n"
                  + " Expected:\n" + _infoWSResponse + "\n"
                  + " Found:\n" + _existingWSResponse);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5d0c7e1f3a9b4c2e8f6a1d3b7c9e0f24", "8b1e4f7a2c6d9e0b3f5a7c1d4e6f8a92");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only WSResponse is observed; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WSResponse");
  }

  @Override
  public void clearAllTables() {
    // Blocks main-thread calls, because the delete, checkpoint and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WSResponse`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even if the delete fails. The checkpoint flushes the write-ahead log into the main
      // file so VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(WSResponseDao.class, WSResponseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public WSResponseDao wsResponseDao() {
    if (_wSResponseDao != null) {
      return _wSResponseDao;
    } else {
      synchronized(this) {
        if(_wSResponseDao == null) {
          _wSResponseDao = new WSResponseDao_Impl(this);
        }
        return _wSResponseDao;
      }
    }
  }
}
