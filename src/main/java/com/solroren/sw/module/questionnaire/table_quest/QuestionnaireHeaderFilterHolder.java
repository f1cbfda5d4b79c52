/*
 * Keeps one condition string per section caption and joins them into a single filter query for one
 * section. Setting a caption again replaces its condition. getHeaderFilterQuery concatenates the
 * values with no separator, so each condition must carry its own joining text. Parceling stores
 * the map as one string through CollectionUtils.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.utils.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionnaireHeaderFilterHolder implements Parcelable {

    private final String mSectionId;
    /**
     * Keyed by section caption, so at most one condition is kept per caption.
     */
    private Map<String, String> mHeaderFilters = new HashMap<>();

    public QuestionnaireHeaderFilterHolder(String sectionId) {
        mSectionId = sectionId;
    }

    public void resetHeaderFilters() {

    }

    public void setHeaderFilter(String sectionCaption, String conditionStr) {
        mHeaderFilters.put(sectionCaption, conditionStr);
    }

    public String getHeaderFilterQuery() {
        final StringBuilder filterQuery = new StringBuilder();
        // HashMap iteration order is unspecified, so conditions do not appear in insertion order.
        // An empty map yields an empty string.
        for (String condition : mHeaderFilters.values()) {
            filterQuery.append(condition);
        }
        return filterQuery.toString();
    }

    protected QuestionnaireHeaderFilterHolder(Parcel in) {
        mSectionId = in.readString();
        // Identity converters keep the keys and values as plain strings.
        mHeaderFilters = CollectionUtils.stringToMap(in.readString(), k -> k, v -> v);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSectionId);
        // The whole map is written as one string, after the section id.
        dest.writeString(CollectionUtils.mapToString(mHeaderFilters));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionnaireHeaderFilterHolder> CREATOR = new Creator<QuestionnaireHeaderFilterHolder>() {
        @Override
        public QuestionnaireHeaderFilterHolder createFromParcel(Parcel in) {
            return new QuestionnaireHeaderFilterHolder(in);
        }

        @Override
        public QuestionnaireHeaderFilterHolder[] newArray(int size) {
            return new QuestionnaireHeaderFilterHolder[size];
        }
    };
}
