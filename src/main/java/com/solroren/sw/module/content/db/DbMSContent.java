package com.solroren.sw.module.content.db;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.R;

import java.util.List;

/**
 * Content of merchandising: the files bound to a facing place and to a standard, as one list of
 * two groups, each a header row followed by its files.
 */
public class DbMSContent {

    /**
     * The tables whose changes alter the list.
     */
    public static final Notifier[] TAG = new Notifier[]{
            Notifier.tblContent, Notifier.tblContentByEntity, Notifier.tblContentFiles, Notifier.tblContentFilesViewed};

    /**
     * Item type of a file row and of a group header row.
     */
    public static final int ITEM_TYPE_FILE = 0;
    public static final int ITEM_TYPE_GROUP = 1;

    public static List<ContentItem> getContentListCO(String facingPlace, String standard) {
        return ContentDao.get().getContentListCO(facingPlace, standard,
                CoreApplication.getContext().getString(R.string.label_content_facing_place),
                CoreApplication.getContext().getString(R.string.label_content_standard),
                ITEM_TYPE_FILE, ITEM_TYPE_GROUP);
    }
}
