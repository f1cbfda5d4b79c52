/*
 * Stand-in for the company's sync server: its data. A folder holds server.db (users, sessions,
 * tasks, received RPC calls), db/<name>.db (the data each database serves, tables named and shaped
 * as the app's import reads them), received/<name>.db (every row devices uploaded), tasks/ (the
 * uploaded and the reply packages) and installers/<version>.apk (app versions on offer).
 */
package com.solroren.stubs.syncserver;

import com.solroren.swe.sync.transport.LicenseCert;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps what the server receives and builds its replies. A reply package is an SQLite file: a
 * [#syncMeta] table (flags, shardId, version, smiId, sessNo), every table of the database's data
 * when the task asks for data (a to-client flag), and the uploaded tables that are not served, so
 * the device sees its rows confirmed.
 */
public class SyncStore {
    static final int STATUS_UNDEFINED = 0;
    static final int STATUS_ERROR = 1;
    static final int STATUS_LOADING = 2;
    static final int STATUS_DONE = 3;
    static final int STATUS_SENT = 4;

    /** Flags of the to-client groups: a task with one of them gets the served data. */
    private static final int TO_CLIENT_MASK = 0x26AE6;

    static class Task {
        String dbName;
        int flags;
        int shardId;
        int sessNo;
        int status;
        long dataSize;
        String hash;
        String upHash;
    }

    private final File mDir;
    private final SecureRandom mRandom = new SecureRandom();

    public SyncStore(File dir) throws IOException {
        mDir = dir;
        new File(dir, "db").mkdirs();
        new File(dir, "received").mkdirs();
        new File(dir, "tasks").mkdirs();
        new File(dir, "installers").mkdirs();
        try (Connection c = server(); Statement s = c.createStatement()) {
            s.executeUpdate("create table if not exists users(dbName text, pin text, login text, deviceId text, password text, deactivated text)");
            s.executeUpdate("create table if not exists sessions(id text primary key, dbName text, login text)");
            s.executeUpdate("create table if not exists tasks(taskNo integer primary key autoincrement, dbName text, name int,"
                    + " sessNo int, flags int, shardId int, status int, upHash text, dataSize int, hash text)");
            s.executeUpdate("create table if not exists rpc(id integer primary key autoincrement, dbName text, name text, request blob, received text)");
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    private static Connection open(File f) throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + f.getAbsolutePath());
    }

    private Connection server() throws SQLException {
        return open(new File(mDir, "server.db"));
    }

    public File getDataFile(String dbName) {
        return new File(new File(mDir, "db"), dbName + ".db");
    }

    // ------------------------------------------------------------ databases and users

    /**
     * Creates a database with a small data set: the user's record (tmpMobileModuleUser), a few
     * preferences and two outlets, its licence certificate and the PIN that lets a device in.
     */
    public void createDatabase(String dbName, String pin, String login) throws IOException {
        try (Connection c = open(getDataFile(dbName)); Statement s = c.createStatement()) {
            s.executeUpdate("create table if not exists tmpMobileModuleUser(MobileModuleUserID,OrgStructureID,Merch_id,MobileVersion,"
                    + "DevOsVersion,DevModelName,DLM,MerchName,MerchStatus,OLCardMinValue,OLCardCurrentValue,OLCardMaxValue,"
                    + "OrderNoMinValue,OrderNoCurrentValue,OrderNoMaxValue,OutletMinValue,OutletCurrentValue,OutletMaxValue,"
                    + "WOrderRequestMinValue,WOrderRequestCurrentValue,WOrderRequestMaxValue,TaxFactureNoCurrentValue,Prefix,TaxCode,"
                    + "AT_ID,MMMode,OrgStructList,Cust_id,Password,MobileModuleUserProfileID,ChangePassword,UseCustNumber,"
                    + "StartCustNumber,LastFivePasswordsHistory,MMAllowedVersion,ShardId)");
            s.executeUpdate("create table if not exists tblPreferences(Pref_Id primary key,PrefValue,PrefDescription)");
            s.executeUpdate("create table if not exists tblOutlets(OL_Id primary key,OLSubType_Id,Area_Id,OLName,OLTradingName,OLDirector,"
                    + "OLAddress,OLDeliveryAddress,OLTelephone,OLFax,OLEmail,OLAccountant,OLAccountantPhone,OLMarkManager,"
                    + "OLMarkManagerPhone,OLPurchManager,OLOpenTime,OLCloseTime,OLBreakTimeFrom,OLBreakTimeTo,OLCode,ZKPO,IPN,VATN,"
                    + "RR,Network_Id,OLSize,OLWHSize,VisitRate_Id,OLStockCoverDays,CashFloW_Id,Dlm,Status,Ol_Code,Proximity,"
                    + "Location,VisitFrequency,BankCode,BankName,BankAddress,Owner_Id,ContractNumber,ContractDate,ParentComp_Id,"
                    + "CreationDate,CPCode,DC_Allow,OLDistributionCentre,OlDistributionShare,DC_Delivery,DC_Payer,LicenseUsage,"
                    + "ContractDateFinish,AT_ID,Cust_Id,DeliveryDelay,OrgstructureId,GeographyId,ExternalFormat_ID,Appartments,"
                    + "KLADR_ID,Block,BlockLetter,HouseLetter,Place,Comment,CloseReason,Category,SaleType,ReturnOrderOnly)");
            s.executeUpdate("create table if not exists [#licence](name, mmuId, orgsId, cert blob)");
            s.executeUpdate("create table if not exists [#subjects](subjType int, subjId text, subjLevel int, realLevel int, parentId text, subjName text)");
            s.executeUpdate("create table if not exists [#subjectOutlets](subjType int, subjId text, OL_Id)");
            s.executeUpdate("create table if not exists [#limits](maxOutlets int)");
            String org = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
            try (PreparedStatement p = c.prepareStatement("insert into tmpMobileModuleUser(MobileModuleUserID,OrgStructureID,Merch_id,"
                    + "MerchName,MerchStatus,OLCardMinValue,OLCardCurrentValue,OLCardMaxValue,OrderNoMinValue,OrderNoCurrentValue,"
                    + "OrderNoMaxValue,OutletMinValue,OutletCurrentValue,OutletMaxValue,WOrderRequestMinValue,WOrderRequestCurrentValue,"
                    + "WOrderRequestMaxValue,MMMode,MobileModuleUserProfileID,StartCustNumber,ShardId,DLM)"
                    + " values(?,?,1,?,1,1000,1000,1999,2000,2000,2999,3000,3000,3999,4000,4000,4999,0,?,0,1,julianday('now'))")) {
                p.setString(1, "{" + UUID.randomUUID().toString().toUpperCase() + "}");
                p.setString(2, org);
                p.setString(3, login);
                p.setString(4, "{" + UUID.randomUUID().toString().toUpperCase() + "}");
                p.executeUpdate();
            }
            s.executeUpdate("insert or replace into tblPreferences values(6, '14', 'Days of history')");
            s.executeUpdate("insert or replace into tblPreferences values(48, '14', 'Days of orders')");
            try (PreparedStatement p = c.prepareStatement("insert or replace into tblOutlets(OL_Id,OLName,OLTradingName,OLAddress,"
                    + "OLDeliveryAddress,Status,OrgstructureId,Dlm) values(?,?,?,?,?,2,?,julianday('now'))")) {
                String[][] outlets = {{"1001", "Corner Shop", "Corner Shop", "1 Main Street"}, {"1002", "Market Hall", "Market Hall", "5 Station Road"}};
                for (String[] o : outlets) {
                    p.setLong(1, Long.parseLong(o[0]));
                    p.setString(2, o[1]);
                    p.setString(3, o[2]);
                    p.setString(4, o[3]);
                    p.setString(5, o[3]);
                    p.setString(6, org);
                    p.executeUpdate();
                }
            }
            byte[] cert = new byte[256];
            mRandom.nextBytes(cert);
            try (PreparedStatement p = c.prepareStatement("insert into [#licence] values(?,?,?,?)")) {
                p.setString(1, dbName);
                p.setString(2, org);
                p.setString(3, org);
                p.setBytes(4, cert);
                p.executeUpdate();
            }
            s.executeUpdate("insert into [#subjects] values(1, '1', 1, 1, null, 'Shops')");
            s.executeUpdate("insert into [#subjects] values(1, '2', 1, 1, null, 'Markets')");
            s.executeUpdate("insert into [#subjectOutlets] values(1, '1', 1001)");
            s.executeUpdate("insert into [#subjectOutlets] values(1, '2', 1002)");
            s.executeUpdate("insert into [#limits] values(1)");
        } catch (SQLException e) {
            throw new IOException(e);
        }
        try (Connection c = server(); PreparedStatement p = c.prepareStatement("insert into users(dbName, pin, login) values(?,?,?)")) {
            p.setString(1, dbName);
            p.setString(2, pin);
            p.setString(3, login);
            p.executeUpdate();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public String[] getDbNames() {
        List<String> res = new ArrayList<>();
        String[] names = new File(mDir, "db").list();
        if (names != null) {
            for (String n : names) {
                if (n.endsWith(".db")) {
                    res.add(n.substring(0, n.length() - 3));
                }
            }
        }
        return res.toArray(new String[0]);
    }

    String findPinLogin(String dbName, String pin) throws SQLException {
        return queryString("select login from users where dbName=? and pin=?", dbName, pin);
    }

    /**
     * Records that the PIN was used on a device; a PIN it does not know gives false.
     */
    boolean deactivatePin(String pin) throws SQLException {
        if (queryString("select login from users where pin=?", pin) == null) {
            return false;
        }
        update("update users set deactivated=datetime('now') where pin=?", pin);
        return true;
    }

    void setPassword(String dbName, String login, String deviceId, String password) throws SQLException {
        update("update users set deviceId=?, password=? where dbName=? and login=?", deviceId, password, dbName, login);
    }

    boolean checkPassword(String dbName, String login, String deviceId, String password) throws SQLException {
        return queryString("select login from users where dbName=? and login=? and deviceId is ? and password=?",
                dbName, login, deviceId, password) != null;
    }

    String openSession(String dbName, String login) throws SQLException {
        String id = UUID.randomUUID().toString();
        update("insert into sessions values(?,?,?)", id, dbName, login);
        return id;
    }

    String getSessionDb(String session) throws SQLException {
        return session == null || session.isEmpty() ? null : queryString("select dbName from sessions where id=?", session);
    }

    byte[] getLicense(String dbName) throws Exception {
        try (Connection c = open(getDataFile(dbName)); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("select name, mmuId, orgsId, cert from [#licence]")) {
            if (!rs.next()) {
                return null;
            }
            LicenseCert cert = new LicenseCert();
            cert.name = rs.getString(1);
            cert.mmuId = rs.getString(2);
            cert.orgsId = rs.getString(3);
            cert.cert = rs.getBytes(4);
            return cert.toByteArray();
        }
    }

    // ------------------------------------------------------------ tasks

    long createTask(String dbName, int name, int sessNo, byte[] params, String upHash) throws SQLException {
        int flags = 0;
        int shardId = 0;
        if (params != null && params.length >= 8) {
            flags = (params[0] & 0xff) | (params[1] & 0xff) << 8 | (params[2] & 0xff) << 16 | (params[3] & 0xff) << 24;
            shardId = (params[4] & 0xff) | (params[5] & 0xff) << 8 | (params[6] & 0xff) << 16 | (params[7] & 0xff) << 24;
        }
        try (Connection c = server(); PreparedStatement p = c.prepareStatement(
                "insert into tasks(dbName, name, sessNo, flags, shardId, status, upHash, dataSize) values(?,?,?,?,?,?,?,0)",
                Statement.RETURN_GENERATED_KEYS)) {
            p.setString(1, dbName);
            p.setInt(2, name);
            p.setInt(3, sessNo);
            p.setInt(4, flags);
            p.setInt(5, shardId);
            p.setInt(6, STATUS_LOADING);
            p.setString(7, upHash);
            p.executeUpdate();
            try (ResultSet rs = p.getGeneratedKeys()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    Task getTask(long taskNo) throws SQLException {
        try (Connection c = server(); PreparedStatement p = c.prepareStatement(
                "select dbName, flags, shardId, sessNo, status, dataSize, hash, upHash from tasks where taskNo=?")) {
            p.setLong(1, taskNo);
            try (ResultSet rs = p.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Task t = new Task();
                t.dbName = rs.getString(1);
                t.flags = rs.getInt(2);
                t.shardId = rs.getInt(3);
                t.sessNo = rs.getInt(4);
                t.status = rs.getInt(5);
                t.dataSize = rs.getLong(6);
                t.hash = rs.getString(7);
                t.upHash = rs.getString(8);
                if (t.status == STATUS_LOADING) {
                    t.dataSize = getUpload(taskNo).length();
                }
                return t;
            }
        }
    }

    void setTaskStatus(long taskNo, int status) throws SQLException {
        update("update tasks set status=? where taskNo=?", status, taskNo);
    }

    private File getUpload(long taskNo) {
        return new File(new File(mDir, "tasks"), taskNo + ".up");
    }

    File getReply(long taskNo) {
        File f = new File(new File(mDir, "tasks"), taskNo + ".down");
        return f.exists() ? f : null;
    }

    /**
     * Writes the part of the upload from offset on. When the file is whole (and its hash, when
     * the task gave one, matches) the reply is built and the task is Done; a failure to build it
     * leaves the task in Error.
     */
    void putTaskData(long taskNo, long offset, long total, byte[] data, int count) throws Exception {
        Task t = getTask(taskNo);
        if (t == null || t.status != STATUS_LOADING) {
            return;
        }
        File up = getUpload(taskNo);
        try (RandomAccessFile f = new RandomAccessFile(up, "rw")) {
            f.setLength(offset);
            f.seek(offset);
            f.write(data, 0, count);
        }
        if (up.length() < total) {
            return;
        }
        if (t.upHash != null && !t.upHash.equals(hash(up))) {
            up.delete();
            return;
        }
        try {
            File down = new File(new File(mDir, "tasks"), taskNo + ".down");
            buildReply(t, up, down);
            update("update tasks set status=?, dataSize=?, hash=? where taskNo=?", STATUS_DONE, down.length(), hash(down), taskNo);
        } catch (Exception e) {
            e.printStackTrace();
            setTaskStatus(taskNo, STATUS_ERROR);
        }
    }

    private void buildReply(Task t, File up, File down) throws SQLException {
        down.delete();
        File data = getDataFile(t.dbName);
        File received = new File(new File(mDir, "received"), t.dbName + ".db");
        try (Connection c = open(down); Statement s = c.createStatement()) {
            s.executeUpdate("attach database '" + up.getAbsolutePath().replace("'", "''") + "' as up");
            s.executeUpdate("attach database '" + data.getAbsolutePath().replace("'", "''") + "' as data");
            s.executeUpdate("attach database '" + received.getAbsolutePath().replace("'", "''") + "' as received");
            List<String> uploaded = tables(s, "up");
            Set<String> served = new LinkedHashSet<>(tables(s, "data"));
            Integer version = null;
            if (uploaded.contains("#syncMeta")) {
                try (ResultSet rs = s.executeQuery("select value from up.[#syncMeta] where name='version'")) {
                    if (rs.next() && rs.getObject(1) != null) {
                        version = rs.getInt(1);
                    }
                }
            }
            for (String table : uploaded) {
                if (table.startsWith("#")) {
                    continue;
                }
                List<String> cols = columns(s, "up", table);
                String list = quoted(cols);
                s.executeUpdate("create table if not exists received.[" + table + "] as select * from up.[" + table + "] where 0");
                s.executeUpdate("insert into received.[" + table + "](" + list + ") select " + list + " from up.[" + table + "]");
                if (served.contains(table)) {
                    List<String> common = new ArrayList<>(cols);
                    common.retainAll(columns(s, "data", table));
                    String commonList = quoted(common);
                    s.executeUpdate("insert or replace into data.[" + table + "](" + commonList + ") select " + commonList + " from up.[" + table + "]");
                }
            }
            boolean toClient = (t.flags & TO_CLIENT_MASK) != 0;
            Set<String> sent = new LinkedHashSet<>();
            if (toClient) {
                for (String table : served) {
                    if (!table.startsWith("#")) {
                        s.executeUpdate("create table main.[" + table + "] as select * from data.[" + table + "]");
                        sent.add(table);
                    }
                }
            }
            for (String table : uploaded) {
                if (!table.startsWith("#") && !sent.contains(table)) {
                    s.executeUpdate("create table main.[" + table + "] as select * from up.[" + table + "]");
                }
            }
            s.executeUpdate("create table main.[#syncMeta](name char primary key, value)");
            try (PreparedStatement p = c.prepareStatement("insert into main.[#syncMeta] values(?,?)")) {
                Object shard = t.shardId;
                if (served.contains("tmpMobileModuleUser")) {
                    try (ResultSet rs = s.executeQuery("select ShardId from data.tmpMobileModuleUser limit 1")) {
                        if (rs.next() && rs.getObject(1) != null) {
                            shard = rs.getInt(1);
                        }
                    }
                }
                Object[][] meta = {{"flags", t.flags}, {"shardId", shard}, {"version", version},
                        {"smiId", UUID.randomUUID().toString().toUpperCase()}, {"sessNo", t.sessNo}};
                for (Object[] m : meta) {
                    p.setString(1, (String) m[0]);
                    p.setObject(2, m[1]);
                    p.executeUpdate();
                }
            }
        }
    }

    // ------------------------------------------------------------ RPC

    /**
     * Keeps the call and answers those it knows with an SQLite file holding a table named after
     * the call; for the others there is no result (null).
     */
    File execRpc(String dbName, byte[] request) throws Exception {
        BinaryReader r = new BinaryReader(new ByteArrayInputStream(request));
        int id = r.readInt();
        String name = r.readString();
        update("insert into rpc(dbName, name, request, received) values(?,?,?,datetime('now'))", dbName, name, request);
        File result = File.createTempFile("rpc", ".db", new File(mDir, "tasks"));
        result.delete();
        try (Connection c = open(result); Statement s = c.createStatement()) {
            s.executeUpdate("attach database '" + getDataFile(dbName).getAbsolutePath().replace("'", "''") + "' as data");
            switch (name) {
                case "getUserCounters":
                    s.executeUpdate("create table main.getUserCounters as select OLCardMinValue, OLCardCurrentValue, OLCardMaxValue,"
                            + " OrderNoMinValue, OrderNoCurrentValue, OrderNoMaxValue, OutletMinValue, OutletCurrentValue, OutletMaxValue,"
                            + " WOrderRequestMinValue, WOrderRequestCurrentValue, WOrderRequestMaxValue from data.tmpMobileModuleUser");
                    break;
                case "getVisitCounter": {
                    long value = Long.parseLong(r.readString());
                    s.executeUpdate("update data.tmpMobileModuleUser set OLCardCurrentValue=max(OLCardCurrentValue, " + value + ")");
                    s.executeUpdate("create table main.getVisitCounter as select OLCardCurrentValue from data.tmpMobileModuleUser");
                    break;
                }
                case "checkOutletCountForQueueSync":
                    checkOutletCount(s, r.readInt(), r.readString(), r.readString());
                    break;
                case "tikkurilaRefreshData":
                    visitUploadResult(s, r.readString());
                    break;
                default:
                    result.delete();
                    return null;
            }
        }
        return result;
    }

    /**
     * The visit upload's result, as VisitUploadService reads it: the error row (RecordType 0), null
     * when the request holds a visit card, and the report headers (1) and rows (2) to refresh, none
     * here.
     */
    private void visitUploadResult(Statement s, String visit) throws SQLException {
        s.executeUpdate("create table main.tikkurilaRefreshData(RecordType int, ErrorMessage text, OrgStructureID text, Report_Id int,"
                + " Merch_Id int, Status int, Row_No text, Bigint1, Bigint2, Bigint3, Bigint4, Bigint5, Date1, Date2, Date3, Date4, Date5,"
                + " Num1, Num2, Num3, Num4, Num5, Char1, Char2, Char3, Char4, Char5)");
        try (PreparedStatement p = s.getConnection().prepareStatement("insert into main.tikkurilaRefreshData(RecordType, ErrorMessage) values(0, ?)")) {
            p.setString(1, visit.matches("<visit><card><OlCard_id>\\d+</OlCard_id>.*") ? null : "No visit card in the request");
            p.executeUpdate();
        }
    }

    /**
     * Subjects of the types asked for ("type,,;" entries) come back unchecked; the counts row
     * (msgType -1) tells how many outlets the checked subjects ("type=id,id;" entries) give, all
     * outlets when none is checked, and how many are allowed.
     */
    private void checkOutletCount(Statement s, int requestType, String checked, String types) throws SQLException {
        s.executeUpdate("create table main.checkOutletCountForQueueSync(msgType int, subjId text, subjLevel int, realLevel int,"
                + " parentId text, isChecked int, subjName text)");
        for (String entry : types.split(";")) {
            String type = entry.split(",")[0].trim();
            if (!type.isEmpty()) {
                s.executeUpdate("insert into main.checkOutletCountForQueueSync select subjType, subjId, subjLevel, realLevel, parentId, 0,"
                        + " subjName from data.[#subjects] where subjType=" + Integer.parseInt(type));
            }
        }
        StringBuilder cond = new StringBuilder();
        for (String entry : checked.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                int type = Integer.parseInt(entry.substring(0, eq).trim());
                for (String id : entry.substring(eq + 1).split(",")) {
                    cond.append(cond.length() > 0 ? " or " : "").append("(subjType=").append(type)
                            .append(" and subjId='").append(id.trim().replace("'", "''")).append("')");
                }
            }
        }
        String count = cond.length() == 0 || checked.startsWith("255=")
                ? "(select count(*) from data.tblOutlets)"
                : "(select count(distinct OL_Id) from data.[#subjectOutlets] where " + cond + ")";
        s.executeUpdate("insert into main.checkOutletCountForQueueSync(msgType, subjName) select -1, " + count
                + "||','||(select maxOutlets from data.[#limits])");
    }

    // ------------------------------------------------------------ installers

    String[] getInstallerVersions() {
        List<String> res = new ArrayList<>();
        String[] names = new File(mDir, "installers").list();
        if (names != null) {
            for (String n : names) {
                if (n.endsWith(".apk")) {
                    res.add(n.substring(0, n.length() - 4));
                }
            }
        }
        return res.toArray(new String[0]);
    }

    File getInstaller(String version) {
        File f = new File(new File(mDir, "installers"), version + ".apk");
        return f.exists() ? f : null;
    }

    // ------------------------------------------------------------ helpers

    static String hash(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static List<String> tables(Statement s, String schema) throws SQLException {
        List<String> res = new ArrayList<>();
        try (ResultSet rs = s.executeQuery("select name from " + schema + ".sqlite_master where type='table' and name not like 'sqlite%'")) {
            while (rs.next()) {
                res.add(rs.getString(1));
            }
        }
        return res;
    }

    private static List<String> columns(Statement s, String schema, String table) throws SQLException {
        List<String> res = new ArrayList<>();
        try (ResultSet rs = s.executeQuery("pragma " + schema + ".table_info([" + table + "])")) {
            while (rs.next()) {
                res.add(rs.getString("name"));
            }
        }
        return res;
    }

    private static String quoted(List<String> cols) {
        StringBuilder sb = new StringBuilder();
        for (String col : cols) {
            sb.append(sb.length() > 0 ? "," : "").append('[').append(col).append(']');
        }
        return sb.toString();
    }

    private String queryString(String sql, Object... args) throws SQLException {
        try (Connection c = server(); PreparedStatement p = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                p.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = p.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private void update(String sql, Object... args) throws SQLException {
        try (Connection c = server(); PreparedStatement p = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                p.setObject(i + 1, args[i]);
            }
            p.executeUpdate();
        }
    }
}
