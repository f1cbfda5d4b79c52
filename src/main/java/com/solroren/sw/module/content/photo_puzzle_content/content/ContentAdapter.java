package com.solroren.sw.module.content.photo_puzzle_content.content;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.module.content.adapter.ContentFileListAdapter;

import java.util.ArrayList;

/**
 * What ContentFragment asks of its list, whichever form it takes: expandable groups of files
 * (ContentListExpandableAdapter) or contents with photo matrices (ContentListMatrixAdapter).
 */
public interface ContentAdapter {

    int getGroupCount();

    ContentModel getGroup(int groupPosition);

    ArrayList<ContentFileModel> getAllChildOfGroup(int groupPosition);

    ContentFileModel getChild(int groupPosition, int childPosition);

    /**
     * The file adapter of a group, or null where groups have none.
     */
    ContentFileListAdapter getItemModel(int groupPosition);

    void setMultiselect(boolean multiselect);

    boolean allowAddMdb(int groupPosition);

    void setItems(ArrayList<ContentModel> items);

    void notifyDataSetChanged();
}
