/*
 * A Parcelable argument describing which entity's content to work with. It holds an entity id, one
 * or several entity type codes, a target of CDB or MDB, read-only and review flags, an outlet id,
 * a search mode, photo-report info and type codes for checking. It is rebuilt from a Parcel, so
 * writeToParcel and the Parcel constructor must handle fields in the same order. Types are held
 * either as the single mEntityType or as the mEntityTypes array; getEntityType and getEntityTypes
 * hide which form is in use, and getEntityTitle picks a string resource from the target and the
 * first type.
 */
package com.solroren.sw.module.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;

public class EntityArg implements Parcelable {

    /**
     * The standard Parcelable factory, which the framework calls to rebuild instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<EntityArg> CREATOR = new Creator<EntityArg>() {
        @Override
        public EntityArg createFromParcel(Parcel in) {
            return new EntityArg(in);
        }

        @Override
        public EntityArg[] newArray(int size) {
            return new EntityArg[size];
        }
    };
    /**
     * Values for mEntityTarget; constructors that take no target leave it at 0, which is
     * ENTITY_TARGET_CDB.
     */
    public final static int ENTITY_TARGET_CDB = 0;
    public final static int ENTITY_TARGET_MDB = 1;

    /**
     * Values for mSearchMode; new objects start at MODE_DEFAULT.
     */
    public final static int MODE_DEFAULT = 0;
    public final static int MODE_SEARCH_BY_ENTITY = 1;

    /**
     * Set by every constructor, including the Parcel one, and never changed afterwards.
     */
    public final String mEntityId;
    public int mEntityType;
    /**
     * When non-null, this array takes precedence over mEntityType in both type getters.
     */
    public Integer[] mEntityTypes;
    public Integer[] mEntityForCheck;
    public boolean mReadOnlyContent;
    public boolean mIsReview;
    private int mEntityTarget;
    /**
     * Stays DbContent.WITHOUT_OL_ID until setOutlet is called, and that value is what gets
     * parceled in that case.
     */
    private long mOutlet = DbContent.WITHOUT_OL_ID;
    private int mSearchMode = MODE_DEFAULT;
    private String mFpId;
    private PhotoReportInfo mPhotoReportInfo;

    public EntityArg(String entityId, int entityType) {
        mEntityId = entityId;
        mEntityType = entityType;
    }

    public EntityArg(String entityId, int entityType, boolean isReview) {
        mEntityId = entityId;
        mIsReview = isReview;
        mEntityType = entityType;
    }

    public EntityArg(int entityTarget, String entityArg, int entityType, boolean readOnlyContent, boolean review) {
        mEntityId = entityArg;
        mReadOnlyContent = readOnlyContent;
        mEntityType = entityType;
        mEntityTarget = entityTarget;
        mIsReview = review;
    }

