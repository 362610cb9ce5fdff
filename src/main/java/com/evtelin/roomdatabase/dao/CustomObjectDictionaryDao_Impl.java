/*
 * Stores and reads CustomObjectDictionaryData rows in custom_object_dictionary_table through a
 * RoomDatabase. The constructor builds four statement helpers once and keeps them in final fields.
 * Each public method then opens a transaction, runs one helper or a one-off RoomSQLiteQuery, marks
 * success and ends the transaction in a finally block. Writes bind the eleven entity properties in
 * one fixed column order, and reads copy every column back onto a new object through its setters.
 * The single insert skips conflicting rows and returns a row id, the bulk insert replaces them,
 * the update matches on id, and the delete empties the whole table.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.CustomObjectDictionaryData;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class CustomObjectDictionaryDao_Impl implements CustomObjectDictionaryDao {
  /**
   * Database that every statement runs against; each method brackets its work in beginTransaction
   * and endTransaction on this instance.
   */
  private final RoomDatabase __db;

  /**
   * Used only by insertCustomObject; its INSERT OR IGNORE leaves an existing conflicting row
   * untouched instead of failing or overwriting it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCustomObjectDictionaryData;

  /**
   * Used only by insertAllCustomObjects; INSERT OR REPLACE removes any row that conflicts with the
   * new one, for example on a unique id, and then writes the new row.
   */
  private final EntityInsertionAdapter __replaceAdapterOfCustomObjectDictionaryData;

  /**
   * Used only by updateCustomObject to rewrite one row located by its id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfCustomObjectDictionaryData;

  /**
   * Reusable DELETE statement, borrowed with acquire and handed back with release by
   * deleteAllCustomObjects.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCustomObjects;

  /**
   * Only builds the adapters; no SQL runs until a DAO method is called.
   */
  public CustomObjectDictionaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomObjectDictionaryData = new EntityInsertionAdapter<CustomObjectDictionaryData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `custom_object_dictionary_table`(`floorMapId`,`name`,`x`,`imageNormalUrl`,`description`,`y`,`id`,`imageNormalBytes`,`imageSelectedUrl`,`imageSelectedBytes`,`htmlText`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomObjectDictionaryData value) {
        stmt.bindLong(1, value.getFloorMapId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        if (value.getImageNormalUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageNormalUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        stmt.bindLong(7, value.getId());
        if (value.getImageNormalBytes() == null) {
          stmt.bindNull(8);
        } else {
          // The image bytes properties are bound as text with bindString, not as blobs, and the
          // read methods match this by using getString.
          stmt.bindString(8, value.getImageNormalBytes());
        }
        if (value.getImageSelectedUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageSelectedUrl());
        }
        if (value.getImageSelectedBytes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageSelectedBytes());
        }
        if (value.getHtmlText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHtmlText());
        }
      }
    };
    // Same column list and bind order as the ignore adapter; only the conflict clause differs, so
    // a column change has to be made here, in the ignore adapter and in the update adapter alike.
    this.__replaceAdapterOfCustomObjectDictionaryData = new EntityInsertionAdapter<CustomObjectDictionaryData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `custom_object_dictionary_table`(`floorMapId`,`name`,`x`,`imageNormalUrl`,`description`,`y`,`id`,`imageNormalBytes`,`imageSelectedUrl`,`imageSelectedBytes`,`htmlText`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomObjectDictionaryData value) {
        stmt.bindLong(1, value.getFloorMapId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        if (value.getImageNormalUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageNormalUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        stmt.bindLong(7, value.getId());
        if (value.getImageNormalBytes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageNormalBytes());
        }
        if (value.getImageSelectedUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageSelectedUrl());
        }
        if (value.getImageSelectedBytes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageSelectedBytes());
        }
        if (value.getHtmlText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHtmlText());
        }
      }
    };
    // UPDATE OR REPLACE writes all eleven columns of the row whose id matches; if the new values
    // collide with another row's unique constraint, that other row is removed.
    this.__updateAdapterOfCustomObjectDictionaryData = new EntityDeletionOrUpdateAdapter<CustomObjectDictionaryData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `custom_object_dictionary_table` SET `floorMapId` = ?,`name` = ?,`x` = ?,`imageNormalUrl` = ?,`description` = ?,`y` = ?,`id` = ?,`imageNormalBytes` = ?,`imageSelectedUrl` = ?,`imageSelectedBytes` = ?,`htmlText` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomObjectDictionaryData value) {
        stmt.bindLong(1, value.getFloorMapId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getX());
        if (value.getImageNormalUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageNormalUrl());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        stmt.bindLong(6, value.getY());
        // The id is written back as a SET value at position 7 and also used as the WHERE key at
        // position 12, so the row keeps its own id.
        stmt.bindLong(7, value.getId());
        if (value.getImageNormalBytes() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageNormalBytes());
        }
        if (value.getImageSelectedUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageSelectedUrl());
        }
        if (value.getImageSelectedBytes() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageSelectedBytes());
        }
        if (value.getHtmlText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getHtmlText());
        }
        // Example: an object with id 5 binds 5 at position 7 and again at position 12, so only the
        // row with id 5 is rewritten; if no row has id 5, nothing changes.
        stmt.bindLong(12, value.getId());
      }
    };
    // Takes no arguments, so one compiled statement can be shared across calls.
    this.__preparedStmtOfDeleteAllCustomObjects = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM custom_object_dictionary_table";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that insertAndReturnId reports; with INSERT OR IGNORE an insert that is
   * skipped because of a conflict yields -1 instead of a real row id.
   */
  @Override
  public long insertCustomObject(CustomObjectDictionaryData customObjectDictionaryData) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCustomObjectDictionaryData.insertAndReturnId(customObjectDictionaryData);
      // Success is marked only after the insert returns; if it throws, endTransaction in the
      // finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is written in one transaction, so if any row throws none of the rows are kept;
   * an empty list commits with nothing written.
   */
  @Override
  public void insertAllCustomObjects(List<CustomObjectDictionaryData> customObjectDictionaryList) {
    __db.beginTransaction();
    try {
      __replaceAdapterOfCustomObjectDictionaryData.insert(customObjectDictionaryList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows changed, starting from zero, so it is 0 when no row has the
   * object's id.
   */
  @Override
  public int updateCustomObject(CustomObjectDictionaryData customObjectDictionary) {
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCustomObjectDictionaryData.handle(customObjectDictionary);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction starts and released in the finally block
   * after endTransaction, so it is handed back even when the delete fails; the count of deleted
   * rows is discarded.
   */
  @Override
  public void deleteAllCustomObjects() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCustomObjects.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCustomObjects.release(_stmt);
    }
  }

  /**
   * Returns the row whose id equals customId, or null when there is none; even this read runs
   * inside a transaction.
   */
  @Override
  public CustomObjectDictionaryData getCustomObject(int customId) {
    final String _sql = "SELECT * FROM custom_object_dictionary_table where id = ?";
    // The argument count of 1 matches the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, customId);
    __db.beginTransaction();
    try {
      Cursor _cursor = __db.query(_statement);
      try {
        // Column positions are looked up by name once, before any row is read;
        // getColumnIndexOrThrow throws if a column is missing, so renaming a column in the table
        // breaks this read.
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfImageNormalUrl = _cursor.getColumnIndexOrThrow("imageNormalUrl");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageNormalBytes = _cursor.getColumnIndexOrThrow("imageNormalBytes");
        final int _cursorIndexOfImageSelectedUrl = _cursor.getColumnIndexOrThrow("imageSelectedUrl");
        final int _cursorIndexOfImageSelectedBytes = _cursor.getColumnIndexOrThrow("imageSelectedBytes");
        final int _cursorIndexOfHtmlText = _cursor.getColumnIndexOrThrow("htmlText");
        final CustomObjectDictionaryData _result;
        // Only the first row is mapped; if more than one row had the same id, the rest would be
        // ignored.
        if(_cursor.moveToFirst()) {
          _result = new CustomObjectDictionaryData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _result.setFloorMapId(_tmpFloorMapId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _result.setName(_tmpName);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _result.setX(_tmpX);
          final String _tmpImageNormalUrl;
          _tmpImageNormalUrl = _cursor.getString(_cursorIndexOfImageNormalUrl);
          _result.setImageNormalUrl(_tmpImageNormalUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _result.setDescription(_tmpDescription);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _result.setY(_tmpY);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _result.setId(_tmpId);
          final String _tmpImageNormalBytes;
          _tmpImageNormalBytes = _cursor.getString(_cursorIndexOfImageNormalBytes);
          _result.setImageNormalBytes(_tmpImageNormalBytes);
          final String _tmpImageSelectedUrl;
          _tmpImageSelectedUrl = _cursor.getString(_cursorIndexOfImageSelectedUrl);
          _result.setImageSelectedUrl(_tmpImageSelectedUrl);
          final String _tmpImageSelectedBytes;
          _tmpImageSelectedBytes = _cursor.getString(_cursorIndexOfImageSelectedBytes);
          _result.setImageSelectedBytes(_tmpImageSelectedBytes);
          final String _tmpHtmlText;
          _tmpHtmlText = _cursor.getString(_cursorIndexOfHtmlText);
          _result.setHtmlText(_tmpHtmlText);
        } else {
          // No matching row gives a null result, not an exception.
          _result = null;
        }
        // Nothing is written here, but marking success lets endTransaction commit rather than roll
        // back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // This inner finally closes the cursor and releases the pooled query before the outer
        // finally ends the transaction, on both normal and failing paths.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns every row in the table in whatever order the query yields them; an empty table gives
   * an empty list, not null.
   */
  @Override
  public List<CustomObjectDictionaryData> getCustomObjects() {
    final String _sql = "select * from custom_object_dictionary_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfImageNormalUrl = _cursor.getColumnIndexOrThrow("imageNormalUrl");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageNormalBytes = _cursor.getColumnIndexOrThrow("imageNormalBytes");
        final int _cursorIndexOfImageSelectedUrl = _cursor.getColumnIndexOrThrow("imageSelectedUrl");
        final int _cursorIndexOfImageSelectedBytes = _cursor.getColumnIndexOrThrow("imageSelectedBytes");
        final int _cursorIndexOfHtmlText = _cursor.getColumnIndexOrThrow("htmlText");
        // getCount sizes the list to the number of rows, so adding items does not grow it.
        final List<CustomObjectDictionaryData> _result = new ArrayList<CustomObjectDictionaryData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row once and stops
        // after the last one.
        while(_cursor.moveToNext()) {
          final CustomObjectDictionaryData _item;
          _item = new CustomObjectDictionaryData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _item.setFloorMapId(_tmpFloorMapId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _item.setName(_tmpName);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _item.setX(_tmpX);
          final String _tmpImageNormalUrl;
          _tmpImageNormalUrl = _cursor.getString(_cursorIndexOfImageNormalUrl);
          _item.setImageNormalUrl(_tmpImageNormalUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _item.setDescription(_tmpDescription);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _item.setY(_tmpY);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpImageNormalBytes;
          _tmpImageNormalBytes = _cursor.getString(_cursorIndexOfImageNormalBytes);
          _item.setImageNormalBytes(_tmpImageNormalBytes);
          final String _tmpImageSelectedUrl;
          _tmpImageSelectedUrl = _cursor.getString(_cursorIndexOfImageSelectedUrl);
          _item.setImageSelectedUrl(_tmpImageSelectedUrl);
          final String _tmpImageSelectedBytes;
          _tmpImageSelectedBytes = _cursor.getString(_cursorIndexOfImageSelectedBytes);
          _item.setImageSelectedBytes(_tmpImageSelectedBytes);
          final String _tmpHtmlText;
          _tmpHtmlText = _cursor.getString(_cursorIndexOfHtmlText);
          _item.setHtmlText(_tmpHtmlText);
          // Each row becomes its own new object; none of them share state.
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
   * Same mapping as getCustomObjects but filtered on floorMapId; for example, 3 returns only rows
   * whose floorMapId is 3, and an empty list when there are none.
   */
  @Override
  public List<CustomObjectDictionaryData> getCustomObjectsFloorIdBased(int floorMapId) {
    final String _sql = "select * from custom_object_dictionary_table where floorMapId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding to the single placeholder.
    _statement.bindLong(_argIndex, floorMapId);
    __db.beginTransaction();
    try {
      Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfImageNormalUrl = _cursor.getColumnIndexOrThrow("imageNormalUrl");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageNormalBytes = _cursor.getColumnIndexOrThrow("imageNormalBytes");
        final int _cursorIndexOfImageSelectedUrl = _cursor.getColumnIndexOrThrow("imageSelectedUrl");
        final int _cursorIndexOfImageSelectedBytes = _cursor.getColumnIndexOrThrow("imageSelectedBytes");
        final int _cursorIndexOfHtmlText = _cursor.getColumnIndexOrThrow("htmlText");
        final List<CustomObjectDictionaryData> _result = new ArrayList<CustomObjectDictionaryData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CustomObjectDictionaryData _item;
          _item = new CustomObjectDictionaryData();
          final int _tmpFloorMapId;
          _tmpFloorMapId = _cursor.getInt(_cursorIndexOfFloorMapId);
          _item.setFloorMapId(_tmpFloorMapId);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          _item.setName(_tmpName);
          final int _tmpX;
          _tmpX = _cursor.getInt(_cursorIndexOfX);
          _item.setX(_tmpX);
          final String _tmpImageNormalUrl;
          _tmpImageNormalUrl = _cursor.getString(_cursorIndexOfImageNormalUrl);
          _item.setImageNormalUrl(_tmpImageNormalUrl);
          final String _tmpDescription;
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          _item.setDescription(_tmpDescription);
          final int _tmpY;
          _tmpY = _cursor.getInt(_cursorIndexOfY);
          _item.setY(_tmpY);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpImageNormalBytes;
          _tmpImageNormalBytes = _cursor.getString(_cursorIndexOfImageNormalBytes);
          _item.setImageNormalBytes(_tmpImageNormalBytes);
          final String _tmpImageSelectedUrl;
          _tmpImageSelectedUrl = _cursor.getString(_cursorIndexOfImageSelectedUrl);
          _item.setImageSelectedUrl(_tmpImageSelectedUrl);
          final String _tmpImageSelectedBytes;
          _tmpImageSelectedBytes = _cursor.getString(_cursorIndexOfImageSelectedBytes);
          _item.setImageSelectedBytes(_tmpImageSelectedBytes);
          final String _tmpHtmlText;
          _tmpHtmlText = _cursor.getString(_cursorIndexOfHtmlText);
          _item.setHtmlText(_tmpHtmlText);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // The transaction ends here even if mapping throws, after the cursor and query were already
      // released by the inner finally.
      __db.endTransaction();
    }
  }
}
