/*
 * Opens the app's settings SQLite file through Room and brings its schema up to date with an
 * ordered script of versioned upgrade entries. init builds the Room database with the nested
 * Factory, whose create stores the open helper in the static con, then forces the file open so the
 * Factory's callbacks run checkVersion before any caller uses it. checkVersion reads the stored
 * version (user_version below 100, otherwise the string in the dbVersion view) and, in one
 * transaction, records the required version and runs every entry newer than the stored one. The
 * static ctx, con and db are shared by all methods, so init must come first; the query helpers all
 * reach the database through get().
 */
package com.solroren.dbProviders;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solroren.persistence.db.SQLiteDatabase;
import com.solroren.persistence.db.SQLiteOpenHelper;
import com.solroren.persistence.db.SQLiteOpenHelperFactory;
import com.solroren.swe.sync.utils.Version;

import java.io.File;

/**
 * Provider for Settings DB
 */
public final class SettingsDbProvider
{
    private static final String TAG = SettingsDbProvider.class.getName();
    /**
     * File name only; init places it in the parent of the app's databases folder, not inside that
     * folder.
     */
    private static final String DATABASE_SETTING_NAME = "settings.db";
    /**
     * The marker kept in user_version once checkVersion has run, the version the wrapping Room
     * callback is built with, and the target of the empty Room migration.
     */
    static final int DB_VERSION_CURRENT = 101;
    /**
     * Threshold in getVersion: a user_version at or above it means the real version is read from
     * the dbVersion view, below it the raw number becomes 0.0.0.n. Also the start of the empty
     * Room migration and the old version reported to Room's onUpgrade.
     */
    private static final int DB_VERSION_INITIAL = 100;
    /**
     * Application context from the last init that switched files; compared there to spot a new
     * application and used by getDbFullPath.
     */
    private static Context ctx;
    /**
     * Open helper for settings.db. Set by Factory.create while Room builds, not assigned by init
     * itself; null until the first init.
     */
    private static SQLiteOpenHelper con;
    /**
     * Room database over the same helper; assigned only after the file has been opened, so it
     * stays null if that open throws.
     */
    private static SettingsDb db;

    /**
     * Must run before any other method here, since get, getDb, getDbFullPath and the query helpers
     * read the static fields it sets.
     */
    public static synchronized void init(Context context)
    {
        // Only the first call of an application does anything. A later call with the same
        // application is ignored; one with another application (a test gives each run its own
        // application and data folder) closes the old file and opens the new one's.
        Context appContext = context.getApplicationContext();
        // Comparing application contexts means an activity and a service of the same application
        // count as the same caller and do not reopen the file.
        if (con == null || ctx != appContext)
        {
            if (con != null)
            {
                // The old helper is closed before the fields change so the previous file is
                // released; db is cleared as well, which makes getDbPath report null until the new
                // file opens.
                con.close();
                con = null;
                db = null;
            }
            ctx = appContext;
            // Derives the folder from a dummy database name: getDatabasePath("1") gives
            // …/databases/1, its parent file is …/databases, and that folder's parent is the app's
            // data folder, so the result is <data folder>/settings.db rather than a file inside
            // databases.
            String dbpath = ctx.getDatabasePath("1").getParentFile().getParent() + "/" + DATABASE_SETTING_NAME;
            // Room asks this factory for its helper during build(), and Factory.create stores that
            // helper in con, which is how con is set when build() returns.
            SettingsDbProvider.Factory f = new SettingsDbProvider.Factory();
            // allowMainThreadQueries lifts Room's check against querying on the main thread. The
            // single 100 to 101 migration gives Room a path for the onUpgrade call, which always
            // reports 100 as the old version; without it Room would have no migration for that
            // step.
            SettingsDb roomDb = Room.databaseBuilder(ctx, SettingsDb.class, dbpath).openHelperFactory(f)
                .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                .allowMainThreadQueries()
                .addMigrations(new Migration(DB_VERSION_INITIAL, DB_VERSION_CURRENT)
                {
                    // Left empty on purpose: by the time Room calls this from onUpgrade,
                    // checkVersion has already run the whole script on the same database.
                    @Override
                    public void migrate(SupportSQLiteDatabase database)
                    {
                    }
                })
                .build();

            // Opening the file here runs onConfigure, onCreate or onUpgrade, and onOpen, so the
            // schema script finishes inside init rather than on the first query.
            con.getWritableDatabase();
            // Set only after a successful open, so getDb and getDbPath never see a database whose
            // script has not completed.
            db = roomDb;
        }
    }

    /**
     * Every helper below goes through this synchronized call; con is null before init, so init has
     * to have run.
     */
    public static synchronized SQLiteDatabase get()
    {
        return con.getWritableDatabase();
    }

    /**
     * Package-private access to the Room object for code in this package; null before init has
     * opened the file.
     */
    static synchronized SettingsDb getDb()
    {
        return db;
    }

    public static void truncateWal() {
        get().execSQL("PRAGMA wal_checkpoint(TRUNCATE)");
    }

