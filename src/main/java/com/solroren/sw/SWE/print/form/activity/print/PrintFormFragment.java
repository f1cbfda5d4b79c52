/*
 * Lists the print forms available for one order, lets the user choose forms and print them, and
 * reports the outcome. Form rows come from PrintFormsContentProvider into PrintFormAdapter. A
 * print request passes the mIsDeviceSet check, then either goes straight to preformPrint
 * (EPrinters.Other) or first asks for copy and position counts through CountDialogFragment, which
 * returns them via onFinishCountDialog. preformPrint runs each selected form's script through
 * ScriptEngine and hands the output to PrinterManager. For Other printers it also renders the HTML
 * in a WebView and submits it to the Android PrintManager, whose completion comes back through
 * onPrintAdapterFinished. mIsDeviceSet is recomputed by updateView on resume and by the
 * connectivity receiver, and it is read by every print entry point.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.print.Printer;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.print.form.activity.print.model.PrintFormModel;
import com.solroren.sw.SWE.print.form.activity.print.provider.PrintFormsContentProvider;
import com.solroren.sw.SWE.print.form.activity.print.view.component.PrintFormAdapter;
import com.solroren.sw.SWE.print.form.activity.settings.provider.BluetoothDeviceListProvider;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.print.form.script.ScriptEngine;
import com.solroren.sw.SWE.settings.PrintSettingsFragment;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.FlowLayout;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Fragment for Print Form
 */
