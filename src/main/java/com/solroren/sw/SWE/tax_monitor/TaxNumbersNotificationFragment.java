/*
 * Lists the latest tax-number record of each order, joined to its outlet, and lets the user act on
 * each one. On creation, one database transaction loads the rows, resets the new-synced flag on
 * those that carry it and calls TAXNumbersMonitor.checkForNewNumbers. A row with status 2 is
 * printed after two checks, and any other row is confirmed for deletion. Both paths set bit 16 of
 * Status, call the monitor again and drop the row from the adapter. That bit keeps the row out of
 * later loads.
 */
package com.solroren.sw.SWE.tax_monitor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

import org.apache.log4j.Logger;

public class TaxNumbersNotificationFragment extends ToolbarFragment {

    /**
     * Query template whose %s takes the column list. The subquery keeps only the highest rowid per
     * OrderNo. Inner joins drop tax rows whose order, visit or outlet is absent. Status<=9 hides
     * processed rows: status 2 becomes 2|16=18.
     */
    private static final String QUERY =
            "select %s from"
                + " tblOutletOrderTAXNumber tn inner join tblOutletOrderH oh on tn.OrderNo=oh.OrderNo"
                + " inner join tblOutletCardH c on oh.OLCard_Id=c.OLCard_Id"
                + " inner join tblOutlets o on o.ol_id=c.ol_id"
                + " where tn.Status<=9 and tn.rowid in(select max(rowid) from tblOutletOrderTAXNumber group by OrderNo) "
                + "order by tn.rowid desc";