    /**
     * Returns the name the helper was created with, which init builds as the full path of
     * settings.db; null until init has set both con and db.
     */
    public static synchronized String getDbPath()
    {
        return (db == null || con == null) ? null : con.getDatabaseName();
    }

    /**
     * Resolves other database files inside the app's databases folder, unlike settings.db:
     * "orders" becomes <data folder>/databases/orders.db. Needs ctx, so init must have run.
     */
    public static File getDbFullPath(String name) {
        return ctx.getDatabasePath(name + ".db").getAbsoluteFile();
    }

    /**
     * Inverse of getDbFullPath's suffix: "orders.db" gives "orders", and only the last dot counts,
     * so "a.b.db" gives "a.b". The file name needs a dot; with none, lastIndexOf returns -1 and
     * substring throws.
     */
    public static String getDbName(File file) {
        String name = file.getName();
        return name.substring(0, name.lastIndexOf('.'));
    }

    /**
     * Each helper fetches the database through the synchronized get() and then runs its statement
     * outside that lock; arguments are passed straight through to the database wrapper.
     */
    public static int execSQL(String sql, Object... bindArgs) throws SQLException
    {
        return get().execute(sql, bindArgs);
    }

    public static Cursor query(String sql, Object... selectionArgs)
    {
        return get().query(sql, selectionArgs);
    }

    /**
     * On uses the same single-value read on the database object directly to evaluate its
     * conditions.
     */
    public static long queryForLong(String sql, Object... selectionArgs)
    {
        return get().queryForLong(sql, selectionArgs);
    }

    public static String queryForString(String sql, Object... selectionArgs)
    {
        return get().queryForString(sql, selectionArgs);
    }

    public static double queryForDouble(String sql, Object... selectionArgs)
    {
        return get().queryForDouble(sql, selectionArgs);
    }

    public static byte[] queryForBlob(String sql, Object... selectionArgs)
    {
        return get().queryForBlob(sql, selectionArgs);
    }

