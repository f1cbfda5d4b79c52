/*
 * Order keeps one order row in memory as a mutable object and writes every change straight back to
 * the database. Static factories load a row by order number, or insert a row first and then load
 * it, and loadFromCursor maps the columns into the constructor. Each setter that detects a change
 * calls save(). save() asks filledValues() for the full column set, turns it into a "column=?"
 * list with matching bind arguments, and passes both to DbOrders.saveOrder under the order number.
 * Loading can also write: the constructor saves at once when the stored VAT mode disagrees with
 * the payment form.
 */
package com.solroren.sw.SWE.biz.order;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.order.OrderDao;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Equality and hashing use only the order number, return flag, payment form, warehouse and
 * operation, so two loads of the same row compare equal.
 */
public class Order {

    /**
     * Sentinel order number that isCorrect() tests against.
     */
    public static final long ORDER_NOT_FOUND = -2;
    public static final long ALL_ORDERS = -1;

    public static final int NEED_RECALCULATE = Integer.MAX_VALUE;

    /**
     * Set by create() to true when an existing order for the visit was reused instead of a new one
     * being inserted; it lives only in memory and filledValues() never writes it.
     */
    private boolean mAutoDismissed;

    private final long mOlCardId;
    /**
     * Final because it is the key that save() passes to DbOrders.saveOrder, so an Order can never
     * be redirected to another row.
     */
    private final long mOrderNo;
    private final java.util.Date mOlOrderDate;
    private java.util.Date mOrderExecutionDate;
    private java.util.Date mOrderExpectedPaymentDate;
    private java.util.Date mNextVisitDate;

    private Payform mPayform;
    private String mResponsiblePerson;
    /**
     * Stored as NULL unless blobNotEmpty() accepts it, so an empty or one-byte array does not
     * survive a save and reload.
     */
    private byte[] mSignature;
    private double mOLOrderAmount;
    /**
     * Written to both the Discount and DiscountWithoutPromo columns; loading prefers
     * DiscountWithoutPromo.
     */
    private double mDiscount;
    private int mConsumerUnit;
    private String mOLDeliveryAddress;
    private String mProxySeries;
    private String mProxyNumber;
    private java.util.Date mProxyDate;
    private boolean mVatCalcMode;
    private double mVatSum;
    private double mTransportCost;
    private String mWarehouseId;
    private String mOperationId;
    private String mComments;
    private boolean mIsReturn;
    private long mTaxFactureNo;
    private boolean mIsLocalProduct;
    /**
     * Round-trips through the HasUnboundPayments column, both in filledValues() and in
     * loadFromCursor().
     */
    private boolean mHasBoundedPayments;
    private int mIsCompleted;
    /**
     * Read from the Edit column but never written by filledValues(), so changes here are not
     * persisted.
     */
    private int mEdit;

    /**
     * Holds whatever text the row had, for example "AB-000042" built by create(), and is written
     * back unchanged.
     */
    private String mCustNumber;
    private String mLegalFace;
    private String mDistributorLegalFace;
    private String mInvestmentId;
    private String mPaymentId;

    private boolean mUseQuants;
    /**
     * Loaded from IsTaxFormPrinted but not part of filledValues(), and its setter does not save.
     */
    private int mIsTaxtFormPrinted;
    /**
     * Null when the row has no base order; it is set only at creation through
     * DbOrders.createOrder.
     */
    private Long mBaseOrderNo;
    /**
     * Kept as text but written as an Integer, so a non-numeric value makes Integer.valueOf throw
     * NumberFormatException inside save().
     */
    private String mAgreementId;

