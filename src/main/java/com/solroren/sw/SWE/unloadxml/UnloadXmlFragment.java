/*
 * A screen for exporting orders to XML files, filtered by an optional creation-date range and an
 * optional execution-date range, or exported in full with the unload-all checkbox. Each of the
 * four date buttons opens one shared date picker, and mCurrentDateData records which bound it
 * edits, so onDateSet knows where the chosen day goes. The two unload buttons first check storage
 * permission; once it is granted (directly or via onRequestPermissionsResult), unloadXml checks
 * storage, unloadXmlBuild writes the files and collects their URIs in mFilesToShareUri, and
 * shareXML may send them. The date checkboxes enable their range buttons, and refreshView enables
 * the unload button whenever at least one range is on.
 */
package com.solroren.sw.SWE.unloadxml;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.unloadxml.db.DbOrdersProvider;
import com.solroren.sw.SWE.unloadxml.db.old.FormUnloadXmlOld;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class UnloadXmlFragment extends ToolbarFragment implements
        DatePickerDialog.OnDateSetListener, View.OnClickListener, CheckBox.OnCheckedChangeListener {

    private static final String DIALOG_TAG_DATE_PICKER = "UnloadXmlFragment.DIALOG_TAG_DATE_PICKER";
    /**
     * Request codes tell onRequestPermissionsResult which button asked for storage access, so the
     * matching unload variant can run once access is granted.
     */
    private static final int CODE_PERMISSION_UNLOAD = 1321;
    private static final int CODE_PERMISSION_UNLOAD_SHARE = 1322;

    /**
     * Range bounds; onCreateView and onDateSet keep their time at midnight with zero milliseconds,
     * so before/after checks and Julian-day conversion work on whole days.
     */
    private Calendar mCreatingDateFrom = Calendar.getInstance();
    private Calendar mCreatingDateTo = Calendar.getInstance();
    private Calendar mExecutingDateFrom = Calendar.getInstance();
    private Calendar mExecutingDateTo = Calendar.getInstance();

	/**
	 * Holds the view id of the date button last clicked; onDateSet switches on it to pick the
	 * bound to update, and -1 or any other value makes onDateSet change nothing.
	 */
	private int mCurrentDateData;
	
	private Button mDateCreatingFromButton;
    private Button mDateCreatingToButton;
    private Button mDateExecutingFromButton;
    private Button mDateExecutingToButton;
    private Button mUnload;
    private Button mUnloadShare;
    private CheckBox mCheckBoxUnloadAll;
    private CheckBox mCheckBoxUseCreatingDate;
    private CheckBox mCheckBoxUseExecutingDate;

	private DatePickerDialog mDatePickerDialog;
	/**
	 * Filled by unloadXmlBuild and read right after by unloadXml for sharing; it is left empty
	 * when building fails.
	 */
	private ArrayList<Uri> mFilesToShareUri;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The back arrow is only shown when this fragment is hosted by UnloadXmlActivity.
        if (getActivity() instanceof UnloadXmlActivity)
        {
            mShowNavigationBack = true;
        }
        mToolbarUseMode = 2;
        Logger.log(Event.UploadOrders, Activity.Create);
	}
	
	@Override
    public void onStart()
	{
		super.onStart();
		Logger.log(Event.UploadOrders, Activity.Open);
	}
	
	@Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
	{
		mFragmentToolbar.setTitle(R.string.label_main_menu_upload_orders);

		View fragmentRoot = inflater.inflate(R.layout.unload_xml_frg, container, false);

		mDateCreatingFromButton = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_creating_date_from);
		mDateCreatingToButton = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_creating_date_to);
        mDateExecutingFromButton = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_executing_date_from);
        mDateExecutingToButton = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_executing_date_to);
		mDateCreatingFromButton.setOnClickListener(this);
		mDateCreatingToButton.setOnClickListener(this);
        mDateExecutingFromButton.setOnClickListener(this);
        mDateExecutingToButton.setOnClickListener(this);

        // All four bounds start at today; clearing hour, minute and second here (and milliseconds
        // below) sets them to midnight. Later set(...) calls in onDateSet keep the zero
        // milliseconds set here.
        mCreatingDateFrom.set(mCreatingDateFrom.get(Calendar.YEAR), mCreatingDateFrom.get(Calendar.MONTH), mCreatingDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mCreatingDateTo.set(mCreatingDateTo.get(Calendar.YEAR), mCreatingDateTo.get(Calendar.MONTH), mCreatingDateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mExecutingDateFrom.set(mExecutingDateFrom.get(Calendar.YEAR), mExecutingDateFrom.get(Calendar.MONTH), mExecutingDateFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mExecutingDateTo.set(mExecutingDateTo.get(Calendar.YEAR), mExecutingDateTo.get(Calendar.MONTH), mExecutingDateTo.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        mCreatingDateFrom.set(Calendar.MILLISECOND, 0);
        mCreatingDateTo.set(Calendar.MILLISECOND, 0);
        mExecutingDateFrom.set(Calendar.MILLISECOND, 0);
        mExecutingDateTo.set(Calendar.MILLISECOND, 0);
        setDate(mDateCreatingFromButton, mCreatingDateFrom.getTimeInMillis());
        setDate(mDateCreatingToButton, mCreatingDateTo.getTimeInMillis());
        setDate(mDateExecutingFromButton, mExecutingDateFrom.getTimeInMillis());
        setDate(mDateExecutingToButton, mExecutingDateTo.getTimeInMillis());

        mUnload = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_btn_unload);
		mUnload.setOnClickListener(this);

		mUnloadShare = (Button) fragmentRoot.findViewById(R.id.unload_xml_frg_btn_unload_and_share);
		mUnloadShare.setOnClickListener(this);
		
		mCheckBoxUnloadAll = (CheckBox) fragmentRoot.findViewById(R.id.unload_xml_frg_unload_all);

        mCheckBoxUseCreatingDate = (CheckBox) fragmentRoot.findViewById(R.id.unload_xml_use_creating_date_check_box);
        mCheckBoxUseExecutingDate = (CheckBox) fragmentRoot.findViewById(R.id.unload_xml_use_executing_date_check_box);
        mCheckBoxUseCreatingDate.setOnCheckedChangeListener(this);
        mCheckBoxUseExecutingDate.setOnCheckedChangeListener(this);
		
		// The view is added to the container by hand; this onCreateView returns nothing.
		container.addView(fragmentRoot);
	}
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case CODE_PERMISSION_UNLOAD:
                // Without a grant nothing is unloaded; the user must press the button again.
                if (Permissions.validatePermission(grantResults))
                {
                    unloadXml(false);
                }
                break;
            case CODE_PERMISSION_UNLOAD_SHARE:
                if (Permissions.validatePermission(grantResults))
                {
                    unloadXml(true);
                }
                break;
          
        }
        // The result is still passed to the superclass after any unload has run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
	{
        super.onCreateToolbarMenu(menu, inflater);
        // Search, sort and filter are removed from the toolbar because this screen has no list to
        // act on.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view)
	{
		// Storage permissions are built on every click, even for date buttons, which do not use
		// them.
		Permissions permissions = Permissions.getPermissionsToSDCard();
		switch (view.getId())
		{
			case R.id.unload_xml_frg_btn_unload:
				permissions.setToSnackBarView(R.id.unload_xml_frg_holder);
				// checkPermission is expected to return true when access is already held;
				// otherwise the result arrives later in onRequestPermissionsResult with the given
				// code.
				if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_UNLOAD))
				{
                    // The plain unload case breaks here and leaves mCurrentDateData as it was.
                    unloadXml(false);
                }
				break;
			case R.id.unload_xml_frg_btn_unload_and_share:
				permissions.setToSnackBarView(R.id.unload_xml_frg_holder);
				if (Permissions.checkPermission(this, permissions, CODE_PERMISSION_UNLOAD_SHARE))
				{
                    unloadXml(true);
                }
				// falls through
			default:
				mCurrentDateData = -1;
				break;
			case R.id.unload_xml_frg_creating_date_from:
				// The button id is stored before the picker opens because onDateSet only receives
				// the date, not which button asked for it.
				mCurrentDateData = view.getId();
				showDatePickerDialog(mCreatingDateFrom);
				break;
			case R.id.unload_xml_frg_creating_date_to:
				mCurrentDateData = view.getId();
				showDatePickerDialog(mCreatingDateTo);
				break;
            case R.id.unload_xml_frg_executing_date_from:
                mCurrentDateData = view.getId();
                showDatePickerDialog(mExecutingDateFrom);
                break;
            case R.id.unload_xml_frg_executing_date_to:
                mCurrentDateData = view.getId();
                showDatePickerDialog(mExecutingDateTo);
                break;
		}
	}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.unload_xml_use_creating_date_check_box:
                mDateCreatingFromButton.setEnabled(isChecked);
                mDateCreatingToButton.setEnabled(isChecked);
                // The unload controls stay on while either range is checked; for example,
                // unchecking creation dates while execution dates stay checked keeps them enabled.
                refreshView(isChecked || mCheckBoxUseExecutingDate.isChecked());
                break;
            case R.id.unload_xml_use_executing_date_check_box:
                mDateExecutingFromButton.setEnabled(isChecked);
                mDateExecutingToButton.setEnabled(isChecked);
                refreshView(isChecked || mCheckBoxUseCreatingDate.isChecked());
                break;
        }
    }

    private void refreshView(boolean enable)
    {
        mUnload.setEnabled(enable);
        mCheckBoxUnloadAll.setEnabled(enable);

        // A new drawable from the constant state, made mutable before tinting, keeps the grey
        // filter from reaching other users of the same icon resource.
        Drawable d =
                getActivity().getResources().getDrawable(R.drawable._ic_btn_save_xml)
                        .getConstantState().newDrawable();

        if (!enable)
        {
            d.mutate().setColorFilter(new PorterDuffColorFilter(getActivity()
                    .getResources().getColor(R.color._color_black_250),
                    PorterDuff.Mode.SRC_IN));
            // Disabling also unchecks unload-all, so an export cannot be started with every filter
            // switched off.
            mCheckBoxUnloadAll.setChecked(false);
        }

        // The drawable is set in both states, so turning the controls back on replaces the grey
        // icon with an untinted one.
        mUnload.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }
	
	@Override
	public void onDateSet(com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth)
	{
		// The picked day is built at midnight first so it can be checked against the opposite
		// bound without changing any field.
		Calendar data = Calendar.getInstance();
		data.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		data.set(Calendar.MILLISECOND, 0);
		TextView dateButton = null;
		switch (mCurrentDateData)
		{
			case R.id.unload_xml_frg_creating_date_from:
				// Equal days pass, since after and before are strict. For example, with the upper
				// bound on 10 March, choosing 12 March as the start shows the error and leaves
				// both bounds and buttons unchanged.
				if (data.after(mCreatingDateTo))
					showDateErrorDialog();
				else
				{
					mCreatingDateFrom.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					data = mCreatingDateFrom;
					dateButton = mDateCreatingFromButton;
				}
				break;
			case R.id.unload_xml_frg_creating_date_to:
				if (data.before(mCreatingDateFrom))
					showDateErrorDialog();
				else
				{
					mCreatingDateTo.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
					data = mCreatingDateTo;
					dateButton = mDateCreatingToButton;
				}
				break;
            case R.id.unload_xml_frg_executing_date_from:
                if (data.after(mExecutingDateTo))
                    showDateErrorDialog();
                else
                {
                    mExecutingDateFrom.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    data = mExecutingDateFrom;
                    dateButton = mDateExecutingFromButton;
                }
                break;
            case R.id.unload_xml_frg_executing_date_to:
                if (data.before(mExecutingDateFrom))
                    showDateErrorDialog();
                else
                {
                    mExecutingDateTo.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    data = mExecutingDateTo;
                    dateButton = mDateExecutingToButton;
                }
                break;
		}
		// dateButton stays null when validation failed or mCurrentDateData matched no case, so the
		// label is only refreshed after a bound really changed.
		if(dateButton != null)
			setDate(dateButton, data.getTimeInMillis());
	}
	
	@Override
	public Integer getFragmentNameId()
	{
		return R.string.label_upload_orders;
	}
	
	private void setDate(TextView dateButton, long milis)
	{
		DateUtils.formatDateTime(getActivity(), milis, DateUtils.FORMAT_SHOW_WEEKDAY |
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
				DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
		// The label shows an abbreviated weekday and month with the year, formatted for the device
		// locale.
		dateButton.setText(DateUtils.formatDateTime(getActivity(), milis, DateUtils.FORMAT_SHOW_WEEKDAY |
				DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE |
				DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH));
	}
	
	private void showDatePickerDialog(Calendar data)
	{
		// One picker instance is reused for all four buttons; it is created lazily on first use.
		if (mDatePickerDialog == null)
			mDatePickerDialog = new DatePickerDialog();

		// The previous instance is removed from the fragment manager before it is shown again,
		// since a fragment that is still added cannot be shown a second time.
		getFragmentManager().beginTransaction().remove(mDatePickerDialog).commit();
		
		mDatePickerDialog.initialize(data.get(Calendar.YEAR),
                data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
		mDatePickerDialog.setOnDateSetListener(this);
		mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
	}
	private void showDateErrorDialog()
	{
		MessageDialog.newInstance(R.string.label_dialog_date_error)
				.show(getFragmentManager(), MessageDialog.class.getSimpleName());
	}
	
	private boolean isSDPresent()
	{
		// Exporting needs external storage mounted read-write; read-only or removed states count
		// as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	private boolean isSpaceAv()
	{
		// Free space is measured on the file system that holds the export folder.
		StatFs statFs = new StatFs(FormUnloadXml.getFilesPath());
	    
	    long availableBlocks = statFs.getAvailableBlocks();
	    long blockSize = statFs.getBlockSize();
	    long bytesAvailable = availableBlocks * blockSize;
	    
	    // The long byte count is divided into whole mebibytes, and more than 10 is needed. For
	    // example, 2,560 free blocks of 4,096 bytes give exactly 10 MiB and fail; 2,816 such
	    // blocks give 11 and pass.
	    return bytesAvailable / (1024 * 1024) > 10;
	}

    private void storeMaxVisitAndOrderId()
    {
        // Store values
        SharedPrefsHlpr.putString("MAX_NOT_SYNC_VISIT_ID", DbOrdersProvider.getMaxNotSyncVisitId());
        // Runs only after a successful export, as the last step in unloadXmlBuild's try block.
        SharedPrefsHlpr.putString("MAX_NOT_SYNC_ORDER_ID", DbOrdersProvider.getMaxNotSyncOrderId());
    }

	private void unloadXmlBuild(boolean isNeedToShare)
	{
		// A new list on each run, so files from an earlier unload are never shared again.
		mFilesToShareUri = new ArrayList<Uri>();

        // The older exporter always gets the creation-date bounds, whether or not the creation
        // checkbox is on.
        double oldCreatingDateFrom = JulianDay.dateToJulianDay(mCreatingDateFrom);
        double oldCreatingDateTo = JulianDay.dateToJulianDay(mCreatingDateTo);

        // For the newer exporter and the order update, a null bound means that date range is
        // unchecked and not used as a filter.
        Double newCreatingDateFrom = mCheckBoxUseCreatingDate.isChecked() ? JulianDay.dateToJulianDay(mCreatingDateFrom) : null;
        Double newCreatingDateTo = mCheckBoxUseCreatingDate.isChecked() ? JulianDay.dateToJulianDay(mCreatingDateTo) : null;
        Double newExecutingDateFrom = mCheckBoxUseExecutingDate.isChecked() ? JulianDay.dateToJulianDay(mExecutingDateFrom) : null;
        Double newExecutingDateTo = mCheckBoxUseExecutingDate.isChecked() ? JulianDay.dateToJulianDay(mExecutingDateTo) : null;

        try
        {
            // Unload-all uses an empty condition instead of the date filter, and the splitter is
            // also told that everything is being unloaded.
            String dateCondition = !mCheckBoxUnloadAll.isChecked() ?
                    DbOrdersProvider.getOrderConditionByDate(newCreatingDateFrom, newCreatingDateTo, newExecutingDateFrom, newExecutingDateTo)
                    : "";
            DbOrderingSplitter.splitBeforeXmlUnload(dateCondition, mCheckBoxUnloadAll.isChecked());

            // The older format is built as well unless the B_MARS_MODE preference is set; its URIs
            // come first in the share list.
            if(!Preferences.getObj().B_MARS_MODE.get())
            {
                mFilesToShareUri.addAll(FormUnloadXmlOld.buildUnloadXML(oldCreatingDateFrom, oldCreatingDateTo,
                        getActivity(), mCheckBoxUnloadAll.isChecked(), getActivity()));
            }
            mFilesToShareUri.addAll(FormUnloadXml.buildUnloadXML(newCreatingDateFrom, newCreatingDateTo,
                    newExecutingDateFrom, newExecutingDateTo, mCheckBoxUnloadAll.isChecked(), getActivity(), getView(), isNeedToShare));
            // Orders are updated only after both builds returned without an IOException; a failure
            // in either build skips this update and storing the ids.
            DbOrdersProvider.updateOrders(newCreatingDateFrom, newCreatingDateTo, newExecutingDateFrom, newExecutingDateTo);

            storeMaxVisitAndOrderId();
        }
		catch (IOException e)
		{
			// Clearing the list makes a following shareXML do nothing, so files from a partly
			// failed run are not shared.
			mFilesToShareUri.clear();
			Toast.makeText(getActivity(), R.string.label_toast_unload_error, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	private void unloadXml(boolean isNeedToShare)
	{
		// Storage is checked before space because StatFs on an unmounted path cannot give a useful
		// result.
		if(isSDPresent())
		{
			if(isSpaceAv())
			{
				unloadXmlBuild(isNeedToShare);
				
				if(isNeedToShare)
					shareXML(mFilesToShareUri);
			}
			else
			{
				Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error_space, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(getActivity(), R.string.label_toast_unload_sd_error, Toast.LENGTH_SHORT).show();
		}
		// The click is logged on every path, whether the unload ran or a storage error was shown.
		Logger.log(Event.UploadOrders, Activity.Click);
	}
	
	public void shareXML(ArrayList<Uri> fileList)
	{
		// Null or empty input (for example after a failed build) opens no chooser.
		if (fileList != null && !fileList.isEmpty())
		{
			Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			intent.setType("text/xml");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);			
			// An empty recipient array fills no addresses, so the user picks recipients in the
			// chosen app.
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {});

            // The read grant lets the receiving app open the file URIs passed in EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
			// The chooser title adds the export folder path on a second line so the user can see
			// where the files were written.
			getActivity().startActivity(Intent.createChooser(
					intent, getString(R.string.label_dialog_share_xml) +
					"\n" + FormUnloadXml.getFilesPath()));
		}
	}
}
