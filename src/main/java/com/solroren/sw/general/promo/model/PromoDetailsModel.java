/*
 * Carries the details of one promo activity: scalar values on fields annotated with column names,
 * plus list data attached afterwards through setters. Items are grouped by a numeric type id in a
 * SparseArray, while supports and outlets are plain lists that stay null until set.
 * getSupportsListNames derives a list of just the support names from the support models.
 */
package com.solroren.sw.general.promo.model;

import android.util.SparseArray;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

public class PromoDetailsModel {
    @Column(name = "PromoActivities_ID")
    private long mPromoId;
    @Column(name = "Promo_Name")
    public String mPromoName;
    @Column(name = "DateFrom")
    public double mDateFrom;
    @Column(name = "DateTo")
    public double mDateTo;
    @Column(name = "Mechanic_Name")
    private String mMechanicName;
    @Column(name = "Mechanic_Comment")
    private String mMechanicComment;
    @Column(name = "Comment")
    private String mPromoDescription;
    private ArrayList<SimpleModelNameComment> mSupportsList;
    private ArrayList<String> mOutletsList;

    /**
     * Created eagerly, unlike the two lists above, so getPromoItemsList never returns null even
     * when no items were added.
     */
    private SparseArray <ArrayList<String>> mPromoItemsList =  new SparseArray<ArrayList<String>>();


    public long getPromoId() {
        return mPromoId;
    }

    public void setPromoId(long promoId) {
        this.mPromoId = promoId;
    }

    public String getPromoName() {
        return mPromoName;
    }

    public void setPromoName(String promoName) {
        this.mPromoName = promoName;
    }

    public double getDateFrom() {
        return mDateFrom;
    }

    public void setDateFrom(double dateFrom) {
        this.mDateFrom = dateFrom;
    }

    public double getDateTo() {
        return mDateTo;
    }

    public void setDateTo(double dateTo) {
        this.mDateTo = dateTo;
    }

    public String getMechanicName() {
        return mMechanicName;
    }

    public void setMechanicName(String mechanicName) {
        this.mMechanicName = mechanicName;
    }

    public String getMechanicComment() {
        return mMechanicComment;
    }

    public String getPromoDescription() {
        return mPromoDescription;
    }

    public void setMechanicComment(String mechanicComment) {
        this.mMechanicComment = mechanicComment;
    }

    public void setPromoDescription(String promoDescription) {
        this.mPromoDescription = promoDescription;
    }

    /**
     * Returns the live array rather than a copy, so changes made by the caller alter this model's
     * state.
     */
    public SparseArray<ArrayList<String>> getPromoItemsList() {
        return mPromoItemsList;
    }

    /**
     * Each call stores one type's list under typeId, replacing any list already stored for the
     * same id; a null typeId throws NullPointerException when it is unboxed to the int key.
     */
    public void setPromoItemsList(ArrayList<String> promoItemName, Integer typeId) {
        this.mPromoItemsList.put(typeId, promoItemName);
    }

    public ArrayList<SimpleModelNameComment> getSupportsList() {
        return mSupportsList;
    }

    /**
     * Builds a fresh list on every call, in the order of the supports list; null or empty supports
     * give an empty list, never null.
     */
    public ArrayList<String> getSupportsListNames() {
        ArrayList <String> supportsNamesList = new ArrayList<>();
        if (mSupportsList != null && mSupportsList.size() > 0) {
            for (SimpleModelNameComment item : mSupportsList) {
                supportsNamesList.add(item.getName());
            }
        }
        return supportsNamesList;
    }
    public void setSupportsList(ArrayList<SimpleModelNameComment> supportsList) {
        this.mSupportsList = supportsList;
    }

    public ArrayList<String> getOutletsList() {
        return mOutletsList;
    }

    public void setOutletsList(ArrayList<String> outletsList) {
        this.mOutletsList = outletsList;
    }
}
