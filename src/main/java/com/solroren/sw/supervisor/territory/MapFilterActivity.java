/*
 * Lets the user draw a rectangle, line or circle filter on a Google map, optionally resize it, and
 * then finish. In outlet set limitation mode, Done also passes the filter to OLDataProxy and
 * returns whether it changed. A menu item creates a MapFilter and turns on filter mode, during
 * which a transparent overlay sends every touch to that filter. The filter's completion callback
 * ends filter mode and may show the size box. A filter can be restored from intent extras or from
 * saved state; this waits for onCreateOptionsMenu because restoring disables the matching menu
 * item.
 */
package com.solroren.sw.supervisor.territory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLDataProxy;
import com.solroren.sw.supervisor.territory.mapfilter.CircleFilter;
import com.solroren.sw.supervisor.territory.mapfilter.LineFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MapFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MapFilterCallback;
import com.solroren.sw.supervisor.territory.mapfilter.RectFilter;

@SuppressWarnings("ResourceType")
public class MapFilterActivity extends SWAppCompatActivity implements OnMapReadyCallback
{
    /**
     * Matched as a substring of the secure location-providers setting when the my-location button
     * is tapped.
     */
    public static final String PROVIDER_GPS_KEY = "gps";
    public static final String EXTRA_FILTER_TYPE = "FILTER_TYPE";
    public static final String EXTRA_FILTER_DATA = "FILTER_DATA";
    public static final String EXTRA_FILTER_PARCELABLE_DATA = "FILTER_EXTRA_DATA";
    public static final String EXTRA_FROM_OUTLET_SET_LIMIT = "FROM_OUTLET_SET_LIMIT";
    /**
     * This key is read from the intent on first creation and from saved state later. It selects
     * the outlet-limitation title, the action bar options, which items are visible and what Done
     * does.
     */
    public static final String EXTRA_FROM_OL_SET_LIMIT = "EXTRA_FROM_OL_SET_LIMIT";

    /**
     * These are menu item ids, matched in onOptionsItemSelected. They are separate from the filter
     * type codes 1 to 3 that restoreFilter switches on.
     */
    public static final int MENU_RECT_FILTER = 0;
    public static final int MENU_LINE_FILTER = 1;
    public static final int MENU_CIRCLE_FILTER = 2;
    public static final int MENU_DONE = 3;
    public static final int MENU_CLEAR = 4;

    protected MenuItem mRectItem;
    protected MenuItem mLineItem;
    protected MenuItem mCircleItem;
    protected MenuItem mClearItem;

    protected GoogleMap mMap;
    protected View mMapOverlay;
    protected EditText mFilterSizeEditor;
    protected View mFilterSizeClear, mSizeContainer;
    protected MapFilter mMapFilter;
    /**
     * mInFilterMode is true from the moment a shape item is chosen until the filter calls back
     * through onDrawCompleted; the overlay touch listener checks it.
     */
    protected boolean mInFilterMode, mIsCanDraw;
    protected SupportMapFragment mMapFragment;
    protected int mSavedFilterType = -1; // -1 means there is no saved filter
    protected double[] mSavedFilterData;
    protected Parcelable mSavedParcelData;
    protected MapFilterCallback mMarkerFilterCallback;
    /**
     * Set when a filter comes from the intent, or when Done passes a non-empty filter to
     * OLDataProxy. It is returned as the result extra.
     */
    private boolean mIsFilterChanged;
    private boolean mIsFromOutletSetLimit;

