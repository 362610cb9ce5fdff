/*
 * Maps UserMessagesData objects to and from rows of user_message_data_table for Room's
 * RoomDatabase. The constructor builds three entity adapters and three shared statements once, and
 * every DAO method then borrows one of them or a pooled query, binds its arguments by position and
 * runs it inside a database transaction. Each method marks its transaction successful only after
 * the statement or cursor work completes, so an exception makes endTransaction roll the change
 * back. Writes bind the seventeen columns in one fixed order, and reads rebuild each row through
 * the entity's setters, turning the three integer flag columns back into booleans.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.UserMessagesData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field below is final and created once in the constructor, so one instance reuses the same
 * adapters and statements across all its calls.
 */
@SuppressWarnings("unchecked")
public class UserMessagesDataDao_Impl implements UserMessagesDataDao {
  /**
   * Owns the connection and the transactions; each method begins and ends its own transaction on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Used for single inserts: the INSERT OR IGNORE clause leaves an existing conflicting row
   * untouched instead of failing the call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserMessagesData;

  /**
   * Used for list inserts: INSERT OR REPLACE deletes any row that conflicts on a unique constraint
   * and writes the incoming one, so the new data wins.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUserMessagesDataReplace;

  /**
   * Rewrites every column of the row whose id equals the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUserMessagesData;

  /**
   * Recomputes incomingOutgoing for all rows from a single user id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateIncomingOutgoingStatus;

  /**
   * Fills messageServer only on rows where it is still NULL.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageServer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllUserMessage;

  /**
   * Each adapter and statement keeps the SQL text returned by its createQuery and binds values by
   * position, so the order of names in each column list is the contract its bind method must
   * follow.
   */
  public UserMessagesDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserMessagesData = new EntityInsertionAdapter<UserMessagesData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions follow this column list: position 1 is toId, 7 is id, 13 is
        // incomingOutgoing and 17 is searchedUser; if bind drifts from this order, values are
        // written into the wrong columns.
        return "INSERT OR IGNORE INTO `user_message_data_table`(`toId`,`dateTimeCreated`,`toName`,`subject`,`fromName`,`dateTimeDelivered`,`id`,`text`,`priority`,`type`,`fromId`,`status`,`incomingOutgoing`,`messageServer`,`oldNewStatus`,`unexpand`,`searchedUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessagesData value) {
        // toId is bound as a long with no null check, while each String getter below gets bindNull
        // when it returns null, because a null cannot be handed to bindString.
        stmt.bindLong(1, value.getToId());
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getToName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToName());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubject());
        }
        if (value.getFromName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromName());
        }
        if (value.getDateTimeDelivered() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateTimeDelivered());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriority());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFromId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        // incomingOutgoing and messageServer are bound as plain longs, so from this adapter they
        // always reach SQLite as integers, never NULL.
        stmt.bindLong(13, value.getIncomingOutgoing());
        stmt.bindLong(14, value.getMessageServer());
        final int _tmp;
        // SQLite has no boolean type, so each flag is stored as 1 or 0; for example isUnexpand()
        // returning true binds 1 at position 16.
        _tmp = value.isOldNewStatus() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isUnexpand() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSearchedUser() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
      }
    };
    // Same seventeen columns in the same order as the IGNORE adapter; only the conflict clause
    // differs, so the two bind bodies must be kept identical.
    this.__insertionAdapterOfUserMessagesDataReplace = new EntityInsertionAdapter<UserMessagesData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_message_data_table`(`toId`,`dateTimeCreated`,`toName`,`subject`,`fromName`,`dateTimeDelivered`,`id`,`text`,`priority`,`type`,`fromId`,`status`,`incomingOutgoing`,`messageServer`,`oldNewStatus`,`unexpand`,`searchedUser`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessagesData value) {
        stmt.bindLong(1, value.getToId());
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getToName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToName());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubject());
        }
        if (value.getFromName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromName());
        }
        if (value.getDateTimeDelivered() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateTimeDelivered());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriority());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFromId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        // Positions 13 to 17 repeat the integer and 1/0 flag encoding of the IGNORE adapter, which
        // the read methods decode.
        stmt.bindLong(13, value.getIncomingOutgoing());
        stmt.bindLong(14, value.getMessageServer());
        final int _tmp;
        _tmp = value.isOldNewStatus() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isUnexpand() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSearchedUser() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
      }
    };
    // handle on this adapter returns how many rows the UPDATE changed.
    this.__updateAdapterOfUserMessagesData = new EntityDeletionOrUpdateAdapter<UserMessagesData>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders: the first seventeen feed the SET list and the eighteenth feeds
        // WHERE id = ?. OR REPLACE means that if the new values collide with another row's unique
        // constraint, that other row is deleted rather than the update failing.
        return "UPDATE OR REPLACE `user_message_data_table` SET `toId` = ?,`dateTimeCreated` = ?,`toName` = ?,`subject` = ?,`fromName` = ?,`dateTimeDelivered` = ?,`id` = ?,`text` = ?,`priority` = ?,`type` = ?,`fromId` = ?,`status` = ?,`incomingOutgoing` = ?,`messageServer` = ?,`oldNewStatus` = ?,`unexpand` = ?,`searchedUser` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMessagesData value) {
        stmt.bindLong(1, value.getToId());
        if (value.getDateTimeCreated() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateTimeCreated());
        }
        if (value.getToName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getToName());
        }
        if (value.getSubject() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubject());
        }
        if (value.getFromName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFromName());
        }
        if (value.getDateTimeDelivered() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDateTimeDelivered());
        }
        if (value.getId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getId());
        }
        if (value.getText() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getText());
        }
        if (value.getPriority() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPriority());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        if (value.getFromId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFromId());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getStatus());
        }
        stmt.bindLong(13, value.getIncomingOutgoing());
        stmt.bindLong(14, value.getMessageServer());
        final int _tmp;
        _tmp = value.isOldNewStatus() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isUnexpand() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isSearchedUser() ? 1 : 0;
        stmt.bindLong(17, _tmp_2);
        // Position 18 binds the same getId() as position 7, so the row is located by its current
        // id and id is written back unchanged; a null id binds NULL, and id = NULL matches no row,
        // giving a count of 0.
        if (value.getId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getId());
        }
      }
    };
    // The query text has no WHERE clause, so every row in the table is evaluated.
    this.__preparedStmtOfUpdateIncomingOutgoingStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both placeholders receive the same user id: rows whose fromId equals it get 1, otherwise
        // rows whose toId equals it get 0. CASE tests its branches in order, so a row where both
        // fromId and toId equal the id gets 1.
        String _query = "UPDATE user_message_data_table set incomingOutgoing = CASE     WHEN fromId= ?         THEN 1     WHEN toId=?         THEN 0     END";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMessageServer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose messageServer is still NULL change, so rows already tagged keep their
        // value; a second call with another server touches only rows that became NULL since the
        // first.
        String _query = "UPDATE user_message_data_table set messageServer = ? WHERE messageServer IS NULL";
        return _query;
      }
    };
    // Removes every row of the table in one statement.
    this.__preparedStmtOfDeleteAllUserMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM user_message_data_table";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid from insertAndReturnId; because of the IGNORE clause, a row skipped by a
   * conflict yields -1 instead of throwing.
   */
  @Override
  public long insertUserMessage(UserMessagesData userMessagesData) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserMessagesData.insertAndReturnId(userMessagesData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The whole list is inserted inside one transaction: if any row throws, endTransaction rolls
   * back every row of this call, not only the failing one. An empty list writes nothing.
   */
  @Override
  public void insertUserMessages(List<UserMessagesData> userMessagesData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserMessagesDataReplace.insert(userMessagesData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the count from handle, 0 when no row has the entity's id, so callers can tell an
   * update from a miss.
   */
  @Override
  public int updateUserMessage(UserMessagesData userMessagesData) {
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfUserMessagesData.handle(userMessagesData);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction and released last in the finally
   * block, after endTransaction, so it is handed back even if binding or execution throws. The
   * returned count is every row the UPDATE visited, since the query has no WHERE clause.
   */
  @Override
  public int updateIncomingOutgoingStatus(String selfUserId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIncomingOutgoingStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL; comparisons with NULL are never true in SQL, so neither WHEN branch
      // can match.
      if (selfUserId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, selfUserId);
      }
      // The query names fromId and toId with separate placeholders, so the same id is bound again
      // at position 2.
      _argIndex = 2;
      if (selfUserId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, selfUserId);
      }
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIncomingOutgoingStatus.release(_stmt);
    }
  }

  /**
   * Returns how many rows had a NULL messageServer and now hold server; 0 when none were NULL.
   */
  @Override
  public int updateMessageServer(int server) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageServer.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, server);
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMessageServer.release(_stmt);
    }
  }

  /**
   * The row count from executeUpdateDelete is discarded; the delete is committed only if execution
   * returns without throwing.
   */
  @Override
  public void deleteAllUserMessage() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllUserMessage.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllUserMessage.release(_stmt);
    }
  }

  /**
   * RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; it is released in
   * the inner finally, after the cursor closes. The read runs in a transaction so the cursor sees
   * one consistent state of the table.
   */
  @Override
  public UserMessagesData getUserMessage(String id) {
    final String _sql = "SELECT * FROM user_message_data_table where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and id = NULL is never true, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Columns are looked up by name once, before any row is read, because SELECT * leaves
        // their positions to the table; if any of the seventeen is missing, getColumnIndexOrThrow
        // throws IllegalArgumentException.
        final int _cursorIndexOfToId = _cursor.getColumnIndexOrThrow("toId");
        final int _cursorIndexOfDateTimeCreated = _cursor.getColumnIndexOrThrow("dateTimeCreated");
        final int _cursorIndexOfToName = _cursor.getColumnIndexOrThrow("toName");
        final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
        final int _cursorIndexOfFromName = _cursor.getColumnIndexOrThrow("fromName");
        final int _cursorIndexOfDateTimeDelivered = _cursor.getColumnIndexOrThrow("dateTimeDelivered");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
        final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("fromId");
        final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
        final int _cursorIndexOfIncomingOutgoing = _cursor.getColumnIndexOrThrow("incomingOutgoing");
        final int _cursorIndexOfMessageServer = _cursor.getColumnIndexOrThrow("messageServer");
        final int _cursorIndexOfOldNewStatus = _cursor.getColumnIndexOrThrow("oldNewStatus");
        final int _cursorIndexOfUnexpand = _cursor.getColumnIndexOrThrow("unexpand");
        final int _cursorIndexOfSearchedUser = _cursor.getColumnIndexOrThrow("searchedUser");
        final UserMessagesData _result;
        // Only the first row is read: an empty result gives null, and if several rows share the
        // id, the rest are ignored.
        if(_cursor.moveToFirst()) {
          _result = new UserMessagesData();
          final int _tmpToId;
          _tmpToId = _cursor.getInt(_cursorIndexOfToId);
          _result.setToId(_tmpToId);
          final String _tmpDateTimeCreated;
          _tmpDateTimeCreated = _cursor.getString(_cursorIndexOfDateTimeCreated);
          _result.setDateTimeCreated(_tmpDateTimeCreated);
          final String _tmpToName;
          _tmpToName = _cursor.getString(_cursorIndexOfToName);
          _result.setToName(_tmpToName);
          final String _tmpSubject;
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
          _result.setSubject(_tmpSubject);
          final String _tmpFromName;
          _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
          _result.setFromName(_tmpFromName);
          final String _tmpDateTimeDelivered;
          _tmpDateTimeDelivered = _cursor.getString(_cursorIndexOfDateTimeDelivered);
          _result.setDateTimeDelivered(_tmpDateTimeDelivered);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _result.setId(_tmpId);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          _result.setText(_tmpText);
          final String _tmpPriority;
          _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
          _result.setPriority(_tmpPriority);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          _result.setType(_tmpType);
          final String _tmpFromId;
          _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
          _result.setFromId(_tmpFromId);
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          _result.setStatus(_tmpStatus);
          final int _tmpIncomingOutgoing;
          _tmpIncomingOutgoing = _cursor.getInt(_cursorIndexOfIncomingOutgoing);
          _result.setIncomingOutgoing(_tmpIncomingOutgoing);
          final int _tmpMessageServer;
          _tmpMessageServer = _cursor.getInt(_cursorIndexOfMessageServer);
          _result.setMessageServer(_tmpMessageServer);
          final boolean _tmpOldNewStatus;
          final int _tmp;
          // Flags come back as integers, and any nonzero value counts as true; a stored 1 gives
          // true and 0 gives false, mirroring the 1/0 the adapters write.
          _tmp = _cursor.getInt(_cursorIndexOfOldNewStatus);
          _tmpOldNewStatus = _tmp != 0;
          _result.setOldNewStatus(_tmpOldNewStatus);
          final boolean _tmpUnexpand;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfUnexpand);
          _tmpUnexpand = _tmp_1 != 0;
          _result.setUnexpand(_tmpUnexpand);
          final boolean _tmpSearchedUser;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSearchedUser);
          _tmpSearchedUser = _tmp_2 != 0;
          _result.setSearchedUser(_tmpSearchedUser);
        } else {
          _result = null;
        }
        // Marked successful even though nothing was written, so endTransaction ends the read
        // transaction normally instead of rolling it back.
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
   * Loads every row; the SQL has no ORDER BY, so the list follows whatever order SQLite returns.
   * An empty table gives an empty list, never null.
   */
  @Override
  public List<UserMessagesData> getUserMessages() {
    final String _sql = "select * from user_message_data_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfToId = _cursor.getColumnIndexOrThrow("toId");
        final int _cursorIndexOfDateTimeCreated = _cursor.getColumnIndexOrThrow("dateTimeCreated");
        final int _cursorIndexOfToName = _cursor.getColumnIndexOrThrow("toName");
        final int _cursorIndexOfSubject = _cursor.getColumnIndexOrThrow("subject");
        final int _cursorIndexOfFromName = _cursor.getColumnIndexOrThrow("fromName");
        final int _cursorIndexOfDateTimeDelivered = _cursor.getColumnIndexOrThrow("dateTimeDelivered");
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
        final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfFromId = _cursor.getColumnIndexOrThrow("fromId");
        final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
        final int _cursorIndexOfIncomingOutgoing = _cursor.getColumnIndexOrThrow("incomingOutgoing");
        final int _cursorIndexOfMessageServer = _cursor.getColumnIndexOrThrow("messageServer");
        final int _cursorIndexOfOldNewStatus = _cursor.getColumnIndexOrThrow("oldNewStatus");
        final int _cursorIndexOfUnexpand = _cursor.getColumnIndexOrThrow("unexpand");
        final int _cursorIndexOfSearchedUser = _cursor.getColumnIndexOrThrow("searchedUser");
        // The list is presized from getCount, so adding the rows does not grow it further.
        final List<UserMessagesData> _result = new ArrayList<UserMessagesData>(_cursor.getCount());
        // The cursor starts before the first row, so moveToNext visits each row exactly once, and
        // a fresh UserMessagesData is built for each.
        while(_cursor.moveToNext()) {
          final UserMessagesData _item;
          _item = new UserMessagesData();
          final int _tmpToId;
          _tmpToId = _cursor.getInt(_cursorIndexOfToId);
          _item.setToId(_tmpToId);
          final String _tmpDateTimeCreated;
          _tmpDateTimeCreated = _cursor.getString(_cursorIndexOfDateTimeCreated);
          _item.setDateTimeCreated(_tmpDateTimeCreated);
          final String _tmpToName;
          _tmpToName = _cursor.getString(_cursorIndexOfToName);
          _item.setToName(_tmpToName);
          final String _tmpSubject;
          _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
          _item.setSubject(_tmpSubject);
          final String _tmpFromName;
          _tmpFromName = _cursor.getString(_cursorIndexOfFromName);
          _item.setFromName(_tmpFromName);
          final String _tmpDateTimeDelivered;
          _tmpDateTimeDelivered = _cursor.getString(_cursorIndexOfDateTimeDelivered);
          _item.setDateTimeDelivered(_tmpDateTimeDelivered);
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpText;
          _tmpText = _cursor.getString(_cursorIndexOfText);
          _item.setText(_tmpText);
          final String _tmpPriority;
          _tmpPriority = _cursor.getString(_cursorIndexOfPriority);
          _item.setPriority(_tmpPriority);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpFromId;
          _tmpFromId = _cursor.getString(_cursorIndexOfFromId);
          _item.setFromId(_tmpFromId);
          final String _tmpStatus;
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          _item.setStatus(_tmpStatus);
          final int _tmpIncomingOutgoing;
          _tmpIncomingOutgoing = _cursor.getInt(_cursorIndexOfIncomingOutgoing);
          _item.setIncomingOutgoing(_tmpIncomingOutgoing);
          final int _tmpMessageServer;
          _tmpMessageServer = _cursor.getInt(_cursorIndexOfMessageServer);
          _item.setMessageServer(_tmpMessageServer);
          final boolean _tmpOldNewStatus;
          final int _tmp;
          // Same nonzero-as-true conversion as in getUserMessage.
          _tmp = _cursor.getInt(_cursorIndexOfOldNewStatus);
          _tmpOldNewStatus = _tmp != 0;
          _item.setOldNewStatus(_tmpOldNewStatus);
          final boolean _tmpUnexpand;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfUnexpand);
          _tmpUnexpand = _tmp_1 != 0;
          _item.setUnexpand(_tmpUnexpand);
          final boolean _tmpSearchedUser;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSearchedUser);
          _tmpSearchedUser = _tmp_2 != 0;
          _item.setSearchedUser(_tmpSearchedUser);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed before the pooled query is released, and both happen before
        // endTransaction in the outer finally.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
