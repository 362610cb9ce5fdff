/*
 * Implements BuildingDao against the shared RoomDatabase by binding Building fields to SQL
 * parameters and mapping cursor rows back into Building objects. The statement adapters built in
 * the constructor hold the SQL text. Each public method opens a transaction, runs one adapter or
 * query, marks success and ends the transaction in finally, so an exception rolls the work back.
 * Nullable description, mId and name values are bound as SQL NULL and read back with null checks.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.buildingapi.Building;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BuildingDao_Impl implements BuildingDao {
  private final RoomDatabase __db;

  /**
   * Used by insertBuilding: INSERT OR IGNORE leaves a conflicting row in place.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBuilding;

  /**
   * Used by insertAllBuildings: INSERT OR REPLACE deletes the conflicting row and writes the new
   * one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBuilding_1;

  /**
   * Backs updateBuilding and matches the target row by mId.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBuilding;

  /**
   * One compiled DELETE statement, reused across deleteAllBuildings calls through acquire and
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllBuildings;

  public BuildingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBuilding = new EntityInsertionAdapter<Building>(__db) {
      public String createQuery() {
        return "INSERT OR IGNORE INTO `building_table`(`description`,`mId`,`name`) VALUES (?,?,?)";
      }

      // The parameter order must match the column list in createQuery: 1 is description, 2 is mId
      // and 3 is name.
      public void bind(SupportSQLiteStatement stmt, Building value) {
        if (value.getDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDescription());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__insertionAdapterOfBuilding_1 = new EntityInsertionAdapter<Building>(__db) {
      public String createQuery() {
        return "INSERT OR REPLACE INTO `building_table`(`description`,`mId`,`name`) VALUES (?,?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, Building value) {
        if (value.getDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDescription());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
      }
    };
    this.__updateAdapterOfBuilding = new EntityDeletionOrUpdateAdapter<Building>(__db) {
      public String createQuery() {
        return "UPDATE OR REPLACE `building_table` SET `description` = ?,`mId` = ?,`name` = ? WHERE `mId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, Building value) {
        if (value.getDescription() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDescription());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // Parameter 4 is the WHERE key. A null id binds NULL, and mId = NULL matches no row, so
        // updateBuilding returns 0.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllBuildings = new SharedSQLiteStatement(__db) {
      public String createQuery() {
        final String _query = "DELETE FROM building_table";
        return _query;
      }
    };
  }

  @Override
  public long insertBuilding(Building room) {
    __db.beginTransaction();
    try {
      // Returns the new rowid, or -1 when IGNORE skipped the row because its mId already exists.
      long _result = __insertionAdapterOfBuilding.insertAndReturnId(room);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllBuildings(List<Building> rooms) {
    __db.beginTransaction();
    try {
      // All rows go in within one transaction, so a failure part-way through leaves none of the
      // list written.
      __insertionAdapterOfBuilding_1.insert(rooms);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateBuilding(Building room) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 or 1 for a single entity keyed by
      // mId.
      _total +=__updateAdapterOfBuilding.handle(room);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllBuildings() {
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllBuildings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllBuildings.release(_stmt);
    }
  }

  @Override
  public Building getBuilding(long id) {
    final String _sql = "SELECT * FROM building_table where mId = ?";
    // Acquires a pooled query with one bind slot for the id. The inner finally releases it back to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // getColumnIndexOrThrow throws if the result lacks a column, for example if mId were
        // renamed in the table.
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final Building _result;
        // Only the first row is read. With no match the method returns null, not an empty
        // Building.
        if(_cursor.moveToFirst()) {
          _result = new Building();
          _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
          final Long _tmp;
          // Cursor.getLong returns 0 for NULL, so this check keeps a missing mId as null instead
          // of 0.
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfId);
          }
          _result.setId(_tmp);
          _result.setName(_cursor.getString(_cursorIndexOfName));
        } else {
          _result = null;
        }
        // Success is marked only after the row is mapped. A mapping exception ends the transaction
        // without success.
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
  public List<Building> getBuildings() {
    final String _sql = "select * from building_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        // The list capacity is set from the row count. An empty table yields an empty list, not
        // null.
        final List<Building> _result = new ArrayList<Building>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Building _item;
          _item = new Building();
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
          final Long _tmp;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getLong(_cursorIndexOfId);
          }
          _item.setId(_tmp);
          _item.setName(_cursor.getString(_cursorIndexOfName));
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
