/*
 * Room data-access interface for check_user_table. It reads all users or one user by id or mail
 * address, inserts and updates rows, flags a row with isSelf and clears the table.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.CheckUsersResponse;

import java.util.List;

@Dao
public interface CheckUserResponseDao {

    @Transaction
    @Query("select * from check_user_table")
    List<CheckUsersResponse> getUsers();

    /**
     * IGNORE returns -1 when a row with the same key already exists, while insertAllUsers replaces
     * such rows.
     */
    @Insert(onConflict=OnConflictStrategy.IGNORE)
    @Transaction
    long insertUser( CheckUsersResponse checkUsersResponse );

    @Update(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    int updateUser(CheckUsersResponse checkUsersResponse );

    /**
     * COLLATE NOCASE compares mail_id ignoring ASCII case, so "USER@HOST" finds "user@host". The
     * method returns null when nothing matches.
     */
    @Transaction
    @Query("SELECT id FROM check_user_table where check_user_table.mail_id = :mail_id COLLATE NOCASE")
    String getUserID( String mail_id );

    /**
     * Sets isSelf only on the row with this id and returns how many rows changed. It does not
     * clear isSelf on rows already flagged.
     */
    @Transaction
    @Query("UPDATE check_user_table set isSelf = 1 WHERE id = :id ")
    int updateSelfUser(String id);

    @Transaction
    @Query("SELECT * FROM check_user_table where check_user_table.mail_id = :mail_id COLLATE NOCASE")
    CheckUsersResponse getUserFromMail(String mail_id);

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    void insertAllUsers( List<CheckUsersResponse> rooms );

    @Query( "DELETE FROM check_user_table") @Transaction
    abstract void deleteAllUsers();

    @Transaction
    @Query("SELECT * FROM check_user_table where id = :id")
    CheckUsersResponse getUser(String id);

}
