package com.solroren.sw.SWE.print.form.activity.print.model;

/**
 * A print form of the list: its report id, name and comment, whether it is chosen to print,
 * whether it is recalculated, and the number of copies and of positions (rows) a page takes.
 */
public class PrintFormModel {
    private final int mHReportId;
    private boolean mIsPrint;
    private final String mName;
    private final String mComment;
    private final boolean mIsRecalculated;
    private int mCopyCount;
    private int mPosition;

    public PrintFormModel(int hReportId, boolean isPrint, String name, String comment, boolean isRecalculated,
                          int copyCount, int position) {
        mHReportId = hReportId;
        mIsPrint = isPrint;
        mName = name;
        mComment = comment;
        mIsRecalculated = isRecalculated;
        mCopyCount = copyCount;
        mPosition = position;
    }

    public int getHReportId() {
        return mHReportId;
    }

    public String getName() {
        return mName;
    }

    public void setIsPrint(boolean isPrint) {
        mIsPrint = isPrint;
    }

    public int getCopyCount() {
        return mCopyCount;
    }

    public void setCopyCount(int copyCount) {
        mCopyCount = copyCount;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
