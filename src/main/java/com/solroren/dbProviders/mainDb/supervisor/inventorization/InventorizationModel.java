/*
 * Holds the values of one inventorization record and lets the record pass between Android
 * components as a Parcelable. The public String constants are key names. Fourteen of them, the
 * checklist answers, drive setAttribute and getAttribute, which map a key to its field so callers
 * can read or write answers generically. The Parcel constructor and writeToParcel must stream the
 * fields in exactly the same order and with the same primitive or boxed method, because the parcel
 * carries no field names. CREATOR rebuilds instances from a parcel through the protected
 * constructor.
 */
package com.solroren.dbProviders.mainDb.supervisor.inventorization;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

public class InventorizationModel implements Parcelable {

    /**
     * Only the fourteen checklist keys are used inside this class. Constant names, their strings
     * and the field names do not always agree: RESULT holds "InventoryStatus", and HAS_CONTENT is
     * the lowercase "hasContent".
     */
    public static final String INV_PERIOD_ID = "InvPeriodId";
    public static final String ORG_STRUCTURE_ID = "OrgStructureID";
    public static final String TCONDITION_ID = "TechnicalConditionID";
    public static final String POS_ID = "POS_Id";
    public static final String SESSION_ID = "SessionId";
    public static final String WI_ID = "WI_ID";
    public static final String INVENTORY_DATE = "InventoryDate";
    public static final String RESULT = "InventoryStatus";
    public static final String ABSENT_REASON = "AbsentReason";
    public static final String STATUS = "Status";
    public static final String DLM = "DLM";
    public static final String SERIAL_NO = "Serial_No";
    public static final String COMMENT = "Comment";
    public static final String IS_SIDES_OK = "IsSidesOK";
    public static final String ARE_SCREEN_AND_BRAND_OK = "AreScreenAndBrandOK";
    public static final String IS_BOTTOM_GRID_ON_FRONT = "IsBottomGridOnFront";
    public static final String ARE_DOORS_OK = "AreDoorsOK";
    /**
     * The key string keeps the spelling "Ammount" while the field is shelvesAmount, so callers
     * should pass the constant, since the switch matches the exact string.
     */
    public static final String SHELVES_AMMOUNT = "ShelvesAmmount";
    public static final String ARE_SHELVES_OK = "AreShelvesOK";

    public static final String SHELVE_HOLDERS_AMMOUNT = "ShelveHoldersAmmount";
    public static final String IS_CLEAN = "IsClean";

    public static final String IS_PACKED_IS_MARKED = "IsPackedIsMarked";
    public static final String IS_CASING_OK = "IsCasingOK";

    public static final String HAS_PUMP = "HasPump";
    /**
     * Признак наличия "Пивного контура"
     */
    public static final String HAS_BEER_CONTOUR = "HasBeerContour";

    public static final String NO_BATH_DEFECTS = "NoBathDefects";
    public static final String HAS_COMPRESSOR = "HasCompressor";
    public static final String BT_CODE = "BT_Code";
    public static final String NFC_CODE = "NFC_Code";
    public static final String YEAR_PRODUCTION = "YearProduction";
    public static final String INIT_YEAR_PRODUCTION = "InitialYearProduction";

    public static final String POSGROUP_ID = "POSGroup_Id";
    public static final String POSGROUP_NAME = "POSGroup_Name";
    public static final String POSTYPE_ID = "POSType_ID";
    public static final String POSTYPE_NAME = "POSType_Name";
    public static final String POSBRAND_ID = "POSBrand_ID";
    public static final String INIT_POSBRAND_ID = "InitialPOSBrand_ID";
    public static final String POSBRAND_NAME = "POSBrand_Name";

    public static final String POS_NAME = "POS_Name";
    public static final String SCAN_CODE = "ScanCode";
    public static final String POS_SCAN_CODE = "PosScanCode";
    public static final String POSW_ID = "POSW_ID";
    public static final String BT_ICON_MODE = "BTIconMode";
    public static final String QR_ICON_MODE = "QRIconMode";
    public static final String HAS_CONTENT = "hasContent";

    public static final String TECHNICAL_CONDITION = "TechnicalCond";
    public static final String RECOVERY_DATE = "RecoveryDate";
    public static final String TECH_COND_VALUE = "TechCondValue";