    // ordered schema upgrades; the last entry is the required version
    private static final UpdateTo[] upgrade = {
            updateTo("0.0.0.3"
                    , ddl("create table if not exists databases(" +
                        "name char primary key, " +
                        "displayName char not null, " +
                        "userName char not null, " +
                        "userPassword char, " +
                        "locationType int not null, " +
                        "active integer" +
                        ")")
                    , ddl("create table if not exists syncset(" +
                        "name char not null, " +
                        "host char not null, " +
                        "port int not null, " +
                        "logmode int not null, " +
                        "dlm datetime not null, " +
                        "constraint PK_syncset primary key(name,host,port)" +
                        ")")
                    , ddl("create table if not exists synclog(" +
                        "time char not null, " +
                        "level char not null, " +
                        "message char not null" +
                        ")")
                    , ddl("create table if not exists sets(" +
                        "id int primary key, " +
                        "description char null, " +
                        "value" +
                        ")")
            )
            , updateTo("0.0.0.4"
                    , ddl("create table databases__(" +
                        "name char primary key, " +
                        "displayName char not null, " +
                        "userName char not null, " +
                        "userPassword char, " +
                        "locationType int not null, " +
                        "active integer, " +
                        "syncPoint char null" +
                        ")")
                    , ddl("insert into databases__(name, displayName, userName, userPassword, locationType, active) " +
                        "select name, displayName, userName, userPassword, locationType, active " +
                        "from databases")
                    , ddl("drop table databases")
                    , ddl("create table databases(" +
                        "name char primary key, " +
                        "displayName char not null, " +
                        "userName char not null, " +
                        "userPassword char, " +
                        "locationType int not null, " +
                        "active integer, " +
                        "syncPoint char null" +
                        ")")
                    , ddl("insert into databases(name, displayName, userName, userPassword, locationType, active, syncPoint) " +
                        "select name, displayName, userName, userPassword, locationType, active, syncPoint " +
                        "from databases__")
                    , ddl("drop table databases__")

                    , ddl("create table if not exists lastSync(" +
                        "name char primary key, " +
                        "syncPoint char not null, " +
                        "server char not null, " +
                        "host char not null, " +
                        "port int not null, " +
                        "logmode int not null, " +
                        "addrType int not null, " +
                        "dlm datetime not null" +
                        ")")
                    , ddl("drop table if exists syncset")
                    , ddl("create table if not exists syncPoints(" +
                        "name char primary key, " +
                        "value" +
                        ")")
            )
            , updateTo("0.0.0.5"
                    , ddl("DROP TABLE IF EXISTS print")
                    , ddl("CREATE TABLE IF NOT EXISTS print (" +
                            "type int NOT NULL primary key, " +
                            "address TEXT(25), " +
                            "active int" +
                            ")")
                    , ddl("CREATE TABLE IF NOT EXISTS visCoordStack(" +
                            "OLCard_Id bigint primary key, " +
                            "Stime bigint, " +
                            "Timeout int, " +
                            "Lat float, " +
                            "Lng float" +
                            ")")
                    , ddl("CREATE TABLE IF NOT EXISTS version(" +
                            "version char" +
                            ")")
            )
            ,updateTo("0.0.0.6",
                    ddl("alter table visCoordStack add Atime datetime null")
            )
            , updateTo("0.0.0.7",
                    ddl("ALTER TABLE databases ADD COLUMN MMMode int DEFAULT 0")
            )
            ,updateTo("0.0.0.8",
                    ddl("create table if not exists licenses(" +
                                "projId char primary key, " +
                                "value" +
                                ")")
            )
            ,updateTo("0.0.0.9"
                    ,ddl("ALTER TABLE visCoordStack ADD COLUMN " +
                            "OverwriteNotSyncedCoordinates int DEFAULT 0;")
            )
            ,updateTo("0.0.0.10"
                    ,ddl("CREATE TABLE IF NOT EXISTS dbIds (" +
                            "name char primary key, " +
                            "id char not null" +
                            ");")
            )
            ,updateTo("0.0.0.11"
                    ,ddl("ALTER TABLE print ADD COLUMN printer int DEFAULT 1;")
            )
            ,updateTo("0.0.0.12"
                    ,ddl("CREATE TABLE IF NOT EXISTS dbPasswords(" +
                                    "DbName  nvarchar(255) NOT NULL," +
                                    "Password BLOB," +
                                    " PRIMARY KEY (DbName));"
                            )
                    ,ddl("CREATE TABLE IF NOT EXISTS syncTasks(" +
                                    "dbName TEXT(255) NOT NULL" +
                                    ", sessNo INTEGER NOT NULL" +
                                    ", taskStatus INTEGER NOT NULL" +
                                    ", requestType INTEGER NOT NULL" +
                                    ", priority INTEGER NOT NULL" +
                                    ", errorCode INTEGER NOT NULL" +
                                    ", createDate  datetime NOT NULL" +
                                    ", dateChangeTask  datetime" +
                                    ", PRIMARY KEY (dbName, sessNo)" +
                                    ");"
                            )
            )
            ,updateTo("0.0.0.13"
                    ,ddl("CREATE TABLE certificates (" +
                            "DbName char NOT NULL, " +
                            "ServerAddress char NOT NULL, " +
                            "CertStatus bit NOT NULL," +
                            "Certificate BLOB, PRIMARY KEY (DbName, ServerAddress));"
                            )
                    ,ddl("CREATE TABLE masterPassword (" +
                            "DbName char NOT NULL, " +
                            "Password BLOB, " +
                            "PRIMARY KEY (DbName));"
                            )
                    ,ddl("ALTER TABLE databases ADD COLUMN lastFivePasswordsHistory nvarchar(4000);")
                    ,ddl("ALTER TABLE databases ADD COLUMN loginTimeout int;")
                    ,ddl("ALTER TABLE databases ADD COLUMN securePassword int")
                    ,ddl("ALTER TABLE databases ADD COLUMN daysPasswordIsActive int;")
                    ,ddl("ALTER TABLE databases ADD COLUMN loginAfterScreenBlock int;")
                    ,ddl("ALTER TABLE databases ADD COLUMN passwordFailureTimes int")
                    ,ddl("ALTER TABLE databases ADD COLUMN passwordEnterTries int")
                    ,ddl("UPDATE databases SET userPassword = NULL")
            )
            ,updateTo("0.0.0.14"
                    ,ddl("CREATE TABLE password (" +
                            "passwordId int NOT NULL, " +
                            "userPassword char, " +
                            "lastFivePasswordsHistory nvarchar(4000), " +
                            "passwordEnterTries int, " +
                            "LastPasswordUpdate datetime, " +
                            "changePassword int, " +
                            "PRIMARY KEY (passwordId));")
                    ,ddl("CREATE TABLE tmp_databases(name char primary key, displayName char not null, userName\n" +
                            "            char not null, locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int, securePassword int, daysPasswordIsActive int,\n" +
                            "            loginAfterScreenBlock int, passwordFailureTimes int, syncType int, useGSMForContent int DEFAULT 0)")
                    ,ddl("REPLACE INTO tmp_databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes)\n" +
                            "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, loginAfterScreenBlock, passwordFailureTimes FROM databases")
                    ,ddl("DROP TABLE IF EXISTS databases;")
                    ,ddl("ALTER TABLE tmp_databases RENAME TO databases")
                    ,ddl("DROP TABLE IF EXISTS masterPassword")
                    ,ddl("DROP TABLE IF EXISTS certificates")
                    ,ddl("DROP TABLE IF EXISTS dbPasswords")
                    ,ddl("CREATE TABLE IF NOT EXISTS eventCoordStack(" +
                            "SessionId nvarchar(255) primary key, " +
                            "Stime bigint, " +
                            "Timeout int, " +
                            "Lat float, " +
                            "Lng float, " +
                            "Atime datetime null, " +
                            "OverwriteNotSyncedCoordinates int DEFAULT 0)")
                    ,ddl("ALTER TABLE lastSync ADD COLUMN syncType int DEFAULT 0")
            )
            ,updateTo("0.0.0.15",
                    ddl("ALTER TABLE visCoordStack ADD COLUMN isFake bit NOT NULL DEFAULT 0")
                    ,ddl("ALTER TABLE eventCoordStack ADD COLUMN isFake bit NOT NULL DEFAULT 0")
            )
            ,updateTo("0.0.0.16",
                    ddl("DROP TABLE IF EXISTS syncTasks")
                    ,ddl("CREATE TABLE IF NOT EXISTS syncTasks(taskId TEXT(255) NOT NULL,category TEXT(255) NOT NULL,priority INTEGER NOT NULL,attempt INT NOT NULL,state BLOB NULL)")
            )
            ,updateTo("0.0.0.17",
                    ddl("ALTER TABLE syncTasks ADD COLUMN errorTag TEXT(255) NULL")
                    ,ddl("ALTER TABLE syncTasks ADD COLUMN error BLOB NULL")
            )
            ,updateTo("0.0.0.18"
                    ,ddl("ALTER TABLE databases ADD COLUMN lockMode int DEFAULT 1")
            )
            ,updateTo("0.0.0.19"
                    ,ddl("ALTER TABLE databases ADD COLUMN isEncrypted int DEFAULT 0")
            )
            ,updateTo("0.0.0.20"
                    ,ddl("CREATE TABLE IF NOT EXISTS sync(db CHAR NOT NULL, sessNo INT NOT NULL, status INT NOT NULL, flags INT NOT NULL, created DATETIME NOT NULL, sent DATETIME, received DATETIME, PRIMARY KEY(db,sessNo))")
            )
            ,updateTo("0.0.0.21"
                    ,ddl("CREATE TABLE tmp_databases(name char primary key, displayName char not null, userName\n" +
                          "            char not null, locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int, securePassword int, daysPasswordIsActive int,\n" +
                          "            passwordFailureTimes int, syncType int, useGSMForContent int DEFAULT 0, lockMode int DEFAULT 1, isEncrypted int DEFAULT 0)")
                    ,ddl("REPLACE INTO tmp_databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, passwordFailureTimes,\n" +
                          "            syncType, useGSMForContent, lockMode, isEncrypted)\n" +
                          "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout, securePassword, daysPasswordIsActive, passwordFailureTimes,\n" +
                          "            syncType, useGSMForContent, lockMode, isEncrypted FROM databases")
                    ,ddl("DROP TABLE IF EXISTS databases")
                    ,ddl("ALTER TABLE tmp_databases RENAME TO databases")
            )
            ,updateTo("0.0.0.22"
                    ,ddl("ALTER TABLE syncTasks RENAME TO tmp_syncTasks")
                    ,ddl("CREATE TABLE syncTasks(taskId TEXT(255) NOT NULL,category TEXT(255) NOT NULL,priority INTEGER NOT NULL,attempt INT NOT NULL,state BLOB NULL, errorTag TEXT(255) NULL, error BLOB NULL, inPause int NOT NULL DEFAULT 0)")
                    ,ddl("INSERT INTO syncTasks\n" +
                          "            SELECT taskId, category, priority, attempt, state, errorTag, error, 0\n" +
                          "            FROM tmp_syncTasks")
                    ,ddl("DROP TABLE tmp_syncTasks")
            )
            ,updateTo("0.0.0.23"
                    ,ddl("ALTER TABLE databases ADD COLUMN logLevel int DEFAULT 0")
            )
            ,updateTo("0.0.0.24",
                ddl("ALTER TABLE visCoordStack ADD COLUMN isFinish bit NOT NULL DEFAULT 0")
            )
            ,updateTo("0.0.0.25",
                ddl("ALTER TABLE databases RENAME TO tmp_databases"),
                ddl("CREATE TABLE databases(name char primary key, displayName char not null, userName char not null,\n" +
                    "            locationType int not null, active integer, syncPoint char null, MMMode int DEFAULT 0, loginTimeout int,\n" +
                    "            securePassword int, daysPasswordIsActive int, passwordFailureTimes int, syncType int,\n" +
                    "            useGSMForContent int DEFAULT 0, lockMode int DEFAULT 1, isEncrypted int DEFAULT 0, logLevel nvarchar(100) DEFAULT '0')"),
                ddl("INSERT INTO databases (name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout,\n" +
                    "            securePassword, daysPasswordIsActive, passwordFailureTimes, syncType, useGSMForContent, lockMode, isEncrypted, logLevel)\n" +
                    "            SELECT name, displayName, userName, locationType, active, syncPoint, MMMode, loginTimeout,\n" +
                    "            securePassword, daysPasswordIsActive, passwordFailureTimes, syncType, useGSMForContent, lockMode, isEncrypted, logLevel\n" +
                    "            FROM tmp_databases"),
                ddl("DROP TABLE tmp_databases")
            )
            ,updateTo("0.0.0.26",
                ddl("CREATE TABLE IF NOT EXISTS userInfo(" +
                                "dbName char primary key, " +
                                "OrgStructureID nvarchar(255) not null, " +
                                "Cust_Id int null, " +
                                "Cust_Name text(50) null, " +
                                "ClientName text(100) null)"
                )
            )
            ,updateTo("2.68.7.10000"
                     ,on("select 1 where 'taskNo' not in(select name from pragma_table_info('sync'))"
                        ,ddl("ALTER TABLE sync ADD COLUMN taskNo int DEFAULT 0")
                        )
                     ,on("select 1 where 'readyToUse' not in(select name from pragma_table_info('databases'))"
                        ,ddl("ALTER TABLE databases ADD COLUMN readyToUse int DEFAULT 1")
                        )
            )
            ,updateTo("2.68.9.1"
                    ,ddl("CREATE TABLE IF NOT EXISTS storage " +
                                "(name char primary key, " +
                                "value" +
                            ")"
                    )
            )
            ,updateTo("2.68.12.1",
                    ddl("CREATE TABLE IF NOT EXISTS dbIds " +
                            "(name char primary key, " +
                            "id char not null" +
                            ")"
                    )
            )
            ,updateTo("2.70.1.1"
                    ,ddl("ALTER TABLE databases RENAME TO tmp_databases")
                    ,ddl("CREATE TABLE IF NOT EXISTS `databases` (`name` TEXT NOT NULL, `displayName` TEXT NOT NULL, `userName` TEXT NOT NULL, `locationType` INTEGER NOT NULL, `active` INTEGER NOT NULL, `syncPoint` TEXT, `MMMode` INTEGER NOT NULL DEFAULT 0, `loginTimeout` INTEGER NOT NULL, `securePassword` INTEGER NOT NULL, `daysPasswordIsActive` INTEGER NOT NULL, `passwordFailureTimes` INTEGER NOT NULL, `syncType` INTEGER NOT NULL, `useGSMForContent` INTEGER NOT NULL DEFAULT 0, `lockMode` INTEGER NOT NULL DEFAULT 1, `logLevel` TEXT DEFAULT '0', `readyToUse` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`name`))")
                    ,ddl("INSERT INTO databases SELECT `name`,`displayName`,`userName`,`locationType`,`active`,`syncPoint`,`MMMode`,`loginTimeout`,ifnull(`securePassword`,0),`daysPasswordIsActive`,ifnull(`passwordFailureTimes`,0),`syncType`,`useGSMForContent`,`lockMode`,`logLevel`,`readyToUse` FROM tmp_databases")
                    ,ddl("DROP TABLE tmp_databases")

                    ,ddl("ALTER TABLE storage RENAME TO tmp_storage")
                    ,ddl("CREATE TABLE IF NOT EXISTS `storage` (`name` TEXT NOT NULL, `value` BLOB, PRIMARY KEY(`name`))")
                    ,ddl("INSERT INTO storage SELECT * FROM tmp_storage")
                    ,ddl("DROP TABLE tmp_storage")

                    ,ddl("ALTER TABLE userInfo RENAME TO tmp_userInfo")
                    ,ddl("CREATE TABLE IF NOT EXISTS `userInfo` (`dbName` TEXT NOT NULL, `OrgStructureID` TEXT NOT NULL, `Cust_Id` INTEGER NOT NULL, `Cust_Name` TEXT, `ClientName` TEXT, PRIMARY KEY(`dbName`))")
                    ,ddl("INSERT INTO userInfo SELECT * FROM tmp_userInfo")
                    ,ddl("DROP TABLE tmp_userInfo")

                    ,ddl("ALTER TABLE eventCoordStack RENAME TO tmp_eventCoordStack")
                    ,ddl("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))")
                    ,ddl("INSERT INTO eventCoordStack SELECT * FROM tmp_eventCoordStack")
                    ,ddl("DROP TABLE tmp_eventCoordStack")

                    ,ddl("ALTER TABLE print RENAME TO tmp_print")
                    ,ddl("CREATE TABLE IF NOT EXISTS `print` (`type` INTEGER, `address` TEXT, `active` INTEGER NOT NULL, `printer` INTEGER, PRIMARY KEY(`type`))")
                    ,ddl("INSERT INTO print SELECT * FROM tmp_print")
                    ,ddl("DROP TABLE tmp_print")

                    ,ddl("ALTER TABLE lastSync RENAME TO tmp_lastSync")
                    ,ddl("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `syncPoint` TEXT, `server` TEXT, `host` TEXT, `port` INTEGER NOT NULL, `logmode` INTEGER NOT NULL, `addrType` INTEGER NOT NULL, `dlm` INTEGER, `syncType` INTEGER NOT NULL, PRIMARY KEY(`name`))")
                    ,ddl("INSERT INTO lastSync SELECT * FROM tmp_lastSync")
                    ,ddl("DROP TABLE tmp_lastSync")

                    ,ddl("ALTER TABLE visCoordStack RENAME TO tmp_visCoordStack")
                    ,ddl("CREATE TABLE IF NOT EXISTS `visCoordStack` (`OLCard_Id` INTEGER NOT NULL, `Stime` INTEGER, `Timeout` INTEGER, `Lat` REAL, `Lng` REAL, `Atime` INTEGER, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`OLCard_Id`))")
                    ,ddl("INSERT INTO visCoordStack SELECT * FROM tmp_visCoordStack")
                    ,ddl("DROP TABLE tmp_visCoordStack")

                    ,ddl("CREATE TABLE IF NOT EXISTS `timeKeeper` (`id` INTEGER PRIMARY KEY NOT NULL, `bootTime` INTEGER NOT NULL, `deltaTime` INTEGER NOT NULL, `systemTime` INTEGER NOT NULL, `event` INTEGER NOT NULL, `lastGpsTime` INTEGER NOT NULL, `timeZone` INTEGER NOT NULL, `hash` TEXT)")
                    ,on("select 1 from pragma_table_info('kepper_log')"
                        ,ddl("INSERT INTO timeKeeper(bootTime,deltaTime,systemTime,event,lastGpsTime,timeZone,hash) SELECT bt,dt,sst,ei,lgt,tz,h FROM kepper_log")
                        ,ddl("DROP TABLE kepper_log")
                        )

                    ,ddl("DROP TABLE IF EXISTS cashregister")
                    ,ddl("CREATE TABLE IF NOT EXISTS `cashregister` (`id` INTEGER PRIMARY KEY NOT NULL, `Product_Id` INTEGER NOT NULL)")

                    ,ddl("ALTER TABLE password RENAME TO tmp_password")
                    ,ddl("CREATE TABLE IF NOT EXISTS `password` (`passwordId` INTEGER NOT NULL, `userPassword` TEXT, `lastFivePasswordsHistory` TEXT, `passwordEnterTries` INTEGER, `LastPasswordUpdate` REAL NOT NULL, `changePassword` INTEGER NOT NULL, PRIMARY KEY(`passwordId`))")
                    ,ddl("INSERT INTO password SELECT * FROM tmp_password")
                    ,ddl("DROP TABLE tmp_password")

            )
            ,updateTo("2.70.2.1"
                     ,ddl("ALTER TABLE syncTasks RENAME TO tmp_syncTasks")
                     ,ddl("CREATE TABLE syncTasks(syncTaskId INTEGER  PRIMARY KEY AUTOINCREMENT, taskId TEXT(255) NOT NULL,category TEXT(255) NOT NULL,priority INTEGER NOT NULL,attempt INT NOT NULL,state BLOB NULL, errorTag TEXT(255) NULL, error BLOB NULL, inPause int NOT NULL DEFAULT 0)")
                     ,ddl("INSERT INTO syncTasks\n" +
                           "(taskId, category, priority, attempt, state, errorTag, error, inPause) SELECT taskId, category, priority, attempt, state, errorTag, error, inPause FROM tmp_syncTasks ")
                     ,ddl("DROP TABLE tmp_syncTasks")
            )
            ,updateTo("2.70.11.1"
                     ,ddl("ALTER TABLE sync ADD COLUMN shardId int DEFAULT 0")
            )
            ,updateTo("2.72.1.1"
                    ,ddl("UPDATE lastSync SET syncType=1 WHERE syncType<1 AND length(ifnull(host,''))=0")
                    ,ddl("UPDATE lastSync SET syncType=1, host='http://' || case when instr(host,'&&')>0 then substr(host,1,instr(host,'&&')-1) else host end || '/SyncServer/&&HTTPS', port=50050 WHERE syncType<1")
                    ,ddl("DROP TABLE IF EXISTS licenses")
            )
            ,updateTo("2.73.1.1"
                    ,ddl("ALTER TABLE lastSync RENAME TO tmp_lastSync")
                    ,ddl("CREATE TABLE IF NOT EXISTS `lastSync` (`name` TEXT NOT NULL, `addr` TEXT, `dlm` INTEGER, PRIMARY KEY(`name`))")
                    ,ddl("INSERT INTO lastSync SELECT name, CASE WHEN INSTR(host,'&&TCP')>0 THEN 'https://' || SUBSTR(host,0,INSTR(host,'&&')) || '/SyncServer/' ELSE SUBSTR(host,0,INSTR(host,'&&')) END, dlm FROM tmp_lastSync")
                    ,ddl("DROP TABLE tmp_lastSync")
                    ,ddl("DROP TABLE IF EXISTS syncPoints")
                    ,ddl("DROP TABLE IF EXISTS dbIds")
            )
            ,updateTo("2.73.2.1"
                    ,ddl("ALTER TABLE databases RENAME TO tmp_databases")
                    ,ddl("CREATE TABLE IF NOT EXISTS databases" +
                                "(`name` TEXT NOT NULL," +
                                " `displayName` TEXT NOT NULL," +
                                " `userName` TEXT NOT NULL," +
                                " `active` INTEGER NOT NULL," +
                                " `MMMode` INTEGER NOT NULL," +
                                " `loginTimeout` INTEGER NOT NULL," +
                                " `securePassword` INTEGER NOT NULL," +
                                " `daysPasswordIsActive` INTEGER NOT NULL," +
                                " `passwordFailureTimes` INTEGER NOT NULL," +
                                " `useGSMForContent` INTEGER NOT NULL," +
                                " `lockMode` INTEGER NOT NULL," +
                                " `logLevel` TEXT," +
                                " `readyToUse` INTEGER NOT NULL," +
                                " PRIMARY KEY(`name`))")
                    ,ddl("INSERT INTO databases SELECT `name`,`displayName`,`userName`,`active`,`MMMode`,`loginTimeout`,`securePassword`,`daysPasswordIsActive`,`passwordFailureTimes`,`useGSMForContent`,`lockMode`,`logLevel`,`readyToUse` FROM tmp_databases")
                    ,ddl("DROP TABLE tmp_databases")
            )
            ,updateTo("2.73.9.1"
                    ,ddl("DROP TABLE sync")
                    ,ddl("CREATE TABLE sync(sessNo INTEGER PRIMARY KEY AUTOINCREMENT, db CHAR NOT NULL, status INT NOT NULL, flags INT NOT NULL, taskNo INT DEFAULT 0, shardId INT DEFAULT 0, isFirstSync INT NOT NULL DEFAULT 0, created DATETIME NOT NULL, sent DATETIME, received DATETIME)")

                    ,ddl("ALTER TABLE eventCoordStack RENAME TO tmp_eventCoordStack")
                    ,ddl("CREATE TABLE IF NOT EXISTS `eventCoordStack` (`SessionId` TEXT NOT NULL, `Stime` INTEGER NOT NULL, `Timeout` INTEGER NOT NULL, `Lat` REAL, `Lng` REAL, `Atime` REAL, `OverwriteNotSyncedCoordinates` INTEGER NOT NULL, `isFake` INTEGER NOT NULL, `isFinish` INTEGER NOT NULL, PRIMARY KEY(`SessionId`))")
                    ,ddl("INSERT INTO eventCoordStack (SessionId, Stime, Timeout, Lat, Lng, Atime, OverwriteNotSyncedCoordinates, isFake, isFinish) SELECT SessionId, Stime, Timeout, Lat, Lng, Atime, OverwriteNotSyncedCoordinates, isFake, 0 FROM tmp_eventCoordStack")
                    ,ddl("DROP TABLE tmp_eventCoordStack")
            )
            ,updateTo("2.73.16.1"
                    ,ddl("CREATE TABLE tmp_sync(sessNo INTEGER PRIMARY KEY AUTOINCREMENT, db CHAR NOT NULL, status INT NOT NULL, flags INT NOT NULL, taskNo INT DEFAULT 0, shardId INT DEFAULT 0, isFirstSync INT NOT NULL DEFAULT 0, mdbVersion CHAR NOT NULL DEFAULT '0000', created DATETIME NOT NULL, sent DATETIME, received DATETIME)")
                    ,ddl("INSERT INTO tmp_sync SELECT sessNo, db, status, flags, taskNo, shardId, isFirstSync, '0000', created, sent, received FROM sync")
                    ,ddl("DROP TABLE sync")
                    ,ddl("ALTER TABLE tmp_sync RENAME TO sync")
            )
    };

