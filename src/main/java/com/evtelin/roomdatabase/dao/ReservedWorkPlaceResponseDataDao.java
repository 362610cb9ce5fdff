/*
 * Declares the Room operations on reserved_workplace_table; Room generates the implementation, and
 * each method is marked to run in a transaction.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.ReservedWorkPlaceResponseData;

import java.util.List;

@Dao
public interface ReservedWorkPlaceResponseDataDao {

    /**
     * IGNORE skips a conflicting row instead of overwriting it, while the list insert below uses
     * REPLACE.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertReservedWorkPlace(ReservedWorkPlaceResponseData reservedWorkPlace);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllReservedWorkPlace(List<ReservedWorkPlaceResponseData> reservedWorkPlaces);

    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateReservedWorkPlace(ReservedWorkPlaceResponseData reservedWorkPlace);

    @Transaction
    @Query("DELETE FROM reserved_workplace_table")
    void deleteAllReservedWorkPlaces();

    @Transaction
    @Query("SELECT * FROM reserved_workplace_table where id = :id")
    ReservedWorkPlaceResponseData getReservedWorkPlace(int id);

    /**
     * Returns a single entity, so when several rows share the floor only the first one is
     * returned.
     */
    @Transaction
    @Query("SELECT * FROM reserved_workplace_table where floorMapId = :floorMapId")
    ReservedWorkPlaceResponseData getReservedWorkPlaceByFloorMapId(String floorMapId);

    @Transaction
    @Query("select * from reserved_workplace_table")
    List<ReservedWorkPlaceResponseData> getReservedWorkPlaces();

    /**
     * Sets isSelf on every reservation whose reservedByLabelId equals id and returns the number of
     * rows changed.
     */
    @Transaction
    @Query("UPDATE reserved_workplace_table set isSelf = 1 WHERE reservedByLabelId = :id ")
    int updateSelfUser(String id);
}
