/*
 * Maps WorkPlaceResponseData objects to and from rows of workplace_table in a Room database, and
 * joins them with reserved_workplace_table for one floor map. The constructor builds four reusable
 * statement helpers on the same RoomDatabase: an insert that skips conflicts, an insert that
 * replaces on conflict, an update keyed on id, and a delete of all rows. Every DAO method opens a
 * transaction on that database, marks it successful only after its work completes, and ends it in
 * a finally block, so an exception rolls the work back. The three read methods bind their
 * arguments to a pooled query, copy each cursor row into a new WorkPlaceResponseData through its
 * setters, then close the cursor and release the query before the transaction ends.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.WorkPlaceResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Each DAO method runs one SQL statement over workplace_table. The 27 columns appear in the same
 * order in every statement, bind method and cursor read below, so a column added or moved must be
 * changed in all of them together.
 */
public class WorkPlaceResponseDataDao_Impl implements WorkPlaceResponseDataDao {
  /**
   * The database that every statement and transaction runs against; each adapter built in the
   * constructor is tied to it.
   */
  private final RoomDatabase __db;

  /**
   * Backs insertWorkPlace. When a row conflicts with a stored one, the stored row is kept and the
   * incoming one is dropped.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWorkPlaceResponseData;

  /**
   * Backs insertAllWorkPlace. A conflicting stored row is replaced by the incoming one.
   */
  private final EntityInsertionAdapter __insertionAdapterOfWorkPlaceResponseDataOrReplace;

