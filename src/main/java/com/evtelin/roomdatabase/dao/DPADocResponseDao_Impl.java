/*
 * Implements DPADocResponseDao on Room for the dpa_doc_table table, mapping the six String fields
 * of DPADocResponse to columns of the same names. The constructor prepares two insert adapters, an
 * update adapter and a shared delete statement, all bound to the given database. One insert
 * adapter ignores conflicts and the other replaces. Each DAO method runs its statement inside its
 * own transaction and marks it successful only after the work completes, so an exception makes
 * endTransaction roll it back. Reads turn each cursor row back into a new DPADocResponse.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.DPADocResponse;

import java.util.ArrayList;
import java.util.List;

public class DPADocResponseDao_Impl implements DPADocResponseDao {
  /**
   * Database that every adapter and query runs against; its transaction calls wrap each DAO
   * method.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertDPADoc: INSERT OR IGNORE, so a row that breaks a uniqueness constraint is
   * skipped and the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDPADocResponse;

  /**
   * Used by insertAllDPADocs: INSERT OR REPLACE, so a conflicting existing row is deleted and the
   * new one is written in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDPADocResponse_1;

  /**
   * Used by updateDPADoc; it finds the row by its id and rewrites all six columns.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDPADocResponse;

  /**
   * Shared statement for deleteAllDpaDocs, acquired and released around each call so the compiled
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDpaDocs;

  public DPADocResponseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDPADocResponse = new EntityInsertionAdapter<DPADocResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `dpa_doc_table`(`RESULT_SUCCESS`,`dateTimeCreated`,`htmlBody`,`name`,`id`,`RESULT_FAILURE`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DPADocResponse value) {
        if (value.getRESULT_SUCCESS() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRESULT_SUCCESS());
        }
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getHtmlBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHtmlBody());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getRESULT_FAILURE() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRESULT_FAILURE());
        }
      }
    };
    this.__insertionAdapterOfDPADocResponse_1 = new EntityInsertionAdapter<DPADocResponse>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `dpa_doc_table`(`RESULT_SUCCESS`,`dateTimeCreated`,`htmlBody`,`name`,`id`,`RESULT_FAILURE`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DPADocResponse value) {
        if (value.getRESULT_SUCCESS() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRESULT_SUCCESS());
        }
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getHtmlBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHtmlBody());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getRESULT_FAILURE() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRESULT_FAILURE());
        }
      }
    };
    this.__updateAdapterOfDPADocResponse = new EntityDeletionOrUpdateAdapter<DPADocResponse>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE: if the new values clash with a constraint on another row, that row is
        // removed instead of the update failing.
        return "UPDATE OR REPLACE `dpa_doc_table` SET `RESULT_SUCCESS` = ?,`dateTimeCreated` = ?,`htmlBody` = ?,`name` = ?,`id` = ?,`RESULT_FAILURE` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DPADocResponse value) {
        if (value.getRESULT_SUCCESS() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRESULT_SUCCESS());
        }
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getHtmlBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHtmlBody());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getId());
        }
        if (value.getRESULT_FAILURE() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRESULT_FAILURE());
        }
        // Parameter 7 is the WHERE key and reuses the entity's own id, so the row is matched by
        // the same value written to column 5 and its id does not change. A null id gives id =
        // NULL, which matches nothing, so no row is updated.
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllDpaDocs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM dpa_doc_table";
        return _query;
      }
    };
  }

  @Override
  public long insertDPADoc(DPADocResponse dpaDoc) {
    __db.beginTransaction();
    try {
      // Returns the row id reported for the insert; setTransactionSuccessful is only reached if
      // the insert did not throw.
      long _result = __insertionAdapterOfDPADocResponse.insertAndReturnId(dpaDoc);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllDPADocs(List<DPADocResponse> dpaDocs) {
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so if any one throws, endTransaction rolls back
      // those already written; an empty list writes nothing.
      __insertionAdapterOfDPADocResponse_1.insert(dpaDocs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateDPADoc(DPADocResponse dpaDoc) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed, so the result is 1 when a row with that id
      // exists and 0 when none does.
      _total +=__updateAdapterOfDPADocResponse.handle(dpaDoc);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDpaDocs() {
    // The statement is taken before the transaction begins and released in the finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDpaDocs.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDpaDocs.release(_stmt);
    }
  }

  @Override
  public DPADocResponse getDPADoc(String id) {
    final String _sql = "SELECT * FROM dpa_doc_table where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL; since id = NULL is never true in SQL, the query finds no rows
    // and the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // getColumnIndexOrThrow throws if a column is missing from the result, so a table that
        // lacks or renames one fails here before any row is read.
        final int _cursorIndexOfRESULTSUCCESS = _cursor.getColumnIndexOrThrow("RESULT_SUCCESS");
        final int _cursorIndexOfDateTimeCreated = _cursor.getColumnIndexOrThrow("dateTimeCreated");
        final int _cursorIndexOfHtmlBody = _cursor.getColumnIndexOrThrow("htmlBody");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfRESULTFAILURE = _cursor.getColumnIndexOrThrow("RESULT_FAILURE");
        final DPADocResponse _result;
        // Only the first matching row is read; with no match the result is null rather than an
        // empty object.
        if(_cursor.moveToFirst()) {
          _result = new DPADocResponse();
          _result.setRESULT_SUCCESS(_cursor.getString(_cursorIndexOfRESULTSUCCESS));
          _result.setDateTimeCreated(_cursor.getString(_cursorIndexOfDateTimeCreated));
          _result.setHtmlBody(_cursor.getString(_cursorIndexOfHtmlBody));
          _result.setName(_cursor.getString(_cursorIndexOfName));
          _result.setId(_cursor.getString(_cursorIndexOfId));
          _result.setRESULT_FAILURE(_cursor.getString(_cursorIndexOfRESULTFAILURE));
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor and the pooled query are released here, before the outer finally ends the
        // transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DPADocResponse> getDPADocs() {
    final String _sql = "select * from dpa_doc_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfRESULTSUCCESS = _cursor.getColumnIndexOrThrow("RESULT_SUCCESS");
        final int _cursorIndexOfDateTimeCreated = _cursor.getColumnIndexOrThrow("dateTimeCreated");
        final int _cursorIndexOfHtmlBody = _cursor.getColumnIndexOrThrow("htmlBody");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfRESULTFAILURE = _cursor.getColumnIndexOrThrow("RESULT_FAILURE");
        // Sized to the row count up front; an empty table gives an empty list, never null.
        final List<DPADocResponse> _result = new ArrayList<DPADocResponse>(_cursor.getCount());
        // The cursor starts before the first row, so each pass maps exactly one row, in the order
        // the cursor returns them.
        while(_cursor.moveToNext()) {
          final DPADocResponse _item;
          _item = new DPADocResponse();
          _item.setRESULT_SUCCESS(_cursor.getString(_cursorIndexOfRESULTSUCCESS));
          _item.setDateTimeCreated(_cursor.getString(_cursorIndexOfDateTimeCreated));
          _item.setHtmlBody(_cursor.getString(_cursorIndexOfHtmlBody));
          _item.setName(_cursor.getString(_cursorIndexOfName));
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setRESULT_FAILURE(_cursor.getString(_cursorIndexOfRESULTFAILURE));
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
