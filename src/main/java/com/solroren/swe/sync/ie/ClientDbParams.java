package com.solroren.swe.sync.ie;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the files of one database's sync live: the main database among the app's databases, and
 * the export, import and RPC files of its sessions in the "sync" folder of the app's files, named
 * &lt;db&gt;.&lt;sessNo&gt;.exp, &lt;db&gt;.&lt;sessNo&gt;.imp and &lt;db&gt;.rpc.
 */
public class ClientDbParams {
    private static final String SYNC_DIR = "sync";
    private static final String EXP = ".exp";
    private static final String IMP = ".imp";
    private static final String RPC = ".rpc";

    private final Context mContext;
    private final String mDbName;
    private int mSessNo;

    public ClientDbParams(Context context, String dbName) {
        mContext = context;
        mDbName = dbName;
    }

    public String getDbName() {
        return mDbName;
    }

    public int getSessNo() {
        return mSessNo;
    }

    public void setSessNo(int sessNo) {
        mSessNo = sessNo;
    }

    public File getMainDb() {
        return mContext.getDatabasePath(mDbName + ".db").getAbsoluteFile();
    }

    private File getSyncDir() {
        File dir = new File(mContext.getFilesDir(), SYNC_DIR);
        dir.mkdirs();
        return dir;
    }

    public HashedFile getExpDb() {
        return new HashedFile(getSyncDir(), mDbName + "." + mSessNo + EXP);
    }

    public HashedFile getImpDb() {
        return new HashedFile(getSyncDir(), mDbName + "." + mSessNo + IMP);
    }

    public HashedFile getRpcFile() {
        return new HashedFile(getSyncDir(), mDbName + RPC);
    }

    public HashedFile[] getExpFiles() {
        return getFiles(EXP);
    }

    public HashedFile[] getImpFiles() {
        return getFiles(IMP);
    }

    /**
     * The RPC results of this database: RPC calls name their file "&lt;db&gt;.&lt;call&gt;.rpc".
     */
    public HashedFile[] getRpcFiles() {
        return getFiles(RPC);
    }

    private HashedFile[] getFiles(String suffix) {
        List<HashedFile> res = new ArrayList<>();
        String[] names = getSyncDir().list();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(mDbName + ".") && name.endsWith(suffix)) {
                    res.add(new HashedFile(getSyncDir(), name));
                }
            }
        }
        return res.toArray(new HashedFile[0]);
    }
}