public class PrintFormFragment extends ToolbarFragment implements
        ActionMode.Callback,
        PrintFormAdapter.OnItemSelectedListener,
        CountDialogListener,
        PrintDocumentAdapterWrapper.PrintDocumentAdapterFinished {

    /**
     * Records each form's script run and each failure in preformPrint.
     */
    private static final Logger LOG = Logger.getLogger(PrintFormActivity.class);

    /**
     * Argument keys, also reused as saved-state keys; callers put the order and tax row ids under
     * them before newInstance.
     */
    public static final String ORDER_NO = "orderNo";
    public static final String TAX_ROW_ID = "taxRowId";
    /**
     * Keys for values that must survive recreation; onSaveInstanceState writes them and onCreate
     * reads them back.
     */
    private static final String TAG_COPY_COUNT = "TAG_COPY_COUNT";
    private static final String TAG_POSITION_COUNT = "TAG_POSITION_COUNT";
    private static final String BUNDLE_IS_MULTI_SELECT = "BUNDLE_IS_MULTI_SELECT";
    private static final String BUNDLE_IS_LANDSCAPE_ORIENTATION = "BUNDLE_IS_LANDSCAPE_ORIENTATION";
    private static final String BUNDLE_ADAPTER_STATE = "BUNDLE_ADAPTER_STATE";

    /**
     * Parameter names passed to ScriptEngine.performScript for every form; all values are strings
     * except the roll flag, which is the raw B_PRINT_ON_ROLL preference value.
     */
    private static final String JS_KEY_ORDER_NO = "_ORDER_NO_";
    private static final String JS_KEY_IS_ROLL = "_IS_ROLL_";
    private static final String JS_KEY_COPY_COUNT = "_COPY_COUNT_";
    private static final String JS_KEY_POSITIONS_ = "_POSITIONS_";
    private static final String JS_KEY_TAX_ROW_ID = "_TAX_ROW_ID_";

    private LinearLayout mLayout;
    private RecyclerView mRecyclerView;
    private PrintFormAdapter mAdapter;
    /**
     * Active printer as last read by updateView; the broadcast receivers check its type.
     */
    private Printer mActiveDevice;
    private ActionMode mActionMode;
    private PrintFormsContentProvider mPrintFormContentProvider;
    private TimeCounterProgressDialogFragmentExt mProgressDialog;
    /**
     * Gate for every print entry point: when false, only the "select printer" snackbar is shown.
     */
    private boolean mIsDeviceSet = false;
    private long mOrderNo;
    private long mTaxRowId;
    /**
     * Initial values shown in CountDialogFragment; the dialog's result goes to the adapter, not
     * back into these fields.
     */
    private int mCopyCount = 1;
    private int mPositionCount = 50;
    private MenuItem mMultiSelectMenuItem;
    /**
     * Only meaningful after restore: when true, onCreateView re-enters multi-select mode.
     */
    private boolean mIsMultiSelect;
    private WebView mWebView;
    /**
     * Set from each script run; the last form printed decides A4 portrait or landscape for the
     * WebView job.
     */
    private boolean mIsLandscapeOrientation;
    /**
     * Set when the WebView page finishes loading and read 500 ms after the print adapter reports
     * finishing.
     */
    private PrintJob mPrintJob;

    /**
     * The bundle should carry ORDER_NO and TAX_ROW_ID; getLong yields 0 for a missing key.
     */
    public static PrintFormFragment newInstance(Bundle bundle) {
        PrintFormFragment fragment = new PrintFormFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // On recreation every value comes from saved state and the arguments are ignored. On first
        // creation only the two ids are read, so counts keep their defaults of 1 copy and 50
        // positions.
        Bundle adapterState = null;
        if (savedInstanceState != null) {
            mOrderNo = savedInstanceState.getLong(ORDER_NO);
            mTaxRowId = savedInstanceState.getLong(TAX_ROW_ID);
            mCopyCount = savedInstanceState.getInt(TAG_COPY_COUNT);
            mPositionCount = savedInstanceState.getInt(TAG_POSITION_COUNT);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_IS_MULTI_SELECT);
            mIsLandscapeOrientation = savedInstanceState.getBoolean(BUNDLE_IS_LANDSCAPE_ORIENTATION);
            adapterState = savedInstanceState.getBundle(BUNDLE_ADAPTER_STATE);
        } else {
            mOrderNo = getArguments().getLong(ORDER_NO);
            mTaxRowId = getArguments().getLong(TAX_ROW_ID);
        }

        mPrintFormContentProvider = new PrintFormsContentProvider();
        ArrayList<PrintFormModel> printFormModels = new ArrayList<>();
        // The cursor is closed by try-with-resources. Columns are mapped by position into the
        // PrintFormModel constructor, with columns 1 and 4 turned into booleans by "!= 0". On an
        // empty cursor getCount is 0, so the loop never reads a row.
        try (Cursor cursor = mPrintFormContentProvider.initPrintCursor(mOrderNo)) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); ++i) {
                PrintFormModel model = new PrintFormModel(cursor.getInt(0), cursor.getInt(1) != 0,
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4) != 0,
                        cursor.getInt(5), cursor.getInt(6));
                printFormModels.add(model);
                cursor.moveToNext();
            }
        }

        // The adapter runs this callback to start printing. Without a usable printer it shows the
        // snackbar. For Other printers it marks items with updateItemsForPrint() and prints at
        // once. Otherwise it opens the count dialog, and printing continues in
        // onFinishCountDialog. adapterState is the bundle saved by getAdapterState, or null on
        // first creation.
        mAdapter = new PrintFormAdapter(printFormModels, this, () -> {
            if (!mIsDeviceSet) {
                showSnackBar();
            } else {
                if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
                    mAdapter.updateItemsForPrint();
                    preformPrint();
                } else {
                    showCountAlertDialog();
                }
            }
        }, adapterState);

        com.solroren.sw.corelib.logging.Logger.log(Event.PrintForm, Activity.Create);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The layout is inflated without a root and added to the container by hand, because this
        // onCreateView variant returns nothing.
        final View view = inflater.inflate(R.layout.frg_print_form, null);
        container.addView(view);
        mLayout = view.findViewById(R.id.frg_print_form_layout);
        mFragmentToolbar.setTitle(R.string.label_print_form);

        // The list is built in code and added to the container after the inflated layout; the
        // divider direction follows mLayout's orientation.
        mRecyclerView = new RecyclerView(getActivity());
        final FlowLayout.LayoutParams layoutParams =
                new FlowLayout.LayoutParams(
                        FlowLayout.LayoutParams.MATCH_PARENT,
                        FlowLayout.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(layoutParams);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                mLayout.getOrientation());
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // Makes selection changes call onItemSelected, which keeps the action mode title in step
        // or ends the mode.
        mAdapter.setOnItemSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);
        container.addView(mRecyclerView);

        // Runs only after the adapter is attached and the toolbar exists, because startMultiSelect
        // hides the toolbar and rebinds the adapter.
        if (mIsMultiSelect) {
            startMultiSelect();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_print_form_print;
    }

    @Override
    public void onStart() {
        super.onStart();
        com.solroren.sw.corelib.logging.Logger.log(Event.PrintForm, Activity.Open);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onCreateToolbarMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Drops base toolbar items that do not apply here; Menu.removeItem does nothing when an id
        // is absent.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
        menu.add(0, R.id.frg_documents_settings, 0, R.string.label_main_menu_settings)
                .setIcon(R.drawable._ic_ab_settings)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.frg_documents_settings:
                // Opens the print settings page; on return, onResume re-reads the active printer
                // through updateView.
                SettingsBoardActivity.showSettingsPage(getActivity(), PrintSettingsFragment.class);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // save state
        outState.putLong(ORDER_NO, mOrderNo);
        outState.putLong(TAX_ROW_ID, mTaxRowId);
        outState.putInt(TAG_COPY_COUNT, mCopyCount);
        outState.putInt(TAG_POSITION_COUNT, mPositionCount);
        // Stores whether an action mode is live now, rather than the restored flag, so the state
        // at save time is what comes back.
        outState.putBoolean(BUNDLE_IS_MULTI_SELECT, mActionMode != null);
        outState.putBoolean(BUNDLE_IS_LANDSCAPE_ORIENTATION, mIsLandscapeOrientation);
        // Handed back to the PrintFormAdapter constructor in onCreate after recreation.
        outState.putBundle(BUNDLE_ADAPTER_STATE, mAdapter.getAdapterState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        //refresh screen
        updateView();

        // Registered only while resumed; onPause unregisters both, and the two calls must stay
        // paired.
        getActivity().registerReceiver(mBluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        getActivity().registerReceiver(mInternetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Marks the user as printing documents for the gamification tracker and stores the current
        // location.
        GamificationVisiter visitor = GamificationVisiter.getInstance();
        visitor.setNotificationMode(1);
        visitor.saveCurrentActivity(ETransportActivity.act_DocumentsPrinting.getName());
        visitor.saveLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mBluetoothReceiver);
        getActivity().unregisterReceiver(mInternetReceiver);
    }

    /**
     * Reacts only to Bluetooth turning off while the active printer is a Bluetooth device. A
     * missing EXTRA_STATE defaults to -1 and never matches STATE_OFF. mIsDeviceSet is left
     * unchanged here.
     */
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF && mActiveDevice != null && mActiveDevice.type == DeviceType.BLUETOOTH) {
                    showAddDeviceLayout();
                }
            }
        }
    };

    /**
     * A Wi-Fi connection re-evaluates the printer through updateView. Any other connected network
     * type calls showAddDeviceLayout whatever the printer type. With no connection, only a Wi-Fi
     * printer triggers showAddDeviceLayout.
     */
    private final BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    updateView();
                } else {
                    showAddDeviceLayout();
                }
            } else if (mActiveDevice != null && mActiveDevice.type == DeviceType.WIFI) {
                showAddDeviceLayout();
            }
        }
    };

    /**
     * Sets mIsDeviceSet from the active printer. NONE gives false, BLUETOOTH gives whether its
     * address is currently available, and WIFI gives true. Any other type leaves the previous
     * value. For example, a Bluetooth printer whose address is not available gives false, so
     * pressing print shows the snackbar.
     */
    private void updateView() {
        mActiveDevice = SettingsDb.getPrint().getActive();
        if (mActiveDevice.type != DeviceType.NONE) {
            if (mActiveDevice.type == DeviceType.BLUETOOTH) {
                if (!BluetoothDeviceListProvider.isDeviceAvailable(mActiveDevice.address)) {
                    mIsDeviceSet = false;
                } else {
                    mIsDeviceSet = true;
                }
            } else {
                if (mActiveDevice.type == DeviceType.WIFI) {
                    mIsDeviceSet = true;
                }
            }
        } else {
            mIsDeviceSet = false;
            showAddDeviceLayout();
        }
    }

    @Override
    public void onItemSelected() {
        // When the last item is deselected the action mode ends and the toolbar returns.
        // destroyActionMode only clears fields and resets visibility, so it does no harm that
        // onDestroyActionMode also calls it.
        if (mAdapter.getSelectedItemsCount() == 0) {
            mActionMode.finish();
            destroyActionMode();
        } else {
            refreshSelectMenuItemAndTitle();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The single print action; it is kept so refreshSelectMenuItemAndTitle can reset its icon
        // and title.
        mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.print, Menu.NONE, R.string.label_print_form_print)
                .setIcon(R.drawable._ic_documents_print_white);
        MenuItemCompat.setShowAsAction(mMultiSelectMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            // Same gate as the adapter callback, except that the Other branch prints without
            // calling updateItemsForPrint, so the items print as they currently stand in the
            // adapter.
            case R.id.print: {
                if (!mIsDeviceSet) {
                    showSnackBar();
                } else {
                    if (SettingsDb.getPrint().getActive().printer == EPrinters.Other) {
                        preformPrint();
                    } else {
                        showCountAlertDialog();
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        destroyActionMode();
    }

    /**
     * The action mode title shows the selected count as text, so 3 selected items give the title
     * "3".
     */
    public void refreshSelectMenuItemAndTitle() {
        int size = mAdapter.getSelectedItemsCount();
        mMultiSelectMenuItem.setIcon(R.drawable._ic_documents_print_white);
        mMultiSelectMenuItem.setTitle(R.string.label_print_form_print);
        if (mActionMode != null) {
            mActionMode.setTitle("" + size);
        }
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * INVISIBLE hides the toolbars but keeps their space. The adapter is rebound with multi-select
     * on, and the support action mode is started with this fragment as callback; mActionMode holds
     * it until destroyActionMode.
     */
    public void startMultiSelect() {
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mAdapter.setMultiSelectEnabled(true);
        mAdapter.notifyDataSetChanged();
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
    }

    /**
     * Undoes startMultiSelect. It is reached from onDestroyActionMode, from onItemSelected when
     * nothing is selected, and after every print run.
     */
    private void destroyActionMode() {
        mActionMode = null;
        mMultiSelectMenuItem = null;
        mAdapter.setMultiSelectEnabled(false);
        mFragmentToolbar.setVisibility(View.VISIBLE);
        mFragTollbarGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once per print request. For each selected id it looks up the matching model, runs that
     * form's script with the order parameters, and records success, failure and table-width
     * results. It then ends selection mode, starts PrinterManager if anything succeeded, and shows
     * at most one summary dialog.
     */
    public void preformPrint() {
        com.solroren.sw.corelib.logging.Logger.log(Event.PrintForm, Activity.Click);

        showProgressDialog();
        ScriptEngine scriptEngine;
        List<Long> rowIdWithError = new ArrayList<>();

        boolean anyPrinted = false;
        boolean anyTableExceedWidthError = false;
        boolean anyError = false;

        for (final Integer rowId : mAdapter.getSelectedItems()) {
            final String script;
            long selectedRowId = 0;
            int position = 0;
            int copyCount = 0;
            // The scan does not stop at the first match, so a later model with the same hReportId
            // wins. With no match, id 0 and counts 0 are used.
            for (final PrintFormModel model : mAdapter.getItems()) {
                if (rowId == model.getHReportId()) {
                    selectedRowId = model.getHReportId();
                    copyCount = model.getCopyCount();
                    position = model.getPosition();
                }
            }
            script = mPrintFormContentProvider.getPrintFormScript((selectedRowId));
            // Example: order 1024, tax row 7, 50 positions and 2 copies give "_ORDER_NO_"→"1024",
            // "_TAX_ROW_ID_"→"7", "_POSITIONS_"→"50" and "_COPY_COUNT_"→"2".
            HashMap map = new HashMap<>();
            map.put(JS_KEY_ORDER_NO, String.valueOf(mOrderNo));
            map.put(JS_KEY_TAX_ROW_ID, String.valueOf(mTaxRowId));
            map.put(JS_KEY_POSITIONS_, String.valueOf(position));
            map.put(JS_KEY_IS_ROLL, Preferences.getObj().B_PRINT_ON_ROLL.get());
            map.put(JS_KEY_COPY_COUNT, String.valueOf(copyCount));
            // A fresh engine per form, so getResult and isLandscapeReport describe only this
            // form's script.
            scriptEngine = new ScriptEngine();
            LOG.info("hReportId: " + selectedRowId + "; copy count: " + copyCount + "; position at least: " + position + "; " + "orderNo: " + mOrderNo);
            // Failed form ids are collected so the error dialog can list them by name.
            if (!scriptEngine.performScript(script, map)) {
                LOG.error("some error Happens");
                anyError = true;
                rowIdWithError.add(selectedRowId);
            } else {
                anyPrinted = true;
            }
            // result 2: a table exceeds the page width
            if (scriptEngine.getResult() == 2) {
                anyTableExceedWidthError = true;
            }
            // Overwritten on every pass, so with mixed forms the last one decides the page
            // orientation.
            mIsLandscapeOrientation = scriptEngine.isLandscapeReport();
        }

        // Selection mode ends after the scripts run, whatever their outcome.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        destroyActionMode();

        if (anyPrinted) {
            // Both listeners are installed before performPrint so they are in place when it
            // reports. A reported start marks the order as printed and may store a
            // printed-document record.
            PrinterManager.getInstance().setOnPrintFinishListener(finished ->
                    hideProgressDialog());
            PrinterManager.getInstance().setOnPrintStartedListener(started -> {
                if (started) {
                    DbOrdering.setDocumentFormPrinted(mOrderNo);
                    savePrintedDocuments();
                }
            });
            PrinterManager.getInstance().performPrint();
            // For Other printers the progress dialog closes before the system print UI appears.
            // printOnOtherPrinter's string is loaded as HTML into the WebView.
            if (PrinterManager.getInstance().isOtherPrinter()) {
                hideProgressDialog();
                doWebViewPrint(PrinterManager.getInstance().printOnOtherPrinter());
            }
        } else {
            hideProgressDialog();
        }
        // At most one dialog appears, in this order of precedence: width error, then script
        // errors, then nothing printed. Example: forms A and B both fail with no width flag,
        // giving one titled dialog reading "- A", a blank line, then "- B".
        if (anyTableExceedWidthError) {
            showSimpleDialog(getString(R.string.label_print_form_message_vat));
        } else if (anyError) {
            StringBuilder errorReports = new StringBuilder();
            for (Long rowId : rowIdWithError) {
                if (errorReports.length() != 0) {
                    errorReports.append("\n\n");
                }
                errorReports.append("- " + mPrintFormContentProvider.getPrintFormName(rowId));
            }
            showDialogWithTitle(errorReports.toString(), getString(R.string.label_print_form_error));
        } else if (!anyPrinted && !anyTableExceedWidthError) {
            hideProgressDialog();
            showSimpleDialog(getString(R.string.label_print_form_documents_for_printing));
        }
    }

    /**
     * Skipped when the read-only-after-printing preference is on. Each call stores the order
     * number with a newly generated GUID as print id.
     */
    private void savePrintedDocuments() {
        if (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get()) {
            DbOrdering.savePrintedDocument(String.valueOf(mOrderNo), generatePrintId());
        }
    }

    private String generatePrintId() {
        return Commons.makeNewGuidForDB();
    }

    /**
     * The HTML is loaded with a null base URL. The print job is created only in onPageFinished,
     * because the WebView's print adapter prints what has already been rendered.
     */
    private void doWebViewPrint(String result) {
        mWebView = new WebView(getActivity());
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load navigated URLs itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After page is finished create print job
                PrintManager printManager = (PrintManager) getContext().getSystemService(Context.PRINT_SERVICE);
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);
                // Monochrome A4, with the orientation taken from the last script run in
                // preformPrint.
                builder.setMediaSize(mIsLandscapeOrientation ? PrintAttributes.MediaSize.ISO_A4.asLandscape() : PrintAttributes.MediaSize.ISO_A4.asPortrait());
                // The wrapper reports back through onPrintAdapterFinished so the job's final state
                // can be passed on to PrinterManager.
                PrintDocumentAdapterWrapper adapterWrapper =
                        new PrintDocumentAdapterWrapper(view.createPrintDocumentAdapter(), PrintFormFragment.this);
                mPrintJob = printManager.print("Name", adapterWrapper, builder.build());
            }
        });
        mWebView.loadDataWithBaseURL(null, result, "text/HTML", "UTF-8", null);
    }

    @Override
    public void onPrintAdapterFinished() {
        // check the print job state after a short delay
        new Handler().postDelayed(() -> {
            if (mPrintJob.isCancelled()) {
                PrinterManager.getInstance().clearQueue();
            } else {
                PrinterManager.getInstance().onFinish();
            }
        }, 500);
    }

    /**
     * Keeps at most one progress dialog; hideProgressDialog cancels it and clears the field, so
     * repeated hides do nothing.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt
                    .execute(getActivity());
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Plain message dialog with an OK button that only dismisses it.
     */
    private void showSimpleDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Like showSimpleDialog but with a title; used for the list of failed forms.
     */
    private void showDialogWithTitle(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void showAddDeviceLayout() {
    }

    /**
     * Offers a shortcut to print settings and sets the message text to white explicitly.
     */
    private void showSnackBar() {
        Snackbar snackbar = Snackbar.make(mLayout, getString(R.string.label_print_form_message_select_printer), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.label_main_menu_settings),
                        view -> SettingsBoardActivity.showSettingsPage(getActivity(), PrintSettingsFragment.class));
        snackbar.setActionTextColor(ContextCompat.getColor(getContext(), R.color._color_deep_blue));
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color._color_white));
        snackbar.show();
    }

    /**
     * Opens the count dialog with the current defaults. The target fragment lets the dialog find
     * this fragment as its CountDialogListener.
     */
    private void showCountAlertDialog() {
        FragmentManager manager = getFragmentManager();
        CountDialogFragment alertDialog = CountDialogFragment.newInstance(mCopyCount, mPositionCount);
        alertDialog.setTargetFragment(PrintFormFragment.this, 1);
        alertDialog.show(manager, "TAG");
    }

    /**
     * Called from CountDialogFragment.sendBackResult; the counts are applied to the adapter's
     * items and then printing starts.
     */
    @Override
    public void onFinishCountDialog(int copyCount, int positions) {
        mAdapter.updateItemsForPrint(copyCount, positions);
        preformPrint();
    }

    /**
     * Asks for copy and position counts and passes them to the target fragment. Positive is
     * disabled while either field is empty, and the position field is hidden when printing on a
     * roll.
     */
    public static class CountDialogFragment extends DialogFragment {

        private final static String TAG_COPIES = "TAG_COPIES";
        private final static String TAG_POSITIONS = "TAG_POSITIONS";
        private final static String TAG_ORDER_NO = "TAG_ORDER_NO";

        private long mOrderNo;
        private EditText mPositionCountEditText;
        private EditText mCopyCountEditText;

        public static CountDialogFragment newInstance(int copyCount, int positionCount) {
            CountDialogFragment fragment = new CountDialogFragment();
            Bundle args = new Bundle();
            args.putInt(TAG_COPIES, copyCount);
            args.putInt(TAG_POSITIONS, positionCount);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_print_form_copy_count, null);
            mCopyCountEditText = view.findViewById(R.id.print_form_copy_count_edit_text);
            mPositionCountEditText = view.findViewById(R.id.print_form_position_count_edit_text);
            TextView copyCountTextView = view.findViewById(R.id.print_form_copy_count_text_view);
            TextView positionCountTextView = view.findViewById(R.id.print_form_position_count_text_view);
            // Copies are limited by PrintFormInputFilterMinMax to 1–99 and positions to 1–100.
            mCopyCountEditText.setFilters(new InputFilter[] {new PrintFormInputFilterMinMax(1, 99)});
            mPositionCountEditText.setFilters(new InputFilter[] {new PrintFormInputFilterMinMax(1, 100)});
            // The initial text is set before the watchers are attached, so it does not fire them.
            mCopyCountEditText.setText(String.valueOf(getArguments().getInt(TAG_COPIES)));
            mPositionCountEditText.setText(String.valueOf(getArguments().getInt(TAG_POSITIONS)));
            copyCountTextView.setText(getResources().getString(R.string.label_print_form_message_copy_count));
            positionCountTextView.setText(getResources().getString(R.string.label_print_form_message_positions_count));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setView(view);
            // Back presses and outside taps do not close the dialog; only the buttons do.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setNegativeButton(getResources().getString(R.string.label_cancel), (dialogInterface, which) -> {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            });
            dialogBuilder.setPositiveButton(getResources().getString(R.string.label_order_details_context_print),
                    (dialogInterface, which) -> sendBackResult());
            // Closing the dialog by either button also removes the DialogFragment.
            dialogBuilder.setOnDismissListener(dialog -> dismiss());
            AlertDialog alertDialog = dialogBuilder.create();
            // This watcher and the next keep Positive enabled only while both fields have text.
            // Example: clearing copies disables it, and typing "3" while positions holds "50"
            // enables it again.
            mCopyCountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(mPositionCountEditText.getText())) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            });
            mPositionCountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    } else {
                        if (!TextUtils.isEmpty(mCopyCountEditText.getText())) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            });
            // The position field stays filled while hidden, so sendBackResult still reads its
            // value on roll printers.
            if (Preferences.getObj().B_PRINT_ON_ROLL.get()) {
                positionCountTextView.setVisibility(View.GONE);
                mPositionCountEditText.setVisibility(View.GONE);
            } else {
                positionCountTextView.setVisibility(View.VISIBLE);
                mPositionCountEditText.setVisibility(View.VISIBLE);
            }
            return alertDialog;
        }

        /**
         * The target fragment must implement CountDialogListener. An empty field falls back to 1
         * copy or 55 positions, so both empty gives (1, 55). The dialog is dismissed after the
         * listener returns.
         */
        public void sendBackResult() {
            CountDialogListener listener = (CountDialogListener) getTargetFragment();
            int copyCount = mCopyCountEditText.getText().length() == 0 ? 1 : Integer.valueOf(mCopyCountEditText.getText().toString());
            int positions = mPositionCountEditText.getText().length() == 0 ? 55 : Integer.valueOf(mPositionCountEditText.getText().toString());
            listener.onFinishCountDialog(copyCount, positions);
            dismiss();
        }

    }
}
