/*
 * Room data-access interface for building_table: it lists all rows, looks one up by mId, inserts,
 * updates and wipes the table, and runs each method in a transaction.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.buildingapi.Building;

import java.util.List;

@Dao
public interface BuildingDao {

    @Transaction
    @Query("select * from building_table")
    List<Building> getBuildings();

    /**
     * IGNORE leaves an existing row with the same key untouched and returns -1 instead of a row
     * id.
     */
    @Insert(onConflict=OnConflictStrategy.IGNORE)
    @Transaction
    long insertBuilding( Building room );

    @Update(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    int updateBuilding( Building room );

    /**
     * Unlike insertBuilding, REPLACE overwrites rows whose key already exists.
     */
    @Insert(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    void insertAllBuildings( List<Building> rooms );

    @Query( "DELETE FROM building_table") @Transaction
    abstract void deleteAllBuildings();

    @Transaction
    @Query("SELECT * FROM building_table where mId = :id")
    Building getBuilding( long id);

}
