/*
 * Moves FloorResponseData objects into and out of floor_response_data_table over one RoomDatabase.
 * The constructor builds four reusable statement helpers: two inserts that differ only in their
 * conflict rule, an update keyed on id, and a delete-all. Each public method wraps its database
 * step in beginTransaction, setTransactionSuccessful and endTransaction, so an exception before
 * setTransactionSuccessful rolls the step back. The three read methods bind their arguments into a
 * pooled RoomSQLiteQuery, look up the twelve columns by name, and copy each row into a new
 * FloorResponseData through its setters.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.FloorResponseData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class FloorResponseDataDao_Impl implements FloorResponseDataDao {
  /**
   * Database that every method opens its transaction on; all four helpers below are built against
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Insert helper with the IGNORE conflict rule, used only by insertFloor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFloorResponseData;

  /**
   * Insert helper with the REPLACE conflict rule, used only by insertAllFloors.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFloorResponseData_1;

  /**
   * Update helper that finds the row by id, used only by updateFloor.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfFloorResponseData;

  /**
   * Reusable delete-all statement; deleteAllFloors acquires it and must release it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFloors;

  /**
   * Only builds the helpers; no SQL runs until one of the DAO methods is called.
   */
  public FloorResponseDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR IGNORE means a row that breaks a uniqueness constraint is skipped and the stored
    // row stays as it was.
    this.__insertionAdapterOfFloorResponseData = new EntityInsertionAdapter<FloorResponseData>(__db) {
      @Override
      public String createQuery() {
        // The placeholder positions must follow this column list exactly: name is 1, and so on
        // through obtebexSublocationId at 12. The bind methods below use the same numbering, so
        // reordering columns here means reordering every bind call too.
        return "INSERT OR IGNORE INTO `floor_response_data_table`(`name`,`floorNumber`,`mapImageBytes`,`description`,`mapPixelsInMeter`,`id`,`mapWidth`,`mapHeight`,`buildingId`,`mapImageUrl`,`obtebexLocationId`,`obtebexSublocationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the twelve placeholders from one object. The seven string fields are bound as NULL
      // or text. The five numeric fields go through bindLong, so a map width of 1024 is stored as
      // the integer 1024.
      @Override
      public void bind(SupportSQLiteStatement stmt, FloorResponseData value) {
        // The null check is needed because bindString on an Android SQLite statement rejects a
        // null value with an IllegalArgumentException.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getFloorNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFloorNumber());
        }
        if (value.getMapImageBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMapImageBytes());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // Slots 5 to 9 hold the numeric fields and are bound with no null branch, unlike the
        // string slots around them.
        stmt.bindLong(5, value.getMapPixelsInMeter());
        stmt.bindLong(6, value.getId());
        stmt.bindLong(7, value.getMapWidth());
        stmt.bindLong(8, value.getMapHeight());
        stmt.bindLong(9, value.getBuildingId());
        if (value.getMapImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMapImageUrl());
        }
        if (value.getObtebexLocationId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getObtebexLocationId());
        }
        if (value.getObtebexSublocationId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getObtebexSublocationId());
        }
      }
    };
    // INSERT OR REPLACE deletes any row that conflicts with the new one and then inserts it, so
    // after a clash every column holds the new object's values.
    this.__insertionAdapterOfFloorResponseData_1 = new EntityInsertionAdapter<FloorResponseData>(__db) {
      @Override
      public String createQuery() {
        // Uses the same column order as the IGNORE query, so the bind method below can use the
        // same slot numbers.
        return "INSERT OR REPLACE INTO `floor_response_data_table`(`name`,`floorNumber`,`mapImageBytes`,`description`,`mapPixelsInMeter`,`id`,`mapWidth`,`mapHeight`,`buildingId`,`mapImageUrl`,`obtebexLocationId`,`obtebexSublocationId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same slot-by-slot binding as the IGNORE adapter; any change to the column list must be
      // made in both.
      @Override
      public void bind(SupportSQLiteStatement stmt, FloorResponseData value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getFloorNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFloorNumber());
        }
        if (value.getMapImageBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMapImageBytes());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getMapPixelsInMeter());
        stmt.bindLong(6, value.getId());
        stmt.bindLong(7, value.getMapWidth());
        stmt.bindLong(8, value.getMapHeight());
        stmt.bindLong(9, value.getBuildingId());
        if (value.getMapImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMapImageUrl());
        }
        if (value.getObtebexLocationId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getObtebexLocationId());
        }
        if (value.getObtebexSublocationId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getObtebexSublocationId());
        }
      }
    };
    // Rewrites all twelve columns of the row picked out by the thirteenth placeholder. With OR
    // REPLACE, if the new values clash with another row on a unique column, that other row is
    // deleted so the update can go ahead.
    this.__updateAdapterOfFloorResponseData = new EntityDeletionOrUpdateAdapter<FloorResponseData>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 12 are the SET values in column order and slot 13 is the WHERE id. Because
        // both id slots receive getId, the id column keeps its value.
        return "UPDATE OR REPLACE `floor_response_data_table` SET `name` = ?,`floorNumber` = ?,`mapImageBytes` = ?,`description` = ?,`mapPixelsInMeter` = ?,`id` = ?,`mapWidth` = ?,`mapHeight` = ?,`buildingId` = ?,`mapImageUrl` = ?,`obtebexLocationId` = ?,`obtebexSublocationId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FloorResponseData value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getFloorNumber() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFloorNumber());
        }
        if (value.getMapImageBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMapImageBytes());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getMapPixelsInMeter());
        stmt.bindLong(6, value.getId());
        stmt.bindLong(7, value.getMapWidth());
        stmt.bindLong(8, value.getMapHeight());
        stmt.bindLong(9, value.getBuildingId());
        if (value.getMapImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMapImageUrl());
        }
        if (value.getObtebexLocationId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getObtebexLocationId());
        }
        if (value.getObtebexSublocationId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getObtebexSublocationId());
        }
        // Binds the key for the WHERE clause. For example, an object with id 7 gives SET id = 7
        // ... WHERE id = 7, so only the row already holding 7 is changed.
        stmt.bindLong(13, value.getId());
      }
    };
    // A DELETE with no WHERE clause, so every row in the table is removed.
    this.__preparedStmtOfDeleteAllFloors = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM floor_response_data_table";
        return _query;
      }
    };
  }

  /**
   * Returns the row id of the new row. When the IGNORE rule skips the insert because of a
   * conflict, the underlying executeInsert returns -1 instead.
   */
  @Override
  public long insertFloor(final FloorResponseData floor) {
    __db.beginTransaction();
    try {
      // Acquires the adapter's shared statement, binds the object, runs the insert and releases
      // the statement inside this one call.
      long _result = __insertionAdapterOfFloorResponseData.insertAndReturnId(floor);
      // Must come before the endTransaction in finally, or that call rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs all rows in one transaction, so an exception partway through rolls back the rows already
   * written. An empty list commits a transaction that changed nothing.
   */
  @Override
  public void insertAllFloors(final List<FloorResponseData> data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFloorResponseData_1.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows had a matching id and were rewritten, which is 0 when no row had that
   * id.
   */
  @Override
  public int updateFloor(final FloorResponseData floor) {
    __db.beginTransaction();
    try {
      // Starts at 0 and adds the one handle result, so the return value is the row count from that
      // single update.
      int _total = 0;
      _total += __updateAdapterOfFloorResponseData.handle(floor);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction and released in finally after endTransaction,
   * so it goes back for reuse even if the delete throws.
   */
  @Override
  public void deleteAllFloors() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFloors.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, but the result is dropped because this method returns
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFloors.release(_stmt);
    }
  }

  /**
   * Returns the first row whose id equals floorId, or null when none does.
   */
  @Override
  public FloorResponseData getFloor(final int floorId) {
    final String _sql = "SELECT * FROM floor_response_data_table where id = ?";
    // Takes a query object with one argument slot from a shared pool; the finally block below must
    // release it or the object never returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, floorId);
    __db.beginTransaction();
    try {
      // Runs the select inside the transaction opened above; the cursor is read fully before that
      // transaction ends.
      final Cursor _cursor = __db.query(_statement);
      try {
        // Column positions are found by name once, so the table's physical column order does not
        // matter. getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfFloorNumber = _cursor.getColumnIndexOrThrow("floorNumber");
        final int _cursorIndexOfMapImageBytes = _cursor.getColumnIndexOrThrow("mapImageBytes");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfMapPixelsInMeter = _cursor.getColumnIndexOrThrow("mapPixelsInMeter");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfMapWidth = _cursor.getColumnIndexOrThrow("mapWidth");
        final int _cursorIndexOfMapHeight = _cursor.getColumnIndexOrThrow("mapHeight");
        final int _cursorIndexOfBuildingId = _cursor.getColumnIndexOrThrow("buildingId");
        final int _cursorIndexOfMapImageUrl = _cursor.getColumnIndexOrThrow("mapImageUrl");
        final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
        final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
        final FloorResponseData _result;
        // moveToFirst is false when the query matched nothing, which selects the null result. If
        // several rows match, only the first is read.
        if(_cursor.moveToFirst()) {
          _result = new FloorResponseData();
          final String _tmpName;
          // Cursor.getString returns null for a NULL column, so nullable text columns come back as
          // null fields.
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _result.setName(_tmpName);
          final String _tmpFloorNumber;
          _tmpFloorNumber = _cursor.getString(_cursorIndexOfFloorNumber);
          _result.setFloorNumber(_tmpFloorNumber);
          final String _tmpMapImageBytes;
          _tmpMapImageBytes = _cursor.getString(_cursorIndexOfMapImageBytes);
          _result.setMapImageBytes(_tmpMapImageBytes);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _result.setDescription(_tmpDescription);
          final int _tmpMapPixelsInMeter;
          _tmpMapPixelsInMeter = _cursor.getInt(_cursorIndexOfMapPixelsInMeter);
          _result.setMapPixelsInMeter(_tmpMapPixelsInMeter);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result.setId(_tmpId);
          final int _tmpMapWidth;
          _tmpMapWidth = _cursor.getInt(_cursorIndexOfMapWidth);
          _result.setMapWidth(_tmpMapWidth);
          final int _tmpMapHeight;
          _tmpMapHeight = _cursor.getInt(_cursorIndexOfMapHeight);
          _result.setMapHeight(_tmpMapHeight);
          final int _tmpBuildingId;
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
          _result.setBuildingId(_tmpBuildingId);
          final String _tmpMapImageUrl;
          _tmpMapImageUrl = _cursor.getString(_cursorIndexOfMapImageUrl);
          _result.setMapImageUrl(_tmpMapImageUrl);
          final String _tmpObtebexLocationId;
          _tmpObtebexLocationId = _cursor.getString(_cursorIndexOfObtebexLocationId);
          _result.setObtebexLocationId(_tmpObtebexLocationId);
          final String _tmpObtebexSublocationId;
          _tmpObtebexSublocationId = _cursor.getString(_cursorIndexOfObtebexSublocationId);
          _result.setObtebexSublocationId(_tmpObtebexSublocationId);
        } else {
          _result = null;
        }
        // Marks the read transaction as successful just before returning; the outer finally then
        // ends it.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the query returned to the pool before the outer finally ends
        // the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of the table. With no ORDER BY, the list follows whatever order SQLite
   * returns. An empty table gives an empty list, not null.
   */
  @Override
  public List<FloorResponseData> getFloors() {
    final String _sql = "select * from floor_response_data_table";
    // Zero argument slots, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfFloorNumber = _cursor.getColumnIndexOrThrow("floorNumber");
        final int _cursorIndexOfMapImageBytes = _cursor.getColumnIndexOrThrow("mapImageBytes");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfMapPixelsInMeter = _cursor.getColumnIndexOrThrow("mapPixelsInMeter");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfMapWidth = _cursor.getColumnIndexOrThrow("mapWidth");
        final int _cursorIndexOfMapHeight = _cursor.getColumnIndexOrThrow("mapHeight");
        final int _cursorIndexOfBuildingId = _cursor.getColumnIndexOrThrow("buildingId");
        final int _cursorIndexOfMapImageUrl = _cursor.getColumnIndexOrThrow("mapImageUrl");
        final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
        final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
        // The list is sized to the row count up front, so a cursor of 3 rows fills a list whose
        // capacity is already 3.
        final List<FloorResponseData> _result = new ArrayList<FloorResponseData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row exactly once,
        // including the first.
        while(_cursor.moveToNext()) {
          final FloorResponseData _item;
          _item = new FloorResponseData();
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _item.setName(_tmpName);
          final String _tmpFloorNumber;
          _tmpFloorNumber = _cursor.getString(_cursorIndexOfFloorNumber);
          _item.setFloorNumber(_tmpFloorNumber);
          final String _tmpMapImageBytes;
          _tmpMapImageBytes = _cursor.getString(_cursorIndexOfMapImageBytes);
          _item.setMapImageBytes(_tmpMapImageBytes);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _item.setDescription(_tmpDescription);
          final int _tmpMapPixelsInMeter;
          _tmpMapPixelsInMeter = _cursor.getInt(_cursorIndexOfMapPixelsInMeter);
          _item.setMapPixelsInMeter(_tmpMapPixelsInMeter);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
          final int _tmpMapWidth;
          _tmpMapWidth = _cursor.getInt(_cursorIndexOfMapWidth);
          _item.setMapWidth(_tmpMapWidth);
          final int _tmpMapHeight;
          _tmpMapHeight = _cursor.getInt(_cursorIndexOfMapHeight);
          _item.setMapHeight(_tmpMapHeight);
          final int _tmpBuildingId;
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
          _item.setBuildingId(_tmpBuildingId);
          final String _tmpMapImageUrl;
          _tmpMapImageUrl = _cursor.getString(_cursorIndexOfMapImageUrl);
          _item.setMapImageUrl(_tmpMapImageUrl);
          final String _tmpObtebexLocationId;
          _tmpObtebexLocationId = _cursor.getString(_cursorIndexOfObtebexLocationId);
          _item.setObtebexLocationId(_tmpObtebexLocationId);
          final String _tmpObtebexSublocationId;
          _tmpObtebexSublocationId = _cursor.getString(_cursorIndexOfObtebexSublocationId);
          _item.setObtebexSublocationId(_tmpObtebexSublocationId);
          // Each row gets its own new FloorResponseData, so no two list items share an object.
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

  /**
   * Both columns must match: subLocationId is compared with obtebexSublocationId and locationId
   * with obtebexLocationId. The method returns the first matching row or null.
   */
  @Override
  public FloorResponseData getFloorBySubLocationID(final String subLocationId, final String locationId) {
    final String _sql = "SELECT * FROM floor_response_data_table where obtebexSublocationId  = ? and obtebexLocationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null argument binds SQL NULL. Because "= NULL" is never true in SQL, a null for either
    // argument finds no row and the method returns null.
    if (subLocationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subLocationId);
    }
    // The second slot goes with the second condition in the SQL, obtebexLocationId; swapping the
    // two arguments would search the wrong columns.
    _argIndex = 2;
    if (locationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationId);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfFloorNumber = _cursor.getColumnIndexOrThrow("floorNumber");
        final int _cursorIndexOfMapImageBytes = _cursor.getColumnIndexOrThrow("mapImageBytes");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfMapPixelsInMeter = _cursor.getColumnIndexOrThrow("mapPixelsInMeter");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfMapWidth = _cursor.getColumnIndexOrThrow("mapWidth");
        final int _cursorIndexOfMapHeight = _cursor.getColumnIndexOrThrow("mapHeight");
        final int _cursorIndexOfBuildingId = _cursor.getColumnIndexOrThrow("buildingId");
        final int _cursorIndexOfMapImageUrl = _cursor.getColumnIndexOrThrow("mapImageUrl");
        final int _cursorIndexOfObtebexLocationId = _cursor.getColumnIndexOrThrow("obtebexLocationId");
        final int _cursorIndexOfObtebexSublocationId = _cursor.getColumnIndexOrThrow("obtebexSublocationId");
        final FloorResponseData _result;
        // Only the first matching row is read; any further matches are ignored.
        if(_cursor.moveToFirst()) {
          _result = new FloorResponseData();
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _result.setName(_tmpName);
          final String _tmpFloorNumber;
          _tmpFloorNumber = _cursor.getString(_cursorIndexOfFloorNumber);
          _result.setFloorNumber(_tmpFloorNumber);
          final String _tmpMapImageBytes;
          _tmpMapImageBytes = _cursor.getString(_cursorIndexOfMapImageBytes);
          _result.setMapImageBytes(_tmpMapImageBytes);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _result.setDescription(_tmpDescription);
          final int _tmpMapPixelsInMeter;
          _tmpMapPixelsInMeter = _cursor.getInt(_cursorIndexOfMapPixelsInMeter);
          _result.setMapPixelsInMeter(_tmpMapPixelsInMeter);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result.setId(_tmpId);
          final int _tmpMapWidth;
          _tmpMapWidth = _cursor.getInt(_cursorIndexOfMapWidth);
          _result.setMapWidth(_tmpMapWidth);
          final int _tmpMapHeight;
          _tmpMapHeight = _cursor.getInt(_cursorIndexOfMapHeight);
          _result.setMapHeight(_tmpMapHeight);
          final int _tmpBuildingId;
          _tmpBuildingId = _cursor.getInt(_cursorIndexOfBuildingId);
          _result.setBuildingId(_tmpBuildingId);
          final String _tmpMapImageUrl;
          _tmpMapImageUrl = _cursor.getString(_cursorIndexOfMapImageUrl);
          _result.setMapImageUrl(_tmpMapImageUrl);
          final String _tmpObtebexLocationId;
          _tmpObtebexLocationId = _cursor.getString(_cursorIndexOfObtebexLocationId);
          _result.setObtebexLocationId(_tmpObtebexLocationId);
          final String _tmpObtebexSublocationId;
          _tmpObtebexSublocationId = _cursor.getString(_cursorIndexOfObtebexSublocationId);
          _result.setObtebexSublocationId(_tmpObtebexSublocationId);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // Releases the cursor and the pooled query before the outer finally ends the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