  /**
   * Backs both update methods and finds the target row by its id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfWorkPlaceResponseData;

  /**
   * Reusable DELETE statement. Each acquire must be paired with a release, as deleteAllWorkPlaces
   * does.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllWorkPlaces;

  /**
   * Only builds the statement helpers; no statement is executed here.
   */
  public WorkPlaceResponseDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkPlaceResponseData = new EntityInsertionAdapter<WorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: if the row would break a unique or primary-key constraint, SQLite keeps the
        // existing row and adds nothing. Placeholder n takes column n of this list. A new column
        // needs this list, the VALUES count and all three bind methods extended in step.
        return "INSERT OR IGNORE INTO `workplace_table`(`floorMapId`,`imageFreeBytes`,`imageReservedByMeBytes`,`imageFreeUrl`,`imageReservedByMeUrl`,`uniqueCode`,`name`,`width`,`x`,`description`,`y`,`id`,`imageReservedByUserBytes`,`imageReservedByUserUrl`,`height`,`Originalx`,`OriginalY`,`tableWidth`,`tableHeight`,`tableX`,`tableY`,`userId`,`scale`,`reserveBy`,`reservedWorkPlace`,`isSelf`,`reservedByLabelId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders 1 to 27 in column-list order. Nullable strings go through bindNull, so
      // a null field becomes SQL NULL. Numeric getters are bound directly with no null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, WorkPlaceResponseData value) {
        // Example: a workplace with no floor map id stores NULL in column 1, and the readers below
        // hand it back as null.
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getImageFreeBytes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageFreeBytes());
        }
        if (value.getImageReservedByMeBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageReservedByMeBytes());
        }
        if (value.getImageFreeUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageFreeUrl());
        }
        if (value.getImageReservedByMeUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageReservedByMeUrl());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        // width and x take positions 8 and 9 because the column list puts them between name and
        // description, not by field grouping.
        stmt.bindLong(8, value.getWidth());
        stmt.bindLong(9, value.getX());
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindLong(11, value.getY());
        // Column 12 holds id, the value the update adapter matches on. With OR IGNORE, an id
        // already stored makes this insert add nothing.
        stmt.bindLong(12, value.getId());
        if (value.getImageReservedByUserBytes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageReservedByUserBytes());
        }
        if (value.getImageReservedByUserUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageReservedByUserUrl());
        }
        stmt.bindLong(15, value.getHeight());
        stmt.bindLong(16, value.getOriginalx());
        stmt.bindLong(17, value.getOriginalY());
        stmt.bindLong(18, value.getTableWidth());
        stmt.bindLong(19, value.getTableHeight());
        stmt.bindLong(20, value.getTableX());
        stmt.bindLong(21, value.getTableY());
        stmt.bindLong(22, value.getUserId());
        // scale is the only real-valued column and is bound as a double.
        stmt.bindDouble(23, value.getScale());
        if (value.getReserveBy() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getReserveBy());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        final int _tmp;
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(25, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        // Placeholder 27 is the last one and matches the 27 question marks in the query.
        stmt.bindLong(27, value.getReservedByLabelId());
      }
    };
    // Same column list and binding as the ignore adapter; only the conflict rule in the SQL
    // differs.
    this.__insertionAdapterOfWorkPlaceResponseDataOrReplace = new EntityInsertionAdapter<WorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a stored row that conflicts on a unique or primary key is deleted, and the
        // new values are inserted in its place.
        return "INSERT OR REPLACE INTO `workplace_table`(`floorMapId`,`imageFreeBytes`,`imageReservedByMeBytes`,`imageFreeUrl`,`imageReservedByMeUrl`,`uniqueCode`,`name`,`width`,`x`,`description`,`y`,`id`,`imageReservedByUserBytes`,`imageReservedByUserUrl`,`height`,`Originalx`,`OriginalY`,`tableWidth`,`tableHeight`,`tableX`,`tableY`,`userId`,`scale`,`reserveBy`,`reservedWorkPlace`,`isSelf`,`reservedByLabelId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Must stay identical to the binder of the ignore adapter, because both queries list the
      // columns in the same order.
      @Override
      public void bind(SupportSQLiteStatement stmt, WorkPlaceResponseData value) {
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getImageFreeBytes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageFreeBytes());
        }
        if (value.getImageReservedByMeBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageReservedByMeBytes());
        }
        if (value.getImageFreeUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageFreeUrl());
        }
        if (value.getImageReservedByMeUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageReservedByMeUrl());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        stmt.bindLong(8, value.getWidth());
        stmt.bindLong(9, value.getX());
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindLong(11, value.getY());
        stmt.bindLong(12, value.getId());
        if (value.getImageReservedByUserBytes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageReservedByUserBytes());
        }
        if (value.getImageReservedByUserUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageReservedByUserUrl());
        }
        stmt.bindLong(15, value.getHeight());
        stmt.bindLong(16, value.getOriginalx());
        stmt.bindLong(17, value.getOriginalY());
        stmt.bindLong(18, value.getTableWidth());
        stmt.bindLong(19, value.getTableHeight());
        stmt.bindLong(20, value.getTableX());
        stmt.bindLong(21, value.getTableY());
        stmt.bindLong(22, value.getUserId());
        stmt.bindDouble(23, value.getScale());
        if (value.getReserveBy() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getReserveBy());
        }
        final int _tmp;
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(25, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        stmt.bindLong(27, value.getReservedByLabelId());
      }
    };
    // Update helper. Placeholders 1 to 27 carry the new column values, and placeholder 28 carries
    // the id that selects the row.
    this.__updateAdapterOfWorkPlaceResponseData = new EntityDeletionOrUpdateAdapter<WorkPlaceResponseData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE here means that if the new values collide with another row's unique key, that
        // other row is removed so the update can complete.
        return "UPDATE OR REPLACE `workplace_table` SET `floorMapId` = ?,`imageFreeBytes` = ?,`imageReservedByMeBytes` = ?,`imageFreeUrl` = ?,`imageReservedByMeUrl` = ?,`uniqueCode` = ?,`name` = ?,`width` = ?,`x` = ?,`description` = ?,`y` = ?,`id` = ?,`imageReservedByUserBytes` = ?,`imageReservedByUserUrl` = ?,`height` = ?,`Originalx` = ?,`OriginalY` = ?,`tableWidth` = ?,`tableHeight` = ?,`tableX` = ?,`tableY` = ?,`userId` = ?,`scale` = ?,`reserveBy` = ?,`reservedWorkPlace` = ?,`isSelf` = ?,`reservedByLabelId` = ? WHERE `id` = ?";
      }

      // Binds the SET values in the same order as the insert adapters, then the WHERE id last.
      @Override
      public void bind(SupportSQLiteStatement stmt, WorkPlaceResponseData value) {
        if (value.getFloorMapId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFloorMapId());
        }
        if (value.getImageFreeBytes() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageFreeBytes());
        }
        if (value.getImageReservedByMeBytes() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageReservedByMeBytes());
        }
        if (value.getImageFreeUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageFreeUrl());
        }
        if (value.getImageReservedByMeUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageReservedByMeUrl());
        }
        if (value.getUniqueCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUniqueCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        stmt.bindLong(8, value.getWidth());
        stmt.bindLong(9, value.getX());
        if (value.getDescription() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDescription());
        }
        stmt.bindLong(11, value.getY());
        // The SET clause writes id back as its own value, so the key of the matched row does not
        // change.
        stmt.bindLong(12, value.getId());
        if (value.getImageReservedByUserBytes() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageReservedByUserBytes());
        }
        if (value.getImageReservedByUserUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getImageReservedByUserUrl());
        }
        stmt.bindLong(15, value.getHeight());
        stmt.bindLong(16, value.getOriginalx());
        stmt.bindLong(17, value.getOriginalY());
        stmt.bindLong(18, value.getTableWidth());
        stmt.bindLong(19, value.getTableHeight());
        stmt.bindLong(20, value.getTableX());
        stmt.bindLong(21, value.getTableY());
        stmt.bindLong(22, value.getUserId());
        stmt.bindDouble(23, value.getScale());
        if (value.getReserveBy() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getReserveBy());
        }
        final int _tmp;
        _tmp = value.isReservedWorkPlace() ? 1 : 0;
        stmt.bindLong(25, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isSelf() ? 1 : 0;
        stmt.bindLong(26, _tmp_1);
        stmt.bindLong(27, value.getReservedByLabelId());
        // Placeholder 28 is the WHERE id. Example: value.getId() of 5 updates only the row whose
        // id is 5. If no such row exists, no row changes and the reported count is 0.
        stmt.bindLong(28, value.getId());
      }
    };
    // Unfiltered delete. It is kept as a shared statement so that repeated calls can reuse one
    // compiled statement.
    this.__preparedStmtOfDeleteAllWorkPlaces = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM workplace_table";
        return _query;
      }
    };
  }

  @Override
  public long insertWorkPlace(WorkPlaceResponseData workPlaceResponseData) {
    // Even a single insert runs in a transaction. If it throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the row id of the new row. When OR IGNORE skips a conflicting row, nothing is
      // inserted and the result is -1.
      long _result = __insertionAdapterOfWorkPlaceResponseData.insertAndReturnId(workPlaceResponseData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllWorkPlace(List<WorkPlaceResponseData> workplace) {
    // One transaction covers the whole list. Each element is inserted in turn, and a failure on
    // any element also undoes the elements inserted before it. An empty list commits with no
    // change.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkPlaceResponseDataOrReplace.insert(workplace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateWorkPlace(WorkPlaceResponseData workPlaceResponseData) {
    // Starts at 0 and receives the number of rows changed by handle.
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the entity, runs the UPDATE and returns the number of rows it changed, which
      // is 0 when no row has that id.
      _total +=__updateAdapterOfWorkPlaceResponseData.handle(workPlaceResponseData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateWorkPlaceArray(List<WorkPlaceResponseData> workPlaceResponseData) {
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element and sums the changed rows. Example: three
      // elements with ids 1, 2 and 9, where only 1 and 2 are stored, return 2.
      _total +=__updateAdapterOfWorkPlaceResponseData.handleMultiple(workPlaceResponseData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllWorkPlaces() {
    // The statement is acquired before the transaction starts. It is released only in the finally
    // block, after the transaction ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWorkPlaces.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of workplace_table; this statement names no other table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllWorkPlaces.release(_stmt);
    }
  }

  @Override
  public WorkPlaceResponseData getWorkPlace(int workPlaceId) {
    // Returns at most one object, since only the first matching row is read.
    final String _sql = "SELECT * FROM workplace_table where id = ?";
    // Borrows a pooled query sized for one argument. The release in the finally block returns it
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholders count from 1, and the int id is widened to long for binding.
    _statement.bindLong(_argIndex, workPlaceId);
    // Reads also run inside a transaction, so the query sees one consistent state of the database.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Column positions are looked up by name once, before any row is read.
        // getColumnIndexOrThrow throws IllegalArgumentException if the result has no column of
        // that name.
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfImageFreeBytes = _cursor.getColumnIndexOrThrow("imageFreeBytes");
        final int _cursorIndexOfImageReservedByMeBytes = _cursor.getColumnIndexOrThrow("imageReservedByMeBytes");
        final int _cursorIndexOfImageFreeUrl = _cursor.getColumnIndexOrThrow("imageFreeUrl");
        final int _cursorIndexOfImageReservedByMeUrl = _cursor.getColumnIndexOrThrow("imageReservedByMeUrl");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageReservedByUserBytes = _cursor.getColumnIndexOrThrow("imageReservedByUserBytes");
        final int _cursorIndexOfImageReservedByUserUrl = _cursor.getColumnIndexOrThrow("imageReservedByUserUrl");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfOriginalx = _cursor.getColumnIndexOrThrow("Originalx");
        final int _cursorIndexOfOriginalY = _cursor.getColumnIndexOrThrow("OriginalY");
        final int _cursorIndexOfTableWidth = _cursor.getColumnIndexOrThrow("tableWidth");
        final int _cursorIndexOfTableHeight = _cursor.getColumnIndexOrThrow("tableHeight");
        final int _cursorIndexOfTableX = _cursor.getColumnIndexOrThrow("tableX");
        final int _cursorIndexOfTableY = _cursor.getColumnIndexOrThrow("tableY");
        final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
        final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
        final int _cursorIndexOfReserveBy = _cursor.getColumnIndexOrThrow("reserveBy");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        WorkPlaceResponseData _result;
        // moveToFirst is false for an empty result, so the method returns null instead of an empty
        // object.
        if(_cursor.moveToFirst()) {
          _result = new WorkPlaceResponseData();
          _result.setFloorMapId(_cursor.getString(_cursorIndexOfFloorMapId));
          _result.setImageFreeBytes(_cursor.getString(_cursorIndexOfImageFreeBytes));
          _result.setImageReservedByMeBytes(_cursor.getString(_cursorIndexOfImageReservedByMeBytes));
          _result.setImageFreeUrl(_cursor.getString(_cursorIndexOfImageFreeUrl));
          _result.setImageReservedByMeUrl(_cursor.getString(_cursorIndexOfImageReservedByMeUrl));
          _result.setUniqueCode(_cursor.getString(_cursorIndexOfUniqueCode));
          _result.setName(_cursor.getString(_cursorIndexOfName));
          _result.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _result.setX(_cursor.getInt(_cursorIndexOfX));
          _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _result.setY(_cursor.getInt(_cursorIndexOfY));
          _result.setId(_cursor.getInt(_cursorIndexOfId));
          _result.setImageReservedByUserBytes(_cursor.getString(_cursorIndexOfImageReservedByUserBytes));
          _result.setImageReservedByUserUrl(_cursor.getString(_cursorIndexOfImageReservedByUserUrl));
          _result.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _result.setOriginalx(_cursor.getInt(_cursorIndexOfOriginalx));
          _result.setOriginalY(_cursor.getInt(_cursorIndexOfOriginalY));
          _result.setTableWidth(_cursor.getInt(_cursorIndexOfTableWidth));
          _result.setTableHeight(_cursor.getInt(_cursorIndexOfTableHeight));
          _result.setTableX(_cursor.getInt(_cursorIndexOfTableX));
          _result.setTableY(_cursor.getInt(_cursorIndexOfTableY));
          _result.setUserId(_cursor.getInt(_cursorIndexOfUserId));
          // scale is read back with getFloat, so the stored value is narrowed to float.
          _result.setScale(_cursor.getFloat(_cursorIndexOfScale));
          _result.setReserveBy(_cursor.getString(_cursorIndexOfReserveBy));
          // Flag columns come back as integers: 0 means false and any other value means true.
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          _result.setReservedWorkPlace(_tmp != 0);
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _result.setSelf(_tmp_1 != 0);
          _result.setReservedByLabelId(_cursor.getInt(_cursorIndexOfReservedByLabelId));
        } else {
          _result = null;
        }
        // Marked successful only after the mapping has finished. The inner finally closes the
        // cursor and releases the query before the outer finally ends the transaction.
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
  public List<WorkPlaceResponseData> getWorkPlaces() {
    // No WHERE and no ORDER BY: every row is returned, in whatever order SQLite produces.
    final String _sql = "select * from workplace_table";
    // The query has no placeholders, so nothing is bound before it runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfFloorMapId = _cursor.getColumnIndexOrThrow("floorMapId");
        final int _cursorIndexOfImageFreeBytes = _cursor.getColumnIndexOrThrow("imageFreeBytes");
        final int _cursorIndexOfImageReservedByMeBytes = _cursor.getColumnIndexOrThrow("imageReservedByMeBytes");
        final int _cursorIndexOfImageFreeUrl = _cursor.getColumnIndexOrThrow("imageFreeUrl");
        final int _cursorIndexOfImageReservedByMeUrl = _cursor.getColumnIndexOrThrow("imageReservedByMeUrl");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageReservedByUserBytes = _cursor.getColumnIndexOrThrow("imageReservedByUserBytes");
        final int _cursorIndexOfImageReservedByUserUrl = _cursor.getColumnIndexOrThrow("imageReservedByUserUrl");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfOriginalx = _cursor.getColumnIndexOrThrow("Originalx");
        final int _cursorIndexOfOriginalY = _cursor.getColumnIndexOrThrow("OriginalY");
        final int _cursorIndexOfTableWidth = _cursor.getColumnIndexOrThrow("tableWidth");
        final int _cursorIndexOfTableHeight = _cursor.getColumnIndexOrThrow("tableHeight");
        final int _cursorIndexOfTableX = _cursor.getColumnIndexOrThrow("tableX");
        final int _cursorIndexOfTableY = _cursor.getColumnIndexOrThrow("tableY");
        final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
        final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
        final int _cursorIndexOfReserveBy = _cursor.getColumnIndexOrThrow("reserveBy");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        // Presized to the row count. An empty table yields an empty list, never null.
        final List<WorkPlaceResponseData> _result = new ArrayList<WorkPlaceResponseData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext both advances to each row and ends
        // the loop after the last one.
        while(_cursor.moveToNext()) {
          final WorkPlaceResponseData _item;
          // A new object for each row, filled only through setters, so WorkPlaceResponseData must
          // offer a no-argument constructor.
          _item = new WorkPlaceResponseData();
          _item.setFloorMapId(_cursor.getString(_cursorIndexOfFloorMapId));
          _item.setImageFreeBytes(_cursor.getString(_cursorIndexOfImageFreeBytes));
          _item.setImageReservedByMeBytes(_cursor.getString(_cursorIndexOfImageReservedByMeBytes));
          _item.setImageFreeUrl(_cursor.getString(_cursorIndexOfImageFreeUrl));
          _item.setImageReservedByMeUrl(_cursor.getString(_cursorIndexOfImageReservedByMeUrl));
          _item.setUniqueCode(_cursor.getString(_cursorIndexOfUniqueCode));
          _item.setName(_cursor.getString(_cursorIndexOfName));
          _item.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _item.setX(_cursor.getInt(_cursorIndexOfX));
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _item.setY(_cursor.getInt(_cursorIndexOfY));
          _item.setId(_cursor.getInt(_cursorIndexOfId));
          _item.setImageReservedByUserBytes(_cursor.getString(_cursorIndexOfImageReservedByUserBytes));
          _item.setImageReservedByUserUrl(_cursor.getString(_cursorIndexOfImageReservedByUserUrl));
          _item.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _item.setOriginalx(_cursor.getInt(_cursorIndexOfOriginalx));
          _item.setOriginalY(_cursor.getInt(_cursorIndexOfOriginalY));
          _item.setTableWidth(_cursor.getInt(_cursorIndexOfTableWidth));
          _item.setTableHeight(_cursor.getInt(_cursorIndexOfTableHeight));
          _item.setTableX(_cursor.getInt(_cursorIndexOfTableX));
          _item.setTableY(_cursor.getInt(_cursorIndexOfTableY));
          _item.setUserId(_cursor.getInt(_cursorIndexOfUserId));
          _item.setScale(_cursor.getFloat(_cursorIndexOfScale));
          _item.setReserveBy(_cursor.getString(_cursorIndexOfReserveBy));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          _item.setReservedWorkPlace(_tmp != 0);
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _item.setSelf(_tmp_1 != 0);
          _item.setReservedByLabelId(_cursor.getInt(_cursorIndexOfReservedByLabelId));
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

  @Override
  public List<WorkPlaceResponseData> getWorkPlaceForReserved(String floorMapId) {
    // The LEFT JOIN keeps every workplace on the given floor map and pairs it with the reservation
    // row that matches all three of uniqueCode, id and floorMapId. A workplace with no match is
    // still returned, with the joined reservation columns NULL. The result carries the
    // workplace_table columns plus reservedWorkPlace, reservedByLabelId and isSelf a second time
    // from the reservation table.
    final String _sql = "SELECT workplace_table.*,reserved_workplace_table.reservedWorkPlace, reserved_workplace_table.reservedByLabelId, reserved_workplace_table.isSelf FROM workplace_table LEFT JOIN reserved_workplace_table ON (workplace_table.uniqueCode = reserved_workplace_table.uniqueCode AND workplace_table.id = reserved_workplace_table.id AND workplace_table.floorMapId = reserved_workplace_table.floorMapId)WHERE workplace_table.floorMapId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null floorMapId binds SQL NULL. The comparison floorMapId = NULL is never true in SQL, so
    // that call returns an empty list.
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
        final int _cursorIndexOfImageFreeBytes = _cursor.getColumnIndexOrThrow("imageFreeBytes");
        final int _cursorIndexOfImageReservedByMeBytes = _cursor.getColumnIndexOrThrow("imageReservedByMeBytes");
        final int _cursorIndexOfImageFreeUrl = _cursor.getColumnIndexOrThrow("imageFreeUrl");
        final int _cursorIndexOfImageReservedByMeUrl = _cursor.getColumnIndexOrThrow("imageReservedByMeUrl");
        final int _cursorIndexOfUniqueCode = _cursor.getColumnIndexOrThrow("uniqueCode");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfWidth = _cursor.getColumnIndexOrThrow("width");
        final int _cursorIndexOfX = _cursor.getColumnIndexOrThrow("x");
        final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
        final int _cursorIndexOfY = _cursor.getColumnIndexOrThrow("y");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfImageReservedByUserBytes = _cursor.getColumnIndexOrThrow("imageReservedByUserBytes");
        final int _cursorIndexOfImageReservedByUserUrl = _cursor.getColumnIndexOrThrow("imageReservedByUserUrl");
        final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
        final int _cursorIndexOfOriginalx = _cursor.getColumnIndexOrThrow("Originalx");
        final int _cursorIndexOfOriginalY = _cursor.getColumnIndexOrThrow("OriginalY");
        final int _cursorIndexOfTableWidth = _cursor.getColumnIndexOrThrow("tableWidth");
        final int _cursorIndexOfTableHeight = _cursor.getColumnIndexOrThrow("tableHeight");
        final int _cursorIndexOfTableX = _cursor.getColumnIndexOrThrow("tableX");
        final int _cursorIndexOfTableY = _cursor.getColumnIndexOrThrow("tableY");
        final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
        final int _cursorIndexOfScale = _cursor.getColumnIndexOrThrow("scale");
        final int _cursorIndexOfReserveBy = _cursor.getColumnIndexOrThrow("reserveBy");
        final int _cursorIndexOfReservedWorkPlace = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfIsSelf = _cursor.getColumnIndexOrThrow("isSelf");
        final int _cursorIndexOfReservedByLabelId = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        // A second lookup of the three reservation column names, which appear twice in the result
        // set, once from each table.
        final int _cursorIndexOfReservedWorkPlace1 = _cursor.getColumnIndexOrThrow("reservedWorkPlace");
        final int _cursorIndexOfReservedByLabelId1 = _cursor.getColumnIndexOrThrow("reservedByLabelId");
        final int _cursorIndexOfIsSelf1 = _cursor.getColumnIndexOrThrow("isSelf");
        final List<WorkPlaceResponseData> _result = new ArrayList<WorkPlaceResponseData>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final WorkPlaceResponseData _item_1;
          _item_1 = new WorkPlaceResponseData();
          _item_1.setFloorMapId(_cursor.getString(_cursorIndexOfFloorMapId));
          _item_1.setImageFreeBytes(_cursor.getString(_cursorIndexOfImageFreeBytes));
          _item_1.setImageReservedByMeBytes(_cursor.getString(_cursorIndexOfImageReservedByMeBytes));
          _item_1.setImageFreeUrl(_cursor.getString(_cursorIndexOfImageFreeUrl));
          _item_1.setImageReservedByMeUrl(_cursor.getString(_cursorIndexOfImageReservedByMeUrl));
          _item_1.setUniqueCode(_cursor.getString(_cursorIndexOfUniqueCode));
          _item_1.setName(_cursor.getString(_cursorIndexOfName));
          _item_1.setWidth(_cursor.getInt(_cursorIndexOfWidth));
          _item_1.setX(_cursor.getInt(_cursorIndexOfX));
          _item_1.setDescription(_cursor.getString(_cursorIndexOfDescription));
          _item_1.setY(_cursor.getInt(_cursorIndexOfY));
          _item_1.setId(_cursor.getInt(_cursorIndexOfId));
          _item_1.setImageReservedByUserBytes(_cursor.getString(_cursorIndexOfImageReservedByUserBytes));
          _item_1.setImageReservedByUserUrl(_cursor.getString(_cursorIndexOfImageReservedByUserUrl));
          _item_1.setHeight(_cursor.getInt(_cursorIndexOfHeight));
          _item_1.setOriginalx(_cursor.getInt(_cursorIndexOfOriginalx));
          _item_1.setOriginalY(_cursor.getInt(_cursorIndexOfOriginalY));
          _item_1.setTableWidth(_cursor.getInt(_cursorIndexOfTableWidth));
          _item_1.setTableHeight(_cursor.getInt(_cursorIndexOfTableHeight));
          _item_1.setTableX(_cursor.getInt(_cursorIndexOfTableX));
          _item_1.setTableY(_cursor.getInt(_cursorIndexOfTableY));
          _item_1.setUserId(_cursor.getInt(_cursorIndexOfUserId));
          _item_1.setScale(_cursor.getFloat(_cursorIndexOfScale));
          _item_1.setReserveBy(_cursor.getString(_cursorIndexOfReserveBy));
          // These three reservation fields are set here and then set again below; the values from
          // the second lookup are the ones left on the object.
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfReservedWorkPlace);
          _item_1.setReservedWorkPlace(_tmp != 0);
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelf);
          _item_1.setSelf(_tmp_1 != 0);
          _item_1.setReservedByLabelId(_cursor.getInt(_cursorIndexOfReservedByLabelId));
          // Overwrites reservedWorkPlace, reservedByLabelId and isSelf using the second set of
          // indexes. The same nonzero-means-true rule turns the flag integers into booleans.
          final boolean _tmpReservedWorkPlace;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfReservedWorkPlace1);
          _tmpReservedWorkPlace = _tmp_2 != 0;
          _item_1.setReservedWorkPlace(_tmpReservedWorkPlace);
          _item_1.setReservedByLabelId(_cursor.getInt(_cursorIndexOfReservedByLabelId1));
          final boolean _tmpIsSelf;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsSelf1);
          _tmpIsSelf = _tmp_3 != 0;
          _item_1.setSelf(_tmpIsSelf);
          // A workplace appears once for each matching reservation row, so several matches on the
          // same three keys add that workplace several times.
          _result.add(_item_1);
        }
        // Committed only after every row has been mapped. Cursor and query are released in the
        // inner finally before the transaction ends.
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