    /**
     * Derived table of visits with Edit=0, left-joined to their orders, so a visit without an
     * order still yields a row. ID is the OrderNo, or the OlCard_Id when there is no order.
     * IdTransact adds 1 for an order, 2 for distribution rows and 4 for facing rows, so an order
     * plus facing gives 5. isPrintable needs three things. The user's template and the outlet's
     * template must both include the act_DocumentsPrinting activity. A print-form report must also
     * be linked to the order's pay form with PrintOrder=1.
     */
    private static final String sQuery =
            "(SELECT (IFNULL(orders.OrderNo,visits.OlCard_Id))ID,visits.Ol_Id,visits.OlCard_Id,(IFNULL(IdTransactOrder,0)+(CASE WHEN EXISTS (SELECT 1 FROM tblOutletDistribution WHERE OlCard_Id=visits.OlCard_Id) THEN 2 ELSE 0 END) +(CASE WHEN EXISTS (SELECT 1 FROM tblOutletFacing WHERE OlCard_Id=visits.OlCard_Id) THEN 4 ELSE 0 END))IdTransact,visits.SyncStatus, IFNULL(orders.OlOrderDate, DATETIME(visits.OlCardDate))ActionDate,orders.IsPayed,orders.DocumentSumInclVat,orders.ExecutionDate,orders.CurrencyShortName,orders.PayedAmountSum,orders.VatCalcMode,orders.OrderTypeName,orders.PayformName,orders.ResponsiblePerson,orders.Operation_Name,orders.DenialName, orders.isPrintable,ifnull(orders.IsOrderReturn,0) IsOrderReturn FROM tblOutletCardH visits LEFT JOIN (SELECT oh.OlCard_Id,oh.OrderNo,(1)IdTransactOrder,(DATETIME(OlOrderDate))OlOrderDate,(CASE WHEN PaymentID IS NULL THEN 0 ELSE 1 END)IsPayed,(oh.OlOrderAmount+oh.VAT_Sum)DocumentSumInclVat,(IFNULL(DATE(oh.OrderExecutionDate),'-'))ExecutionDate,CurrencyShortName,PayedAmountSum,(oh.VatCalcMode)VatCalcMode,ot.OrderTypeName,pf.PayformName,(IFNULL(oh.ResponsiblePerson,'-'))ResponsiblePerson,(IFNULL(op.Operation_Name,'-'))Operation_Name,(IFNULL(order_denials.DenialName,'-'))DenialName, (EXISTS ( SELECT DISTINCT 1 FROM tblMobileModuleUser t_sync, tblActivityTemplates t_act_t, vwActivityTemplateDetailMM t_act_td, tblActivities t_act WHERE t_sync.AT_ID = t_act_t.AT_ID AND t_sync.AT_ID = t_act_td.AT_ID AND t_act_t.AT_ID = t_act_td.AT_ID AND t_act.Activity_Id = t_act_td.Activity_ID AND t_act.Name = 'act_DocumentsPrinting')  AND EXISTS ( SELECT DISTINCT 1 FROM tblOutlets t_out, tblActivityTemplates t_act_t, vwActivityTemplateDetailMM t_act_td, tblActivities t_act WHERE t_act_t.AT_ID = t_out.AT_ID AND t_act_t.AT_ID = t_act_td.AT_ID AND t_act.Activity_Id = t_act_td.Activity_ID AND t_act.Name = 'act_DocumentsPrinting' AND t_out.OL_Id = ch.Ol_Id )  AND EXISTS( SELECT DISTINCT 1 FROM tblHReports t_hrep LEFT JOIN tblHReportsPayForms t_hpf ON t_hpf.HReport_Id = t_hrep.HReport_Id LEFT JOIN tblPayForms t_pf ON t_pf.PayForm_Id = t_hpf.PayForm_Id LEFT JOIN tblOrderTypes t_ot ON t_ot.OrderType = t_pf.OrderType WHERE t_hrep.IsPrintForm = 1 AND t_pf.PrintOrder = 1  AND t_pf.PayForm_Id = oh.PayForm_Id)) isPrintable,oh.IsReturn IsOrderReturn FROM tblOutletOrderH oh,tblOutletCardH ch,tblPayForms pf,tblOrderTypes ot ON pf.PayForm_Id=oh.PayForm_Id AND ot.OrderType=pf.OrderType AND oh.Edit=0 AND ch.Edit=0 AND ch.OlCard_ID=oh.OlCard_ID LEFT JOIN(SELECT op.OrderNo,1 AS PaymentID,SUM(TotalSum+VAT_Sum) AS PayedAmountSum FROM tblOrderPayments op,tblPayments p ON p.PaymentID=op.PaymentID GROUP BY op.OrderNo ) op ON op.OrderNo=oh.OrderNo LEFT JOIN tblCurrencies,tblCountry ON tblCurrencies.CurrencyID=tblCountry.CurrencyID LEFT JOIN tblOperations op ON oh.Operation_id=op.Operation_id LEFT JOIN (SELECT ohd.OrderNo,group_concat(d.DenialName,',') DenialName FROM tblOutletOrderHDenial ohd,tblDenials d ON ohd.Denial_id=d.Denial_id GROUP BY ohd.OrderNo ORDER BY d.DenialName COLLATE LOCALIZED ) order_denials ON order_denials.OrderNo=oh.OrderNo ) orders ON orders.OlCard_Id=visits.OlCard_Id AND visits.Edit=0 WHERE visits.Edit=0 )";

    /**
     * The logger is registered under the activity class name, not this fragment's.
     */
    private static final Logger LOG = Logger.getLogger(TaxNumbersNotificationActivity.class);

