/*
 * Declares the queries on user_message_data_table that the database library implements. Bulk
 * inserts replace rows with conflicting keys, while single inserts skip them.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.UserMessagesData;

import java.util.List;

@Dao
public interface UserMessagesDataDao {
    @Transaction
    @Query("select * from user_message_data_table")
    List<UserMessagesData> getUserMessages();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    void insertUserMessages(List<UserMessagesData> users);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertUserMessage(UserMessagesData users);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    int updateUserMessage(UserMessagesData talk);

    /**
     * Stamps only rows whose messageServer is still NULL; rows already set keep their value.
     * Returns the number of rows stamped.
     */
    @Query("UPDATE user_message_data_table set messageServer = :messageServer WHERE messageServer IS NULL")
    int updateMessageServer(int  messageServer);

    /**
     * With no ELSE, a row matching neither fromId nor toId becomes NULL. When both match, the
     * first branch wins and gives 1.
     */
    @Query("UPDATE user_message_data_table set incomingOutgoing = CASE " +
            "    WHEN fromId= :myId " +
            "        THEN 1 " +
            "    WHEN toId=:myId " +
            "        THEN 0 " +
            "    END")
    @Transaction
    int updateIncomingOutgoingStatus(String myId);

    @Transaction
    @Query("DELETE FROM user_message_data_table")
    void deleteAllUserMessage();

    @Transaction
    @Query("SELECT * FROM user_message_data_table where id = :id")
    UserMessagesData getUserMessage(String id);
}
