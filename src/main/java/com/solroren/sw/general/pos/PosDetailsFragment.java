/*
 * Shows the details of one piece of POS equipment placed at an outlet. newInstance stores the
 * equipment and outlet ids as arguments. onCreate reads them back and loads the outlet's UPL
 * filter set, then onCreateView binds the views and calls initFields. initFields runs SQL_QUERY
 * with the ids substituted and either fills the views or shows the empty layout. reInit repeats
 * that load for other ids on views that are already bound. Equipment marked as concurrent shows
 * only its name, brand, NFC code and setup date.
 */
package com.solroren.sw.general.pos;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.EquipmentInfoModel;
import com.solroren.dbProviders.mainDb.pos.PosDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.general.pos.db.DbPosImages;

import java.util.HashSet;
import java.util.List;

public class PosDetailsFragment extends ToolbarFragment
{
    /**
     * The [outlet_id] and [pos_id] placeholders are replaced as text in initFields. The setup date
     * prefers the tblPOSLocation date over the tblOutletPOS_E one, and every date is formatted as
     * dd.mm.yyyy or becomes an empty string. The INNER JOIN on brands drops equipment that has no
     * brand row.
     */
    private static final String SQL_QUERY =
            "SELECT pos.POS_ID POS_ID, " +
                    "POS_Name, POSBrand_Name," +
                    " POSType_Name, Serial_No, ifnull(pos.ScanCode, '') ScanCode, ifnull(pos.NFC_Code, '') NFC_Code," +
                    " pos.IsInvent, Invent_No, ifnull(strftime('%d.%m.%Y', ifnull(c.Date, ope.LastSetupDate)), '')LastSetupDate, " +
                    "ifnull(strftime('%d.%m.%Y', ope.LastOrderDate), '')LastOrderDate," +
                    " ifnull(OlContractNo, '')OlContractNo, ifnull(strftime('%d.%m.%Y', StartDate), '')StartDate," +
                    " ifnull(strftime('%d.%m.%Y', EndDate), '')EndDate, " +
                    "tgl.LValue TechnicalCondition, pos.IsConcurrent IsConcurrent, " +
                    "u.UPLName UPLName " +
                    "FROM vwPOS pos " +
                    " INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_Id " +
                    "LEFT JOIN tblPOSTypes t ON pos.POSType_Id = t.POSType_Id " +
                    "LEFT JOIN tblGlobalLookup tgl ON tgl.TableName = 'pos.tblPOS' " +
                    "AND tgl.FieldName = 'TechnicalCondition' AND tgl.LKey = pos.TechnicalCondition " +
                    "LEFT JOIN tblOutletPOS_E ope ON ope.Ol_id = [outlet_id] AND ope.Pos_id = pos.Pos_id " +
                    "LEFT JOIN tblPOSLocation c ON c.Pos_id = pos.Pos_id AND c.Ol_id = [outlet_id] " +
                    "LEFT JOIN tblPOSOutletContracts pc ON pc.Ol_id=[outlet_id] AND julianday('now','localtime','start of day') BETWEEN StartDate AND EndDate " +
                    "LEFT JOIN " +
                    "(SELECT CAST(i.item_id AS int) item_id, u.UPLName UPLName FROM tblOutletUPLMap m " +
                        "INNER JOIN tblUPLProperties u ON m.UPL_Id = u.UPL_Id " +
                        "INNER JOIN tblUplPropertiesByItem i ON i.UPL_id = u.UPL_Id " +
                        "LEFT JOIN tblUplPropertiesByCustomer c ON c.upl_id=u.upl_id " +
                        "AND c.cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                        "WHERE m.Ol_id = [outlet_id] AND m.UPL_id=u.UPL_id AND " +
                        "u.type IN(0,2,3,7) AND " +
                        "u.ObjectType=2 AND" +
                        " julianday('now', 'localtime', 'start of day') " +
                        "BETWEEN u.Begin_time AND u.End_time" +
                        " AND " +
                        "(c.upl_id IS NOT NULL OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
                        "AND i.upl_id=u.upl_id group by i.item_id) " +
                    "u ON u.item_id = pos.POS_ID " +
                    "WHERE pos.POS_Id = [pos_id]";
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String POS_ID_KEY = "pos_id_key";
    private static final String OUTLET_ID_KEY = "outlet_id_key";

    private LinearLayout mEmptyViewLayout;
    private LinearLayout mDataLayout;
    private LinearLayout mInfoLayout;
    private LinearLayout mUplList;
    private LinearLayout mUplContainer;

    private TextView mPosNameTextView;
    private ImageView mImageViewUPL;

