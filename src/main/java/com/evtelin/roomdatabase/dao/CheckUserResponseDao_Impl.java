/*
 * Stores and reads CheckUsersResponse objects in the SQLite table check_user_table through Room,
 * mapping seventeen object properties to seventeen columns on the way in and back again on the way
 * out. The constructor builds three entity adapters and two shared statements. Each adapter's bind
 * method fills statement positions in the same order as the column list in its SQL. Every public
 * method opens a transaction on the shared RoomDatabase, marks it successful only after its
 * statement or cursor work finishes without throwing, and ends it in a finally block, so a failure
 * rolls the work back. Reads copy cursor columns into new CheckUsersResponse objects and turn the
 * stored 0/1 integers back into booleans.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.evtelin.server_request.CheckUsersResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Unchecked warnings are suppressed because the adapter fields use raw types and insertAllUsers
 * casts its list to a raw Iterable.
 */
@SuppressWarnings("unchecked")
public class CheckUserResponseDao_Impl implements CheckUserResponseDao {
    /**
     * Database whose transactions every method begins and ends; all five adapters and statements
     * are built against it, so they run on its connection.
     */
    private final RoomDatabase db;
    /**
     * Adds one row with INSERT OR IGNORE and is used only by insertUser, so a row that conflicts
     * with a stored one is skipped rather than overwritten.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Same binding as insertAdapter but with INSERT OR REPLACE; insertAllUsers uses it so incoming
     * rows overwrite conflicting stored ones.
     */
    private final EntityInsertionAdapter insertReplaceAdapter;
    /**
     * Rewrites every column of the row whose id equals the entity's id; used by updateUser.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Fixed-text statement with one placeholder for the id; it is borrowed and returned on each
     * call to updateSelfUser.
     */
    private final SharedSQLiteStatement updateSelfUserStatement;
    /**
     * Fixed-text statement with no placeholders, borrowed and returned on each call to
     * deleteAllUsers.
     */
    private final SharedSQLiteStatement deleteAllUsersStatement;

