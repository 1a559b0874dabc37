/*
 * Implements the response DAO on a RoomDatabase with hand-bound SQL against the WSResponse table.
 * Inserts go through a reusable insertion adapter using INSERT OR REPLACE, and deletes go through
 * a shared prepared statement. Both run inside a transaction that commits only when
 * setTransactionSuccessful is reached, so an exception rolls the change back. The two queries bind
 * arguments into a pooled RoomSQLiteQuery, map each cursor row to a new WSResponse by column name,
 * and release the cursor and statement in finally blocks. Every call first asserts it is not
 * inside a suspending transaction.
 */
package eu.welvilio.ctrll.lib.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WSResponseDao_Impl implements WSResponseDao {
  private final RoomDatabase __db;

  // Reused for every insert; it binds the four columns in the order they are listed in its INSERT
  // statement.
  private final EntityInsertionAdapter<WSResponse> __insertionAdapterOfWSResponse;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public WSResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWSResponse = new EntityInsertionAdapter<WSResponse>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique or primary key replaces the existing row
        // instead of failing the insert.
        return "INSERT OR REPLACE INTO `WSResponse` (`apiCall`,`parameters`,`apiResponse`,`date`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WSResponse value) {
        // SQLite parameter indexes are 1-based, and a null field is bound explicitly as SQL NULL
        // instead of being passed to bindString.
        if (value.getApiCall() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getApiCall());
        }
        if (value.getParameters() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getParameters());
        }
        if (value.getApiResponse() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getApiResponse());
        }
        // date is a primitive long, so it is always bound as an integer and never as NULL.
        stmt.bindLong(4, value.getDate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM WSResponse";
        return _query;
      }
    };
  }

  @Override
  public long insert(final WSResponse wsResponse) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigns; if this throws, the finally block ends the transaction
      // without it being marked successful, so nothing is written.
      final long _result = __insertionAdapterOfWSResponse.insertAndReturnId(wsResponse);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the finally block
    // after the transaction ends, so the next call can reuse it even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<WSResponse> getAll() {
    final String _sql = "SELECT * FROM WSResponse";
    // The second argument is the number of bind parameters, which is zero here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name rather than position, and a missing column throws instead of
      // silently reading the wrong data.
      final int _cursorIndexOfApiCall = CursorUtil.getColumnIndexOrThrow(_cursor, "apiCall");
      final int _cursorIndexOfParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
      final int _cursorIndexOfApiResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "apiResponse");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      // The list is sized to the row count; an empty table yields an empty list, never null.
      final List<WSResponse> _result = new ArrayList<WSResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WSResponse _item;
        final String _tmpApiCall;
        // Each text column is checked with isNull first so that a SQL NULL becomes a Java null.
        if (_cursor.isNull(_cursorIndexOfApiCall)) {
          _tmpApiCall = null;
        } else {
          _tmpApiCall = _cursor.getString(_cursorIndexOfApiCall);
        }
        final String _tmpParameters;
        if (_cursor.isNull(_cursorIndexOfParameters)) {
          _tmpParameters = null;
        } else {
          _tmpParameters = _cursor.getString(_cursorIndexOfParameters);
        }
        final String _tmpApiResponse;
        if (_cursor.isNull(_cursorIndexOfApiResponse)) {
          _tmpApiResponse = null;
        } else {
          _tmpApiResponse = _cursor.getString(_cursorIndexOfApiResponse);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new WSResponse(_tmpApiCall,_tmpParameters,_tmpApiResponse,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<WSResponse> getByApiCall(final String apiCall, final String parameters) {
    // LIKE makes both arguments patterns, so % and _ act as wildcards, and without them SQLite
    // compares ASCII letters case-insensitively; matches come back newest date first.
    final String _sql = "SELECT * FROM WSResponse WHERE apiCall LIKE ? AND parameters LIKE ? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds NULL, and NULL LIKE anything is never true, so a null apiCall or
    // parameters returns an empty list.
    if (apiCall == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apiCall);
    }
    _argIndex = 2;
    if (parameters == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parameters);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Row mapping from here on is the same as in getAll.
      final int _cursorIndexOfApiCall = CursorUtil.getColumnIndexOrThrow(_cursor, "apiCall");
      final int _cursorIndexOfParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
      final int _cursorIndexOfApiResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "apiResponse");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final List<WSResponse> _result = new ArrayList<WSResponse>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WSResponse _item;
        final String _tmpApiCall;
        if (_cursor.isNull(_cursorIndexOfApiCall)) {
          _tmpApiCall = null;
        } else {
          _tmpApiCall = _cursor.getString(_cursorIndexOfApiCall);
        }
        final String _tmpParameters;
        if (_cursor.isNull(_cursorIndexOfParameters)) {
          _tmpParameters = null;
        } else {
          _tmpParameters = _cursor.getString(_cursorIndexOfParameters);
        }
        final String _tmpApiResponse;
        if (_cursor.isNull(_cursorIndexOfApiResponse)) {
          _tmpApiResponse = null;
        } else {
          _tmpApiResponse = _cursor.getString(_cursorIndexOfApiResponse);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item = new WSResponse(_tmpApiCall,_tmpParameters,_tmpApiResponse,_tmpDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, on both success and
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list of type converters, since every column maps directly to a String or
  // long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
