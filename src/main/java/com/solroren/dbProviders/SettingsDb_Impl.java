/*
 * Builds the Room-backed settings database: it declares ten tables and creates, drops, checks and
 * clears them, and it hands out ten lazily built DAOs. createOpenHelper wraps a RoomOpenHelper
 * delegate in the helper made by the configured SQLite factory. Creation, migration, opening and
 * schema checks all run through the delegate's callbacks when the database is first opened. onOpen
 * stores the opened database in mDatabase and starts the invalidation tracker, whose table list
 * comes from createInvalidationTracker and must name the same ten tables as the SQL below. Each
 * DAO accessor builds its implementation once while holding this object's monitor and caches it in
 * a volatile field, so every caller shares one instance.
 */
package com.solroren.dbProviders;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.dbProviders.settings.cashregister.CodeProviderDao;
import com.solroren.dbProviders.settings.cashregister.CodeProviderDao_Impl;
import com.solroren.dbProviders.settings.databases.DbListDao;
import com.solroren.dbProviders.settings.databases.DbListDao_Impl;
import com.solroren.dbProviders.settings.eventCoordStack.EventCoordStackDao;
import com.solroren.dbProviders.settings.eventCoordStack.EventCoordStackDao_Impl;
import com.solroren.dbProviders.settings.lastSync.LastSyncDao;
import com.solroren.dbProviders.settings.lastSync.LastSyncDao_Impl;
import com.solroren.dbProviders.settings.password.PasswordDao;
import com.solroren.dbProviders.settings.password.PasswordDao_Impl;
import com.solroren.dbProviders.settings.print.PrinterDao;
import com.solroren.dbProviders.settings.print.PrinterDao_Impl;
import com.solroren.dbProviders.settings.storage.StorageDao;
import com.solroren.dbProviders.settings.storage.StorageDao_Impl;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperDao;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperDao_Impl;
import com.solroren.dbProviders.settings.userInfo.UserInfoDao;
import com.solroren.dbProviders.settings.userInfo.UserInfoDao_Impl;
import com.solroren.dbProviders.settings.visCoordStack.VisCoordStackDao;
import com.solroren.dbProviders.settings.visCoordStack.VisCoordStackDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete SettingsDb whose tables, schema check and DAO accessors must stay in step: any column
 * added to a CREATE statement must also be added to onValidateSchema, or opening fails validation.
 */
@SuppressWarnings("unchecked")
public final class SettingsDb_Impl extends SettingsDb {
  /**
   * Each DAO field starts null and is filled at most once by its accessor; volatile lets the
   * unlocked first read in the accessor see a fully constructed object written by another thread.
   */
  private volatile StorageDao _storageDao;

  private volatile DbListDao _dbListDao;

  private volatile UserInfoDao _userInfoDao;

  private volatile LastSyncDao _lastSyncDao;

  private volatile EventCoordStackDao _eventCoordStackDao;

  private volatile PrinterDao _printerDao;

  private volatile VisCoordStackDao _visCoordStackDao;

  private volatile TimeKeeperDao _timeKeeperDao;

  private volatile CodeProviderDao _codeProviderDao;

  private volatile PasswordDao _passwordDao;

