package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.WorkPlaceResponseData;

import java.util.List;

/**
 * Interface containing queries as functions to access workplace table.
 */
@Dao
public interface MessageDataDao {

  /**
   * Inserts single workplace item
   *
   * @param workPlace workplace item to insert
   * @return inserted item id
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  long insertWorkPlace(WorkPlaceResponseData workPlace);

  /**
   * Inserts list of workplace item
   *
   * @param workPlaces list of workplaces
   */
  @Transaction
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insertAllWorkPlace(List<WorkPlaceResponseData> workPlaces);

  /**
   * Updated workplace.
   *
   * @param workPlace workplace item to update
   * @return number of updated rows
   */
  @Update(onConflict = OnConflictStrategy.REPLACE)
  int updateWorkPlace(WorkPlaceResponseData workPlace);

  /**
   * Query to get all workplaces items from workplace table.
   *
   * @return list of workplaces
   */
  @Transaction
  @Query("select * from workplace_table")
  List<WorkPlaceResponseData> getWorkPlaces();
  /**
   * Query to get workplaces items from workplace table based on floor map id.
   *
   * @return list of workplaces
   */
  @Transaction
  @Query("SELECT workplace_table.*,reserved_workplace_table.reservedWorkPlace," +
      " reserved_workplace_table.reservedByLabelId, reserved_workplace_table.isSelf" +
      " FROM workplace_table LEFT JOIN reserved_workplace_table " +
      "ON (workplace_table.uniqueCode = reserved_workplace_table.uniqueCode " +
      "AND workplace_table.id = reserved_workplace_table.id " +
      "AND workplace_table.floorMapId = reserved_workplace_table.floorMapId)" +
      "WHERE workplace_table.floorMapId = :floorMapId")
  List<WorkPlaceResponseData> getWorkPlaceForReserved(String floorMapId);
  /**
   * Query to get workplace items based on the id.
   *
   * @param id workplace id to search and return
   * @return found workplace
   */
  @Query("SELECT * FROM workplace_table where id = :id")
  WorkPlaceResponseData getWorkPlace(int id);

  /**
   * Deletes all workplace items.
   */
  @Query("DELETE FROM workplace_table")
  void deleteAllWorkPlaces();

}
