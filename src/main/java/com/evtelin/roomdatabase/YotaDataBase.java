/*
 * Declares the Room database that holds eleven entity tables and hands out one DAO per table.
 * Callers get the shared instance through getYotaDatabase, which builds it lazily from the
 * application context and registers the four migrations that bring an older on-disk file up to
 * schema version 5. destroyInstance closes it, so the next call builds a new one. The migrations
 * repeat each other's column additions behind catches, so each step can run on a file that already
 * has those columns.
 */
package com.evtelin.roomdatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.evtelin.roomdatabase.dao.BuildingDao;
import com.evtelin.roomdatabase.dao.CheckUserResponseDao;
import com.evtelin.roomdatabase.dao.CustomObjectDictionaryDao;
import com.evtelin.roomdatabase.dao.DPADocResponseDao;
import com.evtelin.roomdatabase.dao.FloorResponseDataDao;
import com.evtelin.roomdatabase.dao.ObtebexBeaconsDao;
import com.evtelin.roomdatabase.dao.ProcessedUserResponseDataDao;
import com.evtelin.roomdatabase.dao.ReservedWorkPlaceResponseDataDao;
import com.evtelin.roomdatabase.dao.RoomDictionaryDataDao;
import com.evtelin.roomdatabase.dao.UserMessagesDataDao;
import com.evtelin.roomdatabase.dao.WorkPlaceResponseDataDao;
import com.evtelin.roomdatabase.tables.ObtebexBeacons;
import com.evtelin.server_request.CheckUsersResponse;
import com.evtelin.server_request.CustomObjectDictionaryData;
import com.evtelin.server_request.DPADocResponse;
import com.evtelin.server_request.FloorResponseData;
import com.evtelin.server_request.ProcessedUserResponseData;
import com.evtelin.server_request.ReservedWorkPlaceResponseData;
import com.evtelin.server_request.RoomDictionaryData;
import com.evtelin.server_request.UserMessagesData;
import com.evtelin.server_request.WorkPlaceResponseData;
import com.evtelin.server_request.buildingapi.Building;

/**
 * Room compares version 5 with the version stored in the file when it opens it. A lower stored
 * version is upgraded by chaining the registered migrations; for example, a version-2 file runs
 * 2→3, then 3→4, then 4→5. With no path between the two versions, Room throws instead of opening.
 * exportSchema = false means no schema file is written at build time.
 */
@Database(entities = {CheckUsersResponse.class, WorkPlaceResponseData.class, CustomObjectDictionaryData.class, RoomDictionaryData.class, Building.class, ObtebexBeacons.class, ReservedWorkPlaceResponseData.class, ProcessedUserResponseData.class, FloorResponseData.class, DPADocResponse.class, UserMessagesData.class}, exportSchema = false, version = 5)
public abstract class YotaDataBase extends RoomDatabase {

    // Process-wide shared database. It is null until the first getYotaDatabase call and again
    // after destroyInstance.
    private static YotaDataBase INSTANCE;
    // Builds the database on first use and returns the same object on later calls. The application
    // context is passed so the instance does not keep a caller's Activity alive. The file on disk
    // is named "YotaDataBase". allowMainThreadQueries lets DAO calls run on the UI thread, which
    // Room otherwise rejects with an exception.
    public static YotaDataBase getYotaDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE =
                    Room.databaseBuilder(context.getApplicationContext(), YotaDataBase.class,"YotaDataBase")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2,MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                            .build();
        }
        return INSTANCE;
    }

    // Closes the current instance and drops the reference; the next getYotaDatabase call builds a new instance.
    public static void destroyInstance() {
        // Closing first releases the underlying SQLite connection before the reference is dropped.
        // When no instance exists, the call only resets the field.
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = null;
    }

    // Room supplies the implementation of each accessor below. Each returns the DAO for one entity
    // table; for example, buildingDao works on building_table.
    public abstract CheckUserResponseDao checkUserResponseDao();
    public abstract WorkPlaceResponseDataDao workPlaceResponseDataDao();
    public abstract CustomObjectDictionaryDao customObjectDictionaryDao();
    public abstract RoomDictionaryDataDao roomDictionaryDataDao();
    public abstract BuildingDao buildingDao();
    public abstract ObtebexBeaconsDao obtebexBeaconDao();
    public abstract ReservedWorkPlaceResponseDataDao reservedWorkPlaceResponseDataDao();
    public abstract ProcessedUserResponseDataDao processedUserResponseDataDao();
    public abstract FloorResponseDataDao floorResponseDataDao();
    public abstract DPADocResponseDao dpaDocResponseDao();
    public abstract UserMessagesDataDao userMessagesDataDao();

    // Adds markerName to check_user_table. If the column already exists, SQLite raises a
    // duplicate-column error, which the catch prints and swallows so the upgrade continues.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL( "ALTER TABLE check_user_table  ADD COLUMN markerName TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Repeats the 1→2 ALTER, whose duplicate-column error is caught on a file that already has
    // markerName. It then adds the two obtebex columns to floor_response_data_table.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL( "ALTER TABLE check_user_table  ADD COLUMN markerName TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both floor ALTERs share one try, so if the first throws, the second is skipped. For
            // example, an existing obtebexLocationId stops obtebexSublocationId from being added
            // in this step.
            try {
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexLocationId TEXT" );
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexSublocationId TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Re-runs the earlier ALTERs behind the same catches, then creates obtebex_beacon.
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL( "ALTER TABLE check_user_table  ADD COLUMN markerName TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexLocationId TEXT" );
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexSublocationId TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // IF NOT EXISTS keeps this from failing when obtebex_beacon already exists.
            try {
                database.execSQL( "CREATE TABLE IF NOT EXISTS obtebex_beacon (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, timestamp INTEGER, " +
                        "tokenUUID TEXT, labelId INTEGER, " +
                        "deviceOperationSystem TEXT, " +
                        "floorMapId INTEGER, x INTEGER, y INTEGER, " +
                        "obtebexMetersX REAL, obtebexMetersY REAL, " +
                        "obtebexMetersAccuracy REAL, " +
                        "obtebexLocationId INTEGER, obtebexSublocationId INTEGER" +
                        ")" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // Runs the same ALTER steps as 3→4. Their errors are caught again when the columns already
    // exist.
    static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL( "ALTER TABLE check_user_table  ADD COLUMN markerName TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexLocationId TEXT" );
                database.execSQL( "ALTER TABLE floor_response_data_table  ADD COLUMN obtebexSublocationId TEXT" );
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If 3→4 already created obtebex_beacon, this is a no-op. The LONG and FLOAT types
            // here apply only when the table was missing.
            try {
                database.execSQL("CREATE TABLE IF NOT EXISTS obtebex_beacon (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, timestamp LONG, " +
                        "tokenUUID TEXT, labelId INTEGER, " +
                        "deviceOperationSystem TEXT, " +
                        "floorMapId INTEGER, x INTEGER, y INTEGER, " +
                        "obtebexMetersX FLOAT, obtebexMetersY FLOAT, " +
                        "obtebexMetersAccuracy FLOAT, " +
                        "obtebexLocationId INTEGER, obtebexSublocationId INTEGER" +
                        ")" );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