    /**
     * Boxed fields can hold null, and the parcel round trip keeps that null through writeValue and
     * readValue. The int fields start at 0 on a new instance and always come back as a number.
     */
    public String invPeriodId;
    public String orgStructureId;
    public String sessionId;
    public Integer posId;
    public String posWarehouseId;
    public Integer tConditionId;
    public String invId;
    public String inventoryDate;
    public Short result;
    public Integer mAbsentReason;
    public int status;
    public int dlm;
    public String serial;
    public String comment;
    /**
     * Checklist answers are tri-state: each is null until set, so an unset item differs from an
     * explicit false.
     */
    public Boolean isSidesOk;
    public Boolean areScreenAndBrandOk;
    public Boolean isBottomGridOnFront;
    public Boolean areDoorsOK;
    public Integer shelvesAmount;
    public Boolean areShelvesOK;
    public Integer shelveHoldersAmount;
    public Boolean isClean;
    public Boolean isPackedIsMarked;
    public Boolean isCasingOk;
    public Boolean hasPump;
    public Boolean hasBeerContour;
    public Boolean noBathDefects;
    public Boolean hasCompressor;
    public String btCode;
    public String posName;
    public String scanCode;
    public String posScanCode;
    public String nfcCode;
    public Double yearProduction;
    public Double initYearProduction;
    public String posGroupId;
    public String posGroupName;
    public Integer posTypeId;
    public String posTypeName;
    public Integer posBrandId;
    public Integer initPosBrandId;
    public String posBrandName;
    public int mBTIconMode;
    public int mQRIconMode;
    public int mHasContent;
    public int technicalCondition;
    public Double recoveryDate;
    public String techCondValue;

    /**
     * Leaves every boxed field null and every int field 0; fields are filled afterwards by direct
     * assignment or through setAttribute.
     */
    public InventorizationModel() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, which is not declaration
     * order (invId comes first). Moving one read without its matching write shifts every later
     * field and breaks casts such as the Integer casts on readValue.
     */
    protected InventorizationModel(Parcel in) {
        this.invId = in.readString();
        this.inventoryDate = in.readString();
        // readValue reads back the type tag written by writeValue, so a null posId stays null
        // instead of becoming 0.
        this.posId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posWarehouseId = in.readString();
        this.invPeriodId = in.readString();
        this.orgStructureId = in.readString();
        this.sessionId = in.readString();
        this.tConditionId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.result = (Short) in.readValue(Short.class.getClassLoader());
        this.mAbsentReason = (Integer) in.readValue(Integer.class.getClassLoader());
        // status and dlm are written with writeInt and must be read with readInt; changing either
        // side alone would put the stream out of step.
        this.status = in.readInt();
        this.dlm = in.readInt();
        this.serial = in.readString();
        this.comment = in.readString();
        this.isSidesOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.areScreenAndBrandOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isBottomGridOnFront = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.areDoorsOK = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shelvesAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.areShelvesOK = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.shelveHoldersAmount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isClean = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isPackedIsMarked = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isCasingOk = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasPump = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasBeerContour = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.noBathDefects = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hasCompressor = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.btCode = in.readString();
        this.posName = in.readString();
        this.scanCode = in.readString();
        this.posScanCode = in.readString();
        this.nfcCode = in.readString();
        this.yearProduction = (Double) in.readValue(Double.class.getClassLoader());
        this.initYearProduction = (Double) in.readValue(Double.class.getClassLoader());
        this.posGroupId = in.readString();
        this.posGroupName = in.readString();
        this.posTypeId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posTypeName = in.readString();
        this.posBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.initPosBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.posBrandName = in.readString();
        this.mBTIconMode = in.readInt();
        this.mQRIconMode = in.readInt();
        this.mHasContent = in.readInt();
        this.technicalCondition = in.readInt();
        this.recoveryDate = (Double) in.readValue(Double.class.getClassLoader());
        this.techCondValue = in.readString();
    }

    /**
     * The Parcelable contract requires this static CREATOR to rebuild the class from a parcel;
     * newArray lets parcels carry typed arrays of the model.
     */
    public static final Creator<InventorizationModel> CREATOR = new Creator<InventorizationModel>() {
        @Override
        public InventorizationModel createFromParcel(Parcel source) {
            return new InventorizationModel(source);
        }

        @Override
        public InventorizationModel[] newArray(int size) {
            return new InventorizationModel[size];
        }
    };

    /**
     * Stores a checklist answer under its key constant. The generic cast is not checked at compile
     * time, so passing a String for a Boolean key throws ClassCastException at the cast, and a
     * null value clears the field. A key outside the fourteen cases falls through the switch and
     * is ignored without error. A null key throws NullPointerException from the string switch.
     */
    public <T> void setAttribute(String key, T value) throws Resources.NotFoundException {

        switch (key) {
            case IS_SIDES_OK:
                isSidesOk = (Boolean) value;
                return;
            case ARE_SCREEN_AND_BRAND_OK:
                areScreenAndBrandOk = (Boolean) value;
                return;
            case IS_BOTTOM_GRID_ON_FRONT:
                isBottomGridOnFront = (Boolean) value;
                return;
            case ARE_DOORS_OK:
                areDoorsOK = (Boolean) value;
                return;
            // Amount keys take an Integer here, yet getAttribute returns them as a String.
            case SHELVES_AMMOUNT:
                shelvesAmount = (Integer) value;
                return;
            case ARE_SHELVES_OK:
                areShelvesOK = (Boolean) value;
                return;
            case SHELVE_HOLDERS_AMMOUNT:
                shelveHoldersAmount = (Integer) value;
                return;
            case IS_CLEAN:
                isClean = (Boolean) value;
                return;
            case IS_PACKED_IS_MARKED:
                isPackedIsMarked = (Boolean) value;
                return;
            case IS_CASING_OK:
                isCasingOk = (Boolean) value;
                return;
            case HAS_PUMP:
                hasPump = (Boolean) value;
                return;
            case HAS_BEER_CONTOUR:
                hasBeerContour = (Boolean) value;
                return;
            case NO_BATH_DEFECTS:
                noBathDefects = (Boolean) value;
                return;
            case HAS_COMPRESSOR:
                hasCompressor = (Boolean) value;
                return;
        }
    }

