/*
 * Room data-access interface for custom_object_dictionary_table. It reads all objects, the objects
 * of one floor map or one object by id, and it inserts, updates and clears rows.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.CustomObjectDictionaryData;

import java.util.List;

@Dao
public interface CustomObjectDictionaryDao {

    @Transaction
    @Query("select * from custom_object_dictionary_table")
    List<CustomObjectDictionaryData> getCustomObjects();

    /**
     * Filters on equal floorMapId, so an unknown floor returns an empty list.
     */
    @Transaction
    @Query("select * from custom_object_dictionary_table where floorMapId = :floorMapId")
    List<CustomObjectDictionaryData> getCustomObjectsFloorIdBased( int floorMapId );

    /**
     * IGNORE returns -1 without changing an existing row, whereas insertAllCustomObjects uses
     * REPLACE and overwrites it.
     */
    @Insert(onConflict=OnConflictStrategy.IGNORE)
    @Transaction
    long insertCustomObject( CustomObjectDictionaryData checkUsersResponse );

    /**
     * With UPDATE OR REPLACE, SQLite deletes any other row whose unique key would collide with the
     * new values. The method returns the number of rows changed.
     */
    @Update(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    int updateCustomObject(CustomObjectDictionaryData checkUsersResponse );

    @Insert(onConflict=OnConflictStrategy.REPLACE)
    @Transaction
    void insertAllCustomObjects( List<CustomObjectDictionaryData> rooms );

    @Query( "DELETE FROM custom_object_dictionary_table") @Transaction
    abstract void deleteAllCustomObjects();

    /**
     * Returns null when no row has this id.
     */
    @Transaction
    @Query("SELECT * FROM custom_object_dictionary_table where id = :id")
    CustomObjectDictionaryData getCustomObject(int id);

}
