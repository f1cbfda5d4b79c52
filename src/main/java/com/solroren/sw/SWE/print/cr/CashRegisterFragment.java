/*
 * Shows a list of eight cash register commands, asks the user to confirm each one or to enter its
 * input, and runs the chosen command on a background task. Tapping a row goes through onItemClick,
 * which picks a dialog: a plain confirmation, an amount entry, or a date range for the FP report.
 * Each dialog's positive button starts a new EkkaTask with string parameters whose first item is
 * the command id. The task creates a CashRegister, initializes and connects it, runs the command,
 * then shows an error toast if needed and disconnects. The FP date range is kept in mDateFrom and
 * mDateTo, which the date picker callback and updateDate share through mTag.
 */
package com.solroren.sw.SWE.print.cr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.print.cr.activity.CashRegisterActivity;
import com.solroren.sw.SWE.print.cr.enums.ECRReports;
import com.solroren.sw.SWE.print.cr.enums.FiscalErrors;
import com.solroren.sw.SWE.settings.CashRegSettingsFragment;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.log4j.Logger;

public class CashRegisterFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Tags stored in mTag so that onDateSet knows which end of the FP range the picked date
     * belongs to.
     */
    private static final String DATE_FROM = "DATE_FROM";
    private static final String DATE_TO = "DATE_TO";
    /**
     * Set by the date text views' click listeners just before the picker opens; onDateSet passes
     * it to updateDate.
     */
    private String mTag;
    /**
     * FP report range ends; updateDate keeps them no later than now and keeps mDateFrom at or
     * before mDateTo, and closing the FP dialog resets both to the current moment.
     */
    private Calendar mDateFrom = Calendar.getInstance();
    private Calendar mDateTo =  Calendar.getInstance();
    private TextView mDateToTextView;
    private TextView mDateFromTextView;
    /**
     * Item id of the single overflow menu entry, which opens the cash register settings page.
     */
    private static final int MENU_PRINT_CAHS_REGISTERS = 0;
    /**
     * Command ids, used both as list row ids and as params[0] of EkkaTask, so doInBackground
     * switches on the same values.
     */
    private final int PRINT_ZERO = 0;
    private final int CASH_ADD = 1;
    private final int CASH_SUB = 2;
    private final int FP_REPORT = 3;
    private final int X3_REPORT = 4;
    private final int X4_REPORT = 5;
    private final int X_REPORT = 6;
    private final int Z_REPORT = 7;

    private static final Logger LOG = Logger.getLogger(CashRegisterActivity.class);

    /**
     * Display format for the FP range text views, for example "05 Mar 2024"; the US locale fixes
     * the month names no matter what the device language is.
     */
    private SimpleDateFormat mSDF = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    /**
     * No name resource is supplied for this fragment to the base class.
     */
    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Sets the ToolbarFragment fields for toolbar mode and navigation drawer use; onCreate runs
     * before onCreateView, so the base class sees these values when it builds the view.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToolbarUseMode = 2;
        mUseNavigationDrawer = true;
    }

    /**
     * Fills the root with a ListView of the eight command buttons, each pairing a command id with
     * a title and an icon, and makes this fragment the row click handler.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, @Nullable Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_cash_register_title);

        // The ids are added in order from 0 to 7, but onItemClick reads the id from the model and
        // not from the row position, so reordering these lines does not change which command a row
        // runs.
        ArrayList<IconButtonModel> models = new ArrayList<>(8);
        models.add(new IconButtonModel(PRINT_ZERO, R.string.label_cash_register_print_zero, R.drawable._ic_zero_bill_header));
        models.add(new IconButtonModel(CASH_ADD, R.string.label_cash_register_put_cash, R.drawable._ic_cash_in_header));
        models.add(new IconButtonModel(CASH_SUB, R.string.label_cash_register_give_cash, R.drawable._ic_btn_cash_out_header));
        models.add(new IconButtonModel(FP_REPORT, R.string.label_cash_register_report_fp, R.drawable._ic_report_header));
        models.add(new IconButtonModel(X3_REPORT, R.string.label_cash_register_report_x3, R.drawable._ic_product_report_header));
        models.add(new IconButtonModel(X4_REPORT, R.string.label_cash_register_report_x4, R.drawable._ic_product_report_short_header));
        models.add(new IconButtonModel(X_REPORT, R.string.label_cash_register_report_x, R.drawable._ic_x_report_header));
        models.add(new IconButtonModel(Z_REPORT, R.string.label_cash_register_report_z, R.drawable._ic_z_report_header));

        final ListView listView = new ListView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color._color_black_150)));
        listView.setDividerHeight(1);
        listView.setSelector(R.drawable.c__row_selector);

        CashRegisterButtonAdapter arrayAdapter = new CashRegisterButtonAdapter(getActivity());
        for (IconButtonModel model : models) {
            arrayAdapter.add(model);
        }
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);

        // The list is added to root before the base class's onCreateView is called.
        root.addView(listView);
        com.solroren.sw.corelib.logging.Logger.log(Event.CashRegister, Activity.Create);
        super.onCreateView(inflater, root, savedInstanceState);
    }

    /**
     * Replaces any existing items with one overflow-only entry; the base class call comes after it
     * so that it sees this menu.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        MenuItem itemPrintCashRegs = menu.add(
                Menu.NONE, MENU_PRINT_CAHS_REGISTERS, Menu.NONE,
                R.string.label_settings_cash_register_settings);
        MenuItemCompat.setShowAsAction(itemPrintCashRegs, MenuItem.SHOW_AS_ACTION_NEVER);

        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * The settings entry opens CashRegSettingsFragment through SettingsBoardActivity; every click
     * is then still passed to the base class, whose return value is used.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (item.getItemId()) {
            case MENU_PRINT_CAHS_REGISTERS: {
                SettingsBoardActivity.showSettingsPage(
                        getActivity(), CashRegSettingsFragment.class);
                break;
            }
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Reads the command id from the tapped row's model and opens the matching dialog; nothing
     * reaches the register until the user confirms.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int cmd = ((CashRegisterButtonAdapter)parent.getAdapter()).getItem(position).getId();
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (cmd) {
            case PRINT_ZERO: {
                showMessageDialog(R.string.msg_cash_register_print_zero, cmd, "perform empty receipt");
                break;
            }
            // Cash in and cash out both ask for an amount first; showEditDialog passes it on as
            // params[1].
            case CASH_ADD: {
                showEditDialog(R.string.label_cash_register_put_cash, cmd, "perform empty receipt");
                break;
            }
            case CASH_SUB: {
                showEditDialog(R.string.label_cash_register_give_cash, cmd, "perform cash sub");
                break;
            }
            case X3_REPORT: {
                showMessageDialog(R.string.msg_cash_register_report_x3, cmd, "perform X3 report");
                break;
            }
            case X4_REPORT: {
                showMessageDialog(R.string.msg_cash_register_report_x4, cmd, "perform 4 report");
                break;
            }
            case X_REPORT: {
                showMessageDialog(R.string.label_cash_register_report_x, cmd, "perform X report");
                break;
            }
            case Z_REPORT: {
                showMessageDialog(R.string.label_cash_register_report_z, cmd, "perform Z report");
                break;
            }
            // Builds the date range dialog from a layout whose two text views show the range ends
            // and open the picker when clicked.
            case FP_REPORT: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Both ends start at mDateFrom's date, which equals today when the dialog opens,
                // because the dismiss listener below resets the range.
                String today = mSDF.format(mDateFrom.getTime());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                LinearLayout content = (LinearLayout)inflater.inflate(R.layout.dialog_cash_register_report_fp, null);
                mDateFromTextView = content.findViewById(R.id.dialog_cash_register_date_from_button);
                mDateFromTextView.setText(today);
                mDateToTextView = content.findViewById(R.id.dialog_cash_register_date_to_button);
                mDateToTextView.setText(today);
                // Each listener records which end it edits before the picker opens, so the later
                // onDateSet call updates the right field.
                mDateFromTextView.setOnClickListener(v -> {
                    mTag = DATE_FROM;
                    showDatePickerDialog();
                });
                mDateToTextView.setOnClickListener(v -> {
                    mTag = DATE_TO;
                    showDatePickerDialog();
                });
                builder.setView(content);
                builder.setTitle(R.string.label_cash_register_report_fp_title);
                builder.setPositiveButton(R.string.label_yes, (dialog, which) -> {
                    LOG.debug("perform fp report");
                    dialog.dismiss();
                    // Sends seven strings: the command id, then day, month and year of the start
                    // date, then the same for the end date; Calendar.MONTH is zero-based, so March
                    // is sent as "2".
                    new EkkaTask().execute(
                            String.valueOf(cmd),
                            String.valueOf(mDateFrom.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(mDateFrom.get(Calendar.MONTH)),
                            String.valueOf(mDateFrom.get(Calendar.YEAR)),
                            String.valueOf(mDateTo.get(Calendar.DAY_OF_MONTH)),
                            String.valueOf(mDateTo.get(Calendar.MONTH)),
                            String.valueOf(mDateTo.get(Calendar.YEAR)));
                });
                // Resets the range on every dismiss, including after a confirmed report, so the
                // next FP dialog starts at the current date again.
                builder.setOnDismissListener(dialog -> {
                    mDateFrom = Calendar.getInstance();
                    mDateTo = Calendar.getInstance();
                });
                builder.create().show();
                break;
            }
        }
    }

    /**
     * Builds a Calendar with the picked year, month and day and with the current time of day, by
     * setting the fields of a Time and converting back with normalize(true), which ignores the
     * daylight-saving flag. The result is then clamped and stored by updateDate.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        Time time = new Time();
        time.set(date.getTimeInMillis());
        time.year = year;
        time.month = month;
        time.monthDay = day;
        date.setTimeInMillis(time.normalize(true));
        updateDate(date, mTag , mDateFromTextView, mDateToTextView);
    }

    /**
     * Returns a new fragment with no arguments.
     */
    public static CashRegisterFragment getInstance() {
        return new CashRegisterFragment();
    }

    /**
     * Runs one cash register command off the UI thread. It takes the string parameters from the
     * dialogs and yields one of the ERR_ codes below.
     */
    class EkkaTask extends AsyncTask<String, Object, Integer> {
        /**
         * Task result codes; ERR_OK is the only one for which onPostExecute shows no toast.
         */
        private final static int ERR_OK = 0;
        private final static int ERR_CONNECT = 1;
        private final static int ERR_CASH_SUB = 2;
        private final static int ERR_CASH_ADD = 3;
        private final static int ERR_REPORT_X = 4;
        private final static int ERR_REPORT_Z = 5;
        private final static int ERR_REPORT_FP = 6;
        private final static int ERR_REPORT_X3 = 7;
        private final static int ERR_REPORT_X4 = 8;
        private final static int ERR_PRINT_EMPTY_RECEIPT = 9;
        private final static int ERR_INIT = 10;

        /**
         * Created in onPreExecute, used in doInBackground, and released in onPostExecute.
         */
        private CashRegister mCR;
        private ProgressDialogFragment mProgressDialog;
        /**
         * Application context captured in onPreExecute and used for strings and toasts in
         * onPostExecute.
         */
        private Context mAppContext;

        /**
         * Stops at the first failing step, so ERR_INIT or ERR_CONNECT is returned before any
         * command runs. A command id with no case here returns ERR_OK.
         */
        @Override
        protected Integer doInBackground(String... params) {
            if (!mCR.init()) {
                return ERR_INIT;
            }
            if (!mCR.connect()) {
                return ERR_CONNECT;
            }
            int res = ERR_OK;
            switch (Integer.valueOf(params[0])) {
                case PRINT_ZERO: {
                    // The zero receipt is a fiscal receipt opened and closed with nothing in
                    // between; a failure at either step gives ERR_PRINT_EMPTY_RECEIPT, and the
                    // close is skipped if the open fails.
                    res = mCR.openFiscalReceipt() ? ERR_OK : ERR_PRINT_EMPTY_RECEIPT;
                    if (res == ERR_OK) {
                        if (!mCR.closeFiscalReceipt()) {
                            res = ERR_PRINT_EMPTY_RECEIPT;
                        }
                    }
                    break;
                }
                case CASH_SUB: {
                    // params[1] is the amount text from showEditDialog, for example "150.25"
                    // parsed to 150.25.
                    if (!mCR.cashSub(Double.valueOf(params[1]))) {
                        res = ERR_CASH_SUB;
                    }
                    break;
                }
                case CASH_ADD: {
                    if (!mCR.cashAdd(Double.valueOf(params[1]))) {
                        res = ERR_CASH_ADD;
                    }
                    break;
                }
                case FP_REPORT: {
                    // params[1] to params[6] are the start day, month and year, then the end day,
                    // month and year, in the order the FP dialog sends them.
                    if (!mCR.performFPReport(
                            Integer.valueOf(params[1]), Integer.valueOf(params[2]), Integer.valueOf(params[3]),
                            Integer.valueOf(params[4]), Integer.valueOf(params[5]), Integer.valueOf(params[6]))) {
                        res = ERR_REPORT_FP;
                    }
                    break;
                }
                case X3_REPORT: {
                    if (!mCR.performReport(ECRReports.X3_REPORT, 1, 999999)) {
                        res = ERR_REPORT_X3;
                    }
                    break;
                }
                case X4_REPORT: {
                    if (!mCR.performReport(ECRReports.X4_REPORT, 1, 999999)) {
                        res = ERR_REPORT_X4;
                    }
                    break;
                }
                case X_REPORT: {
                    if (!mCR.performReport(ECRReports.X_REPORT)) {
                        res = ERR_REPORT_X;
                    }
                    break;
                }
                case Z_REPORT : {
                    if (!mCR.performReport(ECRReports.Z_REPORT)) {
                        res = ERR_REPORT_Z;
                    }
                    break;
                }
            }
            return res;
        }

        /**
         * Runs on the UI thread before doInBackground, so the register object exists before the
         * background work starts. Each task is new, so mProgressDialog is still null here and the
         * progress dialog is always shown.
         */
        @Override
        protected void onPreExecute() {
            mCR = new CashRegister();
            mAppContext = getActivity().getApplicationContext();
            if (mProgressDialog == null) {
                mProgressDialog = ProgressDialogFragment.getInstance();
                mProgressDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        }

        /**
         * Dismisses the progress dialog only if it is still attached, then maps the result to an
         * error message and always disconnects and releases the register.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (mProgressDialog != null) {
                if (mProgressDialog.isAdded())
                    mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            int messageId = 0;

            //noinspection SwitchStatementWithoutDefaultBranch
            switch (result) {
                case ERR_CONNECT: {
                    messageId = R.string.msg_cash_register_error_connect;
                    break;
                }
                case ERR_CASH_SUB: {
                    messageId = R.string.msg_cash_register_error_cash_sub;
                    break;
                }
                case ERR_CASH_ADD: {
                    messageId = R.string.msg_cash_register_error_cash_add;
                    break;
                }
                case ERR_REPORT_FP: {
                    messageId = R.string.msg_cash_register_error_report_fp;
                    break;
                }
                case ERR_REPORT_X: {
                    messageId = R.string.msg_cash_register_error_report_x;
                    break;
                }
                case ERR_REPORT_Z: {
                    messageId = R.string.msg_cash_register_error_report_z;
                    break;
                }
                // Both product report failures share one message.
                case ERR_REPORT_X3:
                case ERR_REPORT_X4: {
                    messageId = R.string.msg_cash_register_error_report_x3;
                    break;
                }
                case ERR_PRINT_EMPTY_RECEIPT: {
                    messageId = R.string.msg_cash_register_error_print_empty_receipt;
                    break;
                }
                case ERR_INIT: {
                    messageId = R.string.msg_cash_register_error_init;
                    break;
                }
            }

            // When the register's own error code is at or above ERR_DATA_SEND, the toast shows the
            // generic message for the failed step; below that it shows the register error's own
            // message resource. The log line always holds both the step message and the register's
            // error description.
            if (messageId != 0) {
                LOG.error(mAppContext.getString(messageId) + ": " + mCR.getErrorDiscription());
                Toast.makeText(mAppContext, mCR.getError().getErrorCode() >= FiscalErrors.ERR_DATA_SEND.getErrorCode() ? mAppContext.getString(messageId) : mAppContext.getString(mCR.getError().getErrorResourceMessage()), Toast.LENGTH_LONG).show();
            }

            // This runs for every result, including ERR_INIT and ERR_CONNECT.
            mCR.disconnect();
            mCR = null;
        }
    }

    /**
     * Stores a picked date into the range end named by tag and shows it in that end's text view. A
     * date later than now is replaced by the current moment.
     */
    private void updateDate(Calendar dt, String tag, TextView dateFrom, TextView dateTo) {
        Calendar today = Calendar.getInstance();
        if (dt.compareTo(today) > 0) {
            dt.setTimeInMillis(today.getTimeInMillis());
        }
        String dateString = mSDF.format(dt.getTime());
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (tag) {
            case DATE_FROM : {
                dateFrom.setText(dateString);
                mDateFrom.setTimeInMillis(dt.getTimeInMillis());
                break;
            }
            case DATE_TO : {
                dateTo.setText(dateString);
                mDateTo.setTimeInMillis(dt.getTimeInMillis());
                break;
            }
        }
        // Keeps the range ordered by moving the end up to the start. For example, picking a start
        // of 10 Mar while the end is 5 Mar sets the end to 10 Mar and copies the start's text into
        // it. A start later than the end is never moved back.
        if (mDateFrom.compareTo(mDateTo) > 0) {
            mDateTo.setTimeInMillis(mDateFrom.getTimeInMillis());
            dateTo.setText(dateFrom.getText());
        }
    }

    /**
     * Asks for a cash amount and starts EkkaTask with the command id and the amount text only if
     * that text is non-empty and not zero. Otherwise a toast is shown and the task is not started.
     */
    private void showEditDialog(int title, final int cmd, String logMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout content = (LinearLayout)inflater.inflate(R.layout.dialog_cash_register_edit_text_layout, null);
        final EditText editText = (EditText) content.findViewById(R.id.dialog_cash_register_edit_text);
        editText.setText("");
        // The pattern is "0" or one to eight digits without a leading zero, then a dot and one or
        // two decimals, for example "0.50" or "12345678.99".
        editText.setFilters(new InputFilter[] {new PartialRegexInputFilter("((0|([1-9](\\d{1,7})?))\\.\\d{1,2})")});
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.label_yes, (dialog, which) -> {
            LOG.debug(logMessage);
            String cash = editText.getText().toString();
            // TextUtils.isEmpty is checked first, so parseDouble never sees an empty string;
            // "0.00" parses to 0 and is rejected.
            if (TextUtils.isEmpty(cash) || 0 == Double.parseDouble(cash)) {
                Toast.makeText(getActivity(), getResources().getText(R.string.msg_cash_register_error_wrong_amount), Toast.LENGTH_LONG).show();
            } else {
                dialog.dismiss();
                new EkkaTask().execute(String.valueOf(cmd), String.valueOf(cash));
            }
        });
        builder.setView(content);
        builder.create().show();
    }

    /**
     * Opens the picker preset to today, Monday first, years 1900 to 2100, with this fragment as
     * the callback; the result reaches updateDate through onDateSet.
     */
    private void showDatePickerDialog() {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(year, month, day);
        datePickerDialog.setOnDateSetListener(this);
        datePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
        datePickerDialog.setYearRange(1900, 2100);
        if (!datePickerDialog.isAdded()) {
            datePickerDialog.show(getActivity().getSupportFragmentManager(), "Show DatePickerDialog");
        }
    }

    /**
     * Shows the given message with a single confirm button that logs logMessage and starts
     * EkkaTask with the command id as its only parameter.
     */
    private void showMessageDialog(int message, int cmd, String logMessage) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.label_yes, (dialog, which) -> {
                    LOG.debug(logMessage);
                    dialog.dismiss();
                    new EkkaTask().execute(String.valueOf(cmd));
                })
                .create()
                .show();
    }

    /** Non-cancelable progress dialog shown while a cash register command runs */
    public static final class ProgressDialogFragment extends DialogFragment {
        /**
         * Marks the fragment not cancelable, so the back button cannot dismiss it; onPostExecute
         * has to remove it.
         */
        public static ProgressDialogFragment getInstance() {
            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setCancelable(false);
            return progressDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Builds an indeterminate ProgressDialog that ignores touches outside it, with the
            // waiting message and a header title.
            ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.msg_cash_register_waiting_progress));
            progressDialog.setTitle(getResources().getString(R.string.label_ol_limit_progress_dialog_header));

            return progressDialog;
        }
    }

    /**
     * One command row: its command id, title string resource and icon drawable resource.
     */
    private class IconButtonModel {
        private final int mId;
        private final int mTitleId;
        private final int mIconId;

        public IconButtonModel(int id, int titleId, int iconId) {
            mId = id;
            mIconId = iconId;
            mTitleId = titleId;
        }

        public int getId() {
            return mId;
        }

        public String getTitle(Context context) {
            return context.getString(mTitleId);
        }

        public Drawable getIcon(Context context) {
            // Returns a new Drawable instance from the shared constant state on each call, so each
            // row gets its own object.
            return context.getResources().getDrawable(mIconId).getConstantState().newDrawable();
        }
    }

    /**
     * The resource id passed to super is 0 because getView inflates the row layout itself.
     */
    private class CashRegisterButtonAdapter extends ArrayAdapter<IconButtonModel> {
        public CashRegisterButtonAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Recycles rows through a ViewHolder kept in the view tag, so findViewById runs only when
         * a new row is inflated, then binds the icon and title of the item at position.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            final Context context = getContext();

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cash_register_list_item, null);
                holder = new ViewHolder();
                holder.mSettingIcon = (ImageView) convertView.findViewById(R.id.cash_register_list_item_icon);
                holder.mSettingName = (TextView) convertView.findViewById(R.id.cash_register_list_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            IconButtonModel button = getItem(position);
            holder.mSettingIcon.setImageDrawable(button.getIcon(context));
            holder.mSettingName.setText(button.getTitle(context));

            return convertView;
        }

        class ViewHolder {
            ImageView mSettingIcon;
            TextView mSettingName;
        }
    }
}
