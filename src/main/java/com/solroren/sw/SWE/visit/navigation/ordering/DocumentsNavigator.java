/*
 * Keeps the document list for one outlet card, loaded from DbDocument, together with a position
 * index kept in step with the current order number, and draws the navigation header for it. The
 * constructor loads the list. onCreateView binds the views, binding the ordering-only views only
 * when isOrdering is set, and then draws. setOrderNo and setOrderSum let the host push changes in
 * afterwards. The previous and next arrows move the index, store the chosen document's edit value
 * in Preferences, redraw, and report the new order number through DocumentChoiceCallback. Until
 * onCreateView has run, drawing is skipped.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;
import java.util.Locale;

public class DocumentsNavigator {

    private static final String TAG = "DocumentsNavigator";
    /**
     * Arrow opacities: ALPHA_ENABLED when the arrow can be tapped, ALPHA_DISABLED when it cannot.
     */
    public static final float ALPHA_ENABLED = 0.87f;
    public static final float ALPHA_DISABLED = 0.24f;
    public static final String ORDER_SUM = "ORDER_SUM";
    public static final String UPDATE_ORDER_SUM = "UPDATE_ORDER_SUM";

    /**
     * Index into mDocumentItems of the document shown. It falls back to 0 when mOrderNo is not in
     * the list.
     */
    private int mCurrentPosition;
    private ImageView mNextDocument;
    private ImageView mPreviousDocument;
    private TextView mDocumentNumber;
    private TextView mOrderSum;
    private List<DocumentModel> mDocumentItems;
    private long mOlCardId;
    private boolean mIsOrdering;
    private long mOrderNo;
    private DocumentChoiceCallback mCallback;
    private ImageView mPromo;
    private TextView mOrderNumber;
    private TextView mOrderType;
    private TextView mWarehouse;
    private TextView mPayForm;
    private TextView mOperation;
    private ImageView mDeleteDocumentButton;
    private Group mOperationGroup;
    private TextView mCommentTitle;
    private TextView mComment;

    public DocumentsNavigator(long olCardId, boolean isOrdering, long orderNo, DocumentChoiceCallback callback) {
        mOlCardId = olCardId;
        mIsOrdering = isOrdering;
        mOrderNo = orderNo;
        mCallback = callback;
        // It must be true here because mDocumentItems is still null. With false, refreshItems
        // would call isEmpty on null.
        refreshItems(true);
    }

    public void onCreateView(View view, boolean canChangeDocument) {
        mPreviousDocument = view.findViewById(R.id.previousDocument);
        mNextDocument = view.findViewById(R.id.nextDocument);
        mDocumentNumber = view.findViewById(R.id.document_number);
        mOrderSum = view.findViewById(R.id.order_sum);
        // These fields stay null when not ordering. refreshDocumentNavigation touches them only
        // under mIsOrdering.
        if (mIsOrdering) {
            mPromo = view.findViewById(R.id.promo);
            mOrderNumber = view.findViewById(R.id.row_document_choice_fragment_dialog_order_no);
            mOrderType = view.findViewById(R.id.row_document_choice_fragment_dialog_document);
            mWarehouse = view.findViewById(R.id.row_document_choice_fragment_dialog_warehouse);
            mPayForm = view.findViewById(R.id.row_document_choice_fragment_dialog_payment);
            mOperation = view.findViewById(R.id.row_document_choice_fragment_dialog_operation);
            mOperationGroup = view.findViewById(R.id.operation_group);
            mCommentTitle = view.findViewById(R.id.row_document_choice_fragment_dialog_comment_title);
            mComment = view.findViewById(R.id.row_document_choice_fragment_dialog_comment);
            mDeleteDocumentButton = view.findViewById(R.id.delete);
        }

        refreshDocumentNavigation(canChangeDocument);
    }

    private void refreshItems(boolean needResetOrdersList) {
        // The list is reloaded when asked, and also whenever the cached list is empty, so an empty
        // result is queried again on every call.
        if (needResetOrdersList || mDocumentItems.isEmpty()) {
            mDocumentItems = DbDocument.getDocumentList(mOlCardId);
        }
        mCurrentPosition = getCurrentDocument(mOrderNo);
    }

    public void setOrderNo(long orderNo, boolean canChangeDocument, boolean force) {
        // The change must be worked out before mOrderNo is overwritten. Passing the same number
        // with force false keeps the cached list, including any sums set through setOrderSum, and
        // only recomputes the position.
        boolean docChanged = mOrderNo != orderNo;
        mOrderNo = orderNo;
        refreshItems(docChanged || force);
        refreshDocumentNavigation(canChangeDocument);
    }

    public void setOrderSum(double sum) {
        if (!mDocumentItems.isEmpty()) {
            // The sum is written into the cached model, so it is shown again after navigating away
            // and back, until the list is reloaded.
            mDocumentItems.get(mCurrentPosition).mOrderSum = sum;
            displayOrderSum(sum);
            updatePromoApplied();
        }
    }

    private void updatePromoApplied() {
        if (mIsOrdering) {
            // The promo state is read from the database for the current document and cached in its
            // model, which refreshDocumentNavigation then reads without querying.
            boolean wasPromoApplied = DbDocument.wasPromoApplied(mDocumentItems.get(mCurrentPosition).mOrderNo);
            mDocumentItems.get(mCurrentPosition).mWasPromoApplied = wasPromoApplied;
            // mPromo is null until onCreateView has bound the ordering views.
            if (mPromo != null)
                mPromo.setImageResource(wasPromoApplied ? R.drawable.ic_promo_applied : R.drawable.ic_promo);
        }
    }

    private void displayOrderSum(double sum) {
        Log.d(TAG, "displayOrderSum " + sum);
        // Locale.US fixes the decimal point, so a sum of 12.5 shows as the label followed by ":
        // 12.50".
        if (mOrderSum != null)
            mOrderSum.setText(CoreApplication.getContext().getResources().getString(R.string.label_sale_plans_full_info_money) +
                    ": " + String.format(Locale.US, "%.2f", sum));
    }

    private boolean hasNextDocument() {
        // For example, with 3 items and position 2 this is false, so the next arrow is disabled.
        return mCurrentPosition < mDocumentItems.size() - 1;
    }

    private boolean hasPrevDocument() {
        return mCurrentPosition > 0;
    }

    public void refreshDocumentNavigation(boolean canChangeDocument) {
        Log.d(TAG, "refreshDocumentNavigation, canChangeDocument " + canChangeDocument + ", mOrderNo " + mOrderNo);
        // Nothing is drawn when the list is empty or the views are not bound yet. Only
        // mPreviousDocument is checked, since onCreateView binds the other header views together
        // with it.
        if (mDocumentItems.size() > 0 && mPreviousDocument != null) {
            if (canChangeDocument && hasPrevDocument()) {
                mPreviousDocument.setAlpha(DocumentsNavigator.ALPHA_ENABLED);
                // The listener captures canChangeDocument. After moving the index, the redraw
                // rebinds both arrows for the new position, and only then is the callback told the
                // new order number.
                mPreviousDocument.setOnClickListener(view -> {
                    mCurrentPosition--;
                    mOrderNo = mDocumentItems.get(mCurrentPosition).mOrderNo;
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(mDocumentItems.get(mCurrentPosition).mEdit);
                    refreshDocumentNavigation(canChangeDocument); //refresh button because of orderNumber
                    if (mCallback != null)
                        mCallback.setOrderNo(mOrderNo);
                });
            } else {
                mPreviousDocument.setAlpha(DocumentsNavigator.ALPHA_DISABLED);
                // The listener is also removed, so a dimmed arrow cannot still move the index out
                // of range.
                mPreviousDocument.setOnClickListener(null);
            }

            if (canChangeDocument && hasNextDocument()) {
                mNextDocument.setAlpha(DocumentsNavigator.ALPHA_ENABLED);
                mNextDocument.setOnClickListener(view -> {
                    mCurrentPosition++;
                    mOrderNo = mDocumentItems.get(mCurrentPosition).mOrderNo;
                    Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(mDocumentItems.get(mCurrentPosition).mEdit);
                    refreshDocumentNavigation(canChangeDocument); //refresh button because of orderNumber
                    if (mCallback != null)
                        mCallback.setOrderNo(mOrderNo);
                });
            } else {
                mNextDocument.setAlpha(DocumentsNavigator.ALPHA_DISABLED);
                mNextDocument.setOnClickListener(null);
            }
            // For example, the second of five documents shows the label followed by "(2/5)".
            String documentNumber = CoreApplication.getContext().getResources().getString(R.string.label_request_to_repair_document)
                    + " " + "(" + (mCurrentPosition + 1) + "/" + mDocumentItems.size() + ")";
            mDocumentNumber.setText(documentNumber);

            displayOrderSum(mDocumentItems.get(mCurrentPosition).mOrderSum);

            if (mIsOrdering) {
                // This uses the cached promo flag rather than querying the database.
                mPromo.setImageResource(mDocumentItems.get(mCurrentPosition).mWasPromoApplied ? R.drawable.ic_promo_applied : R.drawable.ic_promo);
                mOrderNumber.setText(String.valueOf(mOrderNo));
                // When mOrderNo is -2, only the promo icon and order number are updated, and the
                // detail rows keep their earlier content.
                if (mOrderNo != -2L) {
                    DocumentModel document = mDocumentItems.get(mCurrentPosition);
                    // The delete button shows only if documents may be changed, the document has
                    // no payment id, and it is not the case that read-only-after-printing mode is
                    // on and its tax form is printed.
                    boolean isDeleteDocumentButtonVisible = canChangeDocument;
                    if (Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get() &&
                            document.mIsTaxFormPrinted != 0)
                        isDeleteDocumentButtonVisible = false;
                    if (document.mPaymentId != null)
                        isDeleteDocumentButtonVisible = false;

                    mDeleteDocumentButton.setVisibility(isDeleteDocumentButtonVisible ? View.VISIBLE : View.GONE);
                    mOrderType.setText(document.mOrderTypeName);
                    mWarehouse.setText(document.mWarehouseName);
                    mPayForm.setText(document.mPayFormName);
                    // TextUtils.isEmpty treats null as empty, so a missing operation name hides
                    // the whole operation group.
                    if (!TextUtils.isEmpty(document.mOperationName)) {
                        mOperation.setText(document.mOperationName);
                        mOperationGroup.setVisibility(View.VISIBLE);
                    } else {
                        mOperationGroup.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(document.mComment)) {
                        mCommentTitle.setVisibility(View.VISIBLE);
                        mComment.setVisibility(View.VISIBLE);
                        mComment.setText(document.mComment);
                    } else {
                        mCommentTitle.setVisibility(View.GONE);
                        mComment.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Linear search that returns the first index whose order number matches, so duplicates resolve
     * to the earliest. It returns 0 when nothing matches or the list is empty.
     */
    private int getCurrentDocument(long orderNo) {
        int res = 0;
        for (int i = 0; i < mDocumentItems.size(); i++) {
            if (mDocumentItems.get(i).mOrderNo == orderNo) {
                res = i;
                break;
            }
        }
        return res;
    }
}
