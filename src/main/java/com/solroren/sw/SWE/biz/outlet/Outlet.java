/*
 * Holds one outlet's editable record in memory and keeps the database row in step with it.
 * getNewOutlet reuses an outlet already being edited or creates one with a new id from Counters,
 * while getOutlet opens an existing id. Both paths end in loadFromCursor, which first collects
 * activity names with their Enabled flags and then reads the outlet row. Each setter that changes
 * a value calls save, which builds ContentValues from all scalar fields through filledValues and
 * passes them to DbOutlet.saveOutlet. An edit ends with finalSave or cancel, which both pass only
 * the outlet id to DbOutlet.
 */
package com.solroren.sw.SWE.biz.outlet;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.visit.transactions.eTransactions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Outlet {

    public static final long OUTLET_NOT_FOUND = -1;

    /**
     * Protected so subclasses can reach it directly; it is the key that every save, cancel and
     * finalSave call passes to DbOutlet.
     */
    protected long mOutletId;
    private int mSubTypeId;
    /**
     * Area_Id has no setter, so every save writes back the value that was loaded.
     */
    private int mAreaId;
    private String mGeographyId;
    private String mName;
    private String mTraidingName;
    private String mDirector;
    private String mAddress;
    private String mDeliveryAddress;
    private String mPhone;
    private String mFax;
    private String mEmail;
    private String mAccountant;
    private String mAccountantPhone;
    private String mMarkManager;
    private String mMarkManagerPhone;
    private String mPurchManager;
    private double mJuliandayOpenTime;
    private double mJuliandayCloseTime;
    private double mJuliandayBreakTimeFrom;
    private double mJuliandayBreakTimeTo;
    private String mZkpo;
    private String mIpn;
    private String mVatN;
    private String mRR;
    private int mNetworkId; // Network1.id
    private double mSize;
    private double mWHSize;
    private short mVisitRateId;
    private short mStockCoverDays;
    private short mDeliveryDelay;
    private short mCashFlowId; // CashFlow.id
    private String mCode;
    private int mProximity; //Proximity.Id
    private int mLocation; //Location.Id
    private int mVisitFrequency;
    private String mBankCode;
    private String mBankName;
    private String mBankAddress;
    /**
     * Read from and written to the OrgstructureId column; with no setter, it keeps its loaded
     * value for the life of the object.
     */
    private String mOwnerId;
    private String mContractNumber;
    private double mJuliandayContractDate;
    private String mParentCompId;
    private double mJuliandayCreationDate;
    private String mCpCode;
    private int mDcAllow;
    /**
     * Holds -1 when the OLDistributionCentre column is NULL; filledValues turns -1 back into NULL,
     * so this marker never reaches the table.
     */
    private long mDistrCenter; // Distributor Id
    private double mDistrShare;
    private short mDcDelivery;
    private short mDcPayer;
    private short mLicenseUsage;
    private double mJuliandayContractDateFinish;
    private int mAtId; // ActivityTemplate id
    private int mCustId;
    private int mStatus;
    private int mSyncStatus;

    /**
     * Activities in the order the template cursor returned them; an activity name that appears in
     * two rows appears twice here.
     */
    private List<eTransactions> mRawTransactionList;
    /**
     * Visibility per activity from the Enabled column; when an activity repeats, the last row read
     * sets its value.
     */
    private HashMap<eTransactions, Boolean> mIsVisibleMap;

    /**
     * Assigns each argument to its field with no checks and no database access; the list and map
     * are kept by reference, not copied.
     */
    protected Outlet(List<eTransactions> rawActivityList,
                     HashMap<eTransactions, Boolean> rawIsVisible,
                     long outletId, int subTypeId, int areaId, String geographyId,
                     String name, String traidingName, String director, String address,
                     String deliveryAddress, String phone, String fax, String email,
                     String accountant, String accountantPhone, String markManager,
                     String markManagerPhone, String purchManager,
                     double juliandayOpenTime, double juliandayCloseTime,
                     double juliandayBreakTimeFrom, double juliandayBreakTimeTo,
                     String zkpo, String ipn, String vatN, String rr, int networkId,
                     double size, double WHSize, short visitRateId, short stockCoverDays,
                     short deliveryDelay, short cashFlowId,
                     String code, int proximity, int location, int visitFrequency,
                     String bankCode, String bankName, String bankAddress,
                     String ownerId, String contractNumber, double contractDate,
                     String parentCompId, double creationDate, String cpCode, int dcAllow,
                     long distrCenter, double distrShare, short dcDelivery, short dcPayer,
                     short licenseUsage, double contractDateFinish, int atId, int custId, int status, int syncStatus) {
        mOutletId = outletId;
        mSubTypeId = subTypeId;
        mAreaId = areaId;
        mGeographyId = geographyId;
        mName = name;
        mTraidingName = traidingName;
        mDirector = director;
        mAddress = address;
        mDeliveryAddress = deliveryAddress;
        mPhone = phone;
        mFax = fax;
        mEmail = email;
        mAccountant = accountant;
        mAccountantPhone = accountantPhone;
        mMarkManager = markManager;
        mMarkManagerPhone = markManagerPhone;
        mPurchManager = purchManager;
        mJuliandayOpenTime = juliandayOpenTime;
        mJuliandayCloseTime = juliandayCloseTime;
        mJuliandayBreakTimeFrom = juliandayBreakTimeFrom;
        mJuliandayBreakTimeTo = juliandayBreakTimeTo;
        mZkpo = zkpo;
        mIpn = ipn;
        mVatN = vatN;
        mRR = rr;
        mNetworkId = networkId;
        mSize = size;
        mWHSize = WHSize;
        mVisitRateId = visitRateId;
        mStockCoverDays = stockCoverDays;
        mDeliveryDelay = deliveryDelay;
        mCashFlowId = cashFlowId;
        mCode = code;
        mProximity = proximity;
        mLocation = location;
        mVisitFrequency = visitFrequency;
        mBankCode = bankCode;
        mBankName = bankName;
        mBankAddress = bankAddress;
        mOwnerId = ownerId;
        mContractNumber = contractNumber;
        mJuliandayContractDate = contractDate;
        mParentCompId = parentCompId;
        mJuliandayCreationDate = creationDate;
        mCpCode = cpCode;
        mDcAllow = dcAllow;
        mDistrCenter = distrCenter;
        mDistrShare = distrShare;
        mDcDelivery = dcDelivery;
        mDcPayer = dcPayer;
        mLicenseUsage = licenseUsage;
        mJuliandayContractDateFinish = contractDateFinish;
        mAtId = atId;
        mCustId = custId;
        mStatus = status;
        mSyncStatus = syncStatus;

        mRawTransactionList = rawActivityList;
        mIsVisibleMap = rawIsVisible;
    }

    /**
     * Getters only return fields, so they show the last loaded or set value and never query the
     * database.
     */
    public long getOutletId() {
        return mOutletId;
    }

    public int getSubTypeId() {
        return mSubTypeId;
    }

    public String getGeographyId() {
        return mGeographyId;
    }

    public int getAreaId() {
        return mAreaId;
    }

    public String getName() {
        return mName;
    }

    public String getTraidingName() {
        return mTraidingName;
    }

    public String getDirector() {
        return mDirector;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDeliveryAddress() {
        return mDeliveryAddress;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFax() {
        return mFax;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getAccountant() {
        return mAccountant;
    }

    public String getAccountantPhone() {
        return mAccountantPhone;
    }

    public String getMarkManager() {
        return mMarkManager;
    }

    public String getMarkManagerPhone() {
        return mMarkManagerPhone;
    }

    public String getPurchManager() {
        return mPurchManager;
    }

    public double getJuliandayOpenTime() {
        return mJuliandayOpenTime;
    }

    public double getJuliandayCloseTime() {
        return mJuliandayCloseTime;
    }

    public double getJuliandayBreakTimeFrom() {
        return mJuliandayBreakTimeFrom;
    }

    public double getJuliandayBreakTimeTo() {
        return mJuliandayBreakTimeTo;
    }

    public String getZkpo() {
        return mZkpo;
    }

    public String getIpn() {
        return mIpn;
    }

    public String getVatN() {
        return mVatN;
    }

    public String getRR() {
        return mRR;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public double getSize() {
        return mSize;
    }

    public double getWHSize() {
        return mWHSize;
    }

    public short getVisitRateId() {
        return mVisitRateId;
    }

    public short getStockCoverDays() {
        return mStockCoverDays;
    }

    public short getDeliveryDelay() {
        return mDeliveryDelay;
    }

    public short getCashFlowId() {
        return mCashFlowId;
    }

    public String getCode() {
        return mCode;
    }

    public int getProximity() {
        return mProximity;
    }

    public int getLocation() {
        return mLocation;
    }

    public int getVisitFrequency() {
        return mVisitFrequency;
    }

    public String getBankCode() {
        return mBankCode;
    }

    public String getBankName() {
        return mBankName;
    }

    public String getBankAddress() {
        return mBankAddress;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public String getContractNumber() {
        return mContractNumber;
    }

    public double getJuliandayContractDate() {
        return mJuliandayContractDate;
    }

    public String getParentCompId() {
        return mParentCompId;
    }

    public double getJuliandayCreationDate() {
        return mJuliandayCreationDate;
    }

    public String getCpCode() {
        return mCpCode;
    }

    public int getDcAllow() {
        return mDcAllow;
    }

    public long getDistrCenter() {
        return mDistrCenter;
    }

    public double getDistrShare() {
        return mDistrShare;
    }

    public short getDcDelivery() {
        return mDcDelivery;
    }

    public short getDcPayer() {
        return mDcPayer;
    }

    public short getLicenseUsage() {
        return mLicenseUsage;
    }

    public double getJuliandayContractDateFinish() {
        return mJuliandayContractDateFinish;
    }

    public int getAtId() {
        return mAtId;
    }

    public int getCustId() {
        return mCustId;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getSyncStatus() {
        return mSyncStatus;
    }

    /**
     * Returns the same list object that loadFromCursor built, so changes made through it show in
     * this outlet; they are never saved, because filledValues writes no activity data.
     */
    public List<eTransactions> getRawTransactionList() {
        return mRawTransactionList;
    }

    public HashMap<eTransactions, Boolean> getRawIsVisible() {
        return mIsVisibleMap;
    }

    /**
     * All setters follow this pattern: they assign and save only when the value differs. Passing
     * the current value therefore causes no write, while each real change rewrites the whole row
     * once.
     */
    public void setSubTypeId(int subTypeId) {
        if(mSubTypeId != subTypeId){
            mSubTypeId = subTypeId;
            save();
        }
    }

    /**
     * The values are compared with TextUtils.equals, so a null current GeographyId (or Ol_Code)
     * is handled.
     */
    public void setGeographyId(String geographyId) {
        if(!TextUtils.equals(mGeographyId, geographyId)){
            mGeographyId = geographyId;
            save();
        }
    }

    public void setName(String name) {
        // Unlike setGeographyId and setCode, this calls equals on the current value, so the loaded
        // OLName must be non-null; a null argument compares unequal and is stored and saved.
        if(!mName.equals(name)){
            mName = name;
            save();
        }
    }

    public void setTraidingName(String traidingName) {
        if(!mTraidingName.equals(traidingName)){
            mTraidingName = traidingName;
            save();
        }
    }

    public void setDirector(String director) {
        if(!mDirector.equals(director)){
            mDirector = director;
            save();
        }
    }

    public void setAddress(String address) {
        if(!mAddress.equals(address)){
            mAddress = address;
            save();
        }
    }

    public void setDeliveryAddress(String deliveryAddress) {
        if(!mDeliveryAddress.equals(deliveryAddress)){
            mDeliveryAddress = deliveryAddress;
            save();
        }
    }

    public void setPhone(String phone) {
        if(!mPhone.equals(phone)){
            mPhone = phone;
            save();
        }
    }

    public void setFax(String fax) {
        if(!mFax.equals(fax)){
            mFax = fax;
            save();
        }
    }

    public void setEmail(String email) {
        if(!mEmail.equals(email)){
            mEmail = email;
            save();
        }
    }

    public void setAccountant(String accountant) {
        if(!mAccountant.equals(accountant)){
            mAccountant = accountant;
            save();
        }
    }

    public void setAccountantPhone(String accountantPhone) {
        if(!mAccountantPhone.equals(accountantPhone)){
            mAccountantPhone = accountantPhone;
            save();
        }
    }

    public void setMarkManager(String markManager) {
        if(!mMarkManager.equals(markManager)){
            mMarkManager = markManager;
            save();
        }
    }

    public void setMarkManagerPhone(String markManagerPhone) {
        if(!mMarkManagerPhone.equals(markManagerPhone)){
            mMarkManagerPhone = markManagerPhone;
            save();
        }
    }

    public void setPurchManager(String purchManager) {
        if(!mPurchManager.equals(purchManager)){
            mPurchManager = purchManager;
            save();
        }
    }

    public void setJuliandayOpenTime(double juliandayOpenTime) {
        // A plain != on doubles means any numeric difference triggers a save, but 0.0 and -0.0
        // compare equal and do not.
        if(mJuliandayOpenTime != juliandayOpenTime){
            mJuliandayOpenTime = juliandayOpenTime;
            save();
        }
    }

    public void setJuliandayCloseTime(double juliandayCloseTime) {
        if(mJuliandayCloseTime != juliandayCloseTime){
            mJuliandayCloseTime = juliandayCloseTime;
            save();
        }
    }

    public void setJuliandayBreakTimeFrom(double juliandayBreakTimeFrom) {
        if(mJuliandayBreakTimeFrom != juliandayBreakTimeFrom){
            mJuliandayBreakTimeFrom = juliandayBreakTimeFrom;
            save();
        }
    }

    public void setJuliandayBreakTimeTo(double juliandayBreakTimeTo) {
        if(mJuliandayBreakTimeTo != juliandayBreakTimeTo){
            mJuliandayBreakTimeTo = juliandayBreakTimeTo;
            save();
        }
    }

    public void setZkpo(String zkpo) {
        if(!mZkpo.equals(zkpo)){
            mZkpo = zkpo;
            save();
        }
    }

    public void setIpn(String ipn) {
        if(!mIpn.equals(ipn)){
            mIpn = ipn;
            save();
        }
    }

    public void setVatN(String vatN) {
        if(!mVatN.equals(vatN)){
            mVatN = vatN;
            save();
        }
    }

    public void setRR(String RR) {
        if(!mRR.equals(RR)){
            mRR = RR;
            save();
        }
    }

    public void setNetworkId(int networkId) {
        if(mNetworkId != networkId) {
            mNetworkId = networkId;
            save();
        }
    }

    public void setSize(double size) {
        if(mSize != size){
            mSize = size;
            save();
        }
    }

    public void setWHSize(double WHSize) {
        if(mWHSize != WHSize){
            mWHSize = WHSize;
            save();
        }
    }

    /**
     * Setting 0 makes the next save write NULL into VisitRate_Id, because filledValues maps 0 to
     * NULL; the same holds for CashFloW_Id, Proximity and Location.
     */
    public void setVisitRateId(short visitRateId) {
        if(mVisitRateId != visitRateId){
            mVisitRateId = visitRateId;
            save();
        }
    }

    public void setStockCoverDays(short stockCoverDays) {
        if(mStockCoverDays != stockCoverDays){
            mStockCoverDays = stockCoverDays;
            save();
        }
    }

    public void setDeliveryDelay(short deliveryDelay) {
        if(mDeliveryDelay != deliveryDelay){
            mDeliveryDelay = deliveryDelay;
            save();
        }
    }

    public void setCashFlowId(short cashFlowId) {
        if(mCashFlowId != cashFlowId){
            mCashFlowId = cashFlowId;
            save();
        }
    }

    public void setCode(String code) {
        if(!TextUtils.equals(mCode, code)){
            mCode = code;
            save();
        }
    }

    public void setProximity(int proximity) {
        if(mProximity != proximity){
            mProximity = proximity;
            save();
        }
    }

    public void setLocation(int location) {
        if(mLocation != location){
            mLocation = location;
            save();
        }
    }

    public void setVisitFrequency(int visitFrequency) {
        if(mVisitFrequency != visitFrequency){
            mVisitFrequency = visitFrequency;
            save();
        }
    }

    public void setBankCode(String bankCode) {
        // The bank setters call equals on the current value the same way setName does, so the
        // loaded bank columns must be non-null.
        if(!mBankCode.equals(bankCode)){
            mBankCode = bankCode;
            save();
        }
    }

    public void setBankName(String bankName) {
        if(!mBankName.equals(bankName)){
            mBankName = bankName;
            save();
        }
    }

    public void setBankAddress(String bankAddress) {
        if(!mBankAddress.equals(bankAddress)){
            mBankAddress = bankAddress;
            save();
        }
    }

    public void setContractNumber(String contractNumber) {
        // A null current contract number always counts as a change, so passing null again still
        // saves. A non-null current value is compared with equals, which is false for a null
        // argument.
        if(mContractNumber == null || !mContractNumber.equals(contractNumber)) {
            mContractNumber = contractNumber;
            save();
        }
    }

    public void setJuliandayContractDate(double juliandayContractDate) {
        if(mJuliandayContractDate != juliandayContractDate){
            mJuliandayContractDate = juliandayContractDate;
            save();
        }
    }

    public void setParentCompId(String parentCompId) {
        // Same null handling as setContractNumber: a null current value always leads to a save.
        if(mParentCompId == null || !mParentCompId.equals(parentCompId)) {
            mParentCompId = parentCompId;
            save();
        }
    }

    public void setCustId(int mCustId) {
        // The parameter shadows the field, so this. picks the field for both the comparison and
        // the assignment.
        if (this.mCustId != mCustId) {
            this.mCustId = mCustId;
            save();
        }
    }

    public void setStatus(int status) {
        if (mStatus != status) {
            this.mStatus = status;
            save();
        }
    }

    public static Outlet getNewOutlet() {
        // Returns whatever create returns, including null if the row cannot be read back after it
        // was found or created.
        return Outlet.create();
    }

    /**
     * Используется для редактирования уже существующего аутлета
     */
    public static Outlet getOutlet(long outletId) {
        // Null when the cursor for outletId has no row, so callers must check the result before
        // use.
        return Outlet.loadFromCursor(outletId);
    }

    protected static Outlet create() {
        // пытаемся найти уже созданный аутлет
        long outletId = Long.MAX_VALUE;
        // try-with-resources closes the lookup cursor before any new outlet is created.
        try (Cursor cursor = MainDbProvider.query(DbOutlet.getEditedOutlet(Long.MAX_VALUE))) {
            if (cursor.moveToFirst()) {
                // Only the first row's OL_Id is used; any further rows are ignored.
                outletId = cursor.getLong(cursor.getColumnIndex("OL_Id"));
            }
        }
        // Example: with no pending row, outletId stays Long.MAX_VALUE, Counters supplies a new id,
        // DbOutlet.createOutlet inserts it, and the outlet is then read back below.
        if (outletId == Long.MAX_VALUE) {
            // не нашли созданный аутлет, создаем новый
            outletId = Counters.getNewOutletId();
            DbOutlet.createOutlet(outletId);
        }
        // Reads the row through the same path as getOutlet, so new and existing outlets are built
        // the same way.
        return loadFromCursor(outletId);
    }

    public void cancel() {
        synchronized (this) {
            // Only the DbOutlet call is under the instance lock, which keeps it from overlapping
            // save or finalSave on the same object; the fields in memory are left unchanged.
            DbOutlet.cancelEdit(mOutletId);
        }
    }

    /**
     * Заканчивает редактирование аутлета и сохраняет его состояние в БД
     */
    public void finalSave() {
        synchronized (this) {
            // Sends only the id and no field values, so it relies on the row that the setters'
            // save calls have already written.
            DbOutlet.finalSaveOutlet(mOutletId);
        }
    }
    /**
     * Load Outlet
     */

    protected static Outlet loadFromCursor(Long outletId) {
        // Asks for only the ActivityName and Enabled columns, which the overload below reads by
        // name; the cursor is closed once the outlet is built.
        try (Cursor at_cursor = MainDbProvider.query(DbActivityTemplates.getAvailableActivitiesSql(outletId, "ActivityName,Enabled"))) {
            return loadFromCursor(at_cursor, outletId);
        }
    }

    /**
     * Reads at_cursor from its current position with moveToNext, so a fresh cursor starts at its
     * first row, while one already advanced skips the rows before. The caller owns and closes this
     * cursor.
     */
    protected static Outlet loadFromCursor(Cursor at_cursor, Long outletId) {
        List<eTransactions> rawActivityList = new ArrayList<>();
        HashMap<eTransactions, Boolean> rawIsVisible = new HashMap<>();
        while (at_cursor.moveToNext()) {
            String activityName = at_cursor.getString(at_cursor.getColumnIndex("ActivityName"));
            // Only an Enabled value of exactly 1 counts as visible; 0, 2 or any other number gives
            // false.
            boolean isVisible = at_cursor.getInt(at_cursor.getColumnIndex("Enabled")) == 1;

            eTransactions rawActivity = eTransactions.fromName(activityName);

            rawActivityList.add(rawActivity);
            // Example: rows (A,0), (B,1), (A,1) give the list [A, B, A] and the map {A=true,
            // B=true}.
            rawIsVisible.put(rawActivity, isVisible);
        }

        Outlet res = null;
        // The edited-outlet query is passed ahead of the plain outlet query to
        // MainDbProvider.queryFindFirstResult; the returned cursor is closed after the fields are
        // read.
        try (Cursor outletCursor = MainDbProvider.queryFindFirstResult(
                DbOutlet.getEditedOutlet(outletId),
                DbOutlet.getOutlet(outletId))) {
            // With no row, res stays null and the activities collected above are discarded.
            if (outletCursor.moveToFirst()) {
                // The id is taken from the row rather than from the argument, so the object
                // carries whatever OL_Id the row holds.
                long outletIdInt = outletCursor.getLong(outletCursor.getColumnIndex("OL_Id"));
                int subTypeId = outletCursor.getInt(outletCursor.getColumnIndex("OLSubType_Id"));
                int areaId = outletCursor.getInt(outletCursor.getColumnIndex("Area_Id"));
                String geographyId = outletCursor.getString(outletCursor.getColumnIndex("GeographyId"));
                String name = outletCursor.getString(outletCursor.getColumnIndex("OLName"));
                String tradingName = outletCursor.getString(outletCursor.getColumnIndex("OLTradingName"));
                String director = outletCursor.getString(outletCursor.getColumnIndex("OLDirector"));
                String address = outletCursor.getString(outletCursor.getColumnIndex("OLAddress"));
                String deliveryAddress = outletCursor.getString(outletCursor.getColumnIndex("OLDeliveryAddress"));
                String phone = outletCursor.getString(outletCursor.getColumnIndex("OLTelephone"));
                String fax = outletCursor.getString(outletCursor.getColumnIndex("OLFax"));
                String email = outletCursor.getString(outletCursor.getColumnIndex("OLEmail"));
                String accountant = outletCursor.getString(outletCursor.getColumnIndex("OLAccountant"));
                String accountantPhone = outletCursor.getString(outletCursor.getColumnIndex("OLAccountantPhone"));
                String markManager = outletCursor.getString(outletCursor.getColumnIndex("OLMarkManager"));
                String markManagerPhone = outletCursor.getString(outletCursor.getColumnIndex("OLMarkManagerPhone"));
                String purchManager = outletCursor.getString(outletCursor.getColumnIndex("OLPurchManager"));
                double juliandayOpenTime = outletCursor.getDouble(outletCursor.getColumnIndex("OLOpenTime"));
                double juliandayCloseTime = outletCursor.getDouble(outletCursor.getColumnIndex("OLCloseTime"));
                double juliandayBreakTimeFrom = outletCursor.getDouble(outletCursor.getColumnIndex("OLBreakTimeFrom"));
                double juliandayBreakTimeTo = outletCursor.getDouble(outletCursor.getColumnIndex("OLBreakTimeTo"));
                String zkpo = outletCursor.getString(outletCursor.getColumnIndex("ZKPO"));
                String ipn = outletCursor.getString(outletCursor.getColumnIndex("IPN"));
                String VATN = outletCursor.getString(outletCursor.getColumnIndex("VATN"));
                String RR = outletCursor.getString(outletCursor.getColumnIndex("RR"));
                int networkId = outletCursor.getInt(outletCursor.getColumnIndex("Network_Id"));
                double size = outletCursor.getDouble(outletCursor.getColumnIndex("OLSize"));
                double WHSize = outletCursor.getDouble(outletCursor.getColumnIndex("OLWHSize"));
                short visitRateId = outletCursor.getShort(outletCursor.getColumnIndex("VisitRate_Id"));
                short stockCoverDays = outletCursor.getShort(outletCursor.getColumnIndex("OLStockCoverDays"));
                short deliveryDelay = outletCursor.getShort(outletCursor.getColumnIndex("DeliveryDelay"));
                short cashFlowId = outletCursor.getShort(outletCursor.getColumnIndex("CashFloW_Id"));
                String code = outletCursor.getString(outletCursor.getColumnIndex("Ol_Code"));
                int proximity = outletCursor.getInt(outletCursor.getColumnIndex("Proximity"));
                int location = outletCursor.getInt(outletCursor.getColumnIndex("Location"));
                int visitFrequency = outletCursor.getInt(outletCursor.getColumnIndex("VisitFrequency"));
                String bankCode = outletCursor.getString(outletCursor.getColumnIndex("BankCode"));
                String bankName = outletCursor.getString(outletCursor.getColumnIndex("BankName"));
                String bankAddress = outletCursor.getString(outletCursor.getColumnIndex("BankAddress"));
                String orgstructureId = outletCursor.getString(outletCursor.getColumnIndex("OrgstructureId"));
                String contractNumber = outletCursor.getString(outletCursor.getColumnIndex("ContractNumber"));
                double contractDate = outletCursor.getDouble(outletCursor.getColumnIndex("ContractDate"));
                String ParentComp_Id = outletCursor.getString(outletCursor.getColumnIndex("ParentComp_Id"));
                double creationDate = outletCursor.getDouble(outletCursor.getColumnIndex("CreationDate"));
                String cpCode = outletCursor.getString(outletCursor.getColumnIndex("CPCode"));
                int dcAllow = outletCursor.getInt(outletCursor.getColumnIndex("DC_Allow"));
                // OLDistributionCentre is the only column checked for NULL here; other numeric
                // columns are taken as the cursor returns them.
                int distrCenterIdx = outletCursor.getColumnIndex("OLDistributionCentre");
                // Example: a NULL column gives -1 and a stored 42 gives 42; on save, -1 goes back
                // to NULL.
                long distrCenter = outletCursor.isNull(distrCenterIdx) ? -1 : outletCursor.getLong(distrCenterIdx);
                double distrShare = outletCursor.getDouble(outletCursor.getColumnIndex("OlDistributionShare"));
                short dcDelivery = outletCursor.getShort(outletCursor.getColumnIndex("DC_Delivery"));
                short dcPayer = outletCursor.getShort(outletCursor.getColumnIndex("DC_Payer"));
                short licenseUsage = outletCursor.getShort(outletCursor.getColumnIndex("LicenseUsage"));
                double contractDateFinish = outletCursor.getDouble(outletCursor.getColumnIndex("ContractDateFinish"));
                int at_Id = outletCursor.getInt(outletCursor.getColumnIndex("AT_ID"));
                int custId = outletCursor.getInt(outletCursor.getColumnIndex("Cust_Id"));
                int status = outletCursor.getInt(outletCursor.getColumnIndex("Status"));
                int syncStatus = outletCursor.getInt(outletCursor.getColumnIndex("SyncStatus"));

                // Arguments must follow the constructor's order exactly: orgstructureId fills
                // ownerId, and many neighbouring parameters share a type, so a swap would still
                // compile.
                res = new Outlet(rawActivityList, rawIsVisible, outletIdInt, subTypeId, areaId,
                        geographyId, name, tradingName, director, address, deliveryAddress, phone,
                        fax, email, accountant, accountantPhone, markManager, markManagerPhone,
                        purchManager, juliandayOpenTime, juliandayCloseTime, juliandayBreakTimeFrom,
                        juliandayBreakTimeTo, zkpo, ipn, VATN, RR, networkId, size, WHSize, visitRateId,
                        stockCoverDays, deliveryDelay, cashFlowId, code, proximity, location,
                        visitFrequency, bankCode, bankName, bankAddress, orgstructureId,
                        contractNumber, contractDate, ParentComp_Id, creationDate, cpCode, dcAllow,
                        distrCenter, distrShare, dcDelivery, dcPayer, licenseUsage, contractDateFinish, at_Id,
                        custId, status, syncStatus);
            }
        }

        return res;
    }

    /**
     * Save Outlet
     */
    public void save() {
        // filledValues is built inside the lock, so reading the fields and writing them happen
        // under one hold of this object's monitor.
        synchronized (this) {
            // Every call writes all columns from filledValues, not just the one a setter changed.
            DbOutlet.saveOutlet(mOutletId, filledValues());
        }
    }

    /**
     * Keys match the column names read in loadFromCursor; a column added there needs a matching
     * put here, or it is not written on save.
     */
    protected ContentValues filledValues() {
        ContentValues values = new ContentValues();
        values.put("OL_Id", mOutletId);
        values.put("OLSubType_Id", mSubTypeId);
        values.put("Area_Id", mAreaId);
        values.put("GeographyId", mGeographyId);
        values.put("OLName", mName);
        values.put("OLTradingName", mTraidingName);
        values.put("OLDirector", mDirector);
        values.put("OLAddress", mAddress);
        values.put("OLDeliveryAddress", mDeliveryAddress);
        values.put("OLTelephone", mPhone);
        values.put("OLFax", mFax);
        values.put("OLEmail", mEmail);
        values.put("OLAccountant", mAccountant);
        values.put("OLAccountantPhone", mAccountantPhone);
        values.put("OLMarkManager", mMarkManager);
        values.put("OLMarkManagerPhone", mMarkManagerPhone);
        values.put("OLPurchManager", mPurchManager);
        values.put("OLOpenTime", mJuliandayOpenTime);
        values.put("OLCloseTime", mJuliandayCloseTime);
        values.put("OLBreakTimeFrom", mJuliandayBreakTimeFrom);
        values.put("OLBreakTimeTo", mJuliandayBreakTimeTo);
        values.put("ZKPO", mZkpo);
        values.put("IPN", mIpn);
        values.put("VATN", mVatN);
        values.put("RR", mRR);
        values.put("Network_Id", mNetworkId);
        values.put("OLSize", mSize);
        values.put("OLWHSize", mWHSize);
        // Zero is stored as SQL NULL here and for CashFloW_Id, Proximity and Location. Example:
        // mVisitRateId 0 stores NULL, and 5 stores 5.
        values.put("VisitRate_Id", mVisitRateId == 0 ? null : mVisitRateId);
        values.put("OLStockCoverDays", mStockCoverDays);
        values.put("DeliveryDelay", mDeliveryDelay);
        values.put("CashFloW_Id", mCashFlowId == 0 ? null : mCashFlowId);
        values.put("Ol_Code", mCode);
        values.put("Proximity", mProximity == 0 ? null : mProximity);
        values.put("Location", mLocation == 0 ? null : mLocation);
        values.put("VisitFrequency", mVisitFrequency);
        values.put("BankCode", mBankCode);
        values.put("BankName", mBankName);
        values.put("BankAddress", mBankAddress);
        values.put("OrgstructureId", mOwnerId);
        values.put("ContractNumber", mContractNumber);
        values.put("ContractDate", mJuliandayContractDate);
        values.put("ParentComp_Id", mParentCompId);
        values.put("CreationDate", mJuliandayCreationDate);
        // A null or empty CPCode is stored as NULL, so it reads back as null rather than an empty
        // string.
        values.put("CPCode", TextUtils.isEmpty(mCpCode) ? null : mCpCode);
        values.put("DC_Allow", mDcAllow);
        // Reverses the -1 mapping made on load, so a missing distribution centre stays NULL in the
        // table.
        values.put("OLDistributionCentre", mDistrCenter == -1 ? null : mDistrCenter);
        values.put("OlDistributionShare", mDistrShare);
        values.put("DC_Delivery", mDcDelivery);
        values.put("DC_Payer", mDcPayer);
        values.put("LicenseUsage", mLicenseUsage);
        // A finish date of 0 is stored as NULL; any other value, negatives included, is written
        // unchanged.
        values.put("ContractDateFinish", mJuliandayContractDateFinish != 0 ? mJuliandayContractDateFinish : null);
        values.put("AT_ID", mAtId);
        values.put("Cust_Id", mCustId);
        values.put("Status", mStatus);
        values.put("SyncStatus", mSyncStatus);
        values.put("OrgstructureId", mOwnerId);

        return values;
    }
}