    /**
     * Plugs into Room as its open-helper factory for two reasons: to capture the helper in con,
     * and to wrap Room's callback so that opening the file always runs the version script.
     */
    private static class Factory extends SQLiteOpenHelperFactory
    {
        @Override
        public SQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration)
        {
            // Stores the helper before returning it; init relies on this to call
            // con.getWritableDatabase right after build().
            con = super.create(configuration);

            return con;
        }
        @Override
        protected SQLiteOpenHelper.Callback getCallbacks(final SupportSQLiteOpenHelper.Callback wrapped)
        {
            // Room's own callback arrives as wrapped and is still called from each method below;
            // the replacement is built with DB_VERSION_CURRENT as its version.
            return new SQLiteOpenHelper.Callback(DB_VERSION_CURRENT)
            {
                @Override
                public void onConfigure(SQLiteDatabase db)
                {
                    // Sets WAL on the connection before Room's own configure step runs, matching
                    // the journal mode set on the builder.
                    db.execSQL("PRAGMA journal_mode=WAL");
                    if (wrapped != null)
                        wrapped.onConfigure(db);
                }

                @Override
                public void onCreate(SQLiteDatabase db)
                {
                    checkVersion(db);
                    if (wrapped != null)
                        wrapped.onCreate(db);
                }

                // oldVersion is not used: checkVersion has already moved the file to the required
                // script version, so Room is told the upgrade starts at DB_VERSION_INITIAL, the
                // start of the empty migration registered in init.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
                {
                    checkVersion(db);
                    if (wrapped != null)
                        wrapped.onUpgrade(db, DB_VERSION_INITIAL, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db)
                {
                    // Runs on every open, so an entry appended to the script reaches an existing
                    // file at its next open even though user_version is already 101 and no
                    // onUpgrade is triggered.
                    checkVersion(db);
                    if (wrapped != null)
                        wrapped.onOpen(db);
                }

            };
        }
    }