    /**
     * Arguments go through setArguments so the framework can restore them when it recreates the
     * fragment.
     */
    public static TaxNumbersNotificationFragment newInstance(Bundle arguments) {
        TaxNumbersNotificationFragment fragment = new TaxNumbersNotificationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Starts TaxNumbersNotificationActivity with no extras.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, TaxNumbersNotificationActivity.class);
        context.startActivity(intent);
    }

    private RecordList getRecords() {
        RecordList recordList = new RecordList();
        // The strftime '%Y-%m-%d' text sits in the argument, not the format string, so
        // String.format copies it unchanged. The order of these columns fixes the cursor indexes 0
        // to 6 read below.
        String formatedQuery = String.format(QUERY,
                "tn.rowid,o.OLTradingName,o.OLDeliveryAddress,strftime('%Y-%m-%d',oh.olorderdate),oh.OrderNo,tn.Status,tn.SyncStatus");
        // try-with-resources closes the cursor even if reading a column throws.
        try(Cursor cursor = MainDbProvider.query(formatedQuery)) {
            // On an empty result, isAfterLast is already true, so the loop is skipped and an empty
            // adapter is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Record record = new Record();
                record.rowid = cursor.getLong(0);
                record.olName = cursor.getString(1);
                record.olAddress = cursor.getString(2);
                record.date = cursor.getString(3);
                record.orderNo = cursor.getLong(4);
                record.status = cursor.getInt(5);
                record.syncStatus = cursor.getInt(6);

                recordList.add(record);
                cursor.moveToNext();
            }
        }
        return recordList;
    }

    /**
     * Clears SyncStatus to 0 with one UPDATE per row, only for rows that
     * SyncStatusFlag.isNewSynced accepts. The in-memory Record keeps its old syncStatus.
     */
    private void markRecordsAsViewed(ArrayAdapter<Record> recordList) {
        for (int i = 0; i < recordList.getCount(); i++) {
            Record record = recordList.getItem(i);
            if (SyncStatusFlag.isNewSynced(record.syncStatus)) {
                String query = String.format("update tblOutletOrderTAXNumber set SyncStatus=0 where rowid=%d",
                        record.rowid);
                MainDbProvider.execSQL(query);
            }
        }
    }

    /**
     * OR-ing 16 keeps the low status bits and pushes Status above the 9 limit in QUERY. SyncStatus
     * is set to 1 in the same statement.
     */
    private void markRecordAsProcessed(long rowid) {
        String query = String.format(
                "update tblOutletOrderTAXNumber set Status=Status|16, SyncStatus=1 where rowid=%d", rowid);
        MainDbProvider.execSQL(query);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The search, sort and filter items are removed before the base class handles the rest of
        // the menu.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        super.onCreateToolbarMenu(menu, menuInflater);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base toolbar's back-navigation flag before the view is built.
        mShowNavigationBack = true;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and then added to the container by hand.
        View view = inflater.inflate(R.layout.frg_tax_numbers_notification, null);
        container.addView(view);
        mFragmentToolbar.setTitle(R.string.msg_tax_numbers);
        final ListView recordListView = (ListView) view.findViewById(R.id.id_list_values);
        recordListView.setItemsCanFocus(true);
        recordListView.setOnItemClickListener(listener);

        // Running all three steps in one transaction means the monitor check runs after the
        // viewed-flag reset in the same unit of work. The adapter receives the records as read
        // before that reset.
        RecordList datasource = MainDbProvider.runInTransaction(() -> {
            RecordList db = getRecords();
            markRecordsAsViewed(db);
            TAXNumbersMonitor.checkForNewNumbers(getActivity());
            return db;
        });
        recordListView.setAdapter(datasource);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.msg_tax_numbers;
    }

    AdapterView.OnItemClickListener
            listener = (parent, view, pos, arg3) -> {
        final ArrayAdapter<Record> datasource = (ArrayAdapter<Record>) parent.getAdapter();
        final Record selectedRecord = datasource.getItem(pos);

        if (selectedRecord.status == 2) {
            // If any visit is being edited, nothing happens beyond the warning dialog, and the row
            // stays unprocessed.
            if (checkIsBusy()) {
                markRecordAsProcessed(selectedRecord.rowid);
                TAXNumbersMonitor.checkForNewNumbers(getActivity());
                // Printing is checked only after the row is marked processed. A non-printable
                // order is still removed from the list.
                if (checkIsPrintEnabled(selectedRecord.orderNo)) {
                    printOrder(selectedRecord.orderNo, selectedRecord.rowid);
                }
                datasource.remove(selectedRecord);
            }
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.msg_tax_numbers_delete);
            dialog.setNegativeButton(R.string.label_cancel, null);
            // The delete path never prints. It only marks the row and refreshes the monitor once
            // the user confirms.
            dialog.setPositiveButton(R.string.label_delete, (dialogInterface, which) -> {
                markRecordAsProcessed(selectedRecord.rowid);
                TAXNumbersMonitor.checkForNewNumbers(getActivity());
                datasource.remove(selectedRecord);
            });
            dialog.show();
        }
    };

    /**
     * The adapter is built with the fragment's activity as its context, so it must be created
     * while the fragment is attached.
     */
    private class RecordList extends ArrayAdapter<Record> {

        public RecordList() {
            super(TaxNumbersNotificationFragment.this.getActivity(), R.layout.frg_tax_numbers_notification_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row view.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_tax_numbers_notification_item, parent,
                    false);
            TextView textViewTradingName = (TextView) view.findViewById(R.id.tax_num_outlet_trading_name);
            TextView textViewOLAddress = (TextView) view.findViewById(R.id.tax_num_outlet_address);
            TextView textViewOrder = (TextView) view.findViewById(R.id.tax_num_order_num_date);
            ImageView imageViewStatus = view.findViewById(R.id.icon);
            ImageView imageViewAction = view.findViewById(R.id.tax_num_action_icon);

            Record record = getItem(position);

            textViewTradingName.setText(record.olName);
            textViewOLAddress.setText(record.olAddress);
            textViewOrder.setText(record.orderNo + " / " + record.date);
            // The icons follow the same status-2 test as the click listener: print for status 2,
            // and the approved icon for rows that go to the delete prompt.
            if (record.status == 2) {
                imageViewStatus.setImageResource(R.drawable.icon_tax_green);
                imageViewAction.setImageResource(R.drawable._ic_documents_print);
            } else {
                imageViewStatus.setImageResource(R.drawable.icon_tax_red);
                imageViewAction.setImageResource(R.drawable.icon_approved);
            }
            return view;
        }
    }

    /**
     * Fields are filled from cursor columns 0 to 6 in getRecords.
     */
    private class Record {
        public long rowid;
        public String olName;
        public String olAddress;
        public String date;
        public long orderNo;
        public int status;
        public int syncStatus;

        @Override
        public String toString() {
            // Fills the label_tax_numbers_outlet_info resource with the name, the address and a
            // bold numero sign before the order number and date.
            return String.format(SalesWorksApplication.getContext().getString(R.string.label_tax_numbers_outlet_info),
                    olName, olAddress,
                    "<b>\u2116</b>" + orderNo + " " + date);
        }
    }


    /**
     * Returns true when processing may go on. Otherwise it shows a dialog and returns false.
     */
    private boolean checkIsBusy() {
        // Processing is blocked while any visit is in edit mode
        boolean canContinuePrinting = !MainDbProvider.hasRows("select 1 from tblOutletCardH where Edit=1");
        if (!canContinuePrinting) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.msg_tax_numbers_visit_in_edit);
            dialog.setPositiveButton(R.string.button_ok, null);
            dialog.show();
        }

        return canContinuePrinting;
    }

    /**
     * Receives an order number despite the parameter name, and matches it against ID. ID equals
     * OrderNo for visits that have orders. queryForLong uses the row with the latest ActionDate,
     * and any nonzero isPrintable counts as enabled.
     */
    private boolean checkIsPrintEnabled(long rowid) {
        boolean isPrintEnabled = MainDbProvider.queryForLong(
                        "SELECT isPrintable FROM " + sQuery + " WHERE ID=? ORDER BY ActionDate DESC",
                        rowid) != 0;

        if (!isPrintEnabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(R.string.msg_tax_numbers_printing_disabled);
            dialog.setPositiveButton(R.string.button_ok, null);
            dialog.show();
        }

        return isPrintEnabled;
    }

    private void printOrder(long orderNo, long taxRowId) {
        // The print screen receives both the order number and the tax row id as long extras.
        Intent intent = new Intent(getActivity(), PrintFormActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("taxRowId", taxRowId);
        startActivity(intent);
    }
}
