/*
 * Defines the app's concrete Room database over eleven tables. It builds the SQLite open helper,
 * whose callback creates, drops and checks every table at schema version 5. It registers the same
 * tables with an invalidation tracker, empties them all in one transaction, and hands out eleven
 * lazily built DAO objects. RoomOpenHelper drives the callback: createAllTables runs on a fresh
 * file, validateMigration runs after migrations, and onOpen runs on every open. Each table name
 * appears in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means changing all five together.
 */
package com.evtelin.roomdatabase;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.evtelin.roomdatabase.dao.BuildingDao;
import com.evtelin.roomdatabase.dao.BuildingDao_Impl;
import com.evtelin.roomdatabase.dao.CheckUserResponseDao;
import com.evtelin.roomdatabase.dao.CheckUserResponseDao_Impl;
import com.evtelin.roomdatabase.dao.CustomObjectDictionaryDao;
import com.evtelin.roomdatabase.dao.CustomObjectDictionaryDao_Impl;
import com.evtelin.roomdatabase.dao.DPADocResponseDao;
import com.evtelin.roomdatabase.dao.DPADocResponseDao_Impl;
import com.evtelin.roomdatabase.dao.FloorResponseDataDao;
import com.evtelin.roomdatabase.dao.FloorResponseDataDao_Impl;
import com.evtelin.roomdatabase.dao.ObtebexBeaconsDao;
import com.evtelin.roomdatabase.dao.ObtebexBeaconsDao_Impl;
import com.evtelin.roomdatabase.dao.ProcessedUserResponseDataDao;
import com.evtelin.roomdatabase.dao.ProcessedUserResponseDataDao_Impl;
import com.evtelin.roomdatabase.dao.ReservedWorkPlaceResponseDataDao;
import com.evtelin.roomdatabase.dao.ReservedWorkPlaceResponseDataDao_Impl;
import com.evtelin.roomdatabase.dao.RoomDictionaryDataDao;
import com.evtelin.roomdatabase.dao.RoomDictionaryDataDao_Impl;
import com.evtelin.roomdatabase.dao.UserMessagesDataDao;
import com.evtelin.roomdatabase.dao.UserMessagesDataDao_Impl;
import com.evtelin.roomdatabase.dao.WorkPlaceResponseDataDao;
import com.evtelin.roomdatabase.dao.WorkPlaceResponseDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Implements the abstract DAO getters of YotaDataBase. The fields mDatabase and mCallbacks, the
 * transaction methods and the main-thread check used below are not declared here, so they come
 * from a supertype.
 */
public class YotaDataBase_Impl extends YotaDataBase {

  /**
   * Stays null until checkUserResponseDao() first runs, then holds that single instance for the
   * life of this object. It is volatile so that a thread reading it non-null on the unlocked fast
   * path also sees the fully built DAO.
   */
  private volatile CheckUserResponseDao _checkUserResponseDao;

  /**
   * Cached the same way by obtebexBeaconDao(); the getter name is singular while this field's type
   * name is plural.
   */
  private volatile ObtebexBeaconsDao _obtebexBeaconsDao;

  /**
   * Filled once by workPlaceResponseDataDao() under the shared lock on this object.
   */
  private volatile WorkPlaceResponseDataDao _workPlaceResponseDataDao;

  private volatile CustomObjectDictionaryDao _customObjectDictionaryDao;

  private volatile RoomDictionaryDataDao _roomDictionaryDataDao;

  /**
   * Filled once by buildingDao(); the DAO works against building_table, whose key column is mId
   * rather than id.
   */
  private volatile BuildingDao _buildingDao;

  private volatile ReservedWorkPlaceResponseDataDao _reservedWorkPlaceResponseDataDao;

  private volatile ProcessedUserResponseDataDao _processedUserResponseDataDao;

  private volatile FloorResponseDataDao _floorResponseDataDao;

  /**
   * Filled by dpaDocResponseDao(); the field name keeps the odd capitalisation of its type.
   */
  private volatile DPADocResponseDao _dPADocResponseDao;

  private volatile UserMessagesDataDao _userMessagesDataDao;