    /**
     * Brings the file to getRequiredVersion. It is called from onCreate, onUpgrade and onOpen, so
     * one open can reach it twice; the second call finds the versions equal and does nothing.
     */
    private static void checkVersion(final SQLiteDatabase database)
    {
        Version dbVersion = getVersion(database);
        if (dbVersion.compareTo(getRequiredVersion()) != 0)
        {
            Log.d(TAG, "processDatabaseScript: " + dbVersion);
            // The version is read again inside the transaction so that the script is not run a
            // second time if the stored version changed between the first read and the start of
            // the transaction.
            database.runInTransaction(() ->
            {
                Version dbVersionInside = getVersion(database);
                if (dbVersionInside.compareTo(getRequiredVersion()) != 0)
                {
                    // The view is dropped first so the create succeeds on a file that already has
                    // one from an earlier run.
                    database.execSQL("drop view if exists dbVersion");
                    database.execSQL("create view dbVersion as select '" + getRequiredVersion().toString() + "' version");
                    // The view and this number are written before the steps but in the same
                    // transaction callback; with user_version at 101, getVersion reads the view
                    // from now on.
                    database.setVersion(DB_VERSION_CURRENT);

                    // skip upgrades already applied
                    int i = 0;
                    while (i < upgrade.length && dbVersionInside.compareTo(upgrade[i].version) >= 0)
                        i++;

                    // Every remaining entry runs in array order, because each may use tables or
                    // columns that an earlier entry created or renamed.
                    while (i < upgrade.length)
                    {
                        Log.d(TAG, "upgrade to " + upgrade[i].version.toString());
                        upgrade[i].doJob(database);
                        i++;
                    }
                }
            });
            Log.d(TAG, "processDatabaseScript: done");
        }
    }

