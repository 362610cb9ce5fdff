/*
 * Stores and reads rows of room_dictionary_table as RoomDictionaryData objects on the RoomDatabase
 * given to the constructor. The constructor builds one statement for each kind of write:
 * insert-or-ignore for a single row, insert-or-replace for a list, update by id, and delete-all.
 * The public methods then run these inside a database transaction. The reads bind a pooled query,
 * walk the cursor, and copy each column into a new entity, turning the stored 0/1 flag back into a
 * boolean. Every method ends its transaction in a finally block, and methods that acquire a
 * statement also release it there, so a failure rolls back and still frees resources.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.RoomDictionaryData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class RoomDictionaryDataDao_Impl implements RoomDictionaryDataDao {
  /**
   * Database that every adapter, shared statement and query in this class runs against, and whose
   * transactions the public methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Single-row insert that skips rows whose key already exists; used only by insertRoom.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRoomDictionaryData;

  /**
   * List insert that overwrites rows whose key already exists; used only by insertAllRooms.
   */
  private final EntityInsertionAdapter __insertionAdapterOfRoomDictionaryDataReplace;

  /**
   * Update that matches on id; used only by updateRoom.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRoomDictionaryData;

  /**
   * Parameterless DELETE, reused across calls through acquire and release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRooms;

  public RoomDictionaryDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomDictionaryData = new EntityInsertionAdapter<RoomDictionaryData>(__db) {
      @Override
      public String createQuery() {
          // The column order here fixes bind positions 1 to 12 in bind below, so adding or
          // reordering a column means changing both. On a key conflict the row is left out and the
          // existing row stays unchanged.
          return "INSERT OR IGNORE INTO `room_dictionary_table`(`floorMapId`,`name`,`x`,`width`,`description`,`y`,`id`,`height`,`cateringPhone`,`wifiPointSsid`,`wifiPointPassword`,`isBookingAllowed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomDictionaryData value) {
        // Positions follow the column list above; for example, id is the 7th column, so it is
        // bound at 7.
        stmt.bindLong(1, value.getFloorMapId());
        // Text fields may be null and are bound as SQL NULL; int fields are bound directly.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        stmt.bindLong(4, value.getWidth());
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getHeight());
        if (value.getCateringPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCateringPhone());
        }
        if (value.getWifiPointSsid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWifiPointSsid());
        }
        if (value.getWifiPointPassword() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWifiPointPassword());
        }
        final int _tmp;
        // The boolean is stored as the integer 1 or 0; reads map any nonzero value back to true.
        _tmp = value.isBookingAllowed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    this.__insertionAdapterOfRoomDictionaryDataReplace = new EntityInsertionAdapter<RoomDictionaryData>(__db) {
      @Override
      public String createQuery() {
          // Same columns and order as the single insert, but OR REPLACE deletes a conflicting row
          // first, so a list entry with a stored id overwrites that row.
          return "INSERT OR REPLACE INTO `room_dictionary_table`(`floorMapId`,`name`,`x`,`width`,`description`,`y`,`id`,`height`,`cateringPhone`,`wifiPointSsid`,`wifiPointPassword`,`isBookingAllowed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomDictionaryData value) {
        stmt.bindLong(1, value.getFloorMapId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        stmt.bindLong(4, value.getWidth());
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getHeight());
        if (value.getCateringPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCateringPhone());
        }
        if (value.getWifiPointSsid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWifiPointSsid());
        }
        if (value.getWifiPointPassword() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWifiPointPassword());
        }
        final int _tmp;
        _tmp = value.isBookingAllowed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
      }
    };
    this.__updateAdapterOfRoomDictionaryData = new EntityDeletionOrUpdateAdapter<RoomDictionaryData>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: the twelve SET values, then the id for the WHERE clause.
        return "UPDATE OR REPLACE `room_dictionary_table` SET `floorMapId` = ?,`name` = ?,`x` = ?,`width` = ?,`description` = ?,`y` = ?,`id` = ?,`height` = ?,`cateringPhone` = ?,`wifiPointSsid` = ?,`wifiPointPassword` = ?,`isBookingAllowed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomDictionaryData value) {
        stmt.bindLong(1, value.getFloorMapId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        stmt.bindLong(4, value.getWidth());
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        // The entity's id fills SET position 7 and WHERE position 13 alike, so an update never
        // changes a row's id.
        stmt.bindLong(7, value.getId());
        stmt.bindLong(8, value.getHeight());
        if (value.getCateringPhone() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCateringPhone());
        }
        if (value.getWifiPointSsid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getWifiPointSsid());
        }
        if (value.getWifiPointPassword() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getWifiPointPassword());
        }
        final int _tmp;
        _tmp = value.isBookingAllowed() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        // WHERE key; if no stored row has this id, nothing changes.
        stmt.bindLong(13, value.getId());
      }
    };
    // Statement shared between calls; it must be released after each use so the next call can
    // reuse it.
    this.__preparedStmtOfDeleteAllRooms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM room_dictionary_table";
        return _query;
      }
    };
  }

  @Override
  public long insertRoom(RoomDictionaryData user) {
    // The insert commits only once setTransactionSuccessful is reached; if it throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      // Returns the new row id; when OR IGNORE skips a conflicting row, Android's SQLite reports
      // -1 instead.
      long _result = __insertionAdapterOfRoomDictionaryData.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllRooms(List<RoomDictionaryData> users) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so a failure part-way rolls back every row; an
      // empty list writes nothing.
      __insertionAdapterOfRoomDictionaryDataReplace.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateRoom(RoomDictionaryData user) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle gives the number of rows changed: 1 when a row with the entity's id exists, 0
      // otherwise.
      _total +=__updateAdapterOfRoomDictionaryData.handle(user);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllRooms() {
    // Acquired before the transaction and released last in the finally block, so it returns to the
    // shared statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRooms.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRooms.release(_stmt);
    }
  }

  @Override
  public RoomDictionaryData getRoom(int id) {
    final String _sql = "SELECT * FROM room_dictionary_table where id = ?";
    // Pooled query sized for one argument; it must be released after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.beginTransaction();
    RoomDictionaryData _result;
    try {
      // The read runs inside a transaction begun just above and ended in the outer finally.
      final Cursor _cursor = __db.query(_statement);
      try {
        // Column indexes are looked up once before reading; getColumnIndexOrThrow throws
        // IllegalArgumentException if the table lacks a column.
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfCateringPhone = _cursor.getColumnIndexOrThrow("cateringPhone");
        final int _cursorIndexOfWifiPointSsid = _cursor.getColumnIndexOrThrow("wifiPointSsid");
        final int _cursorIndexOfWifiPointPassword = _cursor.getColumnIndexOrThrow("wifiPointPassword");
        final int _cursorIndexOfIsBookingAllowed = _cursor.getColumnIndexOrThrow("isBookingAllowed");
        // Only the first matching row is read; when no row has this id the method returns null.
        if (_cursor.moveToFirst()) {
          _result = new RoomDictionaryData();
          _result.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
          // A NULL text column yields a null String, while a NULL integer column is read by getInt
          // as 0.
          _result.setName(_cursor.getString(_cursorIndexOfName));
          _result.setX(_cursor.getInt(_cursorIndexOfX));
          _result.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _result.setY(_cursor.getInt(_cursorIndexOfY));
          _result.setId(_cursor.getInt(_cursorIndexOfId));
          _result.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _result.setCateringPhone(_cursor.getString(_cursorIndexOfCateringPhone));
          _result.setWifiPointSsid(_cursor.getString(_cursorIndexOfWifiPointSsid));
          _result.setWifiPointPassword(_cursor.getString(_cursorIndexOfWifiPointPassword));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsBookingAllowed);
          // Any nonzero value becomes true: a stored 1 gives true, a stored 0 gives false.
          _result.setBookingAllowed(_tmp != 0);
        } else {
          _result = null;
        }
        // Success is marked only after mapping finishes; if mapping throws, this is skipped and
        // the transaction rolls back.
        __db.setTransactionSuccessful();
      } finally {
        // The cursor and the pooled query are freed before the transaction ends, even when reading
        // fails.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public List<RoomDictionaryData> getRooms() {
    final String _sql = "select * from room_dictionary_table";
    // No placeholders, so the pooled query is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfCateringPhone = _cursor.getColumnIndexOrThrow("cateringPhone");
        final int _cursorIndexOfWifiPointSsid = _cursor.getColumnIndexOrThrow("wifiPointSsid");
        final int _cursorIndexOfWifiPointPassword = _cursor.getColumnIndexOrThrow("wifiPointPassword");
        final int _cursorIndexOfIsBookingAllowed = _cursor.getColumnIndexOrThrow("isBookingAllowed");
        // Capacity comes from the row count; an empty table gives an empty list, not null.
        final List<RoomDictionaryData> _result = new ArrayList<RoomDictionaryData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row exactly once.
        while(_cursor.moveToNext()) {
          final RoomDictionaryData _item;
          _item = new RoomDictionaryData();
          _item.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
          _item.setName(_cursor.getString(_cursorIndexOfName));
          _item.setX(_cursor.getInt(_cursorIndexOfX));
          _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _item.setY(_cursor.getInt(_cursorIndexOfY));
          _item.setId(_cursor.getInt(_cursorIndexOfId));
          _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _item.setCateringPhone(_cursor.getString(_cursorIndexOfCateringPhone));
          _item.setWifiPointSsid(_cursor.getString(_cursorIndexOfWifiPointSsid));
          _item.setWifiPointPassword(_cursor.getString(_cursorIndexOfWifiPointPassword));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsBookingAllowed);
          _item.setBookingAllowed(_tmp != 0);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        // Returned from inside the try; the finally blocks still close the cursor, release the
        // query and end the transaction.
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
  public List<RoomDictionaryData> getRoomsBasedOnFloorId(int floorMapId) {
    // Only rows on the given floor are returned; a floor with no rooms gives an empty list.
    final String _sql = "select * from room_dictionary_table where floorMapId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The first placeholder is bound at index 1 with the floor id.
    _statement.bindLong(_argIndex, floorMapId);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfCateringPhone = _cursor.getColumnIndexOrThrow("cateringPhone");
        final int _cursorIndexOfWifiPointSsid = _cursor.getColumnIndexOrThrow("wifiPointSsid");
        final int _cursorIndexOfWifiPointPassword = _cursor.getColumnIndexOrThrow("wifiPointPassword");
        final int _cursorIndexOfIsBookingAllowed = _cursor.getColumnIndexOrThrow("isBookingAllowed");
        final List<RoomDictionaryData> _result = new ArrayList<RoomDictionaryData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final RoomDictionaryData _item;
          _item = new RoomDictionaryData();
          _item.setFloorMapId(_cursor.getInt(_cursorIndexOfFloorMapId));
          _item.setName(_cursor.getString(_cursorIndexOfName));
          _item.setX(_cursor.getInt(_cursorIndexOfX));
          _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _item.setY(_cursor.getInt(_cursorIndexOfY));
          _item.setId(_cursor.getInt(_cursorIndexOfId));
          _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _item.setCateringPhone(_cursor.getString(_cursorIndexOfCateringPhone));
          _item.setWifiPointSsid(_cursor.getString(_cursorIndexOfWifiPointSsid));
          _item.setWifiPointPassword(_cursor.getString(_cursorIndexOfWifiPointPassword));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsBookingAllowed);
          _item.setBookingAllowed(_tmp != 0);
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
