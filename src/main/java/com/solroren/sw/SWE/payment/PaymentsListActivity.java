/*
 * Shows all payments of one outlet in a list and lets the user edit, view or delete each one from
 * a popup menu on its row. onCreate reads the outlet id and name from the launching intent's
 * extras, builds PaymentsAdapter over DbPaymentsList.getPaymentsList and wires the toolbar.
 * onResume reloads the list on every return, so changes made in the opened payment screen show up.
 * Each row's icon and popup menu depend on whether the payment is synced and whether it is bound
 * to an order, an invoice or neither.
 */
package com.solroren.sw.SWE.payment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.payment.db.DbPaymentsList;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentsListActivity extends SWAppCompatActivity {

	private Toolbar mActivityToolbar;
	private PaymentsAdapter mAdapter;
	/**
	 * Stays -1 until onCreate reads it from the extras; both the first load and every reload query
	 * by this id.
	 */
	private long mOutletId = -1;

	/** Sync status value of a synced payment */
	private static final short SYNCED = 0;

	/**
	 * Read once when the activity object is created, so every row shows the same currency label.
	 */
	private String mCurrency = DbCountryInfo.getCurrencyName();
	/**
	 * Day.month.year, then the hour with no leading zero and two-digit minutes and seconds; the US
	 * locale keeps the digits Western.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy H:mm:ss", Locale.US);

	/**
	 * Extra keys the launching intent must supply: the outlet id and the name shown in the header.
	 */
	public static final String OL_ID = "PaymentsListActivity.OL_ID";
	public static final String OL_NAME = "PaymentsListActivity.OL_NAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_outletmenu_payments);

		Bundle bundle = getIntent().getExtras();
		// getExtras() must not be null here; if the key is absent, getLong gives 0 rather than -1.
		mOutletId = bundle.getLong(OL_ID);
		String olName = bundle.getString(OL_NAME);
		// The list is loaded here and loaded again in onResume, which always follows onCreate.
		mAdapter = new PaymentsAdapter(this, DbPaymentsList.getPaymentsList(mOutletId));
		((TextView) findViewById(R.id.act_outletmenu_paymets_ol_name)).setText(olName);
		((ListViewEmpty) findViewById(R.id.act_outletmenu_paymets_list)).setAdapter(mAdapter);
		mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
		setSupportActionBar(mActivityToolbar);
		// The up arrow behaves exactly like the back button.
		mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
		mActivityToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getSupportActionBar().setTitle(R.string.label_outlet_menu_payments);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes edits and deletions made in PaymentActivity visible when the user
		// returns.
		refreshListData();
	}

	private void refreshListData() {
		mAdapter.setItems(DbPaymentsList.getPaymentsList(mOutletId));
	}

	/**
	 * The ID constants serve both as indexes into the label list and as popup menu item ids.
	 */
	private class PaymentsAdapter extends EntityListAdapter<PaymentsModel> {
		public final static int ID_EDIT = 0;
		public final static int ID_VIEW = 1;
		public final static int ID_DELETE = 2;
		/**
		 * Menu labels indexed by the ID constants; they are added in order 0, 1, 2, because
		 * add(index, ...) fails if the index is past the current size.
		 */
		private ArrayList<String> list = new ArrayList<>();

		protected PaymentsAdapter(Context context, List<PaymentsModel> list) {
			super(context, list);

			this.list.add(ID_EDIT, getString(R.string.label_order_details_context_edit));
			this.list.add(ID_VIEW, getString(R.string.label_order_details_context_view));
			this.list.add(ID_DELETE, getString(R.string.label_order_details_context_delete));
		}

		@Override
		public long getItemId(int position) {
			// Every row reports the same id; rows are identified instead by the paymentId captured
			// in bindView.
			return -1;
		}

		private class ViewHolder {
			TextView mPayDate;
			TextView mTotalSum;
			TextView mBase;
			ImageView mSyncStatus;
			ImageView mMenu;
		}

		@Override
		protected View newView(ViewGroup parent, int position) {
			// Inflated without a parent, so the root layout params from the XML are not applied.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_payment_row, null);
			ViewHolder holder = new ViewHolder();
			holder.mPayDate = (TextView) layout.findViewById(R.id.item_outletmenu_paymets_date);
			holder.mTotalSum = (TextView) layout.findViewById(R.id.item_outletmenu_paymets_total_sum);
			holder.mBase = (TextView) layout.findViewById(R.id.item_outletmenu_paymets_base);
			holder.mSyncStatus = (ImageView) layout.findViewById(R.id.item_outletmenu_paymets_sync_status);
			// The currency never changes between rows, so it is set once here and not again in
			// bindView.
			TextView mCurrencyTxt = (TextView) layout.findViewById(R.id.item_outletmenu_paymets_currency);
			mCurrencyTxt.setText(mCurrency);
			holder.mMenu = (ImageView) layout.findViewById(R.id.item_outletmenu_paymets_menu);
			layout.setTag(holder);
			return layout;
		}

		@Override
		protected void bindView(View layout, int position) {
			final ViewHolder holder = ((ViewHolder) layout.getTag());
			final PaymentsModel paymentsModel = getItem(position);
			final String paymentId = paymentsModel.paymentId;
			holder.mPayDate.setText(mDateFormat.format(JulianDay.julianDayToDate(paymentsModel.paymentDateJulian)));
			// The English locale forces a decimal point, e.g. 12.5 becomes "12.50".
			holder.mTotalSum.setText(String.format(Locale.ENGLISH, "%.2f", paymentsModel.totalSum));
			boolean synced = paymentsModel.syncStatus == SYNCED;
			String base = "";
			int imageId;
			// An order binding wins over an invoice binding; an orderNo of -1 means no order. For
			// example, orderNo -1 with an empty invoiceNo leaves base empty and picks the
			// without-bill icon.
			if (paymentsModel.orderNo != -1) {
				base = String.valueOf(paymentsModel.orderNo);
				imageId = synced ? R.drawable._ic_payment_with_doc_synced : R.drawable._ic_payment_with_doc_not_synced;
			} else {
				if (!TextUtils.isEmpty(paymentsModel.invoiceNo)) {
					base = paymentsModel.invoiceNo;
					imageId = synced ? R.drawable._ic_payment_with_bill_synced : R.drawable._ic_payment_with_bill_not_synced;
				} else {
					imageId = synced ? R.drawable._ic_payment_without_bill_synced : R.drawable._ic_payment_without_bill_not_synced;
				}
			}
			holder.mBase.setText(String.valueOf(!TextUtils.isEmpty(base) ? base : ""));
			holder.mSyncStatus.setImageDrawable(mContext.getResources().getDrawable(imageId));

			// The click listener is set again on every bind because a recycled row must capture
			// the current payment.
			bindPopUpMenu(holder, paymentsModel, paymentId, synced);
		}

		private void bindPopUpMenu(final ViewHolder layout, final PaymentsModel paymentsModel, final String paymentId, final boolean synced) {
			layout.mMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.item_outletmenu_paymets_menu) {
						ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.PaymentsPopupMenu);

						PopupMenu pm = new PopupMenu(ctw, v);
						// The items are added in id order, so getItem(ID_EDIT) and
						// getItem(ID_DELETE) below find them by position.
						pm.getMenu().add(0, ID_EDIT, 0, list.get(0));
						pm.getMenu().add(0, ID_VIEW, 1, list.get(1));
						pm.getMenu().add(0, ID_DELETE, 2, list.get(2));
						pm.show();

						// Synced payments can only be viewed. Unsynced ones can always be deleted,
						// while editing depends on isEditEnabled.
						if (!synced) {
							pm.getMenu().getItem(ID_EDIT).setEnabled(isEditEnabled());
						} else {
							pm.getMenu().getItem(ID_EDIT).setEnabled(false);
							pm.getMenu().getItem(ID_DELETE).setEnabled(false);
						}

						pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								switch (item.getItemId()) {
									case ID_EDIT:
										startSinglePaymentIntent(false);
										break;
									case ID_VIEW:
										startSinglePaymentIntent(true);
										break;
									case ID_DELETE:
										shoDeleteDialog();
										break;
								}

								// Returning true marks the click as handled for every item.
								return true;
							}

							// Yes deletes the payment by its id and reloads the whole list; No
							// only closes the dialog.
							private void shoDeleteDialog() {
								AlertDialog.Builder builder = new AlertDialog.Builder(PaymentsListActivity.this);
								builder.setTitle(R.string.label_order_details_confirm_title);
								builder.setMessage(R.string.msg_payment_delete_confirm_message);
								builder.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int buttonId) {
										DbPaymentsList.delete(paymentId);
										refreshListData();
										dialog.cancel();
									}
								});
								builder.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int buttonId) {
										dialog.cancel();
									}
								});

								builder.show();
							}

							// Opens PaymentActivity hosting SinglePaymentFragment for this
							// payment; view passes readOnly true and edit passes false.
							private void startSinglePaymentIntent(boolean readOnly) {
								Intent intent = PaymentActivity.createIntent(PaymentsListActivity.this, SinglePaymentFragment.class);
								intent.putExtra("PaymentFragment.PAYMENT_ID", paymentId);
								intent.putExtra("PaymentFragment.READ_ONLY", readOnly);
								PaymentsListActivity.this.startActivity(intent);
							}
						});
					}
				}

				// Evaluated as hasUnboundPayments || (no invoice && no order). For example,
				// orderNo 7 with no unbound payments gives false.
				private boolean isEditEnabled() {
					return paymentsModel.hasUnboundPayments || TextUtils.isEmpty(paymentsModel.invoiceNo)
							&& paymentsModel.orderNo == -1;
				}
			});
		}

	}

	@Override
	public Integer getActivityNameId() {
		return null;
	}
}
