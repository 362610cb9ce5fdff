/*
 * Declares the Room queries for the obtebex_beacon table. It supports inserting or updating one
 * beacon, reading all beacons or one by id, choosing the most accurate beacon, and clearing the
 * table.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.roomdatabase.tables.ObtebexBeacons;

import java.util.List;

@Dao
public interface ObtebexBeaconsDao {

  /**
   * Returns the new row id, or -1 when a conflict makes IGNORE skip the insert.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  long insertBeacon(ObtebexBeacons obtebexBeacons);

  @Update(onConflict = OnConflictStrategy.REPLACE)
  int updateBeacon(ObtebexBeacons obtebexBeacons);

  @Transaction
  @Query("select * from obtebex_beacon")
  List<ObtebexBeacons> getBeacons();


  @Query("SELECT * FROM obtebex_beacon where id = :id")
  ObtebexBeacons getBeacon(int id);

  /**
   * Picks the beacon with the smallest obtebexMetersAccuracy. Ties go to the newest timestamp,
   * and the method returns null when the table is empty.
   */
  @Query("SELECT * FROM obtebex_beacon where obtebexMetersAccuracy IN " +
      "(select MIN(obtebexMetersAccuracy) from obtebex_beacon) ORDER BY timestamp DESC limit 1")
  ObtebexBeacons getCalculatedBeacon();

  /**
   * Has no WHERE clause, so it removes every beacon row.
   */
  @Query("DELETE FROM obtebex_beacon")
  void deleteAllBeacons();
}