  /**
   * The base class calls this while it initialises. It builds the callback, wraps it in a helper
   * from the configured factory and returns without opening the file. The file is opened, and the
   * callback run, only on the first writable or readable database request.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 5 is the schema version. RoomOpenHelper compares it with the version stored in the file to
    // choose between create, migrate and plain open. It checks the value stored in
    // room_master_table against the first string passed after this delegate, and refuses to open
    // on a mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      // Runs on a brand-new database file, and also after dropAllTables when the helper falls back
      // to rebuilding. IF NOT EXISTS makes a repeated call leave existing tables and rows
      // untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // No NOT NULL column here declares a default, so an insert that supplies no value for id,
        // isVisible, isSendingUserMessagesEnabled or isSelf fails. The key is the text column id,
        // so two rows with equal id strings collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `check_user_table` (`uid` TEXT, `post` TEXT, `mail_id` TEXT, `phones` TEXT, `mainPhone` TEXT, `name` TEXT, `description` TEXT, `id` TEXT NOT NULL, `isVisible` INTEGER NOT NULL, `isSendingUserMessagesEnabled` INTEGER NOT NULL, `RESULT_SUCCESS` TEXT, `avatarImageBytes` TEXT, `avatarImageUrl` TEXT, `isSelf` INTEGER NOT NULL, `typeOfUserSearched` TEXT, `RESULT_FAILURE` TEXT, `markerName` TEXT, PRIMARY KEY(`id`))");
        // floorMapId is TEXT in this table and in reserved_workplace_table, but INTEGER in
        // custom_object_dictionary_table, room_dictionary_table, processed_user_table and
        // obtebex_beacon. Comparing values across these tables therefore compares text against
        // numbers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workplace_table` (`floorMapId` TEXT, `imageFreeBytes` TEXT, `imageReservedByMeBytes` TEXT, `imageFreeUrl` TEXT, `imageReservedByMeUrl` TEXT, `uniqueCode` TEXT, `name` TEXT, `width` INTEGER NOT NULL, `x` INTEGER NOT NULL, `description` TEXT, `y` INTEGER NOT NULL, `id` INTEGER NOT NULL, `imageReservedByUserBytes` TEXT, `imageReservedByUserUrl` TEXT, `height` INTEGER NOT NULL, `Originalx` INTEGER NOT NULL, `OriginalY` INTEGER NOT NULL, `tableWidth` INTEGER NOT NULL, `tableHeight` INTEGER NOT NULL, `tableX` INTEGER NOT NULL, `tableY` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `scale` REAL NOT NULL, `reserveBy` TEXT, `reservedWorkPlace` INTEGER NOT NULL, `isSelf` INTEGER NOT NULL, `reservedByLabelId` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by integer id. The two image byte columns are TEXT, so image data must reach this
        // table already encoded as text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `custom_object_dictionary_table` (`floorMapId` INTEGER NOT NULL, `name` TEXT, `x` INTEGER NOT NULL, `imageNormalUrl` TEXT, `description` TEXT, `y` INTEGER NOT NULL, `id` INTEGER NOT NULL, `imageNormalBytes` TEXT, `imageSelectedUrl` TEXT, `imageSelectedBytes` TEXT, `htmlText` TEXT, PRIMARY KEY(`id`))");
        // Room geometry (x, y, width, height) and isBookingAllowed are NOT NULL integers, while
        // every TEXT column here may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `room_dictionary_table` (`floorMapId` INTEGER NOT NULL, `name` TEXT, `x` INTEGER NOT NULL, `width` INTEGER NOT NULL, `description` TEXT, `y` INTEGER NOT NULL, `id` INTEGER NOT NULL, `height` INTEGER NOT NULL, `cateringPhone` TEXT, `wifiPointSsid` TEXT, `wifiPointPassword` TEXT, `isBookingAllowed` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The only table whose primary key is named mId. Queries and the validation below must use
        // that name, not id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `building_table` (`description` TEXT, `mId` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`mId`))");
        // The only table whose key is AUTOINCREMENT. SQLite assigns ids that grow and are never
        // reused after deletes, and it keeps the counter in sqlite_sequence, so emptying this
        // table does not reset the ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `obtebex_beacon` (`tokenUUID` TEXT, `labelId` INTEGER NOT NULL, `deviceOperationSystem` TEXT, `floorMapId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `obtebexMetersX` REAL NOT NULL, `obtebexMetersY` REAL NOT NULL, `obtebexMetersAccuracy` REAL NOT NULL, `obtebexLocationId` INTEGER NOT NULL, `obtebexSublocationId` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Holds a subset of workplace_table's columns under the same kind of integer id key.
        // Nothing in the schema ties the two tables together, so keeping them in step is up to the
        // DAOs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reserved_workplace_table` (`floorMapId` TEXT, `uniqueCode` TEXT, `name` TEXT, `description` TEXT, `id` INTEGER NOT NULL, `reservedByLabelId` INTEGER NOT NULL, `reservedWorkPlace` INTEGER NOT NULL, `isSelf` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by a text id like check_user_table. processingDateTime is stored as free TEXT, so
        // any ordering by it is a string comparison.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `processed_user_table` (`floorMapId` INTEGER NOT NULL, `x` INTEGER NOT NULL, `y` INTEGER NOT NULL, `zoneId` INTEGER NOT NULL, `processingDateTime` TEXT, `id` TEXT NOT NULL, `isSelf` INTEGER NOT NULL, `isClick` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // obtebexLocationId and obtebexSublocationId are TEXT here but INTEGER NOT NULL in
        // obtebex_beacon.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `floor_response_data_table` (`name` TEXT, `floorNumber` TEXT, `mapImageBytes` TEXT, `description` TEXT, `mapPixelsInMeter` INTEGER NOT NULL, `id` INTEGER NOT NULL, `mapWidth` INTEGER NOT NULL, `mapHeight` INTEGER NOT NULL, `buildingId` INTEGER NOT NULL, `mapImageUrl` TEXT, `obtebexLocationId` TEXT, `obtebexSublocationId` TEXT, PRIMARY KEY(`id`))");
        // Only id is NOT NULL; every other column, including RESULT_SUCCESS and RESULT_FAILURE,
        // may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dpa_doc_table` (`RESULT_SUCCESS` TEXT, `dateTimeCreated` TEXT, `htmlBody` TEXT, `name` TEXT, `id` TEXT NOT NULL, `RESULT_FAILURE` TEXT, PRIMARY KEY(`id`))");
        // Keyed by a text id. toId is an INTEGER while fromId is TEXT, so a join or comparison
        // between sender and recipient ids mixes types.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_message_data_table` (`toId` INTEGER NOT NULL, `dateTimeCreated` TEXT, `toName` TEXT, `subject` TEXT, `fromName` TEXT, `dateTimeDelivered` TEXT, `id` TEXT NOT NULL, `text` TEXT, `priority` TEXT, `type` TEXT, `fromId` TEXT, `status` TEXT, `incomingOutgoing` INTEGER NOT NULL, `messageServer` INTEGER NOT NULL, `oldNewStatus` INTEGER NOT NULL, `unexpand` INTEGER NOT NULL, `searchedUser` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Bookkeeping table, not an entity. It is created last so it exists before its single row
        // is written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 always holds the schema hash. INSERT OR REPLACE overwrites it on every run, and
        // the value must stay identical to the first hash string passed to RoomOpenHelper below,
        // or the next open fails the check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fe681e664c4b6dc9cd8395fa3fdaefc9\")");
      }

      // Drops the entity tables only. room_master_table survives, and createAllTables overwrites
      // its row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `check_user_table`");
        _db.execSQL("DROP TABLE IF EXISTS `workplace_table`");
        _db.execSQL("DROP TABLE IF EXISTS `custom_object_dictionary_table`");
        _db.execSQL("DROP TABLE IF EXISTS `room_dictionary_table`");
        _db.execSQL("DROP TABLE IF EXISTS `building_table`");
        _db.execSQL("DROP TABLE IF EXISTS `obtebex_beacon`");
        _db.execSQL("DROP TABLE IF EXISTS `reserved_workplace_table`");
        _db.execSQL("DROP TABLE IF EXISTS `processed_user_table`");
        _db.execSQL("DROP TABLE IF EXISTS `floor_response_data_table`");
        _db.execSQL("DROP TABLE IF EXISTS `dpa_doc_table`");
        _db.execSQL("DROP TABLE IF EXISTS `user_message_data_table`");
      }

      // Called after createAllTables on a new file. It forwards the event to every registered
      // callback in list order, and does nothing when no callbacks were registered (mCallbacks is
      // null).
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          // Caches the size once. A callback that adds or removes callbacks during the loop is not
          // picked up, and a removal could shift indices.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before tracker setup and before user callbacks, so anything they do through the
        // base class already finds a live database.
        mDatabase = _db;
        // Prepares this connection for the invalidation tracker built in
        // createInvalidationTracker. It must run before any observed write, or changes made in the
        // meantime are missed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after the helper applies migrations. For each table it builds the schema this code
      // expects, reads the schema actually in the file, and compares the two. The first mismatch
      // throws, so later tables go unchecked and the database is not opened.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity 17 equals the number of columns put below. When a column is added, both
        // this number and createAllTables must change with it.
        final HashMap<String, TableInfo.Column> _columnsCheckUserTable = new HashMap<String, TableInfo.Column>(17);
        // Column arguments are the name, the declared SQL type, the NOT NULL flag and the
        // primary-key position, where 0 means not part of the key.
        _columnsCheckUserTable.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsCheckUserTable.put("post", new TableInfo.Column("post", "TEXT", false, 0));
        _columnsCheckUserTable.put("mail_id", new TableInfo.Column("mail_id", "TEXT", false, 0));
        _columnsCheckUserTable.put("phones", new TableInfo.Column("phones", "TEXT", false, 0));
        _columnsCheckUserTable.put("mainPhone", new TableInfo.Column("mainPhone", "TEXT", false, 0));
        _columnsCheckUserTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCheckUserTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // Position 1 marks id as the one-column primary key, matching PRIMARY KEY(`id`) with TEXT
        // NOT NULL in createAllTables.
        _columnsCheckUserTable.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCheckUserTable.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0));
        _columnsCheckUserTable.put("isSendingUserMessagesEnabled", new TableInfo.Column("isSendingUserMessagesEnabled", "INTEGER", true, 0));
        _columnsCheckUserTable.put("RESULT_SUCCESS", new TableInfo.Column("RESULT_SUCCESS", "TEXT", false, 0));
        _columnsCheckUserTable.put("avatarImageBytes", new TableInfo.Column("avatarImageBytes", "TEXT", false, 0));
        _columnsCheckUserTable.put("avatarImageUrl", new TableInfo.Column("avatarImageUrl", "TEXT", false, 0));
        _columnsCheckUserTable.put("isSelf", new TableInfo.Column("isSelf", "INTEGER", true, 0));
        _columnsCheckUserTable.put("typeOfUserSearched", new TableInfo.Column("typeOfUserSearched", "TEXT", false, 0));
        _columnsCheckUserTable.put("RESULT_FAILURE", new TableInfo.Column("RESULT_FAILURE", "TEXT", false, 0));
        _columnsCheckUserTable.put("markerName", new TableInfo.Column("markerName", "TEXT", false, 0));
        // Empty sets because no foreign keys or indices are declared for any table here. The
        // expected info therefore holds none, and the check cannot require any.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCheckUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCheckUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCheckUserTable = new TableInfo("check_user_table", _columnsCheckUserTable, _foreignKeysCheckUserTable, _indicesCheckUserTable);
        // Reads the live table definition. If a migration left the table out, the read finds no
        // columns, the comparison fails, and the exception names the table.
        final TableInfo _existingCheckUserTable = TableInfo.read(_db, "check_user_table");
        // TableInfo equality covers the column names, types, NOT NULL flags and key positions. A
        // column created as INTEGER where TEXT is expected therefore fails here even if the data
        // would fit.
        if (! _infoCheckUserTable.equals(_existingCheckUserTable)) {
          // The message prints the expected and found descriptions one after the other, so a
          // mismatching column can be spotted by comparing them.
          throw new IllegalStateException("Migration didn't properly handle check_user_table(com.evtelin.server_request.CheckUsersResponse).\n"
                  + " Expected:\n" + _infoCheckUserTable + "\n"
                  + " Found:\n" + _existingCheckUserTable);
        }
        // 27 columns, the widest table. Each put below must agree exactly with the workplace_table
        // statement in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsWorkplaceTable = new HashMap<String, TableInfo.Column>(27);
        _columnsWorkplaceTable.put("floorMapId", new TableInfo.Column("floorMapId", "TEXT", false, 0));
        _columnsWorkplaceTable.put("imageFreeBytes", new TableInfo.Column("imageFreeBytes", "TEXT", false, 0));
        _columnsWorkplaceTable.put("imageReservedByMeBytes", new TableInfo.Column("imageReservedByMeBytes", "TEXT", false, 0));
        _columnsWorkplaceTable.put("imageFreeUrl", new TableInfo.Column("imageFreeUrl", "TEXT", false, 0));
        _columnsWorkplaceTable.put("imageReservedByMeUrl", new TableInfo.Column("imageReservedByMeUrl", "TEXT", false, 0));
        _columnsWorkplaceTable.put("uniqueCode", new TableInfo.Column("uniqueCode", "TEXT", false, 0));
        _columnsWorkplaceTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsWorkplaceTable.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("x", new TableInfo.Column("x", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsWorkplaceTable.put("y", new TableInfo.Column("y", "INTEGER", true, 0));
        // Integer id at key position 1, matching PRIMARY KEY(`id`) in createAllTables.
        _columnsWorkplaceTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWorkplaceTable.put("imageReservedByUserBytes", new TableInfo.Column("imageReservedByUserBytes", "TEXT", false, 0));
        _columnsWorkplaceTable.put("imageReservedByUserUrl", new TableInfo.Column("imageReservedByUserUrl", "TEXT", false, 0));
        _columnsWorkplaceTable.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        // The spelling Originalx, with a lower-case x, must match the created column exactly,
        // because the names are compared as given.
        _columnsWorkplaceTable.put("Originalx", new TableInfo.Column("Originalx", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("OriginalY", new TableInfo.Column("OriginalY", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("tableWidth", new TableInfo.Column("tableWidth", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("tableHeight", new TableInfo.Column("tableHeight", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("tableX", new TableInfo.Column("tableX", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("tableY", new TableInfo.Column("tableY", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        // scale is the only REAL column in this table, and it is NOT NULL.
        _columnsWorkplaceTable.put("scale", new TableInfo.Column("scale", "REAL", true, 0));
        _columnsWorkplaceTable.put("reserveBy", new TableInfo.Column("reserveBy", "TEXT", false, 0));
        _columnsWorkplaceTable.put("reservedWorkPlace", new TableInfo.Column("reservedWorkPlace", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("isSelf", new TableInfo.Column("isSelf", "INTEGER", true, 0));
        _columnsWorkplaceTable.put("reservedByLabelId", new TableInfo.Column("reservedByLabelId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkplaceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkplaceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkplaceTable = new TableInfo("workplace_table", _columnsWorkplaceTable, _foreignKeysWorkplaceTable, _indicesWorkplaceTable);
        final TableInfo _existingWorkplaceTable = TableInfo.read(_db, "workplace_table");
        if (! _infoWorkplaceTable.equals(_existingWorkplaceTable)) {
          throw new IllegalStateException("Migration didn't properly handle workplace_table(com.evtelin.server_request.WorkPlaceResponseData).\n"
                  + " Expected:\n" + _infoWorkplaceTable + "\n"
                  + " Found:\n" + _existingWorkplaceTable);
        }
        // 11 columns. Here floorMapId is expected as a NOT NULL INTEGER, unlike the nullable TEXT
        // form checked just above.
        final HashMap<String, TableInfo.Column> _columnsCustomObjectDictionaryTable = new HashMap<String, TableInfo.Column>(11);
        _columnsCustomObjectDictionaryTable.put("floorMapId", new TableInfo.Column("floorMapId", "INTEGER", true, 0));
        _columnsCustomObjectDictionaryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("x", new TableInfo.Column("x", "INTEGER", true, 0));
        _columnsCustomObjectDictionaryTable.put("imageNormalUrl", new TableInfo.Column("imageNormalUrl", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("y", new TableInfo.Column("y", "INTEGER", true, 0));
        // Integer id at key position 1.
        _columnsCustomObjectDictionaryTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCustomObjectDictionaryTable.put("imageNormalBytes", new TableInfo.Column("imageNormalBytes", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("imageSelectedUrl", new TableInfo.Column("imageSelectedUrl", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("imageSelectedBytes", new TableInfo.Column("imageSelectedBytes", "TEXT", false, 0));
        _columnsCustomObjectDictionaryTable.put("htmlText", new TableInfo.Column("htmlText", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomObjectDictionaryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomObjectDictionaryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomObjectDictionaryTable = new TableInfo("custom_object_dictionary_table", _columnsCustomObjectDictionaryTable, _foreignKeysCustomObjectDictionaryTable, _indicesCustomObjectDictionaryTable);
        final TableInfo _existingCustomObjectDictionaryTable = TableInfo.read(_db, "custom_object_dictionary_table");
        if (! _infoCustomObjectDictionaryTable.equals(_existingCustomObjectDictionaryTable)) {
          throw new IllegalStateException("Migration didn't properly handle custom_object_dictionary_table(com.evtelin.server_request.CustomObjectDictionaryData).\n"
                  + " Expected:\n" + _infoCustomObjectDictionaryTable + "\n"
                  + " Found:\n" + _existingCustomObjectDictionaryTable);
        }
        // 12 columns. The check fails if a migration leaves out isBookingAllowed or creates it
        // without NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRoomDictionaryTable = new HashMap<String, TableInfo.Column>(12);
        _columnsRoomDictionaryTable.put("floorMapId", new TableInfo.Column("floorMapId", "INTEGER", true, 0));
        _columnsRoomDictionaryTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsRoomDictionaryTable.put("x", new TableInfo.Column("x", "INTEGER", true, 0));
        _columnsRoomDictionaryTable.put("width", new TableInfo.Column("width", "INTEGER", true, 0));
        _columnsRoomDictionaryTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsRoomDictionaryTable.put("y", new TableInfo.Column("y", "INTEGER", true, 0));
        _columnsRoomDictionaryTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRoomDictionaryTable.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsRoomDictionaryTable.put("cateringPhone", new TableInfo.Column("cateringPhone", "TEXT", false, 0));
        _columnsRoomDictionaryTable.put("wifiPointSsid", new TableInfo.Column("wifiPointSsid", "TEXT", false, 0));
        _columnsRoomDictionaryTable.put("wifiPointPassword", new TableInfo.Column("wifiPointPassword", "TEXT", false, 0));
        _columnsRoomDictionaryTable.put("isBookingAllowed", new TableInfo.Column("isBookingAllowed", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomDictionaryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomDictionaryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomDictionaryTable = new TableInfo("room_dictionary_table", _columnsRoomDictionaryTable, _foreignKeysRoomDictionaryTable, _indicesRoomDictionaryTable);
        final TableInfo _existingRoomDictionaryTable = TableInfo.read(_db, "room_dictionary_table");
        if (! _infoRoomDictionaryTable.equals(_existingRoomDictionaryTable)) {
          throw new IllegalStateException("Migration didn't properly handle room_dictionary_table(com.evtelin.server_request.RoomDictionaryData).\n"
                  + " Expected:\n" + _infoRoomDictionaryTable + "\n"
                  + " Found:\n" + _existingRoomDictionaryTable);
        }
        final HashMap<String, TableInfo.Column> _columnsBuildingTable = new HashMap<String, TableInfo.Column>(3);
        _columnsBuildingTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // mId is the key at position 1. A schema that keys building_table on a column called id
        // would fail this check.
        _columnsBuildingTable.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1));
        _columnsBuildingTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBuildingTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBuildingTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBuildingTable = new TableInfo("building_table", _columnsBuildingTable, _foreignKeysBuildingTable, _indicesBuildingTable);
        final TableInfo _existingBuildingTable = TableInfo.read(_db, "building_table");
        if (! _infoBuildingTable.equals(_existingBuildingTable)) {
          throw new IllegalStateException("Migration didn't properly handle building_table(com.evtelin.server_request.buildingapi.Building).\n"
                  + " Expected:\n" + _infoBuildingTable + "\n"
                  + " Found:\n" + _existingBuildingTable);
        }
        // 13 columns. The id column below carries only type, NOT NULL and key position; its
        // AUTOINCREMENT is not part of these values.
        final HashMap<String, TableInfo.Column> _columnsObtebexBeacon = new HashMap<String, TableInfo.Column>(13);
        _columnsObtebexBeacon.put("tokenUUID", new TableInfo.Column("tokenUUID", "TEXT", false, 0));
        _columnsObtebexBeacon.put("labelId", new TableInfo.Column("labelId", "INTEGER", true, 0));
        _columnsObtebexBeacon.put("deviceOperationSystem", new TableInfo.Column("deviceOperationSystem", "TEXT", false, 0));
        _columnsObtebexBeacon.put("floorMapId", new TableInfo.Column("floorMapId", "INTEGER", true, 0));
        _columnsObtebexBeacon.put("x", new TableInfo.Column("x", "INTEGER", true, 0));
        _columnsObtebexBeacon.put("y", new TableInfo.Column("y", "INTEGER", true, 0));
        // The three obtebexMeters columns are NOT NULL REAL, the only floating-point columns in
        // this table.
        _columnsObtebexBeacon.put("obtebexMetersX", new TableInfo.Column("obtebexMetersX", "REAL", true, 0));
        _columnsObtebexBeacon.put("obtebexMetersY", new TableInfo.Column("obtebexMetersY", "REAL", true, 0));
        _columnsObtebexBeacon.put("obtebexMetersAccuracy", new TableInfo.Column("obtebexMetersAccuracy", "REAL", true, 0));
        _columnsObtebexBeacon.put("obtebexLocationId", new TableInfo.Column("obtebexLocationId", "INTEGER", true, 0));
        _columnsObtebexBeacon.put("obtebexSublocationId", new TableInfo.Column("obtebexSublocationId", "INTEGER", true, 0));
        _columnsObtebexBeacon.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
        // Declared at key position 1 and NOT NULL, matching `id` INTEGER PRIMARY KEY AUTOINCREMENT
        // NOT NULL.
        _columnsObtebexBeacon.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysObtebexBeacon = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesObtebexBeacon = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoObtebexBeacon = new TableInfo("obtebex_beacon", _columnsObtebexBeacon, _foreignKeysObtebexBeacon, _indicesObtebexBeacon);
        final TableInfo _existingObtebexBeacon = TableInfo.read(_db, "obtebex_beacon");
        if (! _infoObtebexBeacon.equals(_existingObtebexBeacon)) {
          throw new IllegalStateException("Migration didn't properly handle obtebex_beacon(com.evtelin.roomdatabase.tables.ObtebexBeacons).\n"
                  + " Expected:\n" + _infoObtebexBeacon + "\n"
                  + " Found:\n" + _existingObtebexBeacon);
        }
        // 8 columns, a strict subset of workplace_table's names. Each must still be created in
        // this table itself.
        final HashMap<String, TableInfo.Column> _columnsReservedWorkplaceTable = new HashMap<String, TableInfo.Column>(8);
        _columnsReservedWorkplaceTable.put("floorMapId", new TableInfo.Column("floorMapId", "TEXT", false, 0));
        _columnsReservedWorkplaceTable.put("uniqueCode", new TableInfo.Column("uniqueCode", "TEXT", false, 0));
        _columnsReservedWorkplaceTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsReservedWorkplaceTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsReservedWorkplaceTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsReservedWorkplaceTable.put("reservedByLabelId", new TableInfo.Column("reservedByLabelId", "INTEGER", true, 0));
        _columnsReservedWorkplaceTable.put("reservedWorkPlace", new TableInfo.Column("reservedWorkPlace", "INTEGER", true, 0));
        _columnsReservedWorkplaceTable.put("isSelf", new TableInfo.Column("isSelf", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReservedWorkplaceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReservedWorkplaceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReservedWorkplaceTable = new TableInfo("reserved_workplace_table", _columnsReservedWorkplaceTable, _foreignKeysReservedWorkplaceTable, _indicesReservedWorkplaceTable);
        final TableInfo _existingReservedWorkplaceTable = TableInfo.read(_db, "reserved_workplace_table");
        if (! _infoReservedWorkplaceTable.equals(_existingReservedWorkplaceTable)) {
          throw new IllegalStateException("Migration didn't properly handle reserved_workplace_table(com.evtelin.server_request.ReservedWorkPlaceResponseData).\n"
                  + " Expected:\n" + _infoReservedWorkplaceTable + "\n"
                  + " Found:\n" + _existingReservedWorkplaceTable);
        }
        // 8 columns with a text id key and two NOT NULL integer flags, isSelf and isClick.
        final HashMap<String, TableInfo.Column> _columnsProcessedUserTable = new HashMap<String, TableInfo.Column>(8);
        _columnsProcessedUserTable.put("floorMapId", new TableInfo.Column("floorMapId", "INTEGER", true, 0));
        _columnsProcessedUserTable.put("x", new TableInfo.Column("x", "INTEGER", true, 0));
        _columnsProcessedUserTable.put("y", new TableInfo.Column("y", "INTEGER", true, 0));
        _columnsProcessedUserTable.put("zoneId", new TableInfo.Column("zoneId", "INTEGER", true, 0));
        _columnsProcessedUserTable.put("processingDateTime", new TableInfo.Column("processingDateTime", "TEXT", false, 0));
        // TEXT key at position 1, so migrated data must keep this column as text.
        _columnsProcessedUserTable.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsProcessedUserTable.put("isSelf", new TableInfo.Column("isSelf", "INTEGER", true, 0));
        _columnsProcessedUserTable.put("isClick", new TableInfo.Column("isClick", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProcessedUserTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProcessedUserTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProcessedUserTable = new TableInfo("processed_user_table", _columnsProcessedUserTable, _foreignKeysProcessedUserTable, _indicesProcessedUserTable);
        final TableInfo _existingProcessedUserTable = TableInfo.read(_db, "processed_user_table");
        if (! _infoProcessedUserTable.equals(_existingProcessedUserTable)) {
          throw new IllegalStateException("Migration didn't properly handle processed_user_table(com.evtelin.server_request.ProcessedUserResponseData).\n"
                  + " Expected:\n" + _infoProcessedUserTable + "\n"
                  + " Found:\n" + _existingProcessedUserTable);
        }
        // 12 columns. buildingId is a NOT NULL integer, but no foreign key links it to
        // building_table.mId.
        final HashMap<String, TableInfo.Column> _columnsFloorResponseDataTable = new HashMap<String, TableInfo.Column>(12);
        _columnsFloorResponseDataTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsFloorResponseDataTable.put("floorNumber", new TableInfo.Column("floorNumber", "TEXT", false, 0));
        _columnsFloorResponseDataTable.put("mapImageBytes", new TableInfo.Column("mapImageBytes", "TEXT", false, 0));
        _columnsFloorResponseDataTable.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        // mapPixelsInMeter is stored as an INTEGER, so any fractional scale is lost before it
        // reaches this table.
        _columnsFloorResponseDataTable.put("mapPixelsInMeter", new TableInfo.Column("mapPixelsInMeter", "INTEGER", true, 0));
        _columnsFloorResponseDataTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFloorResponseDataTable.put("mapWidth", new TableInfo.Column("mapWidth", "INTEGER", true, 0));
        _columnsFloorResponseDataTable.put("mapHeight", new TableInfo.Column("mapHeight", "INTEGER", true, 0));
        _columnsFloorResponseDataTable.put("buildingId", new TableInfo.Column("buildingId", "INTEGER", true, 0));
        _columnsFloorResponseDataTable.put("mapImageUrl", new TableInfo.Column("mapImageUrl", "TEXT", false, 0));
        _columnsFloorResponseDataTable.put("obtebexLocationId", new TableInfo.Column("obtebexLocationId", "TEXT", false, 0));
        _columnsFloorResponseDataTable.put("obtebexSublocationId", new TableInfo.Column("obtebexSublocationId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFloorResponseDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFloorResponseDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFloorResponseDataTable = new TableInfo("floor_response_data_table", _columnsFloorResponseDataTable, _foreignKeysFloorResponseDataTable, _indicesFloorResponseDataTable);
        final TableInfo _existingFloorResponseDataTable = TableInfo.read(_db, "floor_response_data_table");
        if (! _infoFloorResponseDataTable.equals(_existingFloorResponseDataTable)) {
          throw new IllegalStateException("Migration didn't properly handle floor_response_data_table(com.evtelin.server_request.FloorResponseData).\n"
                  + " Expected:\n" + _infoFloorResponseDataTable + "\n"
                  + " Found:\n" + _existingFloorResponseDataTable);
        }
        // 6 columns, all TEXT; only id is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsDpaDocTable = new HashMap<String, TableInfo.Column>(6);
        _columnsDpaDocTable.put("RESULT_SUCCESS", new TableInfo.Column("RESULT_SUCCESS", "TEXT", false, 0));
        _columnsDpaDocTable.put("dateTimeCreated", new TableInfo.Column("dateTimeCreated", "TEXT", false, 0));
        _columnsDpaDocTable.put("htmlBody", new TableInfo.Column("htmlBody", "TEXT", false, 0));
        _columnsDpaDocTable.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsDpaDocTable.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsDpaDocTable.put("RESULT_FAILURE", new TableInfo.Column("RESULT_FAILURE", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDpaDocTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDpaDocTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDpaDocTable = new TableInfo("dpa_doc_table", _columnsDpaDocTable, _foreignKeysDpaDocTable, _indicesDpaDocTable);
        final TableInfo _existingDpaDocTable = TableInfo.read(_db, "dpa_doc_table");
        if (! _infoDpaDocTable.equals(_existingDpaDocTable)) {
          throw new IllegalStateException("Migration didn't properly handle dpa_doc_table(com.evtelin.server_request.DPADocResponse).\n"
                  + " Expected:\n" + _infoDpaDocTable + "\n"
                  + " Found:\n" + _existingDpaDocTable);
        }
        // 17 columns. The five trailing NOT NULL integers (incomingOutgoing through searchedUser)
        // must all exist with NOT NULL for this check to pass.
        final HashMap<String, TableInfo.Column> _columnsUserMessageDataTable = new HashMap<String, TableInfo.Column>(17);
        _columnsUserMessageDataTable.put("toId", new TableInfo.Column("toId", "INTEGER", true, 0));
        _columnsUserMessageDataTable.put("dateTimeCreated", new TableInfo.Column("dateTimeCreated", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("toName", new TableInfo.Column("toName", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("subject", new TableInfo.Column("subject", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("fromName", new TableInfo.Column("fromName", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("dateTimeDelivered", new TableInfo.Column("dateTimeDelivered", "TEXT", false, 0));
        // TEXT key at position 1.
        _columnsUserMessageDataTable.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsUserMessageDataTable.put("text", new TableInfo.Column("text", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("priority", new TableInfo.Column("priority", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("fromId", new TableInfo.Column("fromId", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("status", new TableInfo.Column("status", "TEXT", false, 0));
        _columnsUserMessageDataTable.put("incomingOutgoing", new TableInfo.Column("incomingOutgoing", "INTEGER", true, 0));
        _columnsUserMessageDataTable.put("messageServer", new TableInfo.Column("messageServer", "INTEGER", true, 0));
        _columnsUserMessageDataTable.put("oldNewStatus", new TableInfo.Column("oldNewStatus", "INTEGER", true, 0));
        _columnsUserMessageDataTable.put("unexpand", new TableInfo.Column("unexpand", "INTEGER", true, 0));
        _columnsUserMessageDataTable.put("searchedUser", new TableInfo.Column("searchedUser", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMessageDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserMessageDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserMessageDataTable = new TableInfo("user_message_data_table", _columnsUserMessageDataTable, _foreignKeysUserMessageDataTable, _indicesUserMessageDataTable);
        final TableInfo _existingUserMessageDataTable = TableInfo.read(_db, "user_message_data_table");
        if (! _infoUserMessageDataTable.equals(_existingUserMessageDataTable)) {
          throw new IllegalStateException("Migration didn't properly handle user_message_data_table(com.evtelin.server_request.UserMessagesData).\n"
                  + " Expected:\n" + _infoUserMessageDataTable + "\n"
                  + " Found:\n" + _existingUserMessageDataTable);
        }
      }
    }, "fe681e664c4b6dc9cd8395fa3fdaefc9", "ccaf4048bf7d43bad3478f27294f0d97");
    // Passes the database name from the configuration and attaches the callback above, so every
    // create, open and upgrade of this file goes through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides the concrete helper type. This method only returns
    // it, and the database stays closed.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * The tracker watches exactly the tables named here. Observers of a table missing from this list
   * never hear of its changes.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The names must be spelled exactly as in createAllTables, because the tracker uses them to
    // find the tables it watches.
    return new InvalidationTracker(this, "check_user_table","workplace_table","custom_object_dictionary_table","room_dictionary_table","building_table","obtebex_beacon","reserved_workplace_table","processed_user_table","floor_response_data_table","dpa_doc_table","user_message_data_table");
  }

  /**
   * Empties every entity table but keeps the tables, room_master_table and the schema version.
   * Either all deletes take effect or none do.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, before any database work starts.
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which runs the open callback above
    // first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // No foreign keys are declared, so the order of these deletes does not matter.
      _db.execSQL("DELETE FROM `check_user_table`");
      _db.execSQL("DELETE FROM `workplace_table`");
      _db.execSQL("DELETE FROM `custom_object_dictionary_table`");
      _db.execSQL("DELETE FROM `room_dictionary_table`");
      _db.execSQL("DELETE FROM `building_table`");
      _db.execSQL("DELETE FROM `obtebex_beacon`");
      _db.execSQL("DELETE FROM `reserved_workplace_table`");
      _db.execSQL("DELETE FROM `processed_user_table`");
      _db.execSQL("DELETE FROM `floor_response_data_table`");
      _db.execSQL("DELETE FROM `dpa_doc_table`");
      _db.execSQL("DELETE FROM `user_message_data_table`");
      // Reached only if every delete succeeded. If any delete throws, this is skipped and
      // endTransaction rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike. After a failure the checkpoint and VACUUM below
      // still run, and then the exception propagates.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If the caller already had an outer transaction
      // open, it is still active here, so the file is not compacted.
      if (!_db.inTransaction()) {
        // Rebuilds the file so that the pages freed by the deletes are given back and the file
        // shrinks.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked creation. For example, two threads both read null: the first takes the lock and
   * builds the DAO, and the second gets the lock afterwards, finds the field set and returns the
   * same instance. After that, callers skip the lock entirely.
   */
  @Override
  public CheckUserResponseDao checkUserResponseDao() {
    if (_checkUserResponseDao != null) {
      return _checkUserResponseDao;
    } else {
      // Locks this database object, the same monitor every DAO getter uses, so building one DAO
      // briefly blocks first calls to the others.
      synchronized(this) {
        if(_checkUserResponseDao == null) {
          // Each DAO is constructed with this database and runs its queries through it.
          _checkUserResponseDao = new CheckUserResponseDao_Impl(this);
        }
        return _checkUserResponseDao;
      }
    }
  }

