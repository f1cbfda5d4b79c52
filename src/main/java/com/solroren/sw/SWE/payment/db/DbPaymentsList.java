/*
 * Builds SQL for an outlet's payments by replacing bracketed placeholders in constant templates,
 * then runs it through MainDbProvider or PaymentsDao. It lists payments, reads one payment's
 * details, updates its sum, reason and activity type, and deletes it together with its order and
 * invoice link rows. It can also record a payment id in tblPaymentsDeleted and compute the sum
 * still due on an order or invoice. Non-null string arguments go through Utils.fixField before
 * substitution, while numbers are inserted with String.valueOf.
 */
package com.solroren.sw.SWE.payment.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsDao;
import com.solroren.dbProviders.mainDb.SWE.payment.PaymentsModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DbPaymentsList {
	/**
	 * One row per payment of the outlet, newest first. OrderNo falls back to -1 when no order link
	 * exists. InvoiceNo is looked up in tblSalOutH first, then in tblOutletDebtsDetails.
	 * HasUnboundPayments comes from the order header, else from the sales invoice header.
	 * canBeMarked is true only for an unsynced payment (SyncStatus 0) dated today in local time.
	 */
	private static final String SQL_PAYMENTS_LIST = "SELECT PaymentID" +
			", PaymentDate" +
			", TotalSum" +
			", SyncStatus" +
			", (ifnull(" +
			"( SELECT OrderNo FROM tblPayments LEFT JOIN tblOrderPayments ON tblPayments.PaymentID = tblOrderPayments.PaymentID WHERE Pays.PaymentID = tblPayments.PaymentID)" +
			", -1) ) OrderNo" +
			", ifnull ( " +
			"ifnull(( SELECT Invoice_No " +
			"FROM tblPayments " +
			"LEFT JOIN tblInvoicePayments IP ON tblPayments.PaymentID = IP.PaymentID " +
			"LEFT JOIN tblSalOutH ON tblSalOutH.Invoice_Id = IP.Invoice_Id " +
			"WHERE tblPayments.PaymentID = Pays.PaymentID )," +
			"(" +
			"  SELECT Invoice_No " +
			"FROM tblPayments LEFT JOIN tblInvoicePayments IP ON tblPayments.PaymentID = IP.PaymentID " +
			"LEFT JOIN tblOutletDebtsDetails ON tblOutletDebtsDetails.Invoice_Id = IP.Invoice_Id " +
			"WHERE tblPayments.PaymentID = Pays.PaymentID ))" +
			", null" +
			") InvoiceNo" +
			", ifnull(" +
			" (SELECT oh.HasUnboundPayments" +
			" FROM tblPayments p" +
			" LEFT JOIN tblOrderPayments op ON op.PaymentID = p.PaymentID" +
			" LEFT JOIN tblOutletOrderH oh ON oh.OrderNo = op.OrderNo" +
			" WHERE p.PaymentID = Pays.PaymentID),"+
			" (SELECT sh.HasUnboundPayments " +
			"FROM tblPayments p" +
			" LEFT JOIN tblInvoicePayments ip ON ip.PaymentID = p.PaymentID" +
			" LEFT JOIN tblSalOutH sh ON sh.Invoice_Id = ip.Invoice_Id " +
			"WHERE p.PaymentID = Pays.PaymentID)" +
			" ) HasUnboundPayments" +
			", (date(PaymentDate, 'localtime') = date('now', 'localtime') AND SyncStatus = 0) canBeMarked" +
			" FROM tblPayments as Pays " +
			"WHERE Ol_Id = [OL_ID] ORDER BY PaymentDate DESC ";

	/**
	 * Selected columns follow the indices 0 to 6 that getInfo reads. Without an order link orderNo
	 * is -1, and invoice fields fall back from tblSalOutH to tblOutletDebtsDetails, then to an
	 * empty string.
	 */
	private static final String SQL_PAYMENT_INFO = "SELECT ifnull(op.OrderNo, -1) orderNo, coalesce(soh.Invoice_No, odd.Invoice_No, '') invoiceNo, coalesce(soh.Invoice_Id, odd.Invoice_Id, '') invoiceId, p.TotalSum paidSum, p.Reason, p.PaymentDate, p.ActivityType "+
			" FROM tblPayments p"+
			" LEFT JOIN tblOrderPayments op ON op.PaymentID = p.PaymentID"+
			" LEFT JOIN tblInvoicePayments ip ON ip.PaymentID = p.PaymentID" +
			" LEFT JOIN tblSalOutH soh ON soh.Invoice_Id = ip.Invoice_Id " +
			"LEFT JOIN tblOutletDebtsDetails odd ON odd.Invoice_Id = ip.Invoice_Id "+
			"WHERE p.PaymentID ='[PAYMENT_ID]'";
	
	/**
	 * ACTIVITY_TYPE has no quotes here because update supplies either a quoted value or the NULL
	 * keyword. DLM takes the current local julian day, and PaymentReceivedDate takes the start of
	 * that day.
	 */
	private static final String SQL_UPDATE = "UPDATE tblPayments " +
			"SET TotalSum = [SUM]" +
			", Reason = '[REASON]'" +
			", DLM = julianday('now','localtime')" +
			", PaymentReceivedDate = julianday('now','localtime','start of day')" +
			", ActivityType = [ACTIVITY_TYPE]" +
			" WHERE PaymentID = '[PAYMENT_ID]'";

	/**
	 * The statements run in this order through execBlock. The invoice status reset comes first
	 * because its subquery reads the tblInvoicePayments row that a later statement deletes.
	 */
	private static final String[] SQL_DELETE = new String[] {
			"UPDATE tblSalOutH SET Status = 0 " +
			"WHERE Invoice_Id = " +
			"( SELECT p.Invoice_Id " +
			"FROM tblInvoicePayments p " +
			"WHERE p.PaymentID = '[PAYMENT_ID]') ",

			"DELETE FROM tblPayments " +
			"WHERE PaymentID = '[PAYMENT_ID]' ",

			"DELETE FROM tblOrderPayments " +
			"WHERE PaymentID = '[PAYMENT_ID]' ",

			"DELETE FROM tblOrderPaymentsDetails " +
			"WHERE PaymentID = '[PAYMENT_ID]' ",

			"DELETE FROM tblInvoicePayments " +
			"WHERE PaymentID = '[PAYMENT_ID]' ",

			"DELETE FROM tblInvoicePaymentsDetails " +
			"WHERE PaymentID = '[PAYMENT_ID]' "
	};

	/**
	 * Stores the payment id with SyncStatus 1.
	 */
	private static final String SQL_INSERT_MARKED_ORDER = "INSERT INTO tblPaymentsDeleted " +
			"(PaymentId, SyncStatus) VALUES ('[paymentId]', 1)";

	/**
	 * EXISTS yields 1 when a row is found and 0 otherwise.
	 */
	private static final String SQL_CHECK_WHETHER_ORDER_WAS_MARKED = "SELECT EXISTS " +
			"(SELECT 1 FROM tblPaymentsDeleted WHERE PaymentID = '[paymentId]')";

	/**
	 * Remaining amount is the order amount plus VAT minus all linked payments, for example 100 +
	 * 20 - 50 = 70.
	 */
	private static final String SQL_GET_ORDER_TO_PAY = "SELECT (ooh.OLOrderAmount + ooh.VAT_Sum) - SUM(p.TotalSum) toPaySum" +
			" FROM tblOrderPayments op INNER JOIN tblOutletOrderH ooh ON ooh.OrderNo = op.OrderNo LEFT JOIN tblPayments p ON p.PaymentID = op.PaymentID" +
			" WHERE op.OrderNo = [ORDER_NO]";

	/**
	 * Same calculation for an invoice, using the invoice total plus VAT from tblSalOutH.
	 */
	private static final String SQL_GET_INVOICE_TO_PAY = "SELECT (soh.TotalSum + soh.VAT_Sum) - SUM(p.TotalSum) toPaySum" +
	" FROM tblInvoicePayments ip INNER JOIN tblSalOutH soh ON soh.Invoice_Id = ip.Invoice_Id LEFT JOIN tblPayments p ON p.PaymentID = ip.PaymentID" +
	" WHERE ip.Invoice_Id = '[INVOICE_ID]'";

	public static class InfoModel {
		public long orderNo;
		public String invoiceNo;
		public String invoiceId;
		public double paidSum;
		public String reason;
		public double paymentDate;
		public String activityType;
	}

	/**
	 * Matches the -1 that the list and info queries return as the order number when no order is
	 * linked.
	 */
	public static final short NO_BASE_NO = -1;

	private DbPaymentsList() {
	}

	public static List<PaymentsModel> getPaymentsList(long outletId) {
		return PaymentsDao.get().getPaymentsList(SQL_PAYMENTS_LIST.replace("[OL_ID]", String.valueOf(outletId)));
	}

	public static InfoModel getInfo(String paymentId) {
		InfoModel info = new InfoModel();
		// The cursor is closed by try-with-resources, and only the first row is read. With no row,
		// info keeps Java defaults: orderNo stays 0 (not -1) and the strings stay null.
		try (Cursor model = MainDbProvider.query(SQL_PAYMENT_INFO.replace("[PAYMENT_ID]", Utils.fixField(paymentId)))) {
			if (model != null) {
				if (model.moveToNext()) {
					info.orderNo = model.getLong(0);
					info.invoiceNo = model.getString(1);
					info.invoiceId = model.getString(2);
					info.paidSum = model.getDouble(3);
					info.reason = model.getString(4);
					info.paymentDate = model.getDouble(5);
					info.activityType = model.getString(6);
				}
			}
		}
		return info;
	}

	public static void insertMarkedOrderToDelete(String paymentId) {
		MainDbProvider.execSQL(SQL_INSERT_MARKED_ORDER.replace("[paymentId]", Utils.fixField(paymentId)));

	}

	/**
	 * Returns true when the check gives anything other than 1, so an unmarked payment yields true.
	 */
	public static boolean checkWhetherOrderNotMarked(String paymentId) {
		int exists = MainDbProvider.queryForInt(SQL_CHECK_WHETHER_ORDER_WAS_MARKED.replace("[paymentId]", Utils.fixField(paymentId)));
		return exists != 1;
	}

	/**
	 * This overload takes an order number; the String overload below takes an invoice id.
	 */
	public static double maxSumToPay(long baseNo) {
		return MainDbProvider.queryForDouble(SQL_GET_ORDER_TO_PAY.replace("[ORDER_NO]", String.valueOf(baseNo)));
	}

	public static double maxSumToPay(String baseNo) {
		return MainDbProvider.queryForDouble(SQL_GET_INVOICE_TO_PAY.replace("[INVOICE_ID]", Utils.fixField(String.valueOf(baseNo))));
	}

	public static void update(String paymentId, double sum, String reason, String activityType) {
		// A null activityType becomes the SQL NULL keyword. Any other value is escaped and wrapped
		// in quotes, because the template leaves that placeholder unquoted.
		if (activityType == null) {
		    activityType = "NULL";
        } else {
		    activityType = "'" + Utils.fixField(activityType) + "'";
		}
		MainDbProvider.execSQL(SQL_UPDATE.replace("[SUM]", String.valueOf(sum))
				.replace("[PAYMENT_ID]", Utils.fixField(paymentId))
				.replace("[REASON]", Utils.fixField(reason))
                .replace("[ACTIVITY_TYPE]", activityType));
	}

	public static void delete(String paymentId) {
		String[] sql = new String[SQL_DELETE.length];
		for (int i = 0; i < sql.length; i++) {
			// The same escaped id is substituted into every statement before the whole set is
			// executed as one block.
			sql[i] = SQL_DELETE[i].replace("[PAYMENT_ID]", Utils.fixField(paymentId));
		}
		MainDbProvider.execBlock(sql);
	}
}
