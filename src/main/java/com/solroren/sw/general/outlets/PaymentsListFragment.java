/*
 * Shows the payments recorded for one outlet as a list and gives each row a popup menu to edit,
 * view, delete or mark a payment for deletion. The outlet id comes from the fragment arguments in
 * onCreate, which also builds the adapter. onResume reloads the rows from DbPaymentsList each time
 * the fragment comes back, and a confirmed delete reloads them too. Each row's menu works on the
 * payment captured when that row was last bound. Edit and view open PaymentActivity with
 * SinglePaymentFragment, and the extras set which of the two modes it opens in.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.payment.SinglePaymentFragment;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentsListFragment extends BaseOutletInfoFragment  {
    
    /**
     * A payment whose syncStatus equals this value counts as synced, which locks editing and
     * deleting in the row menu; any other value counts as not synced.
     */
    private static final short SYNCED = 0;
    
    /**
     * Stays -1 until onCreate reads the real id from the arguments.
     */
    private long mOutletId = -1;
    private PaymentsAdapter mAdapter;
    private ListViewEmpty mList;
    /**
     * The currency name is read once, when the fragment is constructed, and every row created
     * afterwards shows that same text.
     */
    private String mCurrency = DbCountryInfo.getCurrencyName();

    /**
     * Rows show dates as day.month.year with an hour that has no leading zero, so a payment at
     * 9:05:07 reads "9:05:07"; Locale.US keeps the digits Western whatever the device language is.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy H:mm:ss", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;

        // The arguments must be present and carry the outlet id under this key, because nothing
        // here handles a missing bundle.
        Bundle bundle = getArguments();
        mOutletId = bundle.getLong("BUNDLE_OUTLET_ID");

        // The adapter gets its first rows here, and onResume reloads them through refreshListData
        // before the list is shown again.
        mAdapter = getPaymentAdapter(mOutletId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.OrderFormOLInfoPayments, Activity.Open);
        }
    }

    private PaymentsAdapter getPaymentAdapter(long outletId) {
        return new PaymentsAdapter(getContext(), DbPaymentsList.getPaymentsList(outletId));
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The layout is shared with other screens, so its outlet-name label and its toolbars are
        // hidden here and only the list stays visible.
        View view = inflater.inflate(R.layout.act_outletmenu_payments, null);
        view.findViewById(R.id.act_outletmenu_paymets_ol_name).setVisibility(View.GONE);
        View toolbar = view.findViewById(R.id.activity_toolbar);
        toolbar.setVisibility(View.GONE);
        mList = view.findViewById(R.id.act_outletmenu_paymets_list);
        mList.setAdapter(mAdapter);
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        container.addView(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshListData();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_payments;
    }

    /**
     * The adapter receives a fresh query result each time, so edits made in PaymentActivity and
     * deletions show up when this fragment resumes.
     */
    private void refreshListData() {
        List<PaymentsModel> list = DbPaymentsList.getPaymentsList(mOutletId);
        mAdapter.setItems(list);
    }

    /**
     * Each row binds a payment's date, sum, base document and sync icon, and wires up its own
     * popup menu.
     */
    private class PaymentsAdapter extends EntityListAdapter<PaymentsModel> {
        /**
         * These ids are both menu item ids and indexes into the label list, so they must stay 0 to
         * 3 in this order.
         */
        public static final int ID_EDIT = 0;
        public static final int ID_VIEW = 1;
        public static final int ID_DELETE = 2;
        public static final int ID_MARK_TO_DELETE = 3;
        private ArrayList<String> list = new ArrayList<>();

        protected PaymentsAdapter(Context context, List<PaymentsModel> list) {
            super(context, list);
            // Labels are inserted at indexes 0, 1, 2 and 3 in ascending order, so list.get(ID_x)
            // returns the matching label.
            this.list.add(ID_EDIT, getString(R.string.label_order_details_context_edit));
            this.list.add(ID_VIEW, getString(R.string.label_order_details_context_view));
            this.list.add(ID_DELETE, getString(R.string.label_order_details_context_delete));
            this.list.add(ID_MARK_TO_DELETE, getString(R.string.label_order_details_context_mark_to_delete));
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1 as its id, so nothing here can rely on row ids to tell payments
            // apart.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_payment_row, null);

            ViewHolder holder = new ViewHolder();
            holder.mPayDate = view.findViewById(R.id.item_outletmenu_paymets_date);
            holder.mTotalSum = view.findViewById(R.id.item_outletmenu_paymets_total_sum);
            holder.mBase = view.findViewById(R.id.item_outletmenu_paymets_base);
            holder.mSyncStatus = view.findViewById(R.id.item_outletmenu_paymets_sync_status);
            TextView currency = view.findViewById(R.id.item_outletmenu_paymets_currency);
            currency.setText(mCurrency);
            holder.mMenu = view.findViewById(R.id.item_outletmenu_paymets_menu);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();

            PaymentsModel model = getItem(position);
            String paymentId = model.paymentId;
            holder.mPayDate.setText(mDateFormat.format(JulianDay.julianDayToDate(model.paymentDateJulian)));
            // Locale.ENGLISH fixes a dot as the decimal separator, so a total of 1234.5 shows as
            // "1234.50".
            holder.mTotalSum.setText(String.format(Locale.ENGLISH, "%.2f", model.totalSum));

            boolean isSynced = model.syncStatus == SYNCED;
            String baseStr = "";
            int imageId;
            // An order number of -1 means the payment has no order, so the invoice number is
            // checked next. For example, orderNo 42 on a synced payment shows "42" with the synced
            // document icon, while orderNo -1 with no invoice leaves the base empty and shows the
            // without-bill icon.
            if (model.orderNo != -1L) {
                baseStr = String.valueOf(model.orderNo);
                imageId = isSynced ? R.drawable._ic_payment_with_doc_synced : R.drawable._ic_payment_with_doc_not_synced;
            } else if (!TextUtils.isEmpty(model.invoiceNo)) {
                baseStr = model.invoiceNo;
                imageId = isSynced ? R.drawable._ic_payment_with_bill_synced : R.drawable._ic_payment_with_bill_not_synced;
            } else {
                imageId = isSynced ? R.drawable._ic_payment_without_bill_synced : R.drawable._ic_payment_without_bill_not_synced;
            }
            holder.mBase.setText(TextUtils.isEmpty(baseStr) ? "" : baseStr);
            holder.mSyncStatus.setImageDrawable(mContext.getResources().getDrawable(imageId));

            bindPopUpMenu(holder, model, paymentId, isSynced);
        }

        /**
         * The click listener is set again on every bind, so a recycled row always acts on the
         * model it currently shows.
         */
        private void bindPopUpMenu(ViewHolder holder, PaymentsModel model, String paymentId, boolean isSynced) {
            holder.mMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getId() == R.id.item_outletmenu_paymets_menu) {
                        // The style wrapper gives the popup its own look, and it is built on the
                        // application context.
                        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.PaymentsPopupMenu);
                        PopupMenu popupMenu = new PopupMenu(wrapper, v);
                        popupMenu.getMenu().add(Menu.NONE, ID_EDIT, 0, list.get(ID_EDIT));
                        popupMenu.getMenu().add(Menu.NONE, ID_VIEW, 1, list.get(ID_VIEW));
                        popupMenu.getMenu().add(Menu.NONE, ID_DELETE, 2, list.get(ID_DELETE));

                        // The mark-to-delete item appears only for payments that allow marking,
                        // and it stays disabled once the database reports the payment as already
                        // marked.
                        if (model.mCanBeMarked) {
                            MenuItem item = popupMenu.getMenu().add(Menu.NONE, ID_MARK_TO_DELETE, 3, list.get(ID_MARK_TO_DELETE));
                            item.setEnabled(DbPaymentsList.checkWhetherOrderNotMarked(model.paymentId));
                        }
                        popupMenu.show();
                        // getItem takes a position, not an id. Edit and delete sit at positions 0
                        // and 2 because they were added first in id order, so the ids can serve as
                        // positions. On a synced payment only view, and possibly mark, stay
                        // enabled.
                        if (!isSynced) {
                            popupMenu.getMenu().getItem(ID_EDIT).setEnabled(true);
                        } else {
                            popupMenu.getMenu().getItem(ID_EDIT).setEnabled(false);
                            popupMenu.getMenu().getItem(ID_DELETE).setEnabled(false);
                        }
                        // Every menu click returns true to report it handled, including ids with
                        // no matching case.
                        popupMenu.setOnMenuItemClickListener(menuItem -> {
                            switch (menuItem.getItemId()) {
                                case ID_EDIT:
                                    startSinglePaymentIntent(false,true);
                                    break;
                                case ID_VIEW:
                                    startSinglePaymentIntent(true, false);
                                    break;
                                case ID_DELETE:
                                    shoDeleteDialog();
                                    break;
                                case ID_MARK_TO_DELETE: {
                                    // The item is disabled only in this open popup; the next time
                                    // the menu opens it asks the database again.
                                    DbPaymentsList.insertMarkedOrderToDelete(model.paymentId);
                                    menuItem.setEnabled(false);
                                    break;
                                }
                                
                            }
                            return true;
                        });
                    }
                }

                // The payment is deleted only after the user answers yes, and the list is then
                // reloaded from the database so the row disappears.
                private void shoDeleteDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.label_order_details_confirm_title);
                    builder.setMessage(R.string.msg_payment_delete_confirm_message);

                    builder.setPositiveButton(R.string.label_yes, (dialog, which) -> {
                        DbPaymentsList.delete(paymentId);
                        refreshListData();
                        dialog.cancel();
                    });
                    builder.setNegativeButton(R.string.label_no, (dialog, which) -> {
                        dialog.cancel();
                    });
                    builder.show();
                }

                // View opens the payment read-only with sum editing off, and edit opens it
                // writable with sum editing on. The payment id and outlet id travel along so the
                // target screen can load the right record.
                private void startSinglePaymentIntent(boolean isViewCase, boolean isEdit) {
                    Intent intent = PaymentActivity.createIntent(getContext(), SinglePaymentFragment.class);
                    intent.putExtra("PaymentFragment.PAYMENT_ID", paymentId);
                    intent.putExtra("PaymentFragment.READ_ONLY", isViewCase);
                    intent.putExtra("PaymentFragment.SUMM_EDIT", isEdit);
                    intent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
                    startActivity(intent);
                }
            });
        }

        private class ViewHolder {
            TextView mPayDate;
            TextView mTotalSum;
            TextView mBase;
            ImageView mSyncStatus;
            ImageView mMenu;
        }
    }
}