  /**
   * Same creation pattern as checkUserResponseDao(). Callers reach the beacon DAO under the
   * singular name obtebexBeaconDao.
   */
  @Override
  public ObtebexBeaconsDao obtebexBeaconDao() {
    if (_obtebexBeaconsDao != null) {
      return _obtebexBeaconsDao;
    } else {
      synchronized(this) {
        if(_obtebexBeaconsDao == null) {
          _obtebexBeaconsDao = new ObtebexBeaconsDao_Impl(this);
        }
        return _obtebexBeaconsDao;
      }
    }
  }

  /**
   * Returns one shared workplace DAO; nothing here ever resets the field, so the instance lasts as
   * long as this database object.
   */
  @Override
  public WorkPlaceResponseDataDao workPlaceResponseDataDao() {
    if (_workPlaceResponseDataDao != null) {
      return _workPlaceResponseDataDao;
    } else {
      synchronized(this) {
        if(_workPlaceResponseDataDao == null) {
          _workPlaceResponseDataDao = new WorkPlaceResponseDataDao_Impl(this);
        }
        return _workPlaceResponseDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the custom-object DAO under the shared lock.
   */
  @Override
  public CustomObjectDictionaryDao customObjectDictionaryDao() {
    if (_customObjectDictionaryDao != null) {
      return _customObjectDictionaryDao;
    } else {
      synchronized(this) {
        if(_customObjectDictionaryDao == null) {
          _customObjectDictionaryDao = new CustomObjectDictionaryDao_Impl(this);
        }
        return _customObjectDictionaryDao;
      }
    }
  }

  /**
   * Lazily builds and caches the room-dictionary DAO. The null check is repeated inside the lock
   * so a racing thread never builds a second instance.
   */
  @Override
  public RoomDictionaryDataDao roomDictionaryDataDao() {
    if (_roomDictionaryDataDao != null) {
      return _roomDictionaryDataDao;
    } else {
      synchronized(this) {
        if(_roomDictionaryDataDao == null) {
          _roomDictionaryDataDao = new RoomDictionaryDataDao_Impl(this);
        }
        return _roomDictionaryDataDao;
      }
    }
  }

  /**
   * Lazily builds the building DAO on first call and returns the cached one afterwards.
   */
  @Override
  public BuildingDao buildingDao() {
    if (_buildingDao != null) {
      return _buildingDao;
    } else {
      synchronized(this) {
        if(_buildingDao == null) {
          _buildingDao = new BuildingDao_Impl(this);
        }
        return _buildingDao;
      }
    }
  }

  /**
   * Lazily builds and caches the reserved-workplace DAO under the shared lock.
   */
  @Override
  public ReservedWorkPlaceResponseDataDao reservedWorkPlaceResponseDataDao() {
    if (_reservedWorkPlaceResponseDataDao != null) {
      return _reservedWorkPlaceResponseDataDao;
    } else {
      synchronized(this) {
        if(_reservedWorkPlaceResponseDataDao == null) {
          _reservedWorkPlaceResponseDataDao = new ReservedWorkPlaceResponseDataDao_Impl(this);
        }
        return _reservedWorkPlaceResponseDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the processed-user DAO. The volatile read on the fast path needs no
   * lock once the field is set.
   */
  @Override
  public ProcessedUserResponseDataDao processedUserResponseDataDao() {
    if (_processedUserResponseDataDao != null) {
      return _processedUserResponseDataDao;
    } else {
      synchronized(this) {
        if(_processedUserResponseDataDao == null) {
          _processedUserResponseDataDao = new ProcessedUserResponseDataDao_Impl(this);
        }
        return _processedUserResponseDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the floor DAO on first call.
   */
  @Override
  public FloorResponseDataDao floorResponseDataDao() {
    if (_floorResponseDataDao != null) {
      return _floorResponseDataDao;
    } else {
      synchronized(this) {
        if(_floorResponseDataDao == null) {
          _floorResponseDataDao = new FloorResponseDataDao_Impl(this);
        }
        return _floorResponseDataDao;
      }
    }
  }

  /**
   * Lazily builds and caches the DPA document DAO; the getter name uses lower-case dpa while the
   * type uses DPA.
   */
  @Override
  public DPADocResponseDao dpaDocResponseDao() {
    if (_dPADocResponseDao != null) {
      return _dPADocResponseDao;
    } else {
      synchronized(this) {
        if(_dPADocResponseDao == null) {
          _dPADocResponseDao = new DPADocResponseDao_Impl(this);
        }
        return _dPADocResponseDao;
      }
    }
  }

  /**
   * Lazily builds and caches the user-messages DAO, the last of the eleven getters, all sharing
   * the same lock and caching rule.
   */
  @Override
  public UserMessagesDataDao userMessagesDataDao() {
    if (_userMessagesDataDao != null) {
      return _userMessagesDataDao;
    } else {
      synchronized(this) {
        if(_userMessagesDataDao == null) {
          _userMessagesDataDao = new UserMessagesDataDao_Impl(this);
        }
        return _userMessagesDataDao;
      }
    }
  }
}
