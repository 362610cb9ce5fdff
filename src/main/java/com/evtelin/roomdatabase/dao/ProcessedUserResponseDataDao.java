/*
 * Declares Room access to processed_user_table, with every method marked @Transaction: two lookups
 * by id, a full read, a full delete, an update, and two inserts with different conflict rules.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.ProcessedUserResponseData;

import java.util.List;

@Dao
public interface ProcessedUserResponseDataDao {

    @Query("SELECT * FROM processed_user_table where id = :id")
    @Transaction
    boolean checkUserPresence(String id);

    @Query("SELECT * FROM processed_user_table where id = :id")
    @Transaction
    ProcessedUserResponseData getProcessedUser(String id);


    /**
     * A single insert that conflicts is dropped, and the stored row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    long insertProcessedUser(ProcessedUserResponseData user);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    int updateProcessedUsers(ProcessedUserResponseData processedUserResponseData);

    @Query("select * from processed_user_table")
    @Transaction
    List<ProcessedUserResponseData> getProcessedUsers();

    /**
     * The bulk insert instead replaces conflicting rows, so a resent list overwrites the stored
     * users.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllProcessedUsers(List<ProcessedUserResponseData> processedUserResponseDatas);

    @Transaction
    @Query("DELETE FROM processed_user_table")
    void deleteAllProcessedUsers();

    /**
     * The LEFT JOIN keeps users that have no check_user_table row, and their isSelf comes back
     * NULL. Rows are filtered on floorMapId only.
     */
    @Transaction
    @Query("SELECT processed_user_table.*,check_user_table.isSelf FROM processed_user_table LEFT JOIN check_user_table ON (processed_user_table.id = check_user_table.id) WHERE processed_user_table.floorMapId = :floorMapId")
    List<ProcessedUserResponseData> getProcessedUsersByFloor(String floorMapId);


}