    /**
     * Returns true for every key, so the GPS dialog itself never handles key events; only back
     * key-up does anything.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = (dialog, keyCode, event) -> {
        // Handle only the key-up event so onBackPressed isn't called twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            // back button (nav bar or hardware)
            onBackPressed();
            dialog.dismiss();
        }
        return true;
    };

    /**
     * Resizes the current filter as the user types a size. setFilterSize removes this watcher
     * while it writes text, so text set by code never triggers a resize.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            String s1 = s.toString();
            if (!TextUtils.isEmpty(s1) && mMapFilter != null) {
                if (mMapFilter.isResizable()) {
                    // The empty check above means only non-empty text reaches the filter. Clearing
                    // the box, or a number too long for an int, leaves the filter size unchanged.
                    try {
                        // For example, typing "250" gives setSize(250). Text that is not a number
                        // throws and is ignored.
                        int val = Integer.valueOf(s1);
                        mMapFilter.setSize(val);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private View.OnTouchListener mMapOverlayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Outside filter mode the touch is not consumed, so it falls through to the map for
            // panning and zooming.
            if (!mInFilterMode) {
                // Pass-through touch event to GoogleMap
                return false;
            }
            final float touchX = event.getX();
            final float touchY = event.getY();
            final int eventType = event.getAction();
            if (mMapFilter != null) {
                mMapFilter.onTouch(eventType, touchX, touchY);
            }
            // In filter mode every touch is consumed, even when no filter exists, so the map does
            // not move while a shape is drawn.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_territory_map_filter);
        // Filters report that a drawing is finished through this callback. It is passed to every
        // filter created here.
        mMarkerFilterCallback = () -> MapFilterActivity.this.onDrawCompleted();
        final ActionBar actionBar = getSupportActionBar();
        // A fresh start reads the flag from the intent; a recreation reads the copy written in
        // onSaveInstanceState.
        final boolean isFromOutletSetLimit = savedInstanceState == null ? getIntent().getBooleanExtra(EXTRA_FROM_OL_SET_LIMIT, false)
                : savedInstanceState.getBoolean(EXTRA_FROM_OL_SET_LIMIT);
        mIsFromOutletSetLimit = isFromOutletSetLimit;
        final int title = isFromOutletSetLimit ? R.string.label_ol_limit_outlet_limitation : R.string.label_svm_territory_map_filter;

        // Only outside outlet-limitation mode does the action bar show the home-as-up arrow, which
        // onOptionsItemSelected handles by finishing.
        if(!isFromOutletSetLimit) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        actionBar.setTitle(title);
        mMapOverlay = findViewById(R.id.map_overlay);
        mMapOverlay.setOnTouchListener(mMapOverlayTouchListener);

        // Saved filter values are only held here. They are applied in restoreFilter once the menu
        // items exist. A type of -1 means nothing was saved.
        if (savedInstanceState != null) {
            mSavedFilterType = savedInstanceState.getInt(EXTRA_FILTER_TYPE, -1);
            mSavedFilterData = savedInstanceState.getDoubleArray(EXTRA_FILTER_DATA);
            mSavedParcelData = savedInstanceState.getParcelable(EXTRA_FILTER_PARCELABLE_DATA);
        }

        mFilterSizeEditor = (EditText) findViewById(R.id.map_filter_size);
        mFilterSizeEditor.setOnEditorActionListener((view, actionId, event) -> {
            // Enter or the Done action hides the keyboard and consumes the event. Any other action
            // returns false so the default handling runs.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mFilterSizeEditor.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            } else {
                return false;
            }
        });

        mFilterSizeClear = findViewById(R.id.map_filter_size_clear);
        // Clearing the box goes through setFilterSize, so the watcher does not fire and the filter
        // keeps its current size.
        mFilterSizeClear.setOnClickListener(view -> setFilterSize(""));

        mSizeContainer = findViewById(R.id.map_filter_size_container);
        // Tapping anywhere in the size container moves focus to the editor.
        mSizeContainer.setOnClickListener(view -> mFilterSizeEditor.requestFocus());
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is requested only until it has been delivered; once onMapReady stores it, later
        // resumes skip the request.
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        Permissions permissionToLocation = Permissions.getPermissionToLocation();
        permissionToLocation.setToSnackBarView(R.id.fragment_container);
        // The my-location layer is switched on only if location permission is already granted at
        // this point.
        if (Permissions.checkPermission(mMapFragment, permissionToLocation, 0)) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnMyLocationButtonClickListener(() -> {
            // If "gps" is not among the allowed providers (or the setting is unset), show the
            // settings dialog and consume the click. Returning false keeps the map's default
            // my-location behaviour.
            final String locationProvidersAllowed = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (locationProvidersAllowed == null || !locationProvidersAllowed.contains(PROVIDER_GPS_KEY)) {
                showGpsInfoDialog();
                return true;
            } else
                return false;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Filter state is saved only for a non-empty filter. Otherwise the type key is absent and
        // onCreate reads the default -1.
        if (mMapFilter != null && !mMapFilter.isEmpty()) {
            outState.putInt(EXTRA_FILTER_TYPE, mMapFilter.getType());
            outState.putDoubleArray(EXTRA_FILTER_DATA, mMapFilter.getFilterData());
            outState.putParcelable(EXTRA_FILTER_PARCELABLE_DATA, mMapFilter.getFilterExtraData());
        }
        // The mode flag is saved on every call, because onCreate reads it from the bundle instead
        // of the intent when recreating.
        outState.putBoolean(EXTRA_FROM_OL_SET_LIMIT, mIsFromOutletSetLimit);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mClearItem = menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.label_svm_territory_map_filter_clear)
                .setIcon(R.drawable._ic_clear);
        // Called right after the clear item is added, so it is hidden whenever no filter exists
        // yet.
        updateClearMenuItem();
        MenuItemCompat.setShowAsAction(mClearItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        mRectItem = menu.add(Menu.NONE, MENU_RECT_FILTER, Menu.NONE, R.string.label_svm_territory_map_filter_rect)
                .setIcon(R.drawable.svm_map_filter_rect);
        MenuItemCompat.setShowAsAction(mRectItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        mLineItem = menu.add(Menu.NONE, MENU_LINE_FILTER, Menu.NONE, R.string.label_svm_territory_map_filter_line)
                .setIcon(R.drawable.svm_map_filter_line);
        MenuItemCompat.setShowAsAction(mLineItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        mCircleItem = menu.add(Menu.NONE, MENU_CIRCLE_FILTER, Menu.NONE, R.string.label_svm_territory_map_filter_circle)
                .setIcon(R.drawable.svm_map_filter_circle);
        MenuItemCompat.setShowAsAction(mCircleItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Rectangle and line are hidden only when polygon filters are turned off and the screen
        // was opened for outlet limitation; circle stays available.
        if(!Preferences.getObj().B_USE_POLYGON_FILTERS.get() && mIsFromOutletSetLimit) {
            mLineItem.setVisible(false);
            mRectItem.setVisible(false);
        }

        MenuItem done = menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.label_svm_territory_map_filter_done)
                .setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(done, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Must run after all shape items are created, because restoring disables the item that
        // matches the restored type.
        restoreFilter();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public Integer getActivityNameId()
    {

        return mIsFromOutletSetLimit ? R.string.label_ol_limit_outlet_limitation : R.string.label_svm_territory_map_filter;
    }

    protected void updateClearMenuItem() {
        if (mClearItem != null) {
            mClearItem.setVisible(mMapFilter != null);
        }
    }

    /**
     * restores the filter passed in the intent's extras, otherwise the one from the saved state
     */
    private void restoreFilter() {
        // Intent extras take priority over saved state. Because clearFilterFromIntent removes them
        // once the user changes the filter, a recreation then falls back to the saved state.
        final int filterTypeArg = getIntent().getIntExtra(EXTRA_FILTER_TYPE, -1);
        if (filterTypeArg != -1) {
            restoreFilter(filterTypeArg, getIntent().getExtras().getDoubleArray(EXTRA_FILTER_DATA), getIntent().getExtras().getParcelable(EXTRA_FILTER_PARCELABLE_DATA));
            // A filter handed in by the caller counts as changed, so Done reports true even if the
            // user does not redraw it.
            mIsFilterChanged = true;
        } else if (mSavedFilterType != -1) {
            restoreFilter(mSavedFilterType, mSavedFilterData, mSavedParcelData);
        }
        updateClearMenuItem();
    }