    /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
    @Override
    public int hashCode () {
        // These five fields can change through setters, so the hash of an Order changes too; an
        // instance held in a hash-based collection must not be modified through those setters.
        return Objects.hash(mOrderNo, mPayform, mWarehouseId, mOperationId, mIsReturn);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals (Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Order)) {
            return false;
        }
        Order other = (Order) obj;
        return mOrderNo == other.mOrderNo && mIsReturn == other.mIsReturn && Objects.equals(mPayform, other.mPayform)
                && Objects.equals(mWarehouseId, other.mWarehouseId) && Objects.equals(mOperationId, other.mOperationId);
    }

    /**
     * Called from loadFromCursor(Cursor). Null address, proxy series, proxy number, operation and
     * comments become "", so their setters can call equals() without a null check; filledValues()
     * turns "" back into NULL.
     */
    protected Order(long olCardId, long orderNo, java.util.Date olOrderDate, java.util.Date orderExecutionDate,
                    java.util.Date orderExpectedPaymentDate, Payform payform, String responsiblePerson,
                    byte[] signature, double oLOrderAmount, double discount, int consumerUnit,
                    String olDeliveryAddress, String proxySeries, String proxyNumber, java.util.Date proxyDate,
                    boolean vatCalcMode, double vatSum, double transportCost, String warehouseId,
                    String operationId, String comments, boolean isReturn, long taxFactureNo,
                    boolean isLocalProduct, boolean hasBoundedPayments, int isCompleted, int edit,
                    String custNumber, String legalFace, String distributorLegalFace,
                    Date nextVisitDate, String investmentId, boolean useQuants, int isTaxtFormPrinted,
                    String paymentId, Long baseOrderNo, String agreementId) {
        super();
        this.mOlCardId = olCardId;
        this.mOrderNo = orderNo;
        this.mOlOrderDate = olOrderDate;
        this.mOrderExecutionDate = orderExecutionDate;
        this.mOrderExpectedPaymentDate = orderExpectedPaymentDate;
        this.mPayform = payform;
        this.mResponsiblePerson = responsiblePerson;
        this.mSignature = signature;
        this.mOLOrderAmount = oLOrderAmount;
        this.mDiscount = discount;
        this.mConsumerUnit = consumerUnit;
        this.mOLDeliveryAddress = olDeliveryAddress == null ? "" : olDeliveryAddress;
        this.mProxySeries = proxySeries == null ? "" : proxySeries;
        this.mProxyNumber = proxyNumber == null ? "" : proxyNumber;
        this.mProxyDate = proxyDate;
        this.mVatCalcMode = vatCalcMode;
        this.mVatSum = vatSum;
        this.mTransportCost = transportCost;
        this.mWarehouseId = warehouseId;
        this.mOperationId = operationId == null ? "" : operationId;
        this.mComments = comments == null ? "" : comments;
        this.mIsReturn = isReturn;
        this.mTaxFactureNo = taxFactureNo;
        this.mIsLocalProduct = isLocalProduct;
        this.mHasBoundedPayments = hasBoundedPayments;
        this.mIsCompleted = isCompleted;
        this.mEdit = edit;
        this.mCustNumber = custNumber;
        this.mLegalFace = legalFace;
        this.mDistributorLegalFace = distributorLegalFace;
        this.mNextVisitDate = nextVisitDate;
        this.mInvestmentId = investmentId;
        this.mUseQuants = useQuants;
        this.mIsTaxtFormPrinted = isTaxtFormPrinted;
        this.mPaymentId = paymentId;
        this.mBaseOrderNo = baseOrderNo;
        this.mAgreementId = agreementId;

        // This runs after every field is assigned, so save() writes a complete row. The payment
        // form must be non-null here. Its VAT mode overrides the stored one, and the correction is
        // saved at once, so a plain load can update the database.
        if (mVatCalcMode != mPayform.getVatCalcMode()) {
            mVatCalcMode = mPayform.getVatCalcMode();
            save();
        }
    }

    public long getOlCardId() {
        return mOlCardId;
    }

    public long getOrderNo() {
        return mOrderNo;
    }

    public java.util.Date getOlOrderDate() {
        return mOlOrderDate;
    }

    public java.util.Date getOrderExecutionDate() {
        return mOrderExecutionDate;
    }

    public Date getNextVisitDate() {
        return mNextVisitDate;
    }

    public java.util.Date getOrderExpectedPaymentDate() {
        return mOrderExpectedPaymentDate;
    }

    public Payform getPayform() {
        return mPayform;
    }

    public String getResponsiblePerson() {
        return mResponsiblePerson;
    }

    public byte[] getSignature() {
        return mSignature;
    }

    public double getOLOrderAmount() {
        return mOLOrderAmount;
    }

    public double getDiscount() {
        return mDiscount;
    }

    public int getConsumerUnit() {
        return mConsumerUnit;
    }

    public String getOLDeliveryAddress() {
        return mOLDeliveryAddress;
    }

    public String getProxySeries() {
        return mProxySeries;
    }

    public String getProxyNumber() {
        return mProxyNumber;
    }

    public java.util.Date getProxyDate() {
        return mProxyDate;
    }

    public boolean getVatCalcMode() {
        return mVatCalcMode;
    }

    public double getVatSum() {
        return mVatSum;
    }

    public double getTransportCost() {
        return mTransportCost;
    }

    public String getWarehouseId() {
        return mWarehouseId;
    }

    public String getOperationId() {
        return mOperationId;
    }

    public String getComments() {
        return mComments;
    }

    public boolean getIsReturn() {
        return mIsReturn;
    }

    public long getTaxFactureNo() {
        return mTaxFactureNo;
    }

    public boolean getIsLocalProduct() {
        return mIsLocalProduct;
    }

    public boolean getHasBoundedPayments() {
        return mHasBoundedPayments;
    }

    public int getIsCompleted() {
        return mIsCompleted;
    }

    public int getEdit() {
        return mEdit;
    }

    public boolean autoDismissed(){
        return mAutoDismissed;
    }

    /**
     * False only for the ORDER_NOT_FOUND sentinel; any other number, including ALL_ORDERS, counts
     * as correct.
     */
    public boolean isCorrect(){
        return ORDER_NOT_FOUND != mOrderNo;
    }

    public boolean useQuants() {
        return mUseQuants;
    }

    public String getLegalFace() {
        return mLegalFace;
    }

    public String getDistributorLegalFace() {
        return mDistributorLegalFace;
    }

    public String getInvestmentId() {
        return mInvestmentId;
    }

    public int getIsTaxFormPrinted() {
        return mIsTaxtFormPrinted;
    }

    public String getPaymentId() {
        return mPaymentId;
    }

    public Long getBaseOrderNo() {
        return mBaseOrderNo;
    }



    /**
     * A null current date is first replaced with the current time so equals() can be called. For
     * example, if the current date is null and value is yesterday, the field briefly becomes now,
     * differs from yesterday, then takes yesterday and saves. A null value always saves.
     */
    public void setOrderExecutionDate(java.util.Date value) {
        if (mOrderExecutionDate == null) {
            mOrderExecutionDate = new java.util.Date();
        }
        if (!mOrderExecutionDate.equals(value)) {
            mOrderExecutionDate = value;
            save();
        }
    }

    public void setNextVisitDate(Date nextVisitDate) {
        // When the current date is null this always saves, even if nextVisitDate is also null.
        if (mNextVisitDate == null || !mNextVisitDate.equals(nextVisitDate)) {
            mNextVisitDate = nextVisitDate;
            save();
        }
    }

    public void setOrderExpectedPaymentDate(java.util.Date value) {
        // The same null rule applies: a null current date forces a save.
        if (mOrderExpectedPaymentDate == null || !mOrderExpectedPaymentDate.equals(value)) {
            mOrderExpectedPaymentDate = value;
            save();
        }
    }

    /**
     * One save() covers the payment form and the two values derived from it. VAT mode and quant
     * usage are recomputed from the new form so they always match it.
     */
    public void setPayform(Payform value) {
        if (!mPayform.equals(value)) {
            mPayform = value;
            mVatCalcMode = mPayform.getVatCalcMode();
            mUseQuants = DbOrderTypes.useQuants(mPayform.getPayformId());
            save();
        }
    }

    public void setResponsiblePerson(String value) {
        // The current value may be null. Unlike address, proxy, operation and comments, this
        // field is not defaulted to "" in the constructor.
        if (!Objects.equals(mResponsiblePerson, value)) {
            mResponsiblePerson = value;
            save();
        }
    }

    /**
     * Compares array references, not contents, so a new array with the same bytes still triggers a
     * save.
     */
    public void setSignature(byte[] value) {
        if (mSignature != value) {
            mSignature = value;
            save();
        }
    }

    public void setOLOrderAmount(double value) {
        // Exact double comparison: any difference, however small, saves. NaN never equals itself,
        // so passing NaN always saves.
        if (mOLOrderAmount != value) {
            mOLOrderAmount = value;
            save();
        }
    }

    public void setDiscount(double value) {
        if (mDiscount != value) {
            mDiscount = value;
            save();
        }
    }

    public void setConsumerUnit(int value) {
        if (mConsumerUnit != value) {
            mConsumerUnit = value;
            save();
        }
    }

    public void setOLDeliveryAddress(String value) {
        // Relies on the constructor's "" default so equals() has a non-null receiver. The same
        // holds for proxy series, proxy number, operation and comments.
        if (!mOLDeliveryAddress.equals(value)) {
            mOLDeliveryAddress = value;
            save();
        }
    }

    public void setProxySeries(String value) {
        if (!mProxySeries.equals(value)) {
            mProxySeries = value;
            save();
        }
    }

    public void setProxyNumber(String value) {
        if (!mProxyNumber.equals(value)) {
            mProxyNumber = value;
            save();
        }
    }

    public void setProxyDate(java.util.Date value) {
        // A null current proxy date always saves.
        if (mProxyDate == null || !mProxyDate.equals(value)) {
            mProxyDate = value;
            save();
        }
    }

    public void setVatCalcMode(boolean value) {
        if (mVatCalcMode != value) {
            mVatCalcMode = value;
            save();
        }
    }

    public void setVatSum(double value) {
        if (mVatSum != value) {
            mVatSum = value;
            save();
        }
    }

    public void setWarehouseId(String value) {
        if (!Objects.equals(mWarehouseId, value)) {
            mWarehouseId = value;
            save();
        }
    }

    public void setOperationId(String value) {
        if (!mOperationId.equals(value)) {
            mOperationId = value;
            save();
        }
    }

    public void setComments(String value) {
        if (!mComments.equals(value)) {
            mComments = value;
            save();
        }
    }

    public void setIsReturn(boolean value) {
        if (mIsReturn != value) {
            mIsReturn = value;
            save();
        }
    }

    public void setLegalFace(String legalFaceId) {
        // Compares in a null-tolerant way because legal face ids are not defaulted in the
        // constructor; a null current value always saves.
        if (mLegalFace == null || !mLegalFace.equals(legalFaceId)) {
            mLegalFace = legalFaceId;
            save();
        }
    }

    public void setDistributorLegalFace(String legalFaceId) {
        if (mDistributorLegalFace == null || !mDistributorLegalFace.equals(legalFaceId)) {
            mDistributorLegalFace = legalFaceId;
            save();
        }
    }

    public void setInvestmentId(String investmentId) {
        if (mInvestmentId == null || !mInvestmentId.equals(investmentId)) {
            mInvestmentId = investmentId;
            save();
        }
    }

    /**
     * This setter and the next two change only the in-memory state: none calls save(), and
     * filledValues() writes none of these fields.
     */
    public void setIsTaxtFormPrinted(int isTaxtFormPrinted) {
        mIsTaxtFormPrinted = isTaxtFormPrinted;
    }

    public  void setPaymentId(String paymentId) {
        mPaymentId = paymentId;
    }

    public void setAutoDismissed(boolean dismissed){
        mAutoDismissed = dismissed;
    }

    /**
     * Saves on every call, even when the id is unchanged, and converts the id to an Integer during
     * that save.
     */
    public void setAgreementId(String agreementId) {
        mAgreementId = agreementId;
        save();
    }

    public String getAgreementId() {
        return mAgreementId;
    }







    /**
     * Locking on this keeps concurrent setters from interleaving row writes for the same Order.
     * The loop builds the column list and the bind arguments together, so the placeholders line up
     * with the values whatever order keySet() returns. For example, {W_Id="5", PayDate=null} gives
     * "W_Id=?, PayDate=?" with arguments ["5", null].
     */
    public  void save(){
        synchronized (this) {
            ContentValues values = filledValues();
            // The capacity is only an initial size hint; the builder grows as keys are appended.
            StringBuilder builder = new StringBuilder(values.size());
            List<Object> bindArgs = new ArrayList<>(values.size());
            String delimiter = "";

            for (String key : values.keySet()) {
                Object o = values.get(key);

                builder.append(delimiter);
                builder.append(key);
                builder.append("=");
                builder.append("?");
                delimiter = ", ";

                bindArgs.add(o);
            }

            DbOrders.saveOrder(mOrderNo, builder.toString(), bindArgs.toArray(new Object[bindArgs.size()]));
        }
    }

    /**
     * Create and filled ContentValues object
     *
     * @return ContentValues object
     */
    protected ContentValues filledValues() {
        // Every persisted column is written on each save, not only the changed one.
        ContentValues values = new ContentValues();
        values.put("OLOrderDate", JulianDay.dateToJulianDay(mOlOrderDate));
        values.put("OrderExecutionDate", JulianDay.dateToJulianDay(mOrderExecutionDate));
        // A missing payment date, or one at or before the epoch (getTime() <= 0), is stored as
        // NULL, while a real date becomes a Julian day number.
        if (mOrderExpectedPaymentDate != null && mOrderExpectedPaymentDate.getTime() > 0) {
            values.put("PayDate", JulianDay.dateToJulianDay(mOrderExpectedPaymentDate));
        } else {
            values.put("PayDate", (String) null);
        }

        values.put("PayForm_Id", mPayform.getPayformId());
        values.put("VatCalcMode", mVatCalcMode);
        values.put("ResponsiblePerson", mResponsiblePerson);
        // A null, empty or one-byte signature is stored as NULL.
        if (blobNotEmpty(mSignature)) {
            values.put("Signature", mSignature);
        } else {
            values.put("Signature", (byte[]) null);
        }

        values.put("OLOrderAmount", mOLOrderAmount);
        values.put("DiscountWithoutPromo", mDiscount);
        values.put("Discount", mDiscount);
        values.put("ConsumerUnit", mConsumerUnit);
        // Empty strings become NULL here; on reload the constructor turns NULL back into "".
        values.put("OLDeliveryAddress", TextUtils.isEmpty(mOLDeliveryAddress) ? null : mOLDeliveryAddress);
        values.put("ProxySeries", TextUtils.isEmpty(mProxySeries) ? null : mProxySeries);
        values.put("ProxyNumber", TextUtils.isEmpty(mProxyNumber) ? null : mProxyNumber);
        if (mProxyDate != null && mProxyDate.getTime() > 0) {
            values.put("ProxyDate", JulianDay.dateToJulianDay(mProxyDate));
        } else {
            values.put("ProxyDate", (String) null);
        }

        values.put("VAT_Sum", mVatSum);
        values.put("TransportCost", mTransportCost);
        values.put("W_Id", mWarehouseId);
        values.put("Operation_Id", TextUtils.isEmpty(mOperationId) ? null : mOperationId);
        values.put("Comments", TextUtils.isEmpty(mComments) ? null : mComments);
        values.put("IsReturn", mIsReturn);
        values.put("TaxFactureNo", mTaxFactureNo);
        values.put("IsLocalProducts", mIsLocalProduct);
        // This column name carries the mHasBoundedPayments flag, and loading reads the same
        // column, so the value round-trips.
        values.put("HasUnboundPayments", mHasBoundedPayments);
        values.put("IsCompleted", mIsCompleted);

        values.put("CustNumber", mCustNumber);
        values.put("PComp_id", mLegalFace);
        values.put("PCDistr_id", mDistributorLegalFace);

        values.put("NextVisitDate", JulianDay.dateToJulianDay(mNextVisitDate));
        if (TextUtils.isEmpty(mInvestmentId)) {
            values.putNull("InvestmentId");
        } else {
            values.put("InvestmentId", mInvestmentId);
        }
        // -1 is the in-memory marker for "no type" and maps back to a NULL column, mirroring
        // loadFromCursor, which reads NULL as -1.
        if (mPayform.getPayformType() == -1) {
            values.putNull("PayFormType");
        } else {
            values.put("PayFormType", mPayform.getPayformType());
        }

        values.put("AgreementId", mAgreementId != null ? Integer.valueOf(mAgreementId): null);


        return values;
    }


    /**
     * Requires more than one byte: null gives false, an array of length 1 gives false, and an
     * array of length 2 gives true.
     */
    public static boolean blobNotEmpty(byte[] b) {
        return b != null && b.length > 1;
    }

    /**
     * Returns null when no row exists for orderNo.
     */
    public static Order getOrder(long orderNo) {
        return loadFromCursor(orderNo);
    }

    public static Order getNewOrder(long oLCardId, Long baseOrderNo) {
        return create(oLCardId, baseOrderNo);
    }

    protected static Order create(long olCardId, Long baseOrderNo) {
        // A non-null result means the visit already has an order; that order is reused and no new
        // number is allocated.
        Long orderNo = DbOrders.getOrderNoForVisit(olCardId, true);

        int custNumber = getCustNumber();
        // Six-digit zero padding: prefix "AB" and number 42 give "AB-000042", while 1234567 stays
        // "AB-1234567". When numbering is off (-1), the four-letter text "NULL" is passed on.
        String custNumberText = (custNumber == -1) ? "NULL": DbMobileModuleUser.getUserPrefix()
				+ "-" + String.format("%06d", custNumber);

        // Recorded on the loaded Order through setAutoDismissed, so callers can tell a reused
        // order from a new one.
        boolean exists = orderNo != null;

        if (!exists) {
            orderNo = Counters.getNewOrderNo();
            Log.d("Order creating... ", "created - " + orderNo);

            DbOrders.createOrder(olCardId, orderNo, custNumberText, baseOrderNo);

            Log.d("Order", "keyId=" + orderNo);
        }

        // The object is reloaded from the row so it reflects what createOrder stored. The result
        // can be null when the row is missing.
        Order order =  loadFromCursor(orderNo);
        if (order != null) {
            order.setAutoDismissed(exists);
        }

        return  order;
    }


    /**
     * Falls back to the template id already stored in preferences.
     */
    public static Order createNewOrdeFromTemplate(long olcardId, int orderType) {
        return createNewOrdeFromTemplate(olcardId, orderType, null);
    }

    public static Order createNewOrdeFromTemplate(long olcardId, int orderType, String templateId) {
        // At least one template id is required, either passed in or already stored.
        if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get())) {
            throw new IllegalArgumentException("No template id set");
        }

        // Unlike create(), this always allocates a new number and never reuses the visit's
        // existing order.
        Long orderNo = Counters.getNewOrderNo();

        int custNumber = getCustNumber();
        String custNumberText = (custNumber == -1) ? "NULL": DbMobileModuleUser.getUserPrefix()
                + "-" + String.format("%06d", custNumber);

        DbOrders.createOrder(olcardId, orderNo, custNumberText, null);
        // A given id overwrites the stored preference before loadTemplate runs and stays stored
        // after the call.
        if (!TextUtils.isEmpty(templateId)) {
            Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(templateId);
        }
        DbDocumentTemplates.loadTemplate(orderNo, orderType);
        // cleanTemplate runs only after the template has been loaded into the new order.
        DbDocumentTemplates.cleanTemplate();

        return loadFromCursor(orderNo);
    }

    /**
     * Returns null when the query finds no row. The cursor is closed in finally on every path,
     * including when mapping throws.
     */
    private static Order loadFromCursor(Long orderNo) {
        Cursor cursor = DbOrders.getItemCursor(orderNo);

        try {
            if (cursor.moveToFirst()) {
                return loadFromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * -1 signals that customer numbering is off; create() and createNewOrdeFromTemplate() check
     * for it.
     */
    private static int getCustNumber() {
       return (DbMobileModuleUser.getUseCustNumber()) ? DbMobileModuleUser.getCustNumber() : -1;
    }

    /**
     * Reads the cursor's current row, so the caller must have positioned it already.
     */
    protected static Order loadFromCursor(Cursor cr) {
        long fOrderNo = cr.getLong(cr.getColumnIndex("OrderNo"));
        long fOlCardId = cr.getLong(cr.getColumnIndex("OLCard_Id"));
        java.util.Date fOLOrderDate = JulianDay.julianDayToDate(cr.getDouble(cr.getColumnIndex("OLOrderDate")));
        double execDat = cr.getDouble(cr.getColumnIndex("OrderExecutionDate"));
        // A zero Julian value means no date; the same rule applies to payment, proxy and next
        // visit dates. The order date is converted without this check.
        java.util.Date fOrderExecutionDate = execDat == 0 ? null : JulianDay.julianDayToDate(execDat);
        double payDate = cr.getDouble(cr.getColumnIndex("PayDate"));
        java.util.Date fOrderExpectedPaymentDate = payDate != 0 ? JulianDay.julianDayToDate(payDate) : null;
        int formId = cr.getInt(cr.getColumnIndex("PayForm_Id"));
        int payFormType = cr.isNull(cr.getColumnIndex("PayFormType")) ? -1 :
                cr.getInt(cr.getColumnIndex("PayFormType"));
        // When the DAO has no match, a bare Payform built from the id and type stands in, so the
        // constructor always gets a non-null form.
        Payform fPayform = OrderDao.get().getPayform(formId, payFormType);
        if (fPayform == null) {
            fPayform = new Payform(formId, payFormType);
        }

        String fResponsiblePerson = cr.getString(cr.getColumnIndex("ResponsiblePerson"));
        byte[] fSignature = cr.getBlob(cr.getColumnIndex("Signature"));
        Double fOLOrderAmount = cr.getDouble(cr.getColumnIndex("OLOrderAmount"));
        // DiscountWithoutPromo wins when present. Since save() writes the same value to both
        // columns, they differ only if the row was written elsewhere.
        Double fDiscount = cr.isNull(cr.getColumnIndex("DiscountWithoutPromo")) ?
                cr.getDouble(cr.getColumnIndex("Discount")) : cr.getDouble(cr.getColumnIndex("DiscountWithoutPromo"));
        int fConsumerUnit = cr.getInt(cr.getColumnIndex("ConsumerUnit"));
        String fOLDeliveryAddress = cr.getString(cr.getColumnIndex("OLDeliveryAddress"));
        String fProxySeries = cr.getString(cr.getColumnIndex("ProxySeries"));
        String fProxyNumber = cr.getString(cr.getColumnIndex("ProxyNumber"));
        double proxyDate = cr.getDouble(cr.getColumnIndex("ProxyDate"));
        java.util.Date fProxyDate = proxyDate != 0 ? JulianDay.julianDayToDate(proxyDate) : null;
        // Booleans are stored as integers, and any non-zero value reads as true.
        boolean fVatCalcMode = cr.getInt(cr.getColumnIndex("VatCalcMode")) != 0;
        Double fVatSum = cr.getDouble(cr.getColumnIndex("VAT_Sum"));
        Double fTransportCost = cr.getDouble(cr.getColumnIndex("TransportCost"));
        String fWarehouseId = cr.getString(cr.getColumnIndex("W_Id"));
        String fOperationId = cr.getString(cr.getColumnIndex("Operation_Id"));
        String fComments = cr.getString(cr.getColumnIndex("Comments"));
        boolean fIsReturn = cr.getInt(cr.getColumnIndex("IsReturn")) != 0;
        long fTaxFactureNo = cr.getLong(cr.getColumnIndex("TaxFactureNo"));
        boolean fIsLocalProduct = cr.getInt(cr.getColumnIndex("IsLocalProducts")) != 0;
        boolean fHasBoundedPayments = cr.getInt(cr.getColumnIndex("HasUnboundPayments")) != 0;
        int fIsCompleted = cr.getInt(cr.getColumnIndex("IsCompleted"));
        int fEdit = cr.getInt(cr.getColumnIndex("Edit"));
        String fCustNumber = cr.getString(cr.getColumnIndex("CustNumber"));
        String fLegalFace = cr.getString(cr.getColumnIndex("PComp_id"));
        double nextVisitDatedouble = cr.getDouble(cr.getColumnIndex("NextVisitDate"));
        java.util.Date nextVisitDate =  nextVisitDatedouble == 0 ? null : JulianDay.julianDayToDate(nextVisitDatedouble);
        String investmentId = cr.getString(cr.getColumnIndex("InvestmentId"));
        int isTaxtFormPrinted = cr.getInt(cr.getColumnIndex("IsTaxFormPrinted"));
        String paymentId = cr.getString(cr.getColumnIndex("PaymentID"));
        // NULL is checked explicitly so a missing base order stays null rather than becoming 0.
        Long baseOrderNo = cr.isNull(cr.getColumnIndex("BaseOrderNo")) ? null: cr.getLong(cr.getColumnIndex("BaseOrderNo"));
        String fDistributorLegalFace = cr.getString(cr.getColumnIndex("PCDistr_id"));

        String agreementId = cr.getString(cr.getColumnIndex("AgreementId"));

        // Quant usage comes from the payment form id, not from a column. Constructing the Order
        // here may trigger the VAT-mode save.
        return new Order(fOlCardId, fOrderNo, fOLOrderDate, fOrderExecutionDate,
                fOrderExpectedPaymentDate, fPayform, fResponsiblePerson,
                fSignature, fOLOrderAmount, fDiscount, fConsumerUnit,
                fOLDeliveryAddress, fProxySeries, fProxyNumber, fProxyDate,
                fVatCalcMode, fVatSum, fTransportCost, fWarehouseId,
                fOperationId, fComments, fIsReturn, fTaxFactureNo,
                fIsLocalProduct, fHasBoundedPayments, fIsCompleted, fEdit, fCustNumber,
                fLegalFace, fDistributorLegalFace, nextVisitDate, investmentId, DbOrderTypes.useQuants(fPayform.getPayformId()), isTaxtFormPrinted, paymentId, baseOrderNo, agreementId);
    }

}
