/*
 * Declares Room queries and writes for WorkPlaceResponseData rows in workplace_table, including
 * one read that attaches reservation columns from reserved_workplace_table.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.WorkPlaceResponseData;

import java.util.List;

@Dao
public interface WorkPlaceResponseDataDao {

    /**
     * LEFT JOIN keeps every workplace on the given floor map; a reservation attaches only when
     * uniqueCode, id and floorMapId all match, otherwise its three columns come back NULL.
     */
    @Transaction
    @Query("SELECT workplace_table.*," +
            "reserved_workplace_table.reservedWorkPlace, " +
            "reserved_workplace_table.reservedByLabelId, " +
            "reserved_workplace_table.isSelf " +

            "FROM workplace_table " +

            "LEFT JOIN reserved_workplace_table ON " +
            "(workplace_table.uniqueCode = reserved_workplace_table.uniqueCode AND " +
            "workplace_table.id = reserved_workplace_table.id AND " +
            "workplace_table.floorMapId = reserved_workplace_table.floorMapId) " +

            "WHERE workplace_table.floorMapId = :floorMapId"
    )
    List<WorkPlaceResponseData> getWorkPlaceForReserved(String floorMapId);

    @Query("select * from workplace_table")
    @Transaction
    List<WorkPlaceResponseData> getWorkPlaces();

    @Query("SELECT * FROM workplace_table where id = :id")
    @Transaction
    WorkPlaceResponseData getWorkPlace(int id);

    /**
     * REPLACE lets incoming workplaces overwrite rows they conflict with, all inside one
     * transaction.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    public void insertAllWorkPlace(List<WorkPlaceResponseData> workPlaceResponseData);

    /**
     * IGNORE keeps an existing conflicting row, and the returned rowid is then -1.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public long insertWorkPlace(WorkPlaceResponseData workPlaceResponseData);

    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateWorkPlace(WorkPlaceResponseData workPlaceResponseData);

    /**
     * Returns the total number of rows updated across the whole list.
     */
    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateWorkPlaceArray(List<WorkPlaceResponseData> workPlaceResponseData);

    @Transaction
    @Query("DELETE FROM workplace_table")
    void deleteAllWorkPlaces();
}
