/*
 * Stores and reads reserved-workplace rows in reserved_workplace_table through Room's runtime
 * classes. The constructor builds three entity adapters and two shared statements on one database;
 * each public method then runs its work between beginTransaction and endTransaction, and marks it
 * successful only after the statement or query finishes, so an exception rolls the change back.
 * Writers bind the eight columns in one fixed order: four nullable strings, two integers, two
 * booleans stored as 1 or 0. Readers look columns up by name and rebuild entities through setters.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.ReservedWorkPlaceResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens its own transaction on __db, so callers need no particular order of calls, and
 * every pooled statement or query acquired in a method is released in that method's finally block.
 */
public class ReservedWorkPlaceResponseDataDao_Impl implements ReservedWorkPlaceResponseDataDao {
  /**
   * Every adapter, shared statement and query in this class runs against this database and its
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Used by insertReservedWorkPlace; with OR IGNORE a row that breaks a key or unique constraint
   * is skipped, and the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReservedWorkPlaceResponseData;

  /**
   * Used by insertAllReservedWorkPlace; with OR REPLACE a conflicting existing row is deleted and
   * the new row is written in its place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfReservedWorkPlaceResponseData_1;

  /**
   * Used by updateReservedWorkPlace; it finds the target row by id and binds nine parameters.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfReservedWorkPlaceResponseData;

  /**
   * Pooled statement reused across calls to updateSelfUser; acquire and release must stay paired,
   * or later calls cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelfUser;

  /**
   * Pooled statement for deleteAllReservedWorkPlaces, with no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllReservedWorkPlaces;

  public ReservedWorkPlaceResponseDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReservedWorkPlaceResponseData = new EntityInsertionAdapter<ReservedWorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // The column list sets the parameter order, so bind must use index 1 for floorMapId
        // through index 8 for isSelf; reordering either one alone would put values into the wrong
        // columns.
        return "INSERT OR IGNORE INTO `reserved_workplace_table`(`floorMapId`,`uniqueCode`,`name`,`description`,`id`,`reservedByLabelId`,`reservedWorkPlace`,`isSelf`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservedWorkPlaceResponseData value) {
        // Each string field is checked for null and bound as SQL NULL, because bindString is only
        // called with a real value.
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // The int id and reservedByLabelId are widened to long for binding and are never null.
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getReservedByLabelId());
        final int _tmp;
        // SQLite has no boolean type, so flags are stored as integers: a row with
        // reservedWorkPlace true and isSelf false gets 1 in parameter 7 and 0 in parameter 8.
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__insertionAdapterOfReservedWorkPlaceResponseData_1 = new EntityInsertionAdapter<ReservedWorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // The column order and binding match the OR IGNORE adapter; only the conflict clause
        // differs.
        return "INSERT OR REPLACE INTO `reserved_workplace_table`(`floorMapId`,`uniqueCode`,`name`,`description`,`id`,`reservedByLabelId`,`reservedWorkPlace`,`isSelf`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservedWorkPlaceResponseData value) {
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getReservedByLabelId());
        final int _tmp;
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__updateAdapterOfReservedWorkPlaceResponseData = new EntityDeletionOrUpdateAdapter<ReservedWorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with another row's unique key, that other
        // row is deleted so the update can go through.
        return "UPDATE OR REPLACE `reserved_workplace_table` SET `floorMapId` = ?,`uniqueCode` = ?,`name` = ?,`description` = ?,`id` = ?,`reservedByLabelId` = ?,`reservedWorkPlace` = ?,`isSelf` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReservedWorkPlaceResponseData value) {
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getId());
        stmt.bindLong(6, value.getReservedByLabelId());
        final int _tmp;
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The ninth parameter feeds WHERE `id` = ?; it is taken from the same getId as parameter
        // 5, so this update never moves a row to a new id.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfUpdateSelfUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only sets isSelf to 1 on rows whose reservedByLabelId matches; rows already flagged for
        // other labels keep their flag.
        String _query = "UPDATE reserved_workplace_table set isSelf = 1 WHERE reservedByLabelId = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllReservedWorkPlaces = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM reserved_workplace_table";
        return _query;
      }
    };
  }

  @Override
  public long insertReservedWorkPlace(final ReservedWorkPlaceResponseData reservedWorkPlace) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfReservedWorkPlaceResponseData.insertAndReturnId(reservedWorkPlace);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllReservedWorkPlace(final List<ReservedWorkPlaceResponseData> reservedWorkPlaces) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfReservedWorkPlaceResponseData_1.insert(reservedWorkPlaces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateReservedWorkPlace(final ReservedWorkPlaceResponseData reservedWorkPlace) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed; 0 means no row had this id.
      _total += __updateAdapterOfReservedWorkPlaceResponseData.handle(reservedWorkPlace);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateSelfUser(final String selfUserLabelId) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the pool even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelfUser.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null label binds SQL NULL, and reservedByLabelId = NULL is never true in SQL, so the
      // call changes no rows and returns 0.
      if (selfUserLabelId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, selfUserLabelId);
      }
      // Returns how many rows were set to isSelf = 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelfUser.release(_stmt);
    }
  }

  @Override
  public void deleteAllReservedWorkPlaces() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllReservedWorkPlaces.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the count of deleted rows is thrown away.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllReservedWorkPlaces.release(_stmt);
    }
  }

  @Override
  public ReservedWorkPlaceResponseData getReservedWorkPlace(final int reservedWorkPlaceId) {
    // Looks up one row by id and returns null when there is none.
    final String _sql = "SELECT * FROM reserved_workplace_table where id = ?";
    // Pooled query sized for one argument; it must be released in finally once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, reservedWorkPlaceId);
    // The read runs inside a transaction like the writes, so it sees no half-finished write made
    // in this class.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Indexes are resolved by column name once, before any row is read; getColumnIndexOrThrow
        // throws if the table lacks a column, rather than mapping a wrong one.
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final ReservedWorkPlaceResponseData _result;
        // Only the first row is read; an empty cursor gives null rather than an empty entity.
        if(_cursor.moveToFirst()) {
          _result = new ReservedWorkPlaceResponseData();
          final String _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getString(_cursorIndexOfFloorMapId);
          _result.setFloorMapId(_tmpFloorMapId);
          final String _tmpUniqueCode;
          _tmpUniqueCode = _cursor.getString(_cursorIndexOfUniqueCode);
          _result.setUniqueCode(_tmpUniqueCode);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _result.setName(_tmpName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _result.setDescription(_tmpDescription);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result.setId(_tmpId);
          final int _tmpReservedByLabelId;
          _tmpReservedByLabelId = _cursor.getInt(_cursorIndexOfReservedByLabelId);
          _result.setReservedByLabelId(_tmpReservedByLabelId);
          final boolean _tmpReservedWorkPlace;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false.
          _tmpReservedWorkPlace = _tmp != 0;
          _result.setReservedWorkPlace(_tmpReservedWorkPlace);
          final boolean _tmpIsSelf;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _tmpIsSelf = _tmp_1 != 0;
          _result.setSelf(_tmpIsSelf);
        } else {
          _result = null;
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

  @Override
  public ReservedWorkPlaceResponseData getReservedWorkPlaceByFloorMapId(final String floorMapId) {
    // Returns the first matching row, or null when there is none; if several rows share a
    // floorMapId, the others are ignored.
    final String _sql = "SELECT * FROM reserved_workplace_table where floorMapId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null floorMapId binds NULL, which matches no row under SQL comparison, so the method
    // returns null.
    if (floorMapId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, floorMapId);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final ReservedWorkPlaceResponseData _result;
        if(_cursor.moveToFirst()) {
          _result = new ReservedWorkPlaceResponseData();
          final String _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getString(_cursorIndexOfFloorMapId);
          _result.setFloorMapId(_tmpFloorMapId);
          final String _tmpUniqueCode;
          _tmpUniqueCode = _cursor.getString(_cursorIndexOfUniqueCode);
          _result.setUniqueCode(_tmpUniqueCode);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _result.setName(_tmpName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _result.setDescription(_tmpDescription);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result.setId(_tmpId);
          final int _tmpReservedByLabelId;
          _tmpReservedByLabelId = _cursor.getInt(_cursorIndexOfReservedByLabelId);
          _result.setReservedByLabelId(_tmpReservedByLabelId);
          final boolean _tmpReservedWorkPlace;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          _tmpReservedWorkPlace = _tmp != 0;
          _result.setReservedWorkPlace(_tmpReservedWorkPlace);
          final boolean _tmpIsSelf;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _tmpIsSelf = _tmp_1 != 0;
          _result.setSelf(_tmpIsSelf);
        } else {
          _result = null;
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

  @Override
  public List<ReservedWorkPlaceResponseData> getReservedWorkPlaces() {
    final String _sql = "select * from reserved_workplace_table";
    // Zero arguments, because the query selects the whole table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        // The list is presized from the cursor's row count; an empty table yields an empty list,
        // never null.
        final List<ReservedWorkPlaceResponseData> _result = new ArrayList<ReservedWorkPlaceResponseData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row once in cursor
        // order, and a new entity is built per row.
        while(_cursor.moveToNext()) {
          final ReservedWorkPlaceResponseData _item;
          _item = new ReservedWorkPlaceResponseData();
          final String _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getString(_cursorIndexOfFloorMapId);
          _item.setFloorMapId(_tmpFloorMapId);
          final String _tmpUniqueCode;
          _tmpUniqueCode = _cursor.getString(_cursorIndexOfUniqueCode);
          _item.setUniqueCode(_tmpUniqueCode);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _item.setName(_tmpName);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _item.setDescription(_tmpDescription);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpReservedByLabelId;
          _tmpReservedByLabelId = _cursor.getInt(_cursorIndexOfReservedByLabelId);
          _item.setReservedByLabelId(_tmpReservedByLabelId);
          final boolean _tmpReservedWorkPlace;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          _tmpReservedWorkPlace = _tmp != 0;
          _item.setReservedWorkPlace(_tmpReservedWorkPlace);
          final boolean _tmpIsSelf;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _tmpIsSelf = _tmp_1 != 0;
          _item.setSelf(_tmpIsSelf);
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