    /**
     * Returns the field behind a checklist key, with Booleans returned as stored and possibly
     * null. Unlike setAttribute, an unknown key throws Resources.NotFoundException.
     */
    public Object getAttribute(String key) throws Resources.NotFoundException {
        switch (key) {
            case IS_SIDES_OK:
                return isSidesOk;
            case ARE_SCREEN_AND_BRAND_OK:
                return areScreenAndBrandOk;
            case IS_BOTTOM_GRID_ON_FRONT:
                return isBottomGridOnFront;
            case ARE_DOORS_OK:
                return areDoorsOK;
            case SHELVES_AMMOUNT:
                // Amounts come back as text: after setAttribute(SHELVES_AMMOUNT, 4) this returns
                // "4", and an unset amount yields the string "null" rather than null, because
                // String.valueOf(Object) is selected for the Integer.
                return String.valueOf(shelvesAmount);
            case ARE_SHELVES_OK:
                return areShelvesOK;
            case SHELVE_HOLDERS_AMMOUNT:
                return String.valueOf(shelveHoldersAmount);
            case IS_CLEAN:
                return isClean;
            case IS_PACKED_IS_MARKED:
                return isPackedIsMarked;
            case IS_CASING_OK:
                return isCasingOk;
            case HAS_PUMP:
                return hasPump;
            case HAS_BEER_CONTOUR:
                return hasBeerContour;
            case NO_BATH_DEFECTS:
                return noBathDefects;
            case HAS_COMPRESSOR:
                return hasCompressor;
            default:
                throw new Resources.NotFoundException("attribute " + key + "not found");
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.invId);
        dest.writeString(this.inventoryDate);
        dest.writeValue(this.posId);
        dest.writeString(this.posWarehouseId);
        dest.writeString(this.invPeriodId);
        dest.writeString(this.orgStructureId);
        dest.writeString(this.sessionId);
        dest.writeValue(this.tConditionId);
        dest.writeValue(this.result);
        dest.writeValue(this.mAbsentReason);
        dest.writeInt(this.status);
        dest.writeInt(this.dlm);
        dest.writeString(this.serial);
        dest.writeString(this.comment);
        dest.writeValue(this.isSidesOk);
        dest.writeValue(this.areScreenAndBrandOk);
        dest.writeValue(this.isBottomGridOnFront);
        dest.writeValue(this.areDoorsOK);
        dest.writeValue(this.shelvesAmount);
        dest.writeValue(this.areShelvesOK);
        dest.writeValue(this.shelveHoldersAmount);
        dest.writeValue(this.isClean);
        dest.writeValue(this.isPackedIsMarked);
        dest.writeValue(this.isCasingOk);
        dest.writeValue(this.hasPump);
        dest.writeValue(this.hasBeerContour);
        dest.writeValue(this.noBathDefects);
        dest.writeValue(this.hasCompressor);
        dest.writeString(this.btCode);
        dest.writeString(this.posName);
        dest.writeString(this.scanCode);
        dest.writeString(this.posScanCode);
        dest.writeString(this.nfcCode);
        dest.writeValue(this.yearProduction);
        dest.writeValue(this.initYearProduction);
        dest.writeString(this.posGroupId);
        dest.writeString(this.posGroupName);
        dest.writeValue(this.posTypeId);
        dest.writeString(this.posTypeName);
        dest.writeValue(this.posBrandId);
        dest.writeValue(this.initPosBrandId);
        dest.writeString(this.posBrandName);
        // The icon modes, mHasContent and technicalCondition go out as raw ints, matching the
        // readInt calls at the same positions in the constructor.
        dest.writeInt(this.mBTIconMode);
        dest.writeInt(this.mQRIconMode);
        dest.writeInt(this.mHasContent);
        dest.writeInt(this.technicalCondition);
        dest.writeValue(this.recoveryDate);
        dest.writeString(this.techCondValue);
    }

}
