/*
 * Maps ObtebexBeacons objects to and from rows of the obtebex_beacon table through Room. The
 * constructor builds one reusable statement each for insert, update and delete-all, while each
 * read builds a pooled query per call. Writes run inside a transaction on the shared RoomDatabase
 * and commit only when setTransactionSuccessful is reached; if an exception skips it,
 * endTransaction rolls the write back. Each read looks up column indexes by name, copies every
 * column into a new ObtebexBeacons, and closes its cursor and releases its query in finally.
 * getCalculatedBeacon returns the row with the lowest accuracy value.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.roomdatabase.tables.ObtebexBeacons;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the obtebex_beacon table. Every column mapping here must stay in step with
 * the entity and the column names in the SQL strings.
 */
@SuppressWarnings("unchecked")
public class ObtebexBeaconsDao_Impl implements ObtebexBeaconsDao {
  /**
   * Shared database handle through which every method here runs its statements, queries and
   * transactions.
   */
  private final RoomDatabase __db;

  /**
   * Holds the compiled INSERT, so repeated inserts reuse it instead of recompiling the SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfObtebexBeacons;

  /**
   * Holds the compiled UPDATE; its handle method returns how many rows the statement changed.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfObtebexBeacons;

  /**
   * Reusable DELETE statement that must be acquired before each use and released after it, as
   * deleteAllBeacons does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBeacons;

  public ObtebexBeaconsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObtebexBeacons = new EntityInsertionAdapter<ObtebexBeacons>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflicting row leave the table unchanged instead of throwing.
        // nullif(?, 0) stores an id of 0 as NULL, so an entity whose id is still 0 is not written
        // with key 0; for example, id 0 goes in as NULL and id 5 goes in as 5.
        return "INSERT OR IGNORE INTO `obtebex_beacon`(`tokenUUID`,`labelId`,`deviceOperationSystem`,`floorMapId`,`x`,`y`,`obtebexMetersX`,`obtebexMetersY`,`obtebexMetersAccuracy`,`obtebexLocationId`,`obtebexSublocationId`,`timestamp`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObtebexBeacons value) {
        // Placeholder numbers follow the column order of the INSERT, from 1 for tokenUUID to 13
        // for id. The two string fields are checked for null because bindString does not accept
        // null, so a missing string is stored as SQL NULL.
        if (value.getTokenUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTokenUUID());
        }
        stmt.bindLong(2, value.getLabelId());
        if (value.getDeviceOperationSystem() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceOperationSystem());
        }
        stmt.bindLong(4, value.getFloorMapId());
        stmt.bindLong(5, value.getX());
        stmt.bindLong(6, value.getY());
        stmt.bindDouble(7, value.getObtebexMetersX());
        stmt.bindDouble(8, value.getObtebexMetersY());
        stmt.bindDouble(9, value.getObtebexMetersAccuracy());
        stmt.bindLong(10, value.getObtebexLocationId());
        stmt.bindLong(11, value.getObtebexSublocationId());
        stmt.bindLong(12, value.getTimestamp());
        // The id is bound unchanged; the nullif in the SQL, not this code, turns 0 into NULL.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__updateAdapterOfObtebexBeacons = new EntityDeletionOrUpdateAdapter<ObtebexBeacons>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets the update overwrite a row it would collide with on a unique constraint
        // instead of failing. If no row has the entity's id, nothing changes.
        return "UPDATE OR REPLACE `obtebex_beacon` SET `tokenUUID` = ?,`labelId` = ?,`deviceOperationSystem` = ?,`floorMapId` = ?,`x` = ?,`y` = ?,`obtebexMetersX` = ?,`obtebexMetersY` = ?,`obtebexMetersAccuracy` = ?,`obtebexLocationId` = ?,`obtebexSublocationId` = ?,`timestamp` = ?,`id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObtebexBeacons value) {
        if (value.getTokenUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTokenUUID());
        }
        stmt.bindLong(2, value.getLabelId());
        if (value.getDeviceOperationSystem() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceOperationSystem());
        }
        stmt.bindLong(4, value.getFloorMapId());
        stmt.bindLong(5, value.getX());
        stmt.bindLong(6, value.getY());
        stmt.bindDouble(7, value.getObtebexMetersX());
        stmt.bindDouble(8, value.getObtebexMetersY());
        stmt.bindDouble(9, value.getObtebexMetersAccuracy());
        stmt.bindLong(10, value.getObtebexLocationId());
        stmt.bindLong(11, value.getObtebexSublocationId());
        stmt.bindLong(12, value.getTimestamp());
        // Placeholder 13 is the SET value for id and placeholder 14 is the WHERE key. Both take
        // the same id, so a model with id 7 rewrites the row whose id is 7 and keeps that id.
        stmt.bindLong(13, value.getId());
        stmt.bindLong(14, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllBeacons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row in the table.
        final String _query = "DELETE FROM obtebex_beacon";
        return _query;
      }
    };
  }

  @Override
  public long insertBeacon(ObtebexBeacons model) {
    // insertAndReturnId returns the new row id, or -1 when OR IGNORE skips the row.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfObtebexBeacons.insertAndReturnId(model);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateBeacon(ObtebexBeacons model) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle binds the model and runs the UPDATE, returning the number of rows changed, which is
      // 0 when no row has the model's id.
      _total +=__updateAdapterOfObtebexBeacons.handle(model);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllBeacons() {
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it is returned to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBeacons.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBeacons.release(_stmt);
    }
  }

  @Override
  public ObtebexBeacons getBeacon(int id) {
    // This query runs without a transaction and binds one argument, the id.
    final String _sql = "SELECT * FROM obtebex_beacon where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column, so a
      // renamed column makes the read fail instead of returning wrong data.
      final int _cursorIndexOfTokenUUID = _cursor.getColumnIndexOrThrow("tokenUUID");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("labelId");
      final int _cursorIndexOfDeviceOperationSystem = _cursor.getColumnIndexOrThrow("deviceOperationSystem");
      final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
      final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
      final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
      final int _cursorIndexOfObtebexMetersX = _cursor.getColumnIndexOrThrow("obtebexMetersX");
      final int _cursorIndexOfObtebexMetersY = _cursor.getColumnIndexOrThrow("obtebexMetersY");
      final int _cursorIndexOfObtebexMetersAccuracy = _cursor.getColumnIndexOrThrow("obtebexMetersAccuracy");
      final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
      final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final ObtebexBeacons _result;
      // Only the first row is read. When no row has the id, moveToFirst is false and the method
      // returns null instead of throwing.
      if(_cursor.moveToFirst()) {
        _result = new ObtebexBeacons();
        _result.setTokenUUID(_cursor.getString(_cursorIndexOfTokenUUID));
        _result.setLabelId(_cursor.getInt(_cursorIndexOfLabelId));
        _result.setDeviceOperationSystem(_cursor.getString(_cursorIndexOfDeviceOperationSystem));
        _result.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
        _result.setX(_cursor.getInt(_cursorIndexOfX));
        _result.setY(_cursor.getInt(_cursorIndexOfY));
        // These three columns are written with bindDouble but read back with getFloat, so each
        // value returns at float precision.
        _result.setObtebexMetersX(_cursor.getFloat(_cursorIndexOfObtebexMetersX));
        _result.setObtebexMetersY(_cursor.getFloat(_cursorIndexOfObtebexMetersY));
        _result.setObtebexMetersAccuracy(_cursor.getFloat(_cursorIndexOfObtebexMetersAccuracy));
        _result.setObtebexLocationId(_cursor.getInt(_cursorIndexOfObtebexLocationId));
        _result.setObtebexSublocationId(_cursor.getInt(_cursorIndexOfObtebexSublocationId));
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both calls run in finally, so the cursor is closed and the pooled query released even if a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ObtebexBeacons> getBeacons() {
    final String _sql = "select * from obtebex_beacon";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The read runs inside a transaction, so every row comes from one consistent state of the
    // table. setTransactionSuccessful is reached only after the whole cursor has been copied.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfTokenUUID = _cursor.getColumnIndexOrThrow("tokenUUID");
        final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("labelId");
        final int _cursorIndexOfDeviceOperationSystem = _cursor.getColumnIndexOrThrow("deviceOperationSystem");
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfObtebexMetersX = _cursor.getColumnIndexOrThrow("obtebexMetersX");
        final int _cursorIndexOfObtebexMetersY = _cursor.getColumnIndexOrThrow("obtebexMetersY");
        final int _cursorIndexOfObtebexMetersAccuracy = _cursor.getColumnIndexOrThrow("obtebexMetersAccuracy");
        final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
        final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
        final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        // The list is presized from getCount. An empty table gives an empty list, never null.
        final List<ObtebexBeacons> _result = new ArrayList<ObtebexBeacons>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ObtebexBeacons _item;
          _item = new ObtebexBeacons();
          _item.setTokenUUID(_cursor.getString(_cursorIndexOfTokenUUID));
          _item.setLabelId(_cursor.getInt(_cursorIndexOfLabelId));
          _item.setDeviceOperationSystem(_cursor.getString(_cursorIndexOfDeviceOperationSystem));
          _item.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
          _item.setX(_cursor.getInt(_cursorIndexOfX));
          _item.setY(_cursor.getInt(_cursorIndexOfY));
          _item.setObtebexMetersX(_cursor.getFloat(_cursorIndexOfObtebexMetersX));
          _item.setObtebexMetersY(_cursor.getFloat(_cursorIndexOfObtebexMetersY));
          _item.setObtebexMetersAccuracy(_cursor.getFloat(_cursorIndexOfObtebexMetersAccuracy));
          _item.setObtebexLocationId(_cursor.getInt(_cursorIndexOfObtebexLocationId));
          _item.setObtebexSublocationId(_cursor.getInt(_cursorIndexOfObtebexSublocationId));
          _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
          _item.setId(_cursor.getInt(_cursorIndexOfId));
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // The outer finally ends the transaction after the inner finally has closed the cursor and
      // released the query.
      __db.endTransaction();
    }
  }

  @Override
  public ObtebexBeacons getCalculatedBeacon() {
    // The subquery finds the lowest obtebexMetersAccuracy, and ties go to the newest timestamp.
    // For rows (accuracy 2.5, timestamp 100), (2.5, 200) and (3.0, 300), the row with timestamp
    // 200 is returned. On an empty table MIN is NULL, IN matches nothing, and the method returns
    // null.
    final String _sql = "SELECT * FROM obtebex_beacon where obtebexMetersAccuracy IN (select MIN(obtebexMetersAccuracy) from obtebex_beacon) ORDER BY timestamp DESC limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTokenUUID = _cursor.getColumnIndexOrThrow("tokenUUID");
      final int _cursorIndexOfLabelId = _cursor.getColumnIndexOrThrow("labelId");
      final int _cursorIndexOfDeviceOperationSystem = _cursor.getColumnIndexOrThrow("deviceOperationSystem");
      final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
      final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
      final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
      final int _cursorIndexOfObtebexMetersX = _cursor.getColumnIndexOrThrow("obtebexMetersX");
      final int _cursorIndexOfObtebexMetersY = _cursor.getColumnIndexOrThrow("obtebexMetersY");
      final int _cursorIndexOfObtebexMetersAccuracy = _cursor.getColumnIndexOrThrow("obtebexMetersAccuracy");
      final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
      final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final ObtebexBeacons _result;
      if(_cursor.moveToFirst()) {
        _result = new ObtebexBeacons();
        _result.setTokenUUID(_cursor.getString(_cursorIndexOfTokenUUID));
        _result.setLabelId(_cursor.getInt(_cursorIndexOfLabelId));
        _result.setDeviceOperationSystem(_cursor.getString(_cursorIndexOfDeviceOperationSystem));
        _result.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
        _result.setX(_cursor.getInt(_cursorIndexOfX));
        _result.setY(_cursor.getInt(_cursorIndexOfY));
        _result.setObtebexMetersX(_cursor.getFloat(_cursorIndexOfObtebexMetersX));
        _result.setObtebexMetersY(_cursor.getFloat(_cursorIndexOfObtebexMetersY));
        _result.setObtebexMetersAccuracy(_cursor.getFloat(_cursorIndexOfObtebexMetersAccuracy));
        _result.setObtebexLocationId(_cursor.getInt(_cursorIndexOfObtebexLocationId));
        _result.setObtebexSublocationId(_cursor.getInt(_cursorIndexOfObtebexSublocationId));
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