    /**
     * Only wires the adapters and statement holders to the database; no SQL is executed here.
     */
    public CheckUserResponseDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<CheckUsersResponse>(roomDatabase) {
            // Positions 1 to 17 follow the column list in createQuery below, so adding or moving a
            // column means changing both together; position 3 carries getMail into the column
            // named mail_id. Each string that may be null is bound as SQL NULL instead, because
            // bindString does not accept null.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CheckUsersResponse checkUsersResponse) {
                if (checkUsersResponse.getUid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, checkUsersResponse.getUid());
                }
                if (checkUsersResponse.getPost() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, checkUsersResponse.getPost());
                }
                if (checkUsersResponse.getMail() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, checkUsersResponse.getMail());
                }
                if (checkUsersResponse.getPhones() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, checkUsersResponse.getPhones());
                }
                if (checkUsersResponse.getMainPhone() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, checkUsersResponse.getMainPhone());
                }
                if (checkUsersResponse.getName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, checkUsersResponse.getName());
                }
                if (checkUsersResponse.getDescription() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, checkUsersResponse.getDescription());
                }
                if (checkUsersResponse.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, checkUsersResponse.getId());
                }
                // SQLite has no boolean type, so flags are stored as 1 for true and 0 for false;
                // the read methods turn any nonzero value back into true.
                supportSQLiteStatement.bindLong(9, checkUsersResponse.isVisible() ? 1 : 0);
                supportSQLiteStatement.bindLong(10, checkUsersResponse.isSendingUserMessagesEnabled() ? 1 : 0);
                if (checkUsersResponse.getRESULT_SUCCESS() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, checkUsersResponse.getRESULT_SUCCESS());
                }
                if (checkUsersResponse.getAvatarImageBytes() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    // The avatar value is a String and is bound with bindString, so it is stored
                    // as text and read back with getString.
                    supportSQLiteStatement.bindString(12, checkUsersResponse.getAvatarImageBytes());
                }
                if (checkUsersResponse.getAvatarImageUrl() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, checkUsersResponse.getAvatarImageUrl());
                }
                // isSelf uses the same 1/0 encoding; updateSelfUser writes the literal 1 into this
                // same column.
                supportSQLiteStatement.bindLong(14, checkUsersResponse.isSelf() ? 1 : 0);
                if (checkUsersResponse.getTypeOfUserSearched() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, checkUsersResponse.getTypeOfUserSearched());
                }
                if (checkUsersResponse.getRESULT_FAILURE() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, checkUsersResponse.getRESULT_FAILURE());
                }
                if (checkUsersResponse.getMarkerName() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, checkUsersResponse.getMarkerName());
                }
            }

            // OR IGNORE makes a conflicting insert do nothing instead of throwing;
            // insertAndReturnId then reports -1 rather than a row id.
            public String createQuery() {
                return "INSERT OR IGNORE INTO `check_user_table`(`uid`,`post`,`mail_id`,`phones`,`mainPhone`,`name`,`description`,`id`,`isVisible`,`isSendingUserMessagesEnabled`,`RESULT_SUCCESS`,`avatarImageBytes`,`avatarImageUrl`,`isSelf`,`typeOfUserSearched`,`RESULT_FAILURE`,`markerName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.insertReplaceAdapter = new EntityInsertionAdapter<CheckUsersResponse>(roomDatabase) {
            // Binding identical to insertAdapter's; the two must stay in step because their SQL
            // names the same seventeen columns in the same order.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CheckUsersResponse checkUsersResponse) {
                if (checkUsersResponse.getUid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, checkUsersResponse.getUid());
                }
                if (checkUsersResponse.getPost() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, checkUsersResponse.getPost());
                }
                if (checkUsersResponse.getMail() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, checkUsersResponse.getMail());
                }
                if (checkUsersResponse.getPhones() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, checkUsersResponse.getPhones());
                }
                if (checkUsersResponse.getMainPhone() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, checkUsersResponse.getMainPhone());
                }
                if (checkUsersResponse.getName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, checkUsersResponse.getName());
                }
                if (checkUsersResponse.getDescription() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, checkUsersResponse.getDescription());
                }
                if (checkUsersResponse.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, checkUsersResponse.getId());
                }
                supportSQLiteStatement.bindLong(9, checkUsersResponse.isVisible() ? 1 : 0);
                supportSQLiteStatement.bindLong(10, checkUsersResponse.isSendingUserMessagesEnabled() ? 1 : 0);
                if (checkUsersResponse.getRESULT_SUCCESS() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, checkUsersResponse.getRESULT_SUCCESS());
                }
                if (checkUsersResponse.getAvatarImageBytes() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, checkUsersResponse.getAvatarImageBytes());
                }
                if (checkUsersResponse.getAvatarImageUrl() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, checkUsersResponse.getAvatarImageUrl());
                }
                supportSQLiteStatement.bindLong(14, checkUsersResponse.isSelf() ? 1 : 0);
                if (checkUsersResponse.getTypeOfUserSearched() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, checkUsersResponse.getTypeOfUserSearched());
                }
                if (checkUsersResponse.getRESULT_FAILURE() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, checkUsersResponse.getRESULT_FAILURE());
                }
                if (checkUsersResponse.getMarkerName() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, checkUsersResponse.getMarkerName());
                }
            }

            // OR REPLACE deletes any stored row that conflicts on a uniqueness constraint and then
            // inserts the new one, so writing the same users again replaces them instead of
            // failing.
            public String createQuery() {
                return "INSERT OR REPLACE INTO `check_user_table`(`uid`,`post`,`mail_id`,`phones`,`mainPhone`,`name`,`description`,`id`,`isVisible`,`isSendingUserMessagesEnabled`,`RESULT_SUCCESS`,`avatarImageBytes`,`avatarImageUrl`,`isSelf`,`typeOfUserSearched`,`RESULT_FAILURE`,`markerName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<CheckUsersResponse>(roomDatabase) {
            // Positions 1 to 17 mirror the insert binding for the SET clause; position 18 is the
            // extra placeholder in the WHERE clause.
            public void bind(SupportSQLiteStatement supportSQLiteStatement, CheckUsersResponse checkUsersResponse) {
                if (checkUsersResponse.getUid() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, checkUsersResponse.getUid());
                }
                if (checkUsersResponse.getPost() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, checkUsersResponse.getPost());
                }
                if (checkUsersResponse.getMail() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, checkUsersResponse.getMail());
                }
                if (checkUsersResponse.getPhones() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, checkUsersResponse.getPhones());
                }
                if (checkUsersResponse.getMainPhone() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, checkUsersResponse.getMainPhone());
                }
                if (checkUsersResponse.getName() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, checkUsersResponse.getName());
                }
                if (checkUsersResponse.getDescription() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, checkUsersResponse.getDescription());
                }
                if (checkUsersResponse.getId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, checkUsersResponse.getId());
                }
                supportSQLiteStatement.bindLong(9, checkUsersResponse.isVisible() ? 1 : 0);
                supportSQLiteStatement.bindLong(10, checkUsersResponse.isSendingUserMessagesEnabled() ? 1 : 0);
                if (checkUsersResponse.getRESULT_SUCCESS() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, checkUsersResponse.getRESULT_SUCCESS());
                }
                if (checkUsersResponse.getAvatarImageBytes() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, checkUsersResponse.getAvatarImageBytes());
                }
                if (checkUsersResponse.getAvatarImageUrl() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, checkUsersResponse.getAvatarImageUrl());
                }
                supportSQLiteStatement.bindLong(14, checkUsersResponse.isSelf() ? 1 : 0);
                if (checkUsersResponse.getTypeOfUserSearched() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, checkUsersResponse.getTypeOfUserSearched());
                }
                if (checkUsersResponse.getRESULT_FAILURE() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, checkUsersResponse.getRESULT_FAILURE());
                }
                if (checkUsersResponse.getMarkerName() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindString(17, checkUsersResponse.getMarkerName());
                }
                // Second binding of getId fills WHERE id = ?, so the row is located by the id the
                // entity holds now; a null id matches no row, because id = NULL is never true in
                // SQL.
                if (checkUsersResponse.getId() == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindString(18, checkUsersResponse.getId());
                }
            }

            public String createQuery() {
                // OR REPLACE means that if the new values collide with another row's unique key,
                // that other row is removed so the update can complete.
                return "UPDATE OR REPLACE `check_user_table` SET `uid` = ?,`post` = ?,`mail_id` = ?,`phones` = ?,`mainPhone` = ?,`name` = ?,`description` = ?,`id` = ?,`isVisible` = ?,`isSendingUserMessagesEnabled` = ?,`RESULT_SUCCESS` = ?,`avatarImageBytes` = ?,`avatarImageUrl` = ?,`isSelf` = ?,`typeOfUserSearched` = ?,`RESULT_FAILURE` = ?,`markerName` = ? WHERE `id` = ?";
            }
        };
        this.updateSelfUserStatement = new SharedSQLiteStatement(roomDatabase) {
            public String createQuery() {
                // Only sets the flag on matching rows; rows with other ids keep whatever isSelf
                // value they already have.
                return "UPDATE check_user_table set isSelf = 1 WHERE id = ? ";
            }
        };
        this.deleteAllUsersStatement = new SharedSQLiteStatement(roomDatabase) {
            public String createQuery() {
                // No WHERE clause, so this empties the whole table.
                return "DELETE FROM check_user_table";
            }
        };
    }

    /**
     * Inserts one user in its own transaction and returns the new row id, or -1 when OR IGNORE
     * skipped the row because of a conflict.
     */
    public long insertUser(CheckUsersResponse checkUsersResponse) {
        this.db.beginTransaction();
        try {
            long insertAndReturnId = this.insertAdapter.insertAndReturnId(checkUsersResponse);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * All rows are written in one transaction, so either the whole list is stored or, if any
     * insert throws, none of it is; an empty list commits an empty transaction and changes
     * nothing.
     */
    public void insertAllUsers(List<CheckUsersResponse> list) {
        this.db.beginTransaction();
        try {
            // The raw Iterable cast lets the typed List pass to the adapter's insert, which binds
            // and executes once per element.
            this.insertReplaceAdapter.insert((Iterable) list);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Returns the number of rows the UPDATE changed, for example 0 when no stored row has the
     * entity's id; in that case nothing is inserted.
     */
    public int updateUser(CheckUsersResponse checkUsersResponse) {
        this.db.beginTransaction();
        try {
            // handle binds the entity through updateAdapter.bind and runs the UPDATE, yielding the
            // count of rows changed.
            int handle = this.updateAdapter.handle(checkUsersResponse) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Sets isSelf to 1 on the rows with the given id and returns how many rows changed; a null id
     * binds NULL, matches nothing and returns 0.
     */
    public int updateSelfUser(String id) {
        // The shared statement is borrowed before the transaction and handed back in the finally
        // block after endTransaction, so it is returned even when execution throws.
        SupportSQLiteStatement acquire = this.updateSelfUserStatement.acquire();
        this.db.beginTransaction();
        try {
            if (id == null) {
                acquire.bindNull(1);
            } else {
                acquire.bindString(1, id);
            }
            // executeUpdateDelete reports the number of rows the UPDATE touched, which becomes the
            // return value.
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.db.endTransaction();
            this.updateSelfUserStatement.release(acquire);
        }
    }

    /**
     * Removes every row in one transaction; the count from executeUpdateDelete is discarded, so
     * callers cannot tell how many rows went.
     */
    public void deleteAllUsers() {
        SupportSQLiteStatement acquire = this.deleteAllUsersStatement.acquire();
        this.db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Release comes after endTransaction so the statement goes back to the shared holder
            // whether or not the delete succeeded.
            this.deleteAllUsersStatement.release(acquire);
        }
    }

    /**
     * Looks up a single user by id and returns a fully populated object, or null when no row
     * matches, which includes a null id. If several rows share the id, only the first row the
     * cursor yields is returned.
     */
    public CheckUsersResponse getUser(String id) {
        CheckUsersResponse checkUsersResponse;
        // Pooled query sized for one bound argument; it must be released after use, which the
        // inner finally block does.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM check_user_table where id = ?", 1);
        if (id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, id);
        }
        // The read runs inside a transaction like the writes; setTransactionSuccessful is reached
        // only if the whole mapping finishes, and endTransaction always runs.
        this.db.beginTransaction();
        try {
            Cursor query = this.db.query(acquire);
            try {
                // Column positions are resolved by name once before any row is read;
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which aborts the read before anything is returned.
                int columnIndexOrThrow = query.getColumnIndexOrThrow("uid");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("post");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("mail_id");
                int columnIndexOrThrow4 = query.getColumnIndexOrThrow("phones");
                int columnIndexOrThrow5 = query.getColumnIndexOrThrow("mainPhone");
                int columnIndexOrThrow6 = query.getColumnIndexOrThrow("name");
                int columnIndexOrThrow7 = query.getColumnIndexOrThrow("description");
                int columnIndexOrThrow8 = query.getColumnIndexOrThrow("id");
                int columnIndexOrThrow9 = query.getColumnIndexOrThrow("isVisible");
                int columnIndexOrThrow10 = query.getColumnIndexOrThrow("isSendingUserMessagesEnabled");
                int columnIndexOrThrow11 = query.getColumnIndexOrThrow("RESULT_SUCCESS");
                int columnIndexOrThrow12 = query.getColumnIndexOrThrow("avatarImageBytes");
                int columnIndexOrThrow13 = query.getColumnIndexOrThrow("avatarImageUrl");
                int columnIndexOrThrow14 = query.getColumnIndexOrThrow("isSelf");
                int columnIndexOrThrow15 = query.getColumnIndexOrThrow("typeOfUserSearched");
                int columnIndexOrThrow16 = query.getColumnIndexOrThrow("RESULT_FAILURE");
                int columnIndexOrThrow17 = query.getColumnIndexOrThrow("markerName");
                // moveToFirst returns false on an empty result, which is the not-found path
                // returning null.
                if (query.moveToFirst()) {
                    checkUsersResponse = new CheckUsersResponse();
                    checkUsersResponse.setUid(query.getString(columnIndexOrThrow));
                    checkUsersResponse.setPost(query.getString(columnIndexOrThrow2));
                    checkUsersResponse.setMail(query.getString(columnIndexOrThrow3));
                    checkUsersResponse.setPhones(query.getString(columnIndexOrThrow4));
                    checkUsersResponse.setMainPhone(query.getString(columnIndexOrThrow5));
                    checkUsersResponse.setName(query.getString(columnIndexOrThrow6));
                    checkUsersResponse.setDescription(query.getString(columnIndexOrThrow7));
                    checkUsersResponse.setId(query.getString(columnIndexOrThrow8));
                    // Integers become booleans by testing for nonzero, the inverse of the 1/0
                    // binding in the adapters; a stored 2 would also read as true.
                    checkUsersResponse.setVisible(query.getInt(columnIndexOrThrow9) != 0);
                    checkUsersResponse.setSendingUserMessagesEnabled(query.getInt(columnIndexOrThrow10) != 0);
                    checkUsersResponse.setRESULT_SUCCESS(query.getString(columnIndexOrThrow11));
                    checkUsersResponse.setAvatarImageBytes(query.getString(columnIndexOrThrow12));
                    checkUsersResponse.setAvatarImageUrl(query.getString(columnIndexOrThrow13));
                    checkUsersResponse.setSelf(query.getInt(columnIndexOrThrow14) != 0);
                    checkUsersResponse.setTypeOfUserSearched(query.getString(columnIndexOrThrow15));
                    checkUsersResponse.setRESULT_FAILURE(query.getString(columnIndexOrThrow16));
                    checkUsersResponse.setMarkerName(query.getString(columnIndexOrThrow17));
                } else {
                    checkUsersResponse = null;
                }
                this.db.setTransactionSuccessful();
                return checkUsersResponse;
            } finally {
                // The cursor is closed and the pooled query released before the outer finally ends
                // the transaction, so both are freed even if mapping throws.
                query.close();
                acquire.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Same column mapping as getUser, but the row is matched on mail_id without regard to letter
     * case; returns null when nothing matches or mailId is null.
     */
    public CheckUsersResponse getUserFromMail(String mailId) {
        CheckUsersResponse checkUsersResponse;
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM check_user_table where check_user_table.mail_id = ? COLLATE NOCASE", 1);
        if (mailId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, mailId);
        }
        this.db.beginTransaction();
        try {
            Cursor query = this.db.query(acquire);
            try {
                int columnIndexOrThrow = query.getColumnIndexOrThrow("uid");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("post");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("mail_id");
                int columnIndexOrThrow4 = query.getColumnIndexOrThrow("phones");
                int columnIndexOrThrow5 = query.getColumnIndexOrThrow("mainPhone");
                int columnIndexOrThrow6 = query.getColumnIndexOrThrow("name");
                int columnIndexOrThrow7 = query.getColumnIndexOrThrow("description");
                int columnIndexOrThrow8 = query.getColumnIndexOrThrow("id");
                int columnIndexOrThrow9 = query.getColumnIndexOrThrow("isVisible");
                int columnIndexOrThrow10 = query.getColumnIndexOrThrow("isSendingUserMessagesEnabled");
                int columnIndexOrThrow11 = query.getColumnIndexOrThrow("RESULT_SUCCESS");
                int columnIndexOrThrow12 = query.getColumnIndexOrThrow("avatarImageBytes");
                int columnIndexOrThrow13 = query.getColumnIndexOrThrow("avatarImageUrl");
                int columnIndexOrThrow14 = query.getColumnIndexOrThrow("isSelf");
                int columnIndexOrThrow15 = query.getColumnIndexOrThrow("typeOfUserSearched");
                int columnIndexOrThrow16 = query.getColumnIndexOrThrow("RESULT_FAILURE");
                int columnIndexOrThrow17 = query.getColumnIndexOrThrow("markerName");
                // Only the first matching row is mapped; any further rows with the same address
                // are ignored.
                if (query.moveToFirst()) {
                    checkUsersResponse = new CheckUsersResponse();
                    checkUsersResponse.setUid(query.getString(columnIndexOrThrow));
                    checkUsersResponse.setPost(query.getString(columnIndexOrThrow2));
                    checkUsersResponse.setMail(query.getString(columnIndexOrThrow3));
                    checkUsersResponse.setPhones(query.getString(columnIndexOrThrow4));
                    checkUsersResponse.setMainPhone(query.getString(columnIndexOrThrow5));
                    checkUsersResponse.setName(query.getString(columnIndexOrThrow6));
                    checkUsersResponse.setDescription(query.getString(columnIndexOrThrow7));
                    checkUsersResponse.setId(query.getString(columnIndexOrThrow8));
                    checkUsersResponse.setVisible(query.getInt(columnIndexOrThrow9) != 0);
                    checkUsersResponse.setSendingUserMessagesEnabled(query.getInt(columnIndexOrThrow10) != 0);
                    checkUsersResponse.setRESULT_SUCCESS(query.getString(columnIndexOrThrow11));
                    checkUsersResponse.setAvatarImageBytes(query.getString(columnIndexOrThrow12));
                    checkUsersResponse.setAvatarImageUrl(query.getString(columnIndexOrThrow13));
                    checkUsersResponse.setSelf(query.getInt(columnIndexOrThrow14) != 0);
                    checkUsersResponse.setTypeOfUserSearched(query.getString(columnIndexOrThrow15));
                    checkUsersResponse.setRESULT_FAILURE(query.getString(columnIndexOrThrow16));
                    checkUsersResponse.setMarkerName(query.getString(columnIndexOrThrow17));
                } else {
                    checkUsersResponse = null;
                }
                this.db.setTransactionSuccessful();
                return checkUsersResponse;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Returns only the id for a mail address, compared case-insensitively as in getUserFromMail,
     * or null when no row matches. A matching row whose id column is NULL also yields null,
     * because getString returns null for a NULL column.
     */
    public String getUserID(String mailId) {
        String userId;
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT id FROM check_user_table where check_user_table.mail_id = ? COLLATE NOCASE", 1);
        if (mailId == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, mailId);
        }
        this.db.beginTransaction();
        try {
            Cursor query = this.db.query(acquire);
            try {
                // An empty cursor leaves userId null; otherwise only the first matching row is
                // read.
                if (query.moveToFirst()) {
                    // Index 0 is correct because the query selects only the id column.
                    userId = query.getString(0);
                } else {
                    userId = null;
                }
                this.db.setTransactionSuccessful();
                return userId;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Reads every row into a new list, in whatever order SQLite returns them since there is no
     * ORDER BY; an empty table yields an empty list, never null.
     */
    public List<CheckUsersResponse> getUsers() {
        boolean visible;
        // Zero bound arguments, since the query has no placeholders.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("select * from check_user_table", 0);
        this.db.beginTransaction();
        try {
            Cursor query = this.db.query(acquire);
            try {
                int columnIndexOrThrow = query.getColumnIndexOrThrow("uid");
                int columnIndexOrThrow2 = query.getColumnIndexOrThrow("post");
                int columnIndexOrThrow3 = query.getColumnIndexOrThrow("mail_id");
                int columnIndexOrThrow4 = query.getColumnIndexOrThrow("phones");
                int columnIndexOrThrow5 = query.getColumnIndexOrThrow("mainPhone");
                int columnIndexOrThrow6 = query.getColumnIndexOrThrow("name");
                int columnIndexOrThrow7 = query.getColumnIndexOrThrow("description");
                int columnIndexOrThrow8 = query.getColumnIndexOrThrow("id");
                int columnIndexOrThrow9 = query.getColumnIndexOrThrow("isVisible");
                int columnIndexOrThrow10 = query.getColumnIndexOrThrow("isSendingUserMessagesEnabled");
                int columnIndexOrThrow11 = query.getColumnIndexOrThrow("RESULT_SUCCESS");
                int columnIndexOrThrow12 = query.getColumnIndexOrThrow("avatarImageBytes");
                int columnIndexOrThrow13 = query.getColumnIndexOrThrow("avatarImageUrl");
                int columnIndexOrThrow14 = query.getColumnIndexOrThrow("isSelf");
                int columnIndexOrThrow15 = query.getColumnIndexOrThrow("typeOfUserSearched");
                int columnIndexOrThrow16 = query.getColumnIndexOrThrow("RESULT_FAILURE");
                int columnIndexOrThrow17 = query.getColumnIndexOrThrow("markerName");
                // Capacity is preset to the row count so the list does not have to grow while it
                // is filled.
                ArrayList arrayList = new ArrayList(query.getCount());
                // The cursor starts before the first row, so moveToNext visits each row exactly
                // once and stops after the last.
                while (query.moveToNext()) {
                    CheckUsersResponse checkUsersResponse = new CheckUsersResponse();
                    checkUsersResponse.setUid(query.getString(columnIndexOrThrow));
                    checkUsersResponse.setPost(query.getString(columnIndexOrThrow2));
                    checkUsersResponse.setMail(query.getString(columnIndexOrThrow3));
                    checkUsersResponse.setPhones(query.getString(columnIndexOrThrow4));
                    checkUsersResponse.setMainPhone(query.getString(columnIndexOrThrow5));
                    checkUsersResponse.setName(query.getString(columnIndexOrThrow6));
                    checkUsersResponse.setDescription(query.getString(columnIndexOrThrow7));
                    checkUsersResponse.setId(query.getString(columnIndexOrThrow8));
                    // Same nonzero test as the other readers, written out with a local flag that
                    // is reassigned on every row.
                    if (query.getInt(columnIndexOrThrow9) != 0) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    checkUsersResponse.setVisible(visible);
                    checkUsersResponse.setSendingUserMessagesEnabled(query.getInt(columnIndexOrThrow10) != 0);
                    checkUsersResponse.setRESULT_SUCCESS(query.getString(columnIndexOrThrow11));
                    checkUsersResponse.setAvatarImageBytes(query.getString(columnIndexOrThrow12));
                    checkUsersResponse.setAvatarImageUrl(query.getString(columnIndexOrThrow13));
                    checkUsersResponse.setSelf(query.getInt(columnIndexOrThrow14) != 0);
                    checkUsersResponse.setTypeOfUserSearched(query.getString(columnIndexOrThrow15));
                    checkUsersResponse.setRESULT_FAILURE(query.getString(columnIndexOrThrow16));
                    checkUsersResponse.setMarkerName(query.getString(columnIndexOrThrow17));
                    // Each row gets its own new object, so entries in the list never share state.
                    arrayList.add(checkUsersResponse);
                }
                // Marks the read transaction successful only after every row has been mapped
                // without an exception.
                this.db.setTransactionSuccessful();
                return arrayList;
            } finally {
                query.close();
                acquire.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }
}