  /**
   * Called by RoomDatabase during initialization; it only builds the helper, and the file is
   * touched when the helper is first asked for a readable or writable database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 101, which RoomOpenHelper compares with the stored
    // database version to choose create, migrate or open. The first hash string after the delegate
    // must equal the one written into room_master_table below, or opening an existing file is
    // refused as a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(101) {
      // Runs only on a file with no schema yet; IF NOT EXISTS keeps it from failing if some of the
      // tables already exist.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Keyed by the TEXT column name, so inserting a second row with the same name conflicts;
        // logLevel is the only nullable column, and it must stay nullable in the check at 141.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `databases` (`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `userName` TEXT NOT NULL, `active` INTEGER NOT NULL, `MMMode` INTEGER NOT NULL, `loginTimeout` INTEGER NOT NULL, `securePassword` INTEGER NOT NULL, `daysPasswordIsActive` INTEGER NOT NULL, `passwordFailureTimes` INTEGER NOT NULL, `useGSMForContent` INTEGER NOT NULL, `lockMode` INTEGER NOT NULL, `logLevel` TEXT, `readyToUse` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `storage` (`name` TEXT NOT NULL, `value` BLOB, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `userInfo` (`dbName` TEXT NOT NULL, `OrgStructureID` TEXT NOT NULL, `Cust_Id` INTEGER NOT NULL, `Cust_Name` TEXT, `ClientName` TEXT, PRIMARY KEY(`dbName`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `addr` TEXT, `dlm` INTEGER, PRIMARY KEY(`name`))");
        // Keyed by SessionId; here Atime is REAL, while visCoordStack declares Atime as INTEGER,
        // and each schema check mirrors its own table's type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))");
        // The primary key column type is declared without NOT NULL, and the schema check at 212
        // expects it as nullable to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print` (`type` INTEGER, `address` TEXT, `active` INTEGER NOT NULL, `printer` INTEGER, PRIMARY KEY(`type`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `visCoordStack` (`OLCard_Id` INTEGER NOT NULL, `Stime` INTEGER, `Timeout` INTEGER, `Lat` REAL, `Lng` REAL, `Atime` INTEGER, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`OLCard_Id`))");
        // AUTOINCREMENT makes SQLite hand out ever-increasing ids that are not reused after
        // deletes; cashregister at 73 uses the same rule.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `timeKeeper` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bootTime` INTEGER NOT NULL, `deltaTime` INTEGER NOT NULL, `systemTime` INTEGER NOT NULL, `event` INTEGER NOT NULL, `lastGpsTime` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `hash` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cashregister` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Product_Id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `password` (`passwordId` INTEGER NOT NULL, `userPassword` TEXT, `lastFivePasswordsHistory` TEXT, `passwordEnterTries` INTEGER, `LastPasswordUpdate` REAL NOT NULL, `changePassword` INTEGER NOT NULL, PRIMARY KEY(`passwordId`))");
        // The INSERT OR REPLACE keeps a single row under a fixed id, so re-running creation
        // overwrites the stored hash instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5307319c348e66d15398cf566609474d')");
      }

      // Used when a version change has no migration path and destructive fallback applies;
      // room_master_table is not dropped here, and createAllTables then rewrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `databases`");
        _db.execSQL("DROP TABLE IF EXISTS `storage`");
        _db.execSQL("DROP TABLE IF EXISTS `userInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `lastSync`");
        _db.execSQL("DROP TABLE IF EXISTS `eventCoordStack`");
        _db.execSQL("DROP TABLE IF EXISTS `print`");
        _db.execSQL("DROP TABLE IF EXISTS `visCoordStack`");
        _db.execSQL("DROP TABLE IF EXISTS `timeKeeper`");
        _db.execSQL("DROP TABLE IF EXISTS `cashregister`");
        _db.execSQL("DROP TABLE IF EXISTS `password`");
        // Callbacks are told only after all ten drops finish, so a callback that writes default
        // data sees empty tables; a null list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file, letting registered callbacks seed initial
      // rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here: mDatabase must be set before the invalidation tracker is initialised
      // on it, and user callbacks run last so any query they make already goes through a tracked
      // database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any FTS sync triggers before migrations alter tables; onPostMigrate is empty
      // because no table here is registered with shadow tables (see createInvalidationTracker), so
      // no triggers need to be rebuilt.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table, reads the live one from the file, and
      // returns a failing result at the first table that differs. The failing result's text
      // carries the table name, the mapped class, and both descriptions. A result of false makes
      // RoomOpenHelper refuse to open the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Map capacity equals the column count. In each Column, the third argument is NOT NULL and
        // the fourth is the 1-based position in the primary key, with 0 meaning not part of it.
        // For example, name maps to TEXT, true, 1 because it is the sole key column. The default
        // value is null for every column.
        final HashMap<String, TableInfo.Column> _columnsDatabases = new HashMap<String, TableInfo.Column>(13);
        _columnsDatabases.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("MMMode", new TableInfo.Column("MMMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("loginTimeout", new TableInfo.Column("loginTimeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("securePassword", new TableInfo.Column("securePassword", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("daysPasswordIsActive", new TableInfo.Column("daysPasswordIsActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("passwordFailureTimes", new TableInfo.Column("passwordFailureTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("useGSMForContent", new TableInfo.Column("useGSMForContent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("lockMode", new TableInfo.Column("lockMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("logLevel", new TableInfo.Column("logLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabases.put("readyToUse", new TableInfo.Column("readyToUse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatabases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatabases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabases = new TableInfo("databases", _columnsDatabases, _foreignKeysDatabases, _indicesDatabases);
        // TableInfo.read inspects the table as it exists in the file; equals compares the name,
        // columns, foreign keys and indices. A missing table yields a TableInfo with no columns,
        // so it never equals the expected one.
        final TableInfo _existingDatabases = TableInfo.read(_db, "databases");
        if (! _infoDatabases.equals(_existingDatabases)) {
          // The message names the table and its mapped class, then prints the expected and found
          // descriptions on separate lines so the differing column can be spotted.
          return new RoomOpenHelper.ValidationResult(false, "databases(com.solroren.dbProviders.settings.databases.DbDescr).\n"
                  + " Expected:\n" + _infoDatabases + "\n"
                  + " Found:\n" + _existingDatabases);
        }
        final HashMap<String, TableInfo.Column> _columnsStorage = new HashMap<String, TableInfo.Column>(2);
        _columnsStorage.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStorage.put("value", new TableInfo.Column("value", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStorage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStorage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStorage = new TableInfo("storage", _columnsStorage, _foreignKeysStorage, _indicesStorage);
        final TableInfo _existingStorage = TableInfo.read(_db, "storage");
        if (! _infoStorage.equals(_existingStorage)) {
          return new RoomOpenHelper.ValidationResult(false, "storage(com.solroren.dbProviders.settings.storage.Storage).\n"
                  + " Expected:\n" + _infoStorage + "\n"
                  + " Found:\n" + _existingStorage);
        }
        // userInfo is keyed by dbName; OrgStructureID and Cust_Id are required, and the two name
        // columns may be null.
        final HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsUserInfo.put("dbName", new TableInfo.Column("dbName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("OrgStructureID", new TableInfo.Column("OrgStructureID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("Cust_Id", new TableInfo.Column("Cust_Id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("Cust_Name", new TableInfo.Column("Cust_Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserInfo.put("ClientName", new TableInfo.Column("ClientName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserInfo = new TableInfo("userInfo", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
        final TableInfo _existingUserInfo = TableInfo.read(_db, "userInfo");
        if (! _infoUserInfo.equals(_existingUserInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "userInfo(com.solroren.dbProviders.settings.userInfo.UserInfo).\n"
                  + " Expected:\n" + _infoUserInfo + "\n"
                  + " Found:\n" + _existingUserInfo);
        }
        // lastSync allows null addr and dlm, so only the name key is guaranteed on every row.
        final HashMap<String, TableInfo.Column> _columnsLastSync = new HashMap<String, TableInfo.Column>(3);
        _columnsLastSync.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSync.put("addr", new TableInfo.Column("addr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastSync.put("dlm", new TableInfo.Column("dlm", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastSync = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastSync = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastSync = new TableInfo("lastSync", _columnsLastSync, _foreignKeysLastSync, _indicesLastSync);
        final TableInfo _existingLastSync = TableInfo.read(_db, "lastSync");
        if (! _infoLastSync.equals(_existingLastSync)) {
          return new RoomOpenHelper.ValidationResult(false, "lastSync(com.solroren.dbProviders.settings.lastSync.LastSync).\n"
                  + " Expected:\n" + _infoLastSync + "\n"
                  + " Found:\n" + _existingLastSync);
        }
        final HashMap<String, TableInfo.Column> _columnsEventCoordStack = new HashMap<String, TableInfo.Column>(9);
        _columnsEventCoordStack.put("SessionId", new TableInfo.Column("SessionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Stime", new TableInfo.Column("Stime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Timeout", new TableInfo.Column("Timeout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Lat", new TableInfo.Column("Lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Lng", new TableInfo.Column("Lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("Atime", new TableInfo.Column("Atime", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("OverwriteNotSyncedCoordinates", new TableInfo.Column("OverwriteNotSyncedCoordinates", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("isFake", new TableInfo.Column("isFake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventCoordStack.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventCoordStack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventCoordStack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventCoordStack = new TableInfo("eventCoordStack", _columnsEventCoordStack, _foreignKeysEventCoordStack, _indicesEventCoordStack);
        final TableInfo _existingEventCoordStack = TableInfo.read(_db, "eventCoordStack");
        if (! _infoEventCoordStack.equals(_existingEventCoordStack)) {
          return new RoomOpenHelper.ValidationResult(false, "eventCoordStack(com.solroren.dbProviders.settings.eventCoordStack.EventCoordStack).\n"
                  + " Expected:\n" + _infoEventCoordStack + "\n"
                  + " Found:\n" + _existingEventCoordStack);
        }
        final HashMap<String, TableInfo.Column> _columnsPrint = new HashMap<String, TableInfo.Column>(4);
        // Primary key position 1 with notNull false mirrors the CREATE statement, which omits NOT
        // NULL on the key column.
        _columnsPrint.put("type", new TableInfo.Column("type", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrint.put("printer", new TableInfo.Column("printer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrint = new TableInfo("print", _columnsPrint, _foreignKeysPrint, _indicesPrint);
        final TableInfo _existingPrint = TableInfo.read(_db, "print");
        if (! _infoPrint.equals(_existingPrint)) {
          return new RoomOpenHelper.ValidationResult(false, "print(com.solroren.dbProviders.settings.print.Printer).\n"
                  + " Expected:\n" + _infoPrint + "\n"
                  + " Found:\n" + _existingPrint);
        }
        // visCoordStack is keyed by OLCard_Id, and here Stime and Timeout are nullable, unlike the
        // same-named columns in eventCoordStack.
        final HashMap<String, TableInfo.Column> _columnsVisCoordStack = new HashMap<String, TableInfo.Column>(9);
        _columnsVisCoordStack.put("OLCard_Id", new TableInfo.Column("OLCard_Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Stime", new TableInfo.Column("Stime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Timeout", new TableInfo.Column("Timeout", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Lat", new TableInfo.Column("Lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Lng", new TableInfo.Column("Lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("Atime", new TableInfo.Column("Atime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("OverwriteNotSyncedCoordinates", new TableInfo.Column("OverwriteNotSyncedCoordinates", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("isFake", new TableInfo.Column("isFake", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVisCoordStack.put("isFinish", new TableInfo.Column("isFinish", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVisCoordStack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVisCoordStack = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVisCoordStack = new TableInfo("visCoordStack", _columnsVisCoordStack, _foreignKeysVisCoordStack, _indicesVisCoordStack);
        final TableInfo _existingVisCoordStack = TableInfo.read(_db, "visCoordStack");
        if (! _infoVisCoordStack.equals(_existingVisCoordStack)) {
          return new RoomOpenHelper.ValidationResult(false, "visCoordStack(com.solroren.dbProviders.settings.visCoordStack.VisCoordStack).\n"
                  + " Expected:\n" + _infoVisCoordStack + "\n"
                  + " Found:\n" + _existingVisCoordStack);
        }
        // The id column is checked only as an INTEGER key at position 1; the AUTOINCREMENT keyword
        // is not part of the comparison.
        final HashMap<String, TableInfo.Column> _columnsTimeKeeper = new HashMap<String, TableInfo.Column>(8);
        _columnsTimeKeeper.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("bootTime", new TableInfo.Column("bootTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("deltaTime", new TableInfo.Column("deltaTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("systemTime", new TableInfo.Column("systemTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("event", new TableInfo.Column("event", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("lastGpsTime", new TableInfo.Column("lastGpsTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("timeZone", new TableInfo.Column("timeZone", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimeKeeper.put("hash", new TableInfo.Column("hash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimeKeeper = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimeKeeper = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimeKeeper = new TableInfo("timeKeeper", _columnsTimeKeeper, _foreignKeysTimeKeeper, _indicesTimeKeeper);
        final TableInfo _existingTimeKeeper = TableInfo.read(_db, "timeKeeper");
        if (! _infoTimeKeeper.equals(_existingTimeKeeper)) {
          return new RoomOpenHelper.ValidationResult(false, "timeKeeper(com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem).\n"
                  + " Expected:\n" + _infoTimeKeeper + "\n"
                  + " Found:\n" + _existingTimeKeeper);
        }
        // cashregister needs both columns to be non-null, with Product_Id the only data column.
        final HashMap<String, TableInfo.Column> _columnsCashregister = new HashMap<String, TableInfo.Column>(2);
        _columnsCashregister.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashregister.put("Product_Id", new TableInfo.Column("Product_Id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCashregister = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCashregister = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCashregister = new TableInfo("cashregister", _columnsCashregister, _foreignKeysCashregister, _indicesCashregister);
        final TableInfo _existingCashregister = TableInfo.read(_db, "cashregister");
        if (! _infoCashregister.equals(_existingCashregister)) {
          return new RoomOpenHelper.ValidationResult(false, "cashregister(com.solroren.dbProviders.settings.cashregister.CashRegister).\n"
                  + " Expected:\n" + _infoCashregister + "\n"
                  + " Found:\n" + _existingCashregister);
        }
        // In password, LastPasswordUpdate is a required REAL, while the stored password, its
        // history and the try counter may be null.
        final HashMap<String, TableInfo.Column> _columnsPassword = new HashMap<String, TableInfo.Column>(6);
        _columnsPassword.put("passwordId", new TableInfo.Column("passwordId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("userPassword", new TableInfo.Column("userPassword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("lastFivePasswordsHistory", new TableInfo.Column("lastFivePasswordsHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("passwordEnterTries", new TableInfo.Column("passwordEnterTries", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("LastPasswordUpdate", new TableInfo.Column("LastPasswordUpdate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPassword.put("changePassword", new TableInfo.Column("changePassword", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassword = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassword = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassword = new TableInfo("password", _columnsPassword, _foreignKeysPassword, _indicesPassword);
        final TableInfo _existingPassword = TableInfo.read(_db, "password");
        if (! _infoPassword.equals(_existingPassword)) {
          return new RoomOpenHelper.ValidationResult(false, "password(com.solroren.dbProviders.settings.password.Password).\n"
                  + " Expected:\n" + _infoPassword + "\n"
                  + " Found:\n" + _existingPassword);
        }
        // Reached only when all ten tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5307319c348e66d15398cf566609474d", "553c17e141bce51bddc8051a2e8271f6");
    // The configuration passes through the context and file name from the Room configuration, with
    // the delegate-backed callback that drives create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the Room configuration decides the concrete helper; this method does
    // not open the database itself.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both maps are empty because no table is an FTS table and no views are declared; the ten names
   * must match the tables so writes to any of them notify observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "databases","storage","userInfo","lastSync","eventCoordStack","print","visCoordStack","timeKeeper","cashregister","password");
  }

  /**
   * Deletes every row from all ten tables but keeps the tables, then reclaims disk space. It
   * throws if called on the main thread.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable database is fetched before the transaction so the same handle is used for the
    // checkpoint and vacuum in the finally block.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the RoomDatabase transaction methods rather than the raw handle so the invalidation
      // tracker sees the change when the transaction ends.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `databases`");
      _db.execSQL("DELETE FROM `storage`");
      _db.execSQL("DELETE FROM `userInfo`");
      _db.execSQL("DELETE FROM `lastSync`");
      _db.execSQL("DELETE FROM `eventCoordStack`");
      _db.execSQL("DELETE FROM `print`");
      _db.execSQL("DELETE FROM `visCoordStack`");
      _db.execSQL("DELETE FROM `timeKeeper`");
      _db.execSQL("DELETE FROM `cashregister`");
      _db.execSQL("DELETE FROM `password`");
      // If any DELETE throws, this is skipped and endTransaction rolls back all deletes together.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A FULL checkpoint moves write-ahead-log pages into the main file; the returned cursor is
      // closed at once, since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when no outer transaction is still open
      // on this connection, for example one started by a caller.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read returns the cached DAO in the common case, and the
   * second null check inside the lock stops two racing threads from each building one.
   */
  @Override
  public StorageDao storageDao() {
    if (_storageDao != null) {
      return _storageDao;
    } else {
      synchronized(this) {
        if(_storageDao == null) {
          _storageDao = new StorageDao_Impl(this);
        }
        return _storageDao;
      }
    }
  }