    /**
     * The three builders (updateTo, ddl, on) are used only in the upgrade array literal and keep
     * each entry to one nested call.
     */
    private static UpdateTo updateTo(String version, Step... tasks)
    {
        return new UpdateTo(version, tasks);
    }

    private static Ddl ddl(String sql)
    {
        return new Ddl(sql);
    }

    /**
     * The steps passed here run only when the check query passes; see On.
     */
    private static On on(String check, Step... condition)
    {
        return new On(check, condition);
    }

    /**
     * current database version stored in db
     * @param database
     * @return version from database
     */
    private static Version getVersion(SQLiteDatabase database)
    {
        // user_version of the SQLite file, which is 0 for a file that has never been written.
        int rawVer = database.getVersion();
        // Fallback puts the raw number in the last part, e.g. user_version 7 gives 0.0.0.7.
        Version ver = new Version(0,0,0,rawVer);
        // At or above DB_VERSION_INITIAL the integer only marks that the dbVersion view exists,
        // and the view holds the real version string.
        if (rawVer >= DB_VERSION_INITIAL)
        {
            String sver = database.queryForString("select version from dbVersion");
            // When the view yields null the 0.0.0.n fallback is kept.
            if (sver != null)
                ver = new Version(sver);
        }
        return ver;
    }

