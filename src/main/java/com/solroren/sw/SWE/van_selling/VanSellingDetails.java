/*
 * Builds the shared detail screen for van-selling requests and documents. onCreateView inflates
 * one layout, reads the item id, kind and request type from the hosting activity's intent extras,
 * and then configures the layout in three passes. initEditability picks which input or read-only
 * views become visible, initDiffLabels sets labels, column titles and filter icons by kind and
 * request type, and initParamsView decides whether the collapsible header starts open. The
 * header's open state is a field shared by the chevron click listener and onSaveInstanceState, so
 * it survives recreation.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import java.util.Objects;

public abstract class VanSellingDetails extends ToolbarFragment
{
    /**
     * Intent extra keys the launching activity must supply; KEY_TYPE holds one of the EXTRAS_TYPE
     * values and KEY_REQUEST_TYPE one of the EXTRAS_REQUEST_TYPE values, both as shorts.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_EDITABLE = "KEY_EDITABLE";
    public static final String KEY_REQUEST_TYPE = "KEY_REQUEST_TYPE";
    /**
     * The zero codes also stand for a missing value, because Bundle.getShort returns 0 for an
     * absent key, and onCreateView rejects a zero type and, for requests, a zero request type.
     */
    public static final short EXTRAS_TYPE_UNKNOWN = 0;
    public static final short EXTRAS_TYPE_REQUEST = 1;
    public static final short EXTRAS_TYPE_DOCUMENT = 2;
    public static final short EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST = 0;
    public static final short EXTRAS_REQUEST_TYPE_ADD = 1;
    public static final short EXTRAS_REQUEST_TYPE_RETURN = 2;
    public static final short EXTRAS_REQUEST_TYPE_ADJUSTMENT = 3;
    /**
     * Bundle key under which onSaveInstanceState stores whether the header is expanded.
     */
    private static final String KEY_SHEVRON_STATE = "KEY_SHEVRON_STATE";
    protected String mDocumentId;
    protected boolean mIsEditable;
    protected short mRequestType;
    private short mType;
    private View mDocumentHeaderContainer;
    private ImageView mChevron;
    protected boolean mIsDocumentHeaderContainerOpen;
    protected RelativeLayout mRootContainer;
    /**
     * True only when onCreateView ran without saved state; initParamsView reads it to open the
     * header for editable items on first creation.
     */
    private boolean mIsJustCreated;

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent and added to the container only at the end, after all three
        // configuration passes have run.
        View content = inflater.inflate(R.layout.frg_document_detail, null);
        mRootContainer = (RelativeLayout) content.findViewById(R.id.frg_document_detail_root_container);

        // Saved state means recreation, so the previous header state is restored instead of the
        // first-time default.
        if (savedInstanceState == null)
            mIsJustCreated = true;
        else
        {
            mIsJustCreated = false;
            mIsDocumentHeaderContainerOpen = savedInstanceState.getBoolean(KEY_SHEVRON_STATE);
        }

        // Parameters come from the activity's intent, not the fragment's arguments; with no
        // extras, requireNonNull throws a NullPointerException carrying this message.
        Bundle arguments = getActivity().getIntent().getExtras();
        Objects.requireNonNull(arguments, "Can't find initial data. Maybe you forgot specify it?");

        mType = arguments.getShort(KEY_TYPE);
        // A missing or unknown KEY_TYPE reads as 0 or another unmatched value and lands in
        // default, which throws.
        switch (mType)
        {
            case EXTRAS_TYPE_DOCUMENT:
                // Documents have no request type, so the zero code is stored, and any KEY_EDITABLE
                // extra is ignored.
                mRequestType = EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST;
                mDocumentId = arguments.getString(KEY_ID);
                //documents are not editable
                mIsEditable = false;
                break;
            case EXTRAS_TYPE_REQUEST:
                mRequestType = arguments.getShort(KEY_REQUEST_TYPE);
                // A request must name its kind; an absent KEY_REQUEST_TYPE reads as 0 and is
                // rejected here, so mRequestType is nonzero past this point.
                if (mRequestType == EXTRAS_REQUEST_TYPE_IN_NOT_REQUEST)
                    throw new NullPointerException("Can't find initial data. Maybe you forgot specify it?");
                mDocumentId = arguments.getString(KEY_ID);
                // A missing KEY_EDITABLE reads as false, giving a read-only request.
                mIsEditable = arguments.getBoolean(KEY_EDITABLE);
                break;
            default:
                throw new NullPointerException("Can't find initial data. Maybe you forgot specify it?");
        }
        // The order matters for the header: initParamsView reads mIsEditable and mIsJustCreated,
        // which are both set above.
        initEditability(content);
        initDiffLabels(content);
        initParamsView(content, savedInstanceState != null);
        container.addView(content);
    }

    /**
     * For several fields the layout holds an input view and a read-only view, and this shows one
     * of each pair by mIsEditable. Editable mode also shows the status row and hides the
     * document-number row.
     */
    private void initEditability(View view)
    {
        if (mIsEditable)
        {
            view.findViewById(R.id.frg_document_detail_spinner_warehouse)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_et_comment)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_document_status_container)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_doc_number_container)
                    .setVisibility(View.GONE);
        } else
        {
            view.findViewById(R.id.frg_document_detail_warehouse)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_VAN_warehouse)
                    .setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_document_detail_comment)
                    .setVisibility(View.VISIBLE);
            // In read-only mode the planned-date view has its background removed rather than being
            // swapped for another view.
            view.findViewById(R.id.frg_document_detail_spinner_planned_date)
                    .setBackground(null);
        }
    }

    /**
     * Requests and documents share one layout but use different wording. Requests relabel the
     * quantity column by request type and show the warehouse containers and filter icons.
     * Documents use the plain quantity label and hide the quantity filter icon.
     */
    private void initDiffLabels(View view)
    {
        switch (mType)
        {
            case EXTRAS_TYPE_REQUEST:
                ((TextView) view.findViewById(R.id.frg_document_detail_type_label))
                        .setText(R.string.label_van_selling_request_type);
                ((TextView) view.findViewById(R.id.frg_document_detail_doc_number_label))
                        .setText(R.string.label_van_selling_document_number);
                ((TextView) view.findViewById(R.id.frg_document_detail_comment_label))
                        .setText(R.string.label_van_selling_request_comment);
                // Adjustments also retitle the two warehouse columns as current and adjusted
                // balance and the quantity column as the difference; add and return only retitle
                // the quantity column.
                if (mRequestType == EXTRAS_REQUEST_TYPE_ADJUSTMENT)
                {
                    ((TextView) view.findViewById(R.id.frg_document_detail_central_warehouse_title))
                            .setText(R.string.label_van_selling_current_balance);
                    ((TextView) view.findViewById(R.id.frg_document_detail_VAN_warehouse_title))
                            .setText(R.string.label_van_selling_adjusted_balance);
                    ((TextView) view.findViewById(R.id.frg_document_detail_quantity))
                            .setText(R.string.label_van_selling_difference);
                } else if (mRequestType == EXTRAS_REQUEST_TYPE_ADD)
                    ((TextView) view.findViewById(R.id.frg_document_detail_quantity))
                            .setText(R.string.label_van_selling_order);
                else if (mRequestType == EXTRAS_REQUEST_TYPE_RETURN)
                    ((TextView) view.findViewById(R.id.frg_document_detail_quantity))
                            .setText(R.string.label_van_selling_return);
                view.findViewById(R.id.frg_document_detail_warehouse_filter_icon)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_document_detail_central_warehouse_container)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_document_detail_VAN_warehouse_container)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_document_detail_quantity_filter_icon)
                        .setVisibility(View.VISIBLE);
                break;

            case EXTRAS_TYPE_DOCUMENT:
                ((TextView) view.findViewById(R.id.frg_document_detail_type_label))
                        .setText(R.string.label_van_selling_document_type);
                ((TextView) view.findViewById(R.id.frg_document_detail_doc_number_label))
                        .setText(R.string.label_van_selling_request_number);
                ((TextView) view.findViewById(R.id.frg_document_detail_comment_label))
                        .setText(R.string.label_van_selling_document_comment);
                ((TextView) view.findViewById(R.id.frg_document_detail_quantity))
                        .setText(R.string.label_van_selling_quantity);
                view.findViewById(R.id.frg_document_detail_quantity_filter_icon)
                        .setVisibility(View.GONE);
        }
    }

    /**
     * Decides the header's starting state and wires the chevron. The formula is (editable and just
     * created) or the previous state, and on phones the header is then forced closed unless the
     * screen is being restored. For example, an editable request opened fresh on a tablet starts
     * open, the same request on a phone starts closed, and after rotation either device shows the
     * saved state.
     */
    private void initParamsView(View view, boolean isRestored)
    {
        mDocumentHeaderContainer = view.findViewById(R.id.frg_document_detail_header_container);
        mIsDocumentHeaderContainerOpen = mIsEditable && mIsJustCreated || mIsDocumentHeaderContainerOpen;

        if (!isTablet() && !isRestored)
            mIsDocumentHeaderContainerOpen = false;

        mChevron = (ImageView) view.findViewById(R.id.frg_document_detail_chevron);
        // Applied once here so the view and chevron match the computed state before any click.
        expandCollapseDocumentHeaderContainer();
        mChevron.setOnClickListener(onClickListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Read back in onCreateView so the header keeps its expanded or collapsed state across
        // recreation.
        outState.putBoolean(KEY_SHEVRON_STATE, mIsDocumentHeaderContainerOpen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Toggles the shared flag and redraws; this flag is what onSaveInstanceState persists.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mIsDocumentHeaderContainerOpen = !mIsDocumentHeaderContainerOpen;
            expandCollapseDocumentHeaderContainer();
        }
    };

    /**
     * Keeps the header visibility and chevron icon in step with mIsDocumentHeaderContainerOpen: an
     * up chevron while open, a down chevron while collapsed.
     */
    private void expandCollapseDocumentHeaderContainer()
    {
        mDocumentHeaderContainer.setVisibility(
                mIsDocumentHeaderContainerOpen ? View.VISIBLE : View.GONE);
        mChevron.setImageResource(mIsDocumentHeaderContainerOpen
                ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);
    }
}