  /**
   * Same lazy single-instance rule, over the DbListDao implementation.
   */
  @Override
  public DbListDao dbListDao() {
    if (_dbListDao != null) {
      return _dbListDao;
    } else {
      synchronized(this) {
        if(_dbListDao == null) {
          _dbListDao = new DbListDao_Impl(this);
        }
        return _dbListDao;
      }
    }
  }

  /**
   * The accessor name differs from the DAO type name; it still returns the one cached UserInfoDao.
   */
  @Override
  public UserInfoDao userInfo() {
    if (_userInfoDao != null) {
      return _userInfoDao;
    } else {
      synchronized(this) {
        if(_userInfoDao == null) {
          _userInfoDao = new UserInfoDao_Impl(this);
        }
        return _userInfoDao;
      }
    }
  }

  /**
   * Built on first call and reused for the life of this database object.
   */
  @Override
  public LastSyncDao lastSync() {
    if (_lastSyncDao != null) {
      return _lastSyncDao;
    } else {
      synchronized(this) {
        if(_lastSyncDao == null) {
          _lastSyncDao = new LastSyncDao_Impl(this);
        }
        return _lastSyncDao;
      }
    }
  }

  /**
   * The synchronized block locks on the database object itself, as every accessor here does, so
   * first calls to different DAOs wait for each other briefly.
   */
  @Override
  public EventCoordStackDao eventCoordStack() {
    if (_eventCoordStackDao != null) {
      return _eventCoordStackDao;
    } else {
      synchronized(this) {
        if(_eventCoordStackDao == null) {
          _eventCoordStackDao = new EventCoordStackDao_Impl(this);
        }
        return _eventCoordStackDao;
      }
    }
  }

