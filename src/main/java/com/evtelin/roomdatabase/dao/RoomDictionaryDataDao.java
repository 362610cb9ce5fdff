/*
 * Declares the Room data-access contract for room_dictionary_table; Room generates its
 * implementation. Every method is wrapped in a transaction, single inserts skip conflicts, and
 * list inserts and updates replace the conflicting rows.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.RoomDictionaryData;

import java.util.List;

@Dao
public interface RoomDictionaryDataDao {

    /**
     * Under IGNORE, a conflicting row is not inserted and the existing row is kept.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertRoom(RoomDictionaryData roomDictionaryData);


    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllRooms(List<RoomDictionaryData> roomDictionaryDataList);

    /**
     * Returns the number of rows updated, matched by primary key.
     */
    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateRoom(RoomDictionaryData roomDictionaryData);

    @Transaction
    @Query("DELETE FROM room_dictionary_table")
    void deleteAllRooms();

    @Transaction
    @Query("select * from room_dictionary_table")
    List<RoomDictionaryData> getRooms();

    /**
     * Filters by an int floorMapId; returns an empty list when nothing matches.
     */
    @Transaction
    @Query("select * from room_dictionary_table where floorMapId = :floorMapId")
    List<RoomDictionaryData> getRoomsBasedOnFloorId(int floorMapId);

    /**
     * Returns null when no row has this id.
     */
    @Transaction
    @Query("SELECT * FROM room_dictionary_table where id = :id")
    RoomDictionaryData getRoom(int id);
}
