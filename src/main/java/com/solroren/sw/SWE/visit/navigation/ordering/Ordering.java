package com.solroren.sw.SWE.visit.navigation.ordering;

import android.content.Intent;

import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.visit.document_pref.DocumentPrefFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;

/**
 * Base of every page of the ordering pager. A page works on one document (mOrder), follows the
 * document chosen in the pager (setOrderNo) and may refuse leaving the visit while its document
 * can't be saved (canSave, checked on back press).
 */
public abstract class Ordering extends BizFragment
{
    protected static final int PREF_DOCUMENT_RESULT = 10001;

    protected Order mOrder;

    /**
     * The pager switched to another document.
     */
    public abstract void setOrderNo(long orderNo);

    /**
     * @return false if the document can't be saved; the page then tells the user why
     */
    public abstract boolean canSave();

    /**
     * action if saving document forbidden
     */
    public abstract void onCantSaveAction();

    @Override
    public boolean onBackPress()
    {
        return canSave() && super.onBackPress();
    }

    /**
     * Opens the document header of docId (-2 for a new document).
     */
    protected void startPrefDocument(long docId, boolean distributionEnable, boolean isNewDoc, boolean isApplyOld)
    {
        Intent intent = DocumentPrefFragment.getDocumentPrefIntent(getBizActivity(),
                getVisitMode(),
                getBizModel().getVisit().getOlCardId(),
                getBizModel().getVisit().getOutletId(),
                getBizModel().getVisit().getCustId(),
                docId, distributionEnable, false,
                getBizModel().getVisit().isDraft(), isApplyOld,
                getBaseOrderNo());
        intent.putExtra(DocumentPrefFragment.EXTRAS_NEW_DOCUMENT, isNewDoc);
        startActivityForResult(intent, PREF_DOCUMENT_RESULT);
    }
}