    /**
     * the version that should be if db is up to date
     * @return required version
     */
    public static Version getRequiredVersion()
    {
        return upgrade[upgrade.length-1].version;
    }

    /**
     * One script entry: a target version plus the steps that lead to it from the previous entry.
     */
    private static class UpdateTo
    {
        /**
         * Parsed once when the array is built; checkVersion compares it in the skip loop, and
         * getRequiredVersion returns it for the last entry.
         */
        public final Version version;
        private final Step[] steps;

        public UpdateTo(String version, Step... steps)
        {
            this.version = new Version(version);
            // The array is kept as given, and doJob runs its steps in that order.
            this.steps = steps;
        }

        public void doJob(SQLiteDatabase database)
        {
            // Logs each entry actually applied at error level under its own tag, so applied
            // upgrades appear even where debug output is filtered.
            Log.e("MyF__", "Update to " + version.toString());
            for (Step task: steps)
                task.doJob(database);
        }
    }

    /**
     * One unit of work in an entry; Ddl runs a single statement and On can guard further steps,
     * including another On.
     */
    private abstract static class Step
    {
        /**
         * Receives the database that checkVersion is upgrading, so every step runs inside that
         * method's transaction call.
         */
        abstract public void doJob(SQLiteDatabase database);
    }

    /**
     * Runs one fixed SQL statement as written; the script also uses it for inserts, updates,
     * renames and drops, not only for table definitions.
     */
    private static class Ddl extends Step
    {
        private final String sql;

        public Ddl(String sql)
        {
            this.sql = sql;
        }

        @Override
        public void doJob(SQLiteDatabase database)
        {
            // The statement text is run unchanged, with no bound arguments and no result read
            // back.
            database.execSQL(sql);
        }
    }

    /**
     * runs its steps only if the condition query returns 1
     */
    private static class On extends Step
    {
        /**
         * A query that decides whether the steps run; the script's checks select 1 only when a
         * table or column state calls for the steps.
         */
        private final String cond;
        /**
         * Run in order, and only when the check passes.
         */
        private final Step[] steps;

        public On(String cond, Step... steps)
        {
            this.cond = cond;
            this.steps = steps;
        }

        @Override
        public void doJob(SQLiteDatabase database)
        {
            if (database.queryForLong(cond) == 1)
                for (Step task: steps)
                    task.doJob(database);
        }
    }
}