  /**
   * print() hands out the cached PrinterDao; callers must not expect a fresh object per call.
   */
  @Override
  public PrinterDao print() {
    if (_printerDao != null) {
      return _printerDao;
    } else {
      synchronized(this) {
        if(_printerDao == null) {
          _printerDao = new PrinterDao_Impl(this);
        }
        return _printerDao;
      }
    }
  }

  /**
   * Same double-checked build of VisCoordStackDao_Impl, passing this database in.
   */
  @Override
  public VisCoordStackDao visCoordStack() {
    if (_visCoordStackDao != null) {
      return _visCoordStackDao;
    } else {
      synchronized(this) {
        if(_visCoordStackDao == null) {
          _visCoordStackDao = new VisCoordStackDao_Impl(this);
        }
        return _visCoordStackDao;
      }
    }
  }

  /**
   * Returns the shared TimeKeeperDao, creating it only on the first request.
   */
  @Override
  public TimeKeeperDao timeKeeper() {
    if (_timeKeeperDao != null) {
      return _timeKeeperDao;
    } else {
      synchronized(this) {
        if(_timeKeeperDao == null) {
          _timeKeeperDao = new TimeKeeperDao_Impl(this);
        }
        return _timeKeeperDao;
      }
    }
  }

  /**
   * CodeProviderDao is built lazily here like the others, with this database passed to its
   * implementation.
   */
  @Override
  public CodeProviderDao codeProvider() {
    if (_codeProviderDao != null) {
      return _codeProviderDao;
    } else {
      synchronized(this) {
        if(_codeProviderDao == null) {
          _codeProviderDao = new CodeProviderDao_Impl(this);
        }
        return _codeProviderDao;
      }
    }
  }

  /**
   * Last of the ten accessors; the lock and cache rule is the same as for storageDao.
   */
  @Override
  public PasswordDao password() {
    if (_passwordDao != null) {
      return _passwordDao;
    } else {
      synchronized(this) {
        if(_passwordDao == null) {
          _passwordDao = new PasswordDao_Impl(this);
        }
        return _passwordDao;
      }
    }
  }
}
