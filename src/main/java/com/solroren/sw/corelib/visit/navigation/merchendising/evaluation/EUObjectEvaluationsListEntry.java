/*
 * Keeps one evaluation unit's six fields and moves them between a cursor row, a Parcel and a
 * JSONObject. The cursor constructor and parseModel each fill a new entry. writeToParcel and the
 * Parcel constructor must handle the fields in one shared order. After construction only the
 * result value changes, through setResultValue.
 */
package com.solroren.sw.corelib.visit.navigation.merchendising.evaluation;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One evaluation unit of a merchandising object as listed for evaluation or filtering: read from
 * a row with the columns EU_Id, Object_Id, ShortName (the unit's name), ResultValue, DataType and
 * Required. The result is what the user enters. As a filter value (the evaluation filter keeps a
 * list of them) it is saved as JSON with the same names.
 */
public class EUObjectEvaluationsListEntry implements FilterValueModel {
    private int mEU_Id;
    private String mObject_Id;
    private String mFilterTextValue;
    private int mDataType;
    private boolean mRequired;
    private String mResultValue;

    public EUObjectEvaluationsListEntry() {
    }

    /**
     * Each column must be present in the row, or getColumnIndexOrThrow throws
     * IllegalArgumentException. Any non-zero Required counts as true.
     */
    public EUObjectEvaluationsListEntry(Cursor c) {
        mEU_Id = c.getInt(c.getColumnIndexOrThrow("EU_Id"));
        mObject_Id = c.getString(c.getColumnIndexOrThrow("Object_Id"));
        mFilterTextValue = c.getString(c.getColumnIndexOrThrow("ShortName"));
        mResultValue = c.getString(c.getColumnIndexOrThrow("ResultValue"));
        mDataType = c.getInt(c.getColumnIndexOrThrow("DataType"));
        mRequired = c.getInt(c.getColumnIndexOrThrow("Required")) != 0;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them; if the order changes, each
     * value lands in the wrong field.
     */
    protected EUObjectEvaluationsListEntry(Parcel in) {
        mEU_Id = in.readInt();
        mObject_Id = in.readString();
        mFilterTextValue = in.readString();
        mResultValue = in.readString();
        mDataType = in.readInt();
        mRequired = in.readInt() != 0;
    }

    public int getEU_Id() {
        return mEU_Id;
    }

    public String getObject_Id() {
        return mObject_Id;
    }

    /** The name of the unit. */
    public String getFilterTextValue() {
        return mFilterTextValue;
    }

    /**
     * The stored int is converted only when asked, so an unknown id reaches fromId here rather
     * than failing when the row is read.
     */
    public EvaluationType getDataType() {
        return EvaluationType.fromId(mDataType);
    }

    public boolean isRequired() {
        return mRequired;
    }

    public String getResultValue() {
        return mResultValue;
    }

    public void setResultValue(String resultValue) {
        mResultValue = resultValue;
    }

    /**
     * The keys match the cursor column names, and parseModel reads the same keys. Required is
     * stored as a JSON boolean. A null string field leaves its key out, because JSONObject.put
     * with a null value removes the key.
     */
    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("EU_Id", mEU_Id);
        json.put("Object_Id", mObject_Id);
        json.put("ShortName", mFilterTextValue);
        json.put("ResultValue", mResultValue);
        json.put("DataType", mDataType);
        json.put("Required", mRequired);
        return json;
    }

    @Override
    public EUObjectEvaluationsListEntry parseModel(JSONObject json) {
        EUObjectEvaluationsListEntry entry = new EUObjectEvaluationsListEntry();
        entry.mEU_Id = json.optInt("EU_Id");
        entry.mObject_Id = json.isNull("Object_Id") ? null : json.optString("Object_Id");
        entry.mFilterTextValue = json.isNull("ShortName") ? null : json.optString("ShortName");
        entry.mResultValue = json.isNull("ResultValue") ? null : json.optString("ResultValue");
        entry.mDataType = json.optInt("DataType");
        entry.mRequired = json.optBoolean("Required");
        return entry;
    }

    @Override
    public Object getPreviousState() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEU_Id);
        dest.writeString(mObject_Id);
        dest.writeString(mFilterTextValue);
        dest.writeString(mResultValue);
        dest.writeInt(mDataType);
        // Parcel has no boolean write here, so the flag goes as 1 or 0, and the reader treats any
        // non-zero value as true.
        dest.writeInt(mRequired ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EUObjectEvaluationsListEntry> CREATOR = new Creator<EUObjectEvaluationsListEntry>() {
        @Override
        public EUObjectEvaluationsListEntry createFromParcel(Parcel in) {
            return new EUObjectEvaluationsListEntry(in);
        }

        @Override
        public EUObjectEvaluationsListEntry[] newArray(int size) {
            return new EUObjectEvaluationsListEntry[size];
        }
    };
}
