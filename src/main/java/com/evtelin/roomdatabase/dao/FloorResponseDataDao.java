/*
 * Declares the Room DAO for floor_response_data_table, from which Room builds the implementation.
 * Each method runs in a transaction; single insert ignores conflicts while batch insert and update
 * replace, and single-row lookups return null when nothing matches.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.FloorResponseData;

import java.util.List;

@Dao
public interface FloorResponseDataDao {
    /**
     * Returns the new row id; a row that clashes with an existing key is skipped and the stored
     * row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    long insertFloor(FloorResponseData floor);

    /**
     * Matches by the entity's primary key and returns how many rows changed, 0 when none matched.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    int updateFloor(FloorResponseData Floor);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    void insertAllFloors(List<FloorResponseData> floors);

    @Query("DELETE FROM floor_response_data_table")
    @Transaction
    void deleteAllFloors();

    @Query("select * from floor_response_data_table")
    @Transaction
    List<FloorResponseData> getFloors();

    @Query("SELECT * FROM floor_response_data_table where id = :id")
    @Transaction
    FloorResponseData getFloor(int id);

    /**
     * Both columns must match; if several rows do, only the first is returned.
     */
    @Query("SELECT * FROM floor_response_data_table where obtebexSublocationId  = :sublocationID and obtebexLocationId = :obtebexLocationId")
    @Transaction
    FloorResponseData getFloorBySubLocationID(String sublocationID, String obtebexLocationId);
}