    private void restoreFilter(int type, double[] data, Parcelable pData) {
        switch (type) {
            // Type codes as restored here: 3 is a line, 2 a rectangle and 1 a circle. Any other
            // value leaves mMapFilter unchanged. The line filter gets no parcelable extra data.
            case 3:
                mMapFilter = new LineFilter(mMapFragment, mMap, mMarkerFilterCallback, data, null);
                mMapFilter.draw(mIsCanDraw);
                mLineItem.setEnabled(false);
                break;
            case 2:
                mMapFilter = new RectFilter(mMap, mMarkerFilterCallback, data, pData);
                mMapFilter.draw(mIsCanDraw);
                mRectItem.setEnabled(false);
                break;
            case 1:
                mMapFilter = new CircleFilter(mMap, mMarkerFilterCallback, data, pData);
                mMapFilter.draw(mIsCanDraw);
                mCircleItem.setEnabled(false);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This reset runs for every item, including home and unhandled ones: the size box is
        // hidden and emptied, all shape items are re-enabled and the keyboard is closed.
        mSizeContainer.setVisibility(View.GONE);
        setFilterSize("");
        enableMenus();
        hideKeyboard();

        switch (item.getItemId()) {
            case MENU_RECT_FILTER:
                // Each shape item drops any intent-supplied filter and the current drawing before
                // creating a new one. Its own item is disabled until drawing completes or the user
                // picks something else.
                clearFilterFromIntent();
                clearMapFilter();
                mMapFilter = new RectFilter(mMap, mMarkerFilterCallback);
                mInFilterMode = true;
                mRectItem.setEnabled(false);
                return true;

            case MENU_LINE_FILTER:
                clearFilterFromIntent();
                clearMapFilter();
                mMapFilter = new LineFilter(mMapFragment, mMap, mMarkerFilterCallback);
                mInFilterMode = true;
                mLineItem.setEnabled(false);
                return true;

            case MENU_CIRCLE_FILTER:
                clearFilterFromIntent();
                clearMapFilter();
                mMapFilter = new CircleFilter(mMap, mMarkerFilterCallback);
                mInFilterMode = true;
                mCircleItem.setEnabled(false);
                return true;

            case MENU_DONE:
                // Outside outlet-limitation mode, Done only finishes, with no result set.
                if(mIsFromOutletSetLimit) {
                    // The filter is passed on only if it exists, is non-empty and has extra data;
                    // any other case resets the proxy's map filter.
                    if(mMapFilter != null && mMapFilter.getFilterExtraData()!= null && !mMapFilter.isEmpty()){
                        OLDataProxy.updateMapSubject(MapFilter.Utils.getSubjType(mMapFilter), mMapFilter.getFilterData());
                        mIsFilterChanged = true;
                    } else {
                        OLDataProxy.resetMapFilter();
                    }

                    Intent intent = new Intent();
                    // The caller reads this extra to learn whether the filter changed.
                    intent.putExtra("EXTRA_KEY_FILTER_IS_CHANGED", mIsFilterChanged);
                    setResult(RESULT_OK, intent);
                }
                finish();
                return true;

            case MENU_CLEAR:   //clear map
                clearFilterFromIntent();
                clearMapFilter();
                // Hide the clear item
                item.setVisible(false);
                return true;

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void enableMenus() {
        mCircleItem.setEnabled(true);
        mLineItem.setEnabled(true);
        mRectItem.setEnabled(true);
    }

    private void showGpsInfoDialog() {
        Dialog dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.c_svm_location_setting_go_button, (dialog, whichButton) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> onBackPressed())
                .create();

        // The dialog cannot be cancelled, so the back key reaches only the key listener. That
        // listener calls onBackPressed on the activity and then dismisses the dialog.
        dlg.setOnKeyListener(mOnKeyListener);
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
    }

    protected void hideKeyboard() {
        if (mFilterSizeEditor != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mFilterSizeEditor.getWindowToken(), 0);
        }
    }

    /**
     * removes the filter extras from the intent
     */
    private void clearFilterFromIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            // After these extras are removed, a later restoreFilter call cannot bring back the
            // caller's filter over the user's own choice.
            intent.removeExtra(MapFilterActivity.EXTRA_FILTER_TYPE);
            intent.removeExtra(MapFilterActivity.EXTRA_FILTER_DATA);
            intent.removeExtra(MapFilterActivity.EXTRA_FILTER_PARCELABLE_DATA);
        }
    }

    /**
     * clear MapFilter
     */
    protected void clearMapFilter() {
        // The filter is asked to remove its drawing from the map before the reference is dropped.
        if (mMapFilter != null) {
            mMapFilter.remove();
            mMapFilter = null;
        }
        enableMenus();
        hideKeyboard();
    }

    protected void setFilterSize(String size) {
        // The watcher is removed during setText so that text set by code does not resize the
        // filter. It is then put back, and the cursor is moved to the end of the new text.
        mFilterSizeEditor.removeTextChangedListener(mTextWatcher);
        mFilterSizeEditor.setText(size);
        mFilterSizeEditor.addTextChangedListener(mTextWatcher);
        mFilterSizeEditor.setSelection(mFilterSizeEditor.getText().length());
    }

    protected void onDrawCompleted() {
        mInFilterMode = false;
        updateClearMenuItem();
        enableMenus();
        // Completion always ends filter mode, updates the clear item and re-enables the shape
        // items. The size box appears only for a filter that can be resized.
        if (mMapFilter == null || !mMapFilter.isResizable()) {
            return; //no need to go further, we are not interested in this case
        }

        // Circle and line filters put their current size into the box. Any other resizable filter
        // shows the box with its current text unchanged.
        if (mMapFilter instanceof CircleFilter)
            setFilterSize(String.valueOf(mMapFilter.getSize()));

        if (mMapFilter instanceof LineFilter)
            setFilterSize(String.valueOf(mMapFilter.getSize()));

        mSizeContainer.setVisibility(View.VISIBLE);
    }
}
