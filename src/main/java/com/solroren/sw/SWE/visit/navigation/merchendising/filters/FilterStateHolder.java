/*
 * Holds a merchandising list's filter selections (target type, FP ids and standard, product tree
 * choice, POS choice, UPL ids and evaluation entries) as public mutable fields that callers read
 * and write directly. The constructor and reset leave the product choice with null categories,
 * groups and types. The object type is derived from the target type and FP standard.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;

import java.util.List;

public class FilterStateHolder {

    public static final long L_PRODUCT_CATEGORIES_ALL = 0;
    public static final long L_PRODUCT_GROUPS_ALL = Long.MAX_VALUE;
    public static final long L_PRODUCT_TYPES_ALL = Long.MAX_VALUE;

    public TargetType mTargetType = TargetType.Unknown;
    public String mFPTypeId;
    public String mFPId;
    public int mFPStandard;
    public ProductFiltersTreeAdapter.ProductInfoModel mProductInfo;
    public PosFilterStateHolder mPOSInfo;
    public String mUPLIds;
    public List<EUObjectEvaluationsListEntry> mEUFilterEntries;

    public FilterStateHolder(TargetType targetType) {
        mProductInfo = new ProductFiltersTreeAdapter.ProductInfoModel();
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
        mPOSInfo = new PosFilterStateHolder();
        mTargetType = targetType;
    }

    /**
     * Only Pos and Products are mapped, through MerchStandartInfo with mFPStandard; any other
     * target type gives Unknown.
     */
    public ObjectType getObjectType() {
        if (mTargetType.equals(TargetType.Pos) || mTargetType.equals(TargetType.Products)) {
            return MerchStandartInfo.getMerchObjectType(mTargetType, mFPStandard);
        }
        return ObjectType.Unknown;
    }

    /**
     * Clears everything, including setting the target type to Unknown, so a caller that needs the
     * type afterwards must save it first.
     */
    public void reset() {
        mFPTypeId = null;
        mFPId = null;
        mFPStandard = 0;
        mTargetType = TargetType.Unknown;
        productFilterReset();
        posFilterReset();
        mUPLIds = null;
        mEUFilterEntries = null;
    }

    public void productFilterReset() {
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
    }

    public void posFilterReset() {
        mPOSInfo.resetDefaultFiltering();
    }
}
