/*
 * Lets the user narrow a list of equipment for one request through four cascading spinners (type,
 * brand, production year, serial) and returns the chosen equipment id to the caller. Each spinner
 * reports its selection to one shared listener, which passes it to updateFields; changes to type,
 * brand or year rebuild the lists below them from DbPosChanger queries scoped by mRequestId. The
 * four Integer fields hold the current filters and selection, and they survive recreation through
 * the saved-instance bundle. The save action either returns the selected id or marks the serial
 * label red until the user touches and picks a serial.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbPosChanger;

public class ChangePosActivity extends ToolbarActivity
{
    /**
     * BUNDLE_POS is both the incoming extra with the preselected id and the key of the result
     * extra; BUNDLE_POS_ID and the other BUNDLE_ keys are used only in the saved-instance bundle.
     */
    public static final String BUNDLE_POS = "BUNDLE_POS";
    public static final String EXTRAS_REQUEST_ID = "EXTRAS_REQUEST_ID";
    public static final String BUNDLE_POS_TYPE = "BUNDLE_POS_TYPE";
    public static final String BUNDLE_POS_BRAND = "BUNDLE_POS_BRAND";
    public static final String BUNDLE_POS_YEAR = "BUNDLE_POS_YEAR";
    public static final String BUNDLE_POS_SERIAL_NO = "BUNDLE_POS_SERIAL_NO";
    public static final String BUNDLE_POS_ID = "EXTRAS_POS_ID";
    public static final String BUNDLE_ERROR_SERIAL = "BUNDLE_ERROR_SERIAL";
    /**
     * Current selection; null means nothing is chosen at that level, and a non-null mPosId is what
     * lets the save action succeed.
     */
    private String mRequestId;
    private Integer mPosId;
    private String mPosSerialNo;
    private Integer mPosType;
    private Integer mPosBrand;
    private Integer mPosYearProduction;

    /**
     * The spinner adapters are replaced, not refilled, whenever a higher-level filter changes, so
     * these references always point at the latest lists.
     */
    private PosChangeAdapter mPosTypeAdapter;
    private PosChangeAdapter mPosSerialAdapter;
    private PosChangeAdapter mPosBrandAdapter;
    private PosChangeAdapter mPosYearAdapter;

    private Spinner mPosSerialSpinner;
    private Spinner mPosTypeSpinner;
    private Spinner mPosYearSpinner;
    private Spinner mPosBrandSpinner;
    private TextView mSerialLabel;

    private boolean mErrorSerial = false;
    /**
     * Set only by a touch on the serial spinner, so a selection made in code does not clear the
     * serial error mark.
     */
    private boolean mUserClick = false;

    private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Each case passes the spinner's item id for its own level and the current fields for
            // the others, so appropriation sees only that level as changed.
            switch (parent.getId())
            {
                case R.id.act_change_pos_type:
                    updateFields((int) id, mPosBrand, mPosYearProduction, mPosId);
                    break;
                case R.id.act_change_pos_brand:
                    updateFields(mPosType, (int) id, mPosYearProduction, mPosId);
                    break;
                case R.id.act_change_pos_year:
                    updateFields(mPosType, mPosBrand, (int) id, mPosId);
                    break;
                case R.id.act_change_pos_serial_number:
                    updateFields(mPosType, mPosBrand, mPosYearProduction, (int) id);
                    // Only a selection that follows a touch clears the error; the flag is reset so
                    // later programmatic selections leave the mark alone.
                    if (mUserClick)
                    {
                        mErrorSerial = false;
                        updateSerialColor();
                        mUserClick = false;
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };

    @Override
    protected void onCreateActivity(Bundle savedInstanceState)
    {
        setActivityLayout(R.layout.act_change_pos);
        mSerialLabel = findViewById(R.id.act_change_pos_serial_number_label);

        if (savedInstanceState != null)
        {
            mRequestId = savedInstanceState.getString(EXTRAS_REQUEST_ID);
            // Bundle.getInt returns 0 for a missing key, and onSaveInstanceState omits null
            // fields, so 0 is read back as null; a stored id of 0 would also read as null.
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID) == 0 ? null : savedInstanceState.getInt(BUNDLE_POS_ID);
            mPosType = savedInstanceState.getInt(BUNDLE_POS_TYPE) == 0 ? null : savedInstanceState.getInt(BUNDLE_POS_TYPE);
            mPosBrand = savedInstanceState.getInt(BUNDLE_POS_BRAND) == 0 ? null : savedInstanceState.getInt(BUNDLE_POS_BRAND);
            mPosYearProduction = savedInstanceState.getInt(BUNDLE_POS_YEAR) == 0 ? null : savedInstanceState.getInt(BUNDLE_POS_YEAR);
            mPosSerialNo = savedInstanceState.getString(BUNDLE_POS_SERIAL_NO);
        }
        else
        {
            // A fresh start requires the launching intent to carry extras.
            mRequestId = getIntent().getExtras().getString(EXTRAS_REQUEST_ID);
            int posId = getIntent().getExtras().getInt(BUNDLE_POS);
            // An extra of -1 means no preselected equipment.
            mPosId = posId != -1 ? posId : null;
        }
        // The first lists are filtered only by request; initSelectedItems then narrows them to the
        // restored or preselected values.
        mPosTypeAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.TYPE);
        mPosTypeAdapter.addAll(DbPosChanger.getPosTypes(mRequestId));
        mPosBrandAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.BRAND);
        mPosBrandAdapter.addAll(DbPosChanger.getPosBrands(mRequestId));
        mPosYearAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.YEAR);
        mPosYearAdapter.addAll(DbPosChanger.getProductionYears(mRequestId));
        mPosSerialAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.SERIAL);
        mPosSerialAdapter.addAll(DbPosChanger.getPosSerials(mRequestId));

        mPosTypeSpinner = findViewById(R.id.act_change_pos_type);
        mPosTypeSpinner.setAdapter(mPosTypeAdapter);
        mPosTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);

        mPosBrandSpinner = findViewById(R.id.act_change_pos_brand);
        mPosBrandSpinner.setAdapter(mPosBrandAdapter);
        mPosBrandSpinner.setOnItemSelectedListener(onItemSelectedListener);

        mPosYearSpinner = findViewById(R.id.act_change_pos_year);
        mPosYearSpinner.setAdapter(mPosYearAdapter);
        mPosYearSpinner.setOnItemSelectedListener(onItemSelectedListener);

        mPosSerialSpinner = findViewById(R.id.act_change_pos_serial_number);
        mPosSerialSpinner.setAdapter(mPosSerialAdapter);
        mPosSerialSpinner.setOnItemSelectedListener(onItemSelectedListener);
        // Returning false lets the spinner still handle the touch and open normally.
        mPosSerialSpinner.setOnTouchListener((view, motionEvent) -> {
            mUserClick = true;
            return false;
        });

        mSerialLabel = findViewById(R.id.act_change_pos_serial_number_label);

        // Runs after all spinners and adapters exist, because it rebuilds and selects across all
        // four levels.
        initSelectedItems();

        // The error flag is restored after the selections are set, so the restored red label is
        // not overwritten.
        if (savedInstanceState != null)
            mErrorSerial = savedInstanceState.getBoolean(BUNDLE_ERROR_SERIAL);
        updateSerialColor();

        setTitle(R.string.label_relocation_request_select_pos);
    }

    /**
     * Null fields are left out of the bundle rather than written as a value, which
     * onCreateActivity reads back as 0 and then null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString(EXTRAS_REQUEST_ID, mRequestId);
        if (mPosId != null)
            outState.putInt(BUNDLE_POS_ID, mPosId);
        if (mPosType != null)
            outState.putInt(BUNDLE_POS_TYPE, mPosType);
        if (mPosBrand != null)
            outState.putInt(BUNDLE_POS_BRAND, mPosBrand);
        if (mPosYearProduction != null)
            outState.putInt(BUNDLE_POS_YEAR, mPosYearProduction);
        if (mPosSerialNo != null)
            outState.putString(BUNDLE_POS_SERIAL_NO, mPosSerialNo);
        outState.putBoolean(BUNDLE_ERROR_SERIAL, mErrorSerial);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public Integer getActivityNameId()
    {
        return R.string.label_relocation_request_select_pos;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the save action that onOptionsItemSelected handles.
        MenuItemCompat.setShowAsAction(menu
                        .add(0, R.id.ab_action_bar_save, 0, R.string.label_save)
                        .setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.ab_action_bar_save)
        {
            // Only a chosen serial can be returned; without one the user gets a toast and the
            // serial label turns red.
            if (mPosId != null)
            {
                Intent data = new Intent();
                data.putExtra(BUNDLE_POS, mPosId);
                setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                Toast.makeText(this, R.string.label_relocation_request_serial_no_not_selected, Toast.LENGTH_SHORT).show();
                mErrorSerial = true;
                updateSerialColor();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restores selections top-down: each level is selected before the next level's list is rebuilt
     * with it as a filter; serial is rebuilt once brand and year are known.
     */
    private void initSelectedItems()
    {
        mUserClick = false;
        if (mPosType != null)
            mPosTypeSpinner.setSelection(mPosTypeAdapter.getPosition(mPosType));
        updatePosBrandSpinner();
        if (mPosBrand != null)
            mPosBrandSpinner.setSelection(mPosBrandAdapter.getPosition(mPosBrand));
        updateYearSpinner();
        updateSerialSpinner();
        if (mPosYearProduction != null)
            mPosYearSpinner.setSelection(mPosYearAdapter.getPosition(mPosYearProduction));
        if (mPosId != null)
            mPosSerialSpinner.setSelection(mPosSerialAdapter.getPosition(mPosId));
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState)
    {
        return 1;
    }

    /**
     * Compares each argument with its field through appropriation; a changed level updates its
     * field (-1 becomes null) and rebuilds every list below it. Example: mPosType 3 and a new type
     * id 5 gives mPosType 5 and new brand, year and serial lists; the same id 3 rebuilds nothing.
     */
    private void updateFields(Integer posType, Integer posBrand, Integer posYearProduction, Integer serialId)
    {
        int type = appropriation(mPosType, posType);
        if (type != Integer.MIN_VALUE)
        {
            mPosType = type == -1 ? null : type;
            updatePosBrandSpinner();
            updateYearSpinner();
            updateSerialSpinner();
        }
        int brand = appropriation(mPosBrand, posBrand);
        if (brand != Integer.MIN_VALUE)
        {
            mPosBrand = brand == -1 ? null : brand;
            updateYearSpinner();
            updateSerialSpinner();
        }
        int year = appropriation(mPosYearProduction, posYearProduction);
        if (year != Integer.MIN_VALUE)
        {
            mPosYearProduction = year == -1 ? null : year;
            updateSerialSpinner();
        }
        int prId = appropriation(mPosId, serialId);
        if (prId != Integer.MIN_VALUE)
        {
            mPosId = prId == -1 ? null : prId;
        }
        // The lists may have just been replaced, so each lower spinner is re-pointed at its
        // current value's position, using key 0 when the value is null.
        mPosBrandSpinner.setSelection(mPosBrandAdapter.getPosition(mPosBrand != null ? mPosBrand : 0));
        mPosYearSpinner.setSelection(mPosYearAdapter.getPosition(mPosYearProduction != null ? mPosYearProduction : 0));
        mPosSerialSpinner.setSelection(mPosSerialAdapter.getPosition(mPosId != null ? mPosId : 0));
    }

    /**
     * Brands are filtered by the chosen type; null is passed when no type is set.
     */
    private void updatePosBrandSpinner()
    {
        mPosBrandAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.BRAND);
        mPosBrandAdapter.addAll(DbPosChanger.getPosBrands(mRequestId, mPosType == null ? null : mPosType.toString()));

        mPosBrandSpinner = findViewById(R.id.act_change_pos_brand);
        mPosBrandSpinner.setAdapter(mPosBrandAdapter);
    }

    /**
     * Years are filtered by type and brand, each passed as null when unset.
     */
    private void updateYearSpinner()
    {
        mPosYearAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.YEAR);
        mPosYearAdapter.addAll(DbPosChanger.getProductionYears(mRequestId,
                mPosType == null ? null : mPosType.toString(),
                mPosBrand == null ? null : mPosBrand.toString()));

        mPosYearSpinner = findViewById(R.id.act_change_pos_year);
        mPosYearSpinner.setAdapter(mPosYearAdapter);
    }

    /**
     * Serials are filtered by all three higher levels, so it runs after any change to type, brand
     * or year.
     */
    private void updateSerialSpinner()
    {
        mPosSerialAdapter = new PosChangeAdapter(this, PosChangeAdapter.Type.SERIAL);
        mPosSerialAdapter.addAll(DbPosChanger.getPosSerials(mRequestId,
                mPosType == null ? null : mPosType.toString(),
                mPosBrand == null ? null : mPosBrand.toString(),
                mPosYearProduction == null ? null : mPosYearProduction.toString()));

        mPosSerialSpinner = findViewById(R.id.act_change_pos_serial_number);
        mPosSerialSpinner.setAdapter(mPosSerialAdapter);
    }

    /**
     * Red marks a failed save without a serial; otherwise the normal text color is used.
     */
    private void updateSerialColor()
    {
        mSerialLabel.setTextColor(ContextCompat.getColor(this, mErrorSerial
                ? R.color._color_audit_red_marker
                : R.color.c__text_color_600));
    }

    // Returns Integer.MIN_VALUE when the selected value is unchanged, otherwise the new value
    private Integer appropriation(Integer pr, Integer adapter)
    {
        // sameNullness is true when both values are null or both are non-null. Examples: pr 4,
        // adapter 4 gives MIN_VALUE; pr 4, adapter 7 gives 7; pr null, adapter 7 gives 7.
        boolean sameNullness = ((adapter == null ? 0 : 1) ^ (pr != null ? 1 : 0)) == 0;
        return sameNullness && (pr == null || pr.equals(adapter)) ? Integer.valueOf(Integer.MIN_VALUE) : adapter;
    }
}
