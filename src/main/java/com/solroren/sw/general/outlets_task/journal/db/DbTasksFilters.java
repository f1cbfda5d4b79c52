/*
 * Builds the option lists for the task filter dropdowns. Each query is a fixed SQL string whose
 * bracketed tokens are replaced with localized labels, run through FiltersDao, and turned into
 * ListItemValueModel rows. Every query aliases its columns as FilterIntId, FilterValue and
 * FilterStringId.
 */
package com.solroren.sw.general.outlets_task.journal.db;

import android.content.res.Resources;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbTasksFilters {

    /**
     * Real task types get priority 2, and the extra "other" row (id -1) gets priority 1, so
     * "other" sorts first and the real types follow in localized name order.
     */
    private static final String GET_FILTER_TASK_TYPE = "SELECT TaskType_ID FilterIntId, TaskType_Name FilterValue,('') FilterStringId " +
            ", 2 priority FROM tblTaskTypes UNION ALL SELECT -1, '[otherType]','', 1 ORDER BY priority, TaskType_Name COLLATE LOCALIZED";

    /**
     * The [draft_tasks] token sits just before ORDER BY, so getFilterExecutionStatus can splice in
     * an extra UNION row there or remove the token.
     */
    private static final String GET_FILTER_TASK_STATUS = "SELECT 2 FilterIntId, '[not_executed]' FilterValue, '' FilterStringId " +
            "UNION SELECT 3, '[executed]', '' UNION SELECT 4, '[not_confirmed]', '' UNION SELECT 5, '[confirmed]', '' [draft_tasks] ORDER BY FilterValue COLLATE LOCALIZED ASC";

    /**
     * The draft row here has id 1, the same id that getFilterExecutionStatus uses for its optional
     * draft row.
     */
    private static final String GET_FILTER_TASKS_DICTIONARY_STATUS = "SELECT 6 FilterIntId, '[active]' FilterValue, '' FilterStringId " +
            "UNION SELECT 7, '[not_active]', '' UNION SELECT 1, '[draft_tasks]', '' ORDER BY FilterValue COLLATE LOCALIZED ASC";

    private static List<ListItemValueModel> loadListItemValueModels(String query) {
        return FiltersDao.get().getListItemValueModels(query)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getFilterTaskTypes() {
        return loadListItemValueModels(GET_FILTER_TASK_TYPE
                .replace("[otherType]", SalesWorksApplication.getContext().getResources()
                        .getString(R.string.label_outlet_tasks_filter_spinner_other)));
    }

    /**
     * With isDraft true the list has five rows (ids 1 to 5), and with false it has four (ids 2 to
     * 5). The draft token is replaced first so that the spliced row is part of the query before
     * sorting.
     */
    public static List<ListItemValueModel> getFilterExecutionStatus(boolean isDraft) {
        Resources res = SalesWorksApplication.getContext().getResources();
        return loadListItemValueModels(GET_FILTER_TASK_STATUS
                .replace("[draft_tasks]", isDraft ? String.format("UNION SELECT %d, '%s',('') ", Integer.valueOf(1), res.getString(R.string.label_tasks_status_filter_draft)) : "")
                .replace("[not_executed]", res.getString(R.string.label_tasks_status_filter_not_executed))
                .replace("[executed]", res.getString(R.string.label_tasks_status_filter_executed))
                .replace("[not_confirmed]", res.getString(R.string.label_tasks_status_filter_not_confirmed))
                .replace("[confirmed]", res.getString(R.string.label_tasks_status_filter_confirmed)));
    }

    public static List<ListItemValueModel> getFilterTaskStatus() {
        Resources res = SalesWorksApplication.getContext().getResources();
        return loadListItemValueModels(GET_FILTER_TASKS_DICTIONARY_STATUS
                .replace("[active]", res.getString(R.string.label_tasks_status_filter_active))
                .replace("[not_active]", res.getString(R.string.label_tasks_status_filter_not_active))
                .replace("[draft_tasks]", res.getString(R.string.label_tasks_status_filter_draft)));
    }
}
