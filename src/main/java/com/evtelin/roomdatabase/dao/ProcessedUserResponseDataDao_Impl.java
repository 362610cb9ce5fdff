/*
 * Stores and reads ProcessedUserResponseData rows in processed_user_table through Room. The
 * constructor builds reusable statement adapters bound to one RoomDatabase. Each public method
 * runs its work inside a transaction on that database, marks it successful only after the
 * statement or cursor read finishes, and ends it in a finally block. Writes go through three
 * adapters that bind the same eight columns in the same order: two inserts that differ only in
 * conflict handling, and an update keyed on id. Reads bind their argument to a pooled
 * RoomSQLiteQuery and map each cursor row, column by column, back onto a new entity.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.ProcessedUserResponseData;

import java.util.ArrayList;
import java.util.List;

public class ProcessedUserResponseDataDao_Impl implements ProcessedUserResponseDataDao {
  /**
   * Database that owns every adapter and statement below; each transaction in this class begins
   * and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Single-row insert adapter whose SQL uses INSERT OR IGNORE, so a row that would break a
   * uniqueness constraint is skipped rather than overwriting the stored one; used only by
   * insertProcessedUser.
   */
  private final EntityInsertionAdapter __insertionAdapterOfProcessedUserResponseData;

  /**
   * List insert adapter whose SQL uses INSERT OR REPLACE, so a conflicting stored row is removed
   * and the incoming one takes its place; used only by insertAllProcessedUsers.
   */
  private final EntityInsertionAdapter __insertionAdapterOfProcessedUserResponseData_1;

  /**
   * Update adapter that rewrites all eight columns of the row whose id matches the entity's own
   * id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfProcessedUserResponseData;

  /**
   * Reusable DELETE statement; every acquire must be paired with a release so the compiled
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProcessedUsers;

  public ProcessedUserResponseDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter compiles the SQL from createQuery and calls bind once per entity before
    // executing it.
    this.__insertionAdapterOfProcessedUserResponseData = new EntityInsertionAdapter<ProcessedUserResponseData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `processed_user_table`(`floorMapId`,`x`,`y`,`zoneId`,`processingDateTime`,`id`,`isSelf`,`isClick`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedUserResponseData value) {
        // Placeholder positions follow the column list in the SQL above: 1 to 4 take the int
        // fields, 5 and 6 the nullable strings, 7 and 8 the booleans.
        stmt.bindLong(1, value.getFloorMapId());
        stmt.bindLong(2, value.getX());
        stmt.bindLong(3, value.getY());
        stmt.bindLong(4, value.getZoneId());
        // String fields may be null, so they are bound as SQL NULL instead of being passed to
        // bindString.
        if (value.getProcessingDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessingDateTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the read methods below turn
        // any nonzero value back into true.
        _tmp = value.isSelf() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isClick() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    // Same bindings as the adapter above, only the conflict clause in its SQL differs, so any
    // change to the column list has to be made in both.
    this.__insertionAdapterOfProcessedUserResponseData_1 = new EntityInsertionAdapter<ProcessedUserResponseData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `processed_user_table`(`floorMapId`,`x`,`y`,`zoneId`,`processingDateTime`,`id`,`isSelf`,`isClick`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedUserResponseData value) {
        stmt.bindLong(1, value.getFloorMapId());
        stmt.bindLong(2, value.getX());
        stmt.bindLong(3, value.getY());
        stmt.bindLong(4, value.getZoneId());
        if (value.getProcessingDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessingDateTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        final int _tmp;
        _tmp = value.isSelf() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isClick() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__updateAdapterOfProcessedUserResponseData = new EntityDeletionOrUpdateAdapter<ProcessedUserResponseData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 9 is the WHERE id; because column 6 sets id to that same value, the updated
        // row keeps its key.
        return "UPDATE OR REPLACE `processed_user_table` SET `floorMapId` = ?,`x` = ?,`y` = ?,`zoneId` = ?,`processingDateTime` = ?,`id` = ?,`isSelf` = ?,`isClick` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedUserResponseData value) {
        stmt.bindLong(1, value.getFloorMapId());
        stmt.bindLong(2, value.getX());
        stmt.bindLong(3, value.getY());
        stmt.bindLong(4, value.getZoneId());
        if (value.getProcessingDateTime() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProcessingDateTime());
        }
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
        final int _tmp;
        _tmp = value.isSelf() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isClick() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // The id is bound a second time for the WHERE clause; a null id binds NULL, and id = NULL
        // matches no row in SQL, so nothing is updated and 0 is returned.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    // Shared statement with no arguments; the same compiled DELETE is reused across calls while it
    // is not in use.
    this.__preparedStmtOfDeleteAllProcessedUsers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM processed_user_table";
        return _query;
      }
    };
  }

  /**
   * Inserts one entity in its own transaction and returns the row ID reported by the insert
   * statement; if the insert throws, endTransaction runs without the success mark and the
   * transaction is rolled back.
   */
  @Override
  public long insertProcessedUser(final ProcessedUserResponseData mProcessedUserResponseData) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfProcessedUserResponseData.insertAndReturnId(mProcessedUserResponseData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts every list element inside one transaction, so either all rows are written or, if any
   * insert throws, none are kept.
   */
  @Override
  public void insertAllProcessedUsers(final List<ProcessedUserResponseData> mProcessedUserResponseDataList) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfProcessedUserResponseData_1.insert(mProcessedUserResponseDataList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateProcessedUsers(final ProcessedUserResponseData mProcessedUserResponseData) {
    // Counter of changed rows, starting at 0 so a call that matches nothing returns 0.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the update changed, for example 1 when a stored row has the
      // given id and 0 when none does.
      _total += __updateAdapterOfProcessedUserResponseData.handle(mProcessedUserResponseData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllProcessedUsers() {
    // The statement is acquired before the transaction starts and released after it ends, in the
    // finally block, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllProcessedUsers.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllProcessedUsers.release(_stmt);
    }
  }

  /**
   * Returns the first row whose id equals the argument, or null when there is none; a null
   * argument also yields null because id = NULL matches no row.
   */
  @Override
  public ProcessedUserResponseData getProcessedUser(final String id) {
    final String _sql = "SELECT * FROM processed_user_table where id = ?";
    // The 1 is the number of bound arguments; the pooled query object is released in the inner
    // finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Even this read runs in a transaction, which is marked successful before returning so
    // endTransaction commits instead of rolling back.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Column positions are looked up once by name before any row is read;
        // getColumnIndexOrThrow throws if the result set lacks one of these columns.
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfZoneId = _cursor.getColumnIndexOrThrow("zoneId");
        final int _cursorIndexOfProcessingDateTime = _cursor.getColumnIndexOrThrow("processingDateTime");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfIsClick = _cursor.getColumnIndexOrThrow("isClick");
        final com.evtelin.server_request.ProcessedUserResponseData _result;
        // Only the first row is mapped; any further rows with the same id are ignored.
        if(_cursor.moveToFirst()) {
          _result = new com.evtelin.server_request.ProcessedUserResponseData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _result.setFloorMapId(_tmpFloorMapId);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _result.setX(_tmpX);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _result.setY(_tmpY);
          final int _tmpZoneId;
          _tmpZoneId = _cursor.getInt(_cursorIndexOfZoneId);
          _result.setZoneId(_tmpZoneId);
          final String _tmpProcessingDateTime;
          _tmpProcessingDateTime = _cursor.getString(_cursorIndexOfProcessingDateTime);
          _result.setProcessingDateTime(_tmpProcessingDateTime);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _result.setId(_tmpId);
          final boolean _tmpIsSelf;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsSelf);
          // The stored integer becomes a boolean by comparing with zero, so 1 reads as true and 0
          // as false.
          _tmpIsSelf = _tmp != 0;
          _result.setSelf(_tmpIsSelf);
          final boolean _tmpIsClick;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
          _tmpIsClick = _tmp_1 != 0;
          _result.setClick(_tmpIsClick);
        } else {
          // An empty result gives null rather than an empty entity, so callers must check for
          // null.
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The cursor is closed before the query is released, and both happen even if mapping a
        // column throws.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The result is true when at least one row matches, whatever the values stored in that row.
   */
  @Override
  public boolean checkUserPresence(final String id) {
    // Runs the same query as getProcessedUser but only checks whether the cursor has a row,
    // without reading any column.
    final String _sql = "SELECT * FROM processed_user_table where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final boolean _result;
        if (_cursor.moveToFirst()) {
          final int _tmp;
          _tmp = _cursor.getCount();
          _result = _tmp != 0;
        } else {
          _result = false;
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
   * Returns every row as a new entity, an empty list when the table is empty; rows come in
   * whatever order SQLite yields, since the query has no ORDER BY.
   */
  @Override
  public List<ProcessedUserResponseData> getProcessedUsers() {
    final String _sql = "select * from processed_user_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfZoneId = _cursor.getColumnIndexOrThrow("zoneId");
        final int _cursorIndexOfProcessingDateTime = _cursor.getColumnIndexOrThrow("processingDateTime");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfIsClick = _cursor.getColumnIndexOrThrow("isClick");
        // The cursor's row count serves only as the starting capacity of the list.
        final List<com.evtelin.server_request.ProcessedUserResponseData> _result = new ArrayList<com.evtelin.server_request.ProcessedUserResponseData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row exactly once, the
        // first included.
        while(_cursor.moveToNext()) {
          final com.evtelin.server_request.ProcessedUserResponseData _item;
          _item = new com.evtelin.server_request.ProcessedUserResponseData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _item.setFloorMapId(_tmpFloorMapId);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _item.setX(_tmpX);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _item.setY(_tmpY);
          final int _tmpZoneId;
          _tmpZoneId = _cursor.getInt(_cursorIndexOfZoneId);
          _item.setZoneId(_tmpZoneId);
          final String _tmpProcessingDateTime;
          _tmpProcessingDateTime = _cursor.getString(_cursorIndexOfProcessingDateTime);
          _item.setProcessingDateTime(_tmpProcessingDateTime);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final boolean _tmpIsSelf;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsSelf);
          _tmpIsSelf = _tmp != 0;
          _item.setSelf(_tmpIsSelf);
          final boolean _tmpIsClick;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
          _tmpIsClick = _tmp_1 != 0;
          _item.setClick(_tmpIsClick);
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
   * Returns the rows for one floor, each joined with check_user_table on id; the LEFT JOIN keeps
   * processed rows with no matching check row, and for those the joined isSelf column is NULL.
   */
  @Override
  public List<ProcessedUserResponseData> getProcessedUsersByFloor(final String floorMapId) {
    final String _sql = "SELECT processed_user_table.*,check_user_table.isSelf FROM processed_user_table LEFT JOIN check_user_table ON (processed_user_table.id = check_user_table.id) WHERE processed_user_table.floorMapId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfZoneId = _cursor.getColumnIndexOrThrow("zoneId");
        final int _cursorIndexOfProcessingDateTime = _cursor.getColumnIndexOrThrow("processingDateTime");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfIsClick = _cursor.getColumnIndexOrThrow("isClick");
        // A second isSelf index is looked up by the same column name as the one above, for reading
        // the isSelf value that the join adds.
        final int _cursorIndexOfIsSelf_1 = _cursor.getColumnIndexOrThrow("isSelf");
        final List<com.evtelin.server_request.ProcessedUserResponseData> _result = new ArrayList<com.evtelin.server_request.ProcessedUserResponseData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final com.evtelin.server_request.ProcessedUserResponseData _item;
          _item = new com.evtelin.server_request.ProcessedUserResponseData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _item.setFloorMapId(_tmpFloorMapId);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _item.setX(_tmpX);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _item.setY(_tmpY);
          final int _tmpZoneId;
          _tmpZoneId = _cursor.getInt(_cursorIndexOfZoneId);
          _item.setZoneId(_tmpZoneId);
          final String _tmpProcessingDateTime;
          _tmpProcessingDateTime = _cursor.getString(_cursorIndexOfProcessingDateTime);
          _item.setProcessingDateTime(_tmpProcessingDateTime);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final boolean _tmpIsSelf;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsSelf);
          _tmpIsSelf = _tmp != 0;
          _item.setSelf(_tmpIsSelf);
          final boolean _tmpIsClick;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsClick);
          _tmpIsClick = _tmp_1 != 0;
          _item.setClick(_tmpIsClick);
          final boolean _tmpIsSelf_1;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsSelf_1);
          _tmpIsSelf_1 = _tmp_2 != 0;
          // This second setSelf call runs after the first one, so its value is the one the
          // returned entity keeps.
          _item.setSelf(_tmpIsSelf_1);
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
