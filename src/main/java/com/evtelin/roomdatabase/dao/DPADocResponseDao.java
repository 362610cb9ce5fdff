/*
 * Declares the Room operations on dpa_doc_table, each run in a transaction: update and bulk insert
 * that replace on conflict, a single insert that ignores conflicts, lookup by id, a full listing
 * and a full delete.
 */
package com.evtelin.roomdatabase.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import com.evtelin.server_request.DPADocResponse;

import java.util.List;

@Dao
public interface DPADocResponseDao {

    @Transaction
    @Update(onConflict = OnConflictStrategy.REPLACE)
    int updateDPADoc(DPADocResponse dpaDoc);

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllDPADocs(List<DPADocResponse> dpaDocs);

    /**
     * Unlike insertAllDPADocs, a row that conflicts with an existing one is skipped rather than
     * replaced.
     */
    @Transaction
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertDPADoc(DPADocResponse dpaDoc);

    /**
     * Takes the id as a String and returns null when no row matches.
     */
    @Transaction
    @Query("SELECT * FROM dpa_doc_table where id = :id")
    DPADocResponse getDPADoc(String id);

    @Transaction
    @Query("select * from dpa_doc_table")
    List<DPADocResponse> getDPADocs();

    @Transaction
    @Query("DELETE FROM dpa_doc_table")
    void deleteAllDpaDocs();
}