    /**
     * Needs at least one type, since with none entityTypes[0] throws. Exactly one code goes to
     * mEntityType and leaves the array null. Two or more are kept as the array while mEntityType
     * stays 0; for example, types 0 and 1 give getEntityType 0.
     */
    public EntityArg(int entityTarget, String entityArg, Integer... entityTypes) {
        mEntityId = entityArg;
        if (entityTypes.length > 1) {
            mEntityTypes = entityTypes;
        } else {
            mEntityType = entityTypes[0];
        }
        mEntityTarget = entityTarget;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side without the other shifts every later read.
     */
    private EntityArg(Parcel in) {
        mEntityTarget = in.readInt();
        mEntityId = in.readString();
        mEntityType = in.readInt();
        // Booleans travel as ints, with 1 for true and 0 for false.
        mReadOnlyContent = in.readInt() == 1;
        mIsReview = in.readInt() == 1;
        // readArray gives an Object[], which cannot be cast to Integer[] as a whole, so the
        // elements are copied over one by one. A null array comes back null, and the field stays
        // null.
        Object[] objEntityTypes = in.readArray(Integer.class.getClassLoader());
        if (objEntityTypes != null) {
            mEntityTypes = new Integer[objEntityTypes.length];
            for (int i = 0; i < objEntityTypes.length; i++) {
                mEntityTypes[i] = (Integer) objEntityTypes[i];
            }
        }
        Object[] objEntityForCheck = in.readArray(Integer.class.getClassLoader());
        if (objEntityForCheck != null) {
            mEntityForCheck = new Integer[objEntityForCheck.length];
            for (int i = 0; i < objEntityForCheck.length; i++) {
                mEntityForCheck[i] = (Integer) objEntityForCheck[i];
            }
        }

        // Goes through the setters, so restored values land in the same fields the public methods
        // use.
        setOutlet(in.readLong());
        setSearchMode(in.readInt());
        setPhotoReportInfo(in.readParcelable(PhotoReportInfo.class.getClassLoader()));
    }

    public void setOutlet(long outlet) {
        mOutlet = outlet;
    }

    public long getOutlet() {
        return mOutlet;
    }

    public void setEntityForCheck(Integer... entityForCheck) {
        mEntityForCheck = entityForCheck;
    }

    public void setEntityTarget(int entityTarget) {
        mEntityTarget = entityTarget;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnlyContent = readOnly;
    }

    public void setSearchMode(int searchMode) {
        mSearchMode = searchMode;
    }

    public int getSearchMode() {
        return mSearchMode;
    }

    public int getEntityTarget() {
        return mEntityTarget;
    }

    /**
     * With an array set, only its first element counts here; otherwise the single type is
     * returned.
     */
    public int getEntityType() {
        if (mEntityTypes != null) {
            return mEntityTypes[0];
        }
        return mEntityType;
    }

    /**
     * Always returns a non-null array: a single type comes back wrapped, so type 4 gives [4].
     */
    public Integer[] getEntityTypes() {
        if (mEntityTypes == null) {
            return new Integer[]{mEntityType};
        }
        return mEntityTypes;
    }

    public boolean getReadOnly() {
        return mReadOnlyContent;
    }

    public void setEntityTypes(Integer... entityTypes) {
        mEntityTypes = entityTypes;
    }

    public Integer[] getEntityForCheck() {
        return mEntityForCheck;
    }

    /**
     * Starts from the module label for the target, MDB or else CDB, then replaces it when the
     * first entity type has its own label. Types without a branch, such as OutletImages (16),
     * QuestionnairePhotoReport (31), Undefined or Empty, keep the target label. For example,
     * target MDB with type 16 gives label_mdb_module, while type 0 gives label_entity_products for
     * either target.
     */
    public int getEntityTitle() {
        int titleId = mEntityTarget == ENTITY_TARGET_MDB
                ? R.string.label_mdb_module
                : R.string.label_cdb_module;

        if (getEntityType() == ContentTypes.Products.getValue()) {
            titleId = R.string.label_entity_products;
        } else if (getEntityType() == ContentTypes.Information.getValue()) {
            titleId = R.string.label_entity_information;
        } else if (getEntityType() == ContentTypes.PosContracts.getValue()) {
            titleId = R.string.label_entity_pos_contracts;
        } else if (getEntityType() == ContentTypes.WarehouseOrder.getValue()) {
            titleId = R.string.label_entity_warehouse_order;
        } else if (getEntityType() == ContentTypes.MerchStandards.getValue()) {
            titleId = R.string.label_entity_merch_standarts;
        } else if (getEntityType() == ContentTypes.FacingPlaces.getValue()) {
            titleId = R.string.label_entity_facing_places;
        } else if (getEntityType() == ContentTypes.GeneralFacingPlaces.getValue()) {
            titleId = R.string.label_entity_general_facing_places;
        } else if (getEntityType() == ContentTypes.Presentation.getValue()) {
            titleId = R.string.label_entity_presentation;
        } else if (getEntityType() == ContentTypes.CdbContent.getValue()) {
            titleId = R.string.label_entity_cdb_content;
        } else if (getEntityType() == ContentTypes.MdbContent.getValue()) {
            titleId = R.string.label_entity_mdb_content;
        } else if (getEntityType() == ContentTypes.OutletTaskContent.getValue()) {
            titleId = R.string.label_entity_outlet_task_content;
        } else if (getEntityType() == ContentTypes.OutletTaskCompletionContent.getValue()) {
            titleId = R.string.label_entity_outlet_task_complition_content;
        } else if (getEntityType() == ContentTypes.Equipment.getValue()) {
            titleId = R.string.label_entity_equipment_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletCreate.getValue()) {
            titleId = R.string.label_entity_application_outlet_create_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletEdit.getValue()) {
            titleId = R.string.label_entity_application_outlet_edit_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletDeActivation.getValue()) {
            titleId = R.string.label_entity_application_outlet_deactivate_content;
        } else if (getEntityType() == ContentTypes.VisitStart.getValue()) {
            titleId = R.string.label_entity_visit_start_photos_content;
        } else if (getEntityType() == ContentTypes.VisitEnd.getValue()) {
            titleId = R.string.label_entity_visit_end_photos_content;
        } else if (getEntityType() == ContentTypes.FacingPlacesStart.getValue()) {
            titleId = R.string.label_entity_fp_start_photos_content;
        } else if (getEntityType() == ContentTypes.FacingPlacesEnd.getValue()) {
            titleId = R.string.label_entity_fp_end_photos_content;
        } else if (getEntityType() == ContentTypes.EventVisit.getValue()) {
            titleId = R.string.label_entity_event_visit_photos_content;
        } else if (getEntityType() == ContentTypes.WarehouseInventorization.getValue()) {
            titleId = R.string.label_mk_inventorization_content_title;
        } else if (getEntityType() == ContentTypes.PromoContent.getValue()) {
            titleId = R.string.label_entity_promo_activity;
        }

        return titleId;
    }

    public PhotoReportInfo getPhotoReportInfo() {
        return mPhotoReportInfo;
    }

    public void setPhotoReportInfo(PhotoReportInfo photoReportInfo) {
        this.mPhotoReportInfo = photoReportInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The first field written; the Parcel constructor mirrors this order field by field.
        dest.writeInt(mEntityTarget);
        dest.writeString(mEntityId);
        dest.writeInt(mEntityType);
        dest.writeInt(mReadOnlyContent ? 1 : 0);
        dest.writeInt(mIsReview ? 1 : 0);
        // writeArray accepts a null array, which the reader then restores as null.
        dest.writeArray(mEntityTypes);
        dest.writeArray(mEntityForCheck);
        dest.writeLong(mOutlet);
        dest.writeInt(mSearchMode);
        // The nested Parcelable may be null, and readParcelable returns null for it in that case.
        dest.writeParcelable(mPhotoReportInfo, flags);
    }
}
