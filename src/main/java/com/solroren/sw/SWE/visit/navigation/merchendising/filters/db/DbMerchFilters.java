package com.solroren.sw.SWE.visit.navigation.merchendising.filters.db;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists behind the pages of a merchandising standard.
 */
public class DbMerchFilters {

    /**
     * The pages of a facing place and standard: one per target type that has evaluations,
     * filterIntId being the type id.
     */
    public static EnabledPagesCmd getEnabledPages(String fpId, int msId) {
        return new EnabledPagesCmd(fpId, msId);
    }

    public static class EnabledPagesCmd {
        private final String mFpId;
        private final int mMsId;

        EnabledPagesCmd(String fpId, int msId) {
            mFpId = fpId;
            mMsId = msId;
        }

        public List<ListItemValueModel> getItems() {
            List<ListItemValueModel> items = new ArrayList<>();
            for (TargetType targetType : MerchStandartInfo.getEnabledPagesForFP(mFpId, mMsId)) {
                if (targetType != TargetType.Unknown) {
                    ListItemValueModel item = new ListItemValueModel();
                    item.filterIntId = targetType.getId();
                    item.filterValue = targetType.name();
                    items.add(item);
                }
            }
            return items;
        }
    }
}