    private TextView mPosBrandTextView;
    private TextView mPosModelTextView;
    private TextView mPosSerialNumberTextView;
    private TextView mPosNfcCodeTextView;
    private TextView mPosInventoryTextView;
    private TextView mSetupDateTextView;
    private TextView mOrderDateTextView;
    private TextView mContractTextView;
    private TextView mContractStartTextView;
    private TextView mContractEndTextView;
    private TextView mTechConditionTextView;
    private ImageView mPosImageView;
    private EquipmentInfoModel mModel;
    private int mPosId;
    private long mOutletId;
    /**
     * Filled in onCreate from the outlet given in the arguments; reInit refills it for its outlet.
     */
    private HashSet<Integer> mUplOLIdFilter = new HashSet<>();

    /**
     * The only path that sets the arguments onCreate reads, so the fragment must be created
     * through this method.
     */
    public static PosDetailsFragment newInstance(int posId, long outletId){
        PosDetailsFragment fragment = new PosDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POS_ID_KEY, posId);
        bundle.putLong(OUTLET_ID_KEY, outletId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs onCreateView to have run first, because initFields writes straight into the bound
     * views.
     */
    public void reInit(int posId, long outletId) {
        mPosId = posId;
        mOutletId = outletId;
        mUplOLIdFilter.clear();
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        initFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags from ToolbarFragment: no common menu, and back navigation is shown.
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mPosId = getArguments().getInt(POS_ID_KEY);
        mOutletId = getArguments().getLong(OUTLET_ID_KEY);
        // Outlet UPL ids used later to decide whether the equipment gets a UPL highlight pentagon.
        mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        Logger.log(Event.PosDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosDetails, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout root's own layout attributes are not applied; the
        // view is added to the container by hand below.
        View view = inflater.inflate(R.layout.frg_pos_equipment_details, null);
        mFragmentToolbar.setTitle(R.string.label_pos_details_title);

        mPosNameTextView = (TextView)view.findViewById(R.id.frg_pos_details_pos_name);
        mImageViewUPL = (ImageView) view.findViewById(R.id.frg_pos_details_upl_image);
        mPosBrandTextView = (TextView)view.findViewById(R.id.frg_pos_details_brand_name);
        mPosModelTextView = (TextView)view.findViewById(R.id.frg_pos_details_type_name);
        mPosSerialNumberTextView = (TextView)view.findViewById(R.id.frg_pos_details_serial_no);
        mPosNfcCodeTextView = (TextView)view.findViewById(R.id.frg_pos_details_nfc_code);
        mPosInventoryTextView = (TextView)view.findViewById(R.id.frg_pos_details_invent_no);
        mSetupDateTextView = (TextView)view.findViewById(R.id.frg_pos_details_installed_date);
        mOrderDateTextView = (TextView)view.findViewById(R.id.frg_pos_details_ordered_date);
        mContractTextView = (TextView)view.findViewById(R.id.frg_pos_details_contract_info);
        mContractStartTextView = (TextView)view.findViewById(R.id.frg_pos_details_contract_date_from);
        mContractEndTextView = (TextView)view.findViewById(R.id.frg_pos_details_contract_date_to);
        mTechConditionTextView = (TextView)view.findViewById(R.id.frg_pos_details_technical_condition);
        mPosImageView = (ImageView)view.findViewById(R.id.frg_pos_details_image);

        mEmptyViewLayout = (LinearLayout)view.findViewById(R.id.frg_pos_details_empty_view);
        mDataLayout = (LinearLayout)view.findViewById(R.id.frg_pos_details_data);
        mInfoLayout = (LinearLayout) view.findViewById(R.id.frg_pos_details_info_area);
        mUplList = (LinearLayout) view.findViewById(R.id.frg_pos_detail_upl_list);
        mUplContainer = (LinearLayout) view.findViewById(R.id.frg_pos_detail_upl_container);

        View mChevron = view.findViewById(R.id.frg_pos_details_info_chevron);
        // Toggles the info area and swaps the chevron to match: down while collapsed, up while
        // expanded.
        mChevron.setOnClickListener(v -> {
            if (mInfoLayout.getVisibility() == View.VISIBLE) {
                v.setBackgroundResource(R.drawable._chevron_down);
                mInfoLayout.setVisibility(View.GONE);
            } else {
                v.setBackgroundResource(R.drawable._chevron_up);
                mInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        container.addView(view);

        // Runs after every view field is bound, since initFields uses all of them.
        initFields();
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_pos_details_title;
    }

    private void initFields()
    {
        // Both ids are numbers, so the text substitution inserts only digits and a possible minus
        // sign.
        String query = SQL_QUERY
                .replace("[pos_id]", String.valueOf(mPosId))
                .replace("[outlet_id]", String.valueOf(mOutletId));
        mModel = PosDao.get().getEquipmentInfoModel(query);

        // With no model only the empty layout is shown and none of the text views are touched.
        if (mModel == null)
        {
            mEmptyViewLayout.setVisibility(View.VISIBLE);
            mDataLayout.setVisibility(View.GONE);
        }
        else
        {
            mEmptyViewLayout.setVisibility(View.GONE);
            mDataLayout.setVisibility(View.VISIBLE);

            mPosNameTextView.setText(TextUtils.isEmpty(mModel.mPosName) ? "" : mModel.mPosName);
            // The pentagon is looked up by the equipment id as a string and limited to the
            // outlet's UPLs. A null pentagon hides the icon and skips building the UPL list.
            Drawable pentagon = UPL.getUPLHilightPentagon(EUplObjectType.eUplObjectTypePos, mModel.mPosId + "", mUplOLIdFilter);
            mImageViewUPL.setImageDrawable(pentagon);
            mImageViewUPL.setVisibility(pentagon == null ? View.GONE : View.VISIBLE);
            // Cleared before rebuilding so that repeated loads through reInit do not pile up
            // duplicate rows.
            mUplList.removeAllViews();
            if (pentagon != null) {
                // One params object is shared by every row added below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                layoutParams.gravity = Gravity.CENTER_VERTICAL;

                // One row is added per description, each showing the UPL name and the
                // priority-list icon tinted in the UPL's highlight color.
                List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(
                        mModel.mPosId, mOutletId, EUplObjectType.eUplObjectTypePos.getValue(), false);

                for (int i = 0; i < uplDescriptionList.size(); i++) {
                    UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
                    mUplList.addView(uplLastSoldDetailsTextView(layoutParams, uplDescription.uplName,
                            R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));

                }
            }
            // Hides the UPL block whenever no rows were added, whether the pentagon was null or
            // the description list was empty.
            mUplContainer.setVisibility(mUplList.getChildCount() == 0 ? View.GONE : View.VISIBLE);
            mPosBrandTextView.setText(TextUtils.isEmpty(mModel.mPosBrandName) ? "" : mModel.mPosBrandName);
            // Type, serial, inventory and order date, and below them the contract fields and
            // technical condition, are blanked for concurrent equipment even when values exist.
            mPosModelTextView.setText(!TextUtils.isEmpty(mModel.mPosTypeName) && !mModel.isConcurrent ? mModel.mPosTypeName : "");
            mPosSerialNumberTextView.setText(!TextUtils.isEmpty(mModel.mSerialNo) && !mModel.isConcurrent ? mModel.mSerialNo : "");
            mPosNfcCodeTextView.setText(TextUtils.isEmpty(mModel.mNfcCode) ? "" : mModel.mNfcCode);
            mPosInventoryTextView.setText(!TextUtils.isEmpty(mModel.mInventNo) && !mModel.isConcurrent ? mModel.mInventNo : "");
            mSetupDateTextView.setText(TextUtils.isEmpty(mModel.mInstalledDate) ? "" : mModel.mInstalledDate);
            mOrderDateTextView.setText(!TextUtils.isEmpty(mModel.mOrderedDate) && !mModel.isConcurrent ? mModel.mOrderedDate : "");

            mContractTextView.setText(!TextUtils.isEmpty(mModel.mContractNo) && !mModel.isConcurrent ? mModel.mContractNo : "");
            mContractStartTextView.setText(!TextUtils.isEmpty(mModel.mContractDateFrom) && !mModel.isConcurrent ?
                    mModel.mContractDateFrom : "");
            mContractEndTextView.setText(!TextUtils.isEmpty(mModel.mContractDateTo) && !mModel.isConcurrent ? mModel.mContractDateTo : "");
            mTechConditionTextView.setText(!TextUtils.isEmpty(mModel.mTechnicalCondition) && !mModel.isConcurrent ?
                    mModel.mTechnicalCondition : "");

            // The image view is hidden when no image is found for the equipment.
            Drawable posImage = DbPosImages.getPosImage(getResources(), mModel.mPosId);
            if (posImage != null)
            {
                mPosImageView.setImageDrawable(posImage);
                mPosImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                mPosImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one UPL row: a text view with the given icon drawn at its start, tinted with the
     * highlight color.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams, String text, int icon, int highlightColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        Drawable drawableRes = getResources().getDrawable(icon);
        if (drawableRes != null) {
            // mutate keeps the tint on this drawable alone, so other users of the same resource
            // keep their colors; MULTIPLY multiplies the icon's colors by the highlight color.
            drawableRes.mutate().setColorFilter(highlightColor, PorterDuff.Mode.MULTIPLY);
        }
        // Spacing between the icon and the text.
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, null, null, null);
        return textView;
    }
}
