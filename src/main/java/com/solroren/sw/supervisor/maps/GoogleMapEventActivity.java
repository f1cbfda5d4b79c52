/*
 * Shows a set of outlets on a map as clustered, colour-coded markers, optionally joined by planned
 * and actual route lines with direction arrows, and lets the user open details for a tapped outlet
 * and start a visit from it. onCreate reads intent extras and saved state, and onResume checks the
 * GPS provider, collects outlets lacking coordinates and, once the map is ready, runs MapInitor.
 * MapInitor wires the cluster manager on the UI thread, queries the database and adds markers and
 * polylines in the background, then clusters and moves the camera. Marker taps go through
 * onClusterItemClick to selectOutletMarker, which fills the info panel, adds a highlight pin and
 * reloads the events behind the visit button. mMarkerOnMap (outlet id to coordinates),
 * mMarkerOutletMap (cluster item id to outlet id) and mSelectedOutletId are shared by all these
 * steps.
 */
package com.solroren.sw.supervisor.maps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.maps.Outlet;
import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets.AuditOutletModel;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.OutletWithoutCoordinatesAdapter;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;
import com.solroren.sw.supervisor.visit.adapter.EventsArrayAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * Serves as the click listener for the info header and visit button, for cluster item taps, and
 * for rows of the event-choice dialog.
 */
public class GoogleMapEventActivity extends SWAppCompatActivity
		implements View.OnClickListener, ClusterManager.OnClusterItemClickListener<ClusterMarker>, DialogInterface.OnClickListener
{

	/**
	 * Keys used only in the instance-state bundle; onSaveInstanceState writes them and onCreate
	 * reads them back.
	 */
	public static final String	BUNDLE_CURRENT_LATITUDE		= "BUNDLE_CURRENT_LATITUDE";
	public static final String	BUNDLE_CURRENT_LONGITUDE	= "BUNDLE_CURRENT_LONGITUDE";
	public static final String	BUNDLE_CURRENT_ZOOM			= "BUNDLE_CURRENT_ZOOM";
	public static final String	BUNDLE_OUTLETS_DIALOG_KEY	= "BUNDLE_OUTLETS_DIALOG_KEY";
	public static final String	BUNDLE_SELECTED_OUTLETS_KEY	= "BUNDLE_SELECTED_OUTLETS_KEY";
	public static final String	BUNDLE_INFO_EXPAND_KEY		= "BUNDLE_INFO_EXPAND_KEY";
	public static final String	BUNDLE_IS_DIALOG_VISIBLE	= "BUNDLE_IS_DIALOG_VISIBLE";
	/**
	 * Intent extra with the outlet id list that is passed as-is to the coordinate, owner and route
	 * queries; several checks call isEmpty on it, so callers are expected to supply it.
	 */
	public static final String	OUTLET_LIST					= "OUTLET_LIST";
	public static final String	AUDIT_TA_OUTLETS_LIST		= "AUDIT_TA_OUTLETS_LIST";
	public static final String	EVENT_ID					= "EVENT_ID";
	/**
	 * Read with default -1; the value 3 suppresses route drawing and switches the visit events to
	 * getAnotherEventsByOutlet.
	 */
	public static final String	TYPE_OF_EVENT				= "TYPE OF EVENT";
	public static final String	VISIT_DATE					= "VISIT_DATE";
	public static final String	MERCH_ID					= "MERCH_ID";
	public static final String  EVENT_IDS       			= "EVENT_IDS";
	/**
	 * Sent in the intent as an int (1 shows arrows, default 1) but saved in the bundle as a
	 * boolean under the same key.
	 */
	public static final String	SHOW_ROUTE_ARROWS			= "SHOW_ROUTE_ARROWS";

	/**
	 * When false, the visit container and floating button are never looked up, and no event list
	 * is loaded on selection.
	 */
	public static final String SHOW_VISIT_BUTTON = "SHOW_VISIT_BUTTON";
    public static final int MENU_OWNERS_BUTTON = 0;
    /**
     * Filled in onResume and consulted to skip markers and route points for outlets that have no
     * coordinates.
     */
    private Set<Long>                	mOutletsWithoutCoordinates	= new HashSet<>();
	/**
	 * Held so onSaveInstanceState can cancel a load still running when the activity is recreated.
	 */
	private AsyncTask<Void, Void, LatLngBounds.Builder> mMapInitor;
	private GoogleMap		 	mMap;
	private AlertDialog				 	mSelectEventDialog;
	private List<EventModel> 	mEventsList;
	private EventsArrayAdapter 	mEventsAdapter;
	private View 						mInfoDetailsContainer;
	private String						mInputOutletsIds;
	private boolean						mIsAuditTAEvent;
	private List<AuditOutletModel> mAuditTAOutletsList;
	private boolean mShowVisitContainer;
	private FloatingActionButton mFloatingButton;
	private double mCurrentLatitude;
	private double mCurrentLongitude;
	private float mCurrentZoom;
	private View mInfoHeaderContainer;
	private View mInfoContainer;
	private boolean mIsInfoExpand;
	private boolean mIsNewEvent;
	private OutletWithoutCoordinatesAdapter mOutletWithoutCoordinatesAdapter;
	private boolean mIsOutletDialogDissmised;
	private String mEventId;
	private ClusterManager<ClusterMarker> mClusterManager;
	private LinearLayout mStartVisitContainer;
	/**
	 * Maps each cluster item id to its outlet id; filled by putMarker and read when a marker is
	 * tapped.
	 */
	private HashMap<String, Long> mMarkerOutletMap = new HashMap<>();
	private boolean mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
	/**
	 * Separate pin added straight to the map on top of the cluster item; it is removed when
	 * another outlet is selected or when back hides the header.
	 */
	private Marker mSelectedMarker;
	/**
	 * -1 means nothing is selected; the value is saved in the bundle so putMarker can reselect the
	 * same outlet after recreation.
	 */
	private long mSelectedOutletId = -1;
	/**
	 * Ids of arrow markers, so taps on them are ignored in onClusterItemClick.
	 */
	private ArrayList<String> mArrowIds;
	private int typeOfEvent = -1;
	private String mMerchId;
	private double mVisitDate;
	private String[] mEventIds;
	/**
	 * Cache of decoded arrow bitmaps keyed by the bearing bucket 0, 3, ..., 117, so each image is
	 * decoded once per activity.
	 */
	private ArrayMap<Double, Bitmap> mArrows;
	private boolean mShowRouteArrows;
	public static final String PROVIDER_GPS_KEY = "gps";
	/**
	 * Outlet id to coordinates; drawRoute keeps only points present here, and onPostExecute builds
	 * the camera bounds from it.
	 */
	private LongSparseArray<LatLng> mMarkerOnMap;

	/**
	 * Builds an opaque ARGB colour from a GUID: after stripping braces and hyphens, the hex slices
	 * [0,7), [8,15) and [16,23) are parsed and the low byte of each becomes red, green and blue.
	 * For "0123456789ABCDEF0123456789ABCDEF" the slices end in 56, DE and 56, giving 0xFF56DE56.
	 * "-1" gives black; a shorter or non-hex string throws.
	 */
	public static int generateColorFromGuid(String guid){
		if(guid.equals("-1"))
			return Color.BLACK;

		guid = guid.replace("{", "");
		guid = guid.replace("}", "");
		guid = guid.replace("-", "");
		int alpha = 0xff << 24;
		int color = Integer.parseInt(guid.substring(0, 7), 16);
		// Shifting left by 16 and masking with 0xff0000 keeps only the slice's lowest byte, now in
		// the red position; the int overflow of the shift is discarded by the mask.
		color = color << 16 & 0xff0000;
		alpha = alpha | color;
		color = Integer.parseInt(guid.substring(8, 15), 16);
		color = color << 8 & 0xff00;
		alpha = alpha | color;
		color = Integer.parseInt(guid.substring(16, 23), 16);
		color = color & 0xff;
		alpha = alpha | color;
		return alpha;
	}

	/**
	 * True when the query for a tblEvents row with this EventId yields a positive value; used only
	 * to decide whether the owners menu item appears.
	 */
	private boolean isNewEvent(String eventId){
		return MainDbProvider.queryForLong("SELECT 1 FROM tblEvents WHERE EventId=?", new Object[]{eventId}) > 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_gmaps);
		mInfoContainer = findViewById(R.id.act_gmaps_outlet_info);
		mInfoHeaderContainer = findViewById(R.id.act_gmaps_outlet_info_header);
		mInfoHeaderContainer.setOnClickListener(this);
		mShowVisitContainer = getIntent().getBooleanExtra(SHOW_VISIT_BUTTON, false);
		if(mShowVisitContainer){
			mStartVisitContainer = (LinearLayout) findViewById(R.id.act_gmaps_outlet_visit_container);
			mFloatingButton = (FloatingActionButton) findViewById(R.id.act_gmaps_act_start_visit);
			mFloatingButton.setOnClickListener(this);
		}
		mInfoDetailsContainer = findViewById(R.id.act_gmaps_outlet_details);
        // getExtras() is dereferenced directly, so the activity must be started with extras.
        mInputOutletsIds = getIntent().getExtras().getString(OUTLET_LIST);
        mAuditTAOutletsList = (List<AuditOutletModel>) getIntent().getExtras().getSerializable(AUDIT_TA_OUTLETS_LIST);
		// Audit mode is decided solely by whether the serialized audit outlet list was passed.
		mIsAuditTAEvent = mAuditTAOutletsList != null;
		mEventId = getIntent().getStringExtra(EVENT_ID);
		mMerchId = getIntent().getStringExtra(MERCH_ID);
		mVisitDate = getIntent().getDoubleExtra(VISIT_DATE, 0);
		mEventIds = getIntent().getStringArrayExtra(EVENT_IDS);
		typeOfEvent = getIntent().getIntExtra(TYPE_OF_EVENT, -1);
		// Any value other than 1 turns arrows off.
		mShowRouteArrows = getIntent().getIntExtra(SHOW_ROUTE_ARROWS, 1) == 1;
		mMarkerOnMap = new LongSparseArray<>();
		mArrowIds = new ArrayList<>();
		mIsNewEvent = isNewEvent(mEventId);
		mArrows = new ArrayMap<>();
		getSupportActionBar().setTitle(R.string.svm_navigation_maps);
		// Saved state overrides the intent's arrow flag; zero latitude, longitude or zoom is later
		// read as "no saved camera".
		if (savedInstanceState != null) {
			mCurrentLatitude = savedInstanceState.getDouble(BUNDLE_CURRENT_LATITUDE, 0.0d);
			mCurrentLongitude = savedInstanceState.getDouble(BUNDLE_CURRENT_LONGITUDE, 0.0d);
			mCurrentZoom = savedInstanceState.getFloat(BUNDLE_CURRENT_ZOOM, 0.0f);
			mShowRouteArrows = savedInstanceState.getBoolean(SHOW_ROUTE_ARROWS, true);
			mIsOutletDialogDissmised = savedInstanceState.getBoolean(BUNDLE_OUTLETS_DIALOG_KEY, false);
			mSelectedOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLETS_KEY, -1);
			mIsInfoExpand = savedInstanceState.getBoolean(BUNDLE_INFO_EXPAND_KEY, false);
			// The event dialog was dismissed in onSaveInstanceState, so a new one is shown here;
			// mSelectedOutletId has just been restored, so the events are queried for that outlet.
			if(savedInstanceState.getBoolean(BUNDLE_IS_DIALOG_VISIBLE)){
				getSelectEventDialog().show();
			}

		}
		Logger.log(Event.GoogleMap, Activity.Create);
	}

	@Override
	protected void onStart(){
		super.onStart();
		Logger.log(Event.GoogleMap, Activity.Open);
	}

	@Override
	public Integer getActivityNameId() {
		return R.string.svm_navigation_maps;
	}

	@Override
	protected void onResume() {
		// LOCATION_PROVIDERS_ALLOWED holds the enabled provider names as one string, so a
		// substring check for "gps" is enough.
		final String provide =
				Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// Rebuilt on every resume; the id set only grows, and being a HashSet it ignores repeats.
		mOutletWithoutCoordinatesAdapter = new OutletWithoutCoordinatesAdapter(this, DbOutletCoordinates.getOutletWithoutCoordinates(mInputOutletsIds)
		);
		if(mOutletWithoutCoordinatesAdapter.getCount() > 0) {
			for (int i = 0, size = mOutletWithoutCoordinatesAdapter.getCount(); i < size; i++) {
				mOutletsWithoutCoordinates.add(mOutletWithoutCoordinatesAdapter.getItem(i).id);
			}
		}
		// Without the GPS provider the map is not loaded; the dialog leads to location settings,
		// and coming back calls onResume again, which retries.
		if(provide == null || !provide.contains(PROVIDER_GPS_KEY)){
			showGpsInfoDialog();
		} else if(mMap == null) {
			final SupportMapFragment supportMapFragment =
					((SupportMapFragment) getSupportFragmentManager()
								.findFragmentById(R.id.map));

			// The callback runs on the main thread; the background loader starts only after the
			// map exists, because every step of MapInitor uses mMap.
			supportMapFragment.getMapAsync(googleMap -> {
				// Check if we were successful in obtaining the map.
				if (googleMap != null) {
					mMap = googleMap;
					mMapInitor = new MapInitor().execute();
					setupMapToolbarButons();
				}
			});
		}
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The owners item is hidden in audit mode and for an event that is new with no outlets; it
		// is shown but disabled when the outlet list is empty.
		if(!mIsAuditTAEvent && (!mIsNewEvent || !mInputOutletsIds.isEmpty())) {
			menu
					.add(0, MENU_OWNERS_BUTTON, 0, R.string.label_outlet_info_dialog_title)
					.setIcon(R.drawable._ic_ab_map_properties)
					.setEnabled(!mInputOutletsIds.isEmpty())
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
				Logger.log(Event.GoogleMap, Activity.Back);
                finish();
                break;
            case MENU_OWNERS_BUTTON:
                OwnersDialogFragment.newInstance(mInputOutletsIds).show(getSupportFragmentManager(), "owners_dialog");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * The camera and panel state are saved only when the map was loaded; a running load is
	 * cancelled so it does not keep working for the old instance.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMap != null) {
			CameraPosition c = mMap.getCameraPosition();
			outState.putDouble(BUNDLE_CURRENT_LONGITUDE, c.target.longitude);
			outState.putDouble(BUNDLE_CURRENT_LATITUDE, c.target.latitude);
			outState.putFloat(BUNDLE_CURRENT_ZOOM, mMap.getCameraPosition().zoom);
			outState.putBoolean(BUNDLE_OUTLETS_DIALOG_KEY, mIsOutletDialogDissmised);
			outState.putBoolean(BUNDLE_INFO_EXPAND_KEY, mIsInfoExpand);
			outState.putLong(BUNDLE_SELECTED_OUTLETS_KEY, mSelectedOutletId);
			outState.putBoolean(SHOW_ROUTE_ARROWS, mShowRouteArrows);
			if(mMapInitor != null){
				mMapInitor.cancel(true);
				mMapInitor = null;
			}
		}
		// The dialog is dismissed so its window is not left attached to the finishing activity,
		// and its visibility is stored so onCreate can show it again.
		if(mSelectEventDialog != null){
			outState.putBoolean(BUNDLE_IS_DIALOG_VISIBLE, mSelectEventDialog.isShowing());
			mSelectEventDialog.dismiss();
		}
	}

	/**
	 * Back first collapses the details, then hides the header and drops the highlight pin, and
	 * only then leaves the screen.
	 */
	@Override
    public void onBackPressed() {
		if(mInfoDetailsContainer.getVisibility() == View.VISIBLE){
			collapseInfo();
		} else if(mInfoHeaderContainer.getVisibility() == View.VISIBLE){
			hideInfoHeader();
			// mSelectedMarker is set by selectOutletMarker before the header becomes visible, so
			// it is present here.
			mSelectedMarker.remove();
			mSelectedOutletId = -1;
		} else {
			super.onBackPressed();
			Logger.log(Event.GoogleMap, Activity.Back);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.act_gmaps_act_start_visit:
				// mEventsAdapter is built in selectOutletMarker, which also shows this button only
				// when the outlet has events; with exactly one event the visit starts without
				// asking.
				if(mEventsAdapter.getCount() == 1){
					EventModel event = mEventsAdapter.getItem(0);
					startVisit(event.mOlId, event.mEventId);
				} else {
					getSelectEventDialog().show();
				}
				break;
			case R.id.act_gmaps_outlet_info_header:
				if(mInfoDetailsContainer.getVisibility() == View.VISIBLE){
					collapseInfo();
				} else {
					expandInfo();
				}
				break;
		}
	}

		/**
		 * Loads markers and routes: onPreExecute and onPostExecute run on the UI thread,
		 * doInBackground does the database work and hands map changes to the UI thread through
		 * runOnUiThread in the helper methods.
		 */
		private class MapInitor extends AsyncTask<Void, Void, LatLngBounds.Builder> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mMap.setMyLocationEnabled(true);
				mClusterManager = new ClusterManager<>(getApplicationContext(), mMap);

				CustomMarkerIcon customMarkerIcon =
						new CustomMarkerIcon(getApplicationContext(), mMap, mClusterManager);
				mClusterManager.setRenderer(customMarkerIcon);


				// The cluster manager receives camera-idle, info-window and marker-click events,
				// so it can re-cluster on zoom and forward item taps to onClusterItemClick.
				mMap.setOnCameraIdleListener(mClusterManager);
				mMap.setOnInfoWindowClickListener(mClusterManager);
				mMap.setOnMarkerClickListener(mClusterManager);
				mClusterManager.setOnClusterItemClickListener(GoogleMapEventActivity.this);
				final ListView lv = new ListView(GoogleMapEventActivity.this);
				lv.setAdapter(mOutletWithoutCoordinatesAdapter);
				AlertDialog alert = new AlertDialog.Builder(GoogleMapEventActivity.this)
						.setTitle(R.string.svm_event_outlet_on_map_absent_gps_message)
						.setView(lv)
						.setPositiveButton(android.R.string.ok, (dialog, which) -> {
							dialog.dismiss();
							mIsOutletDialogDissmised = true;
						}).create();

				alert.setCanceledOnTouchOutside(false);
				// The list of outlets without coordinates is shown at most until the user presses
				// OK; the dismissed flag survives rotation through the bundle.
				if(!mIsOutletDialogDissmised &&
						mOutletWithoutCoordinatesAdapter.getCount() != 0) {
					alert.show();
				}
			}

			@Override
			protected LatLngBounds.Builder doInBackground(Void... arg0) {
				// Owner GUIDs are used only in the non-audit branch, to colour each marker by
				// owner.
				final LongSparseArray<OutletOwner> outletOwnersList = DbOutlets.getOutletOwnersList();
				// Three paths: audit with supervisor mode 1, audit in any other mode, and the
				// plain outlet list.
				if(mIsAuditTAEvent){
					if( Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
						for (AuditOutletModel audit : mAuditTAOutletsList) {
							if (mOutletsWithoutCoordinates.contains(audit.mOl_Id)) {
								continue;
							}
							// Visited and in route gives green, visited but off route gives brown,
							// and not visited gives red.
							int colorForCurrentOuti = (audit.mWasVisited ?
									(audit.mIsInRoute) ?
											R.color._color_audit_green :
											R.color._color_audit_brown_marker :
									R.color._color_audit_red_marker);

							putMarker(getCoord(audit.mOl_Id), audit.mOl_Id, getResources().getColor(colorForCurrentOuti	));
						}
						// Here the coordinate map is loaded from the input ids after the markers
						// are placed, and it is what drawRoute filters on and the bounds use.
						mMarkerOnMap = DbOutletCoordinates.getCoordinatesByOlId(mInputOutletsIds);
						if(mEventIds != null && mEventIds.length != 0) {
							for (String eventId : mEventIds) {
								drawRoute(DbOutlets.getRoutesEvent(eventId), R.color._color_audit_schedule_line, true);
								drawRoute(DbOutlets.getVisitedOutlets(eventId), R.color._color_audit_fact_line, true);
							}
						}
						else if (mEventIds == null || (mEventIds.length == 0 && !mAuditTAOutletsList.isEmpty())){
							// The planned route leaves out outlets that were visited without being
							// in the route.
							List<AuditOutletModel> models = new ArrayList<>();
							for (AuditOutletModel audit : mAuditTAOutletsList){
								if(audit.mWasVisited && !audit.mIsInRoute)
									continue;
								models.add(audit);
							}
							drawRoute(DbOutlets.getRoutesEventTA(models), R.color._color_audit_schedule_line, true);
							drawRoute(DbOutlets.getVisitedOutlets(mMerchId, mVisitDate), R.color._color_audit_fact_line, true);
						}
					} else {
						// The merchandiser and date of the first audit entry select the actual
						// visits; with no entries they stay "" and 0.
						String merchId = "";
						double auditDate = 0;
						if(mAuditTAOutletsList != null && mAuditTAOutletsList.size() > 0) {
							String auditMerch = mAuditTAOutletsList.get(0).mAuditMerch;
							auditDate = mAuditTAOutletsList.get(0).mAuditDate;
							if(auditMerch != null)
							merchId = auditMerch;
						}
						List<AuditOutletModel> models = new ArrayList<>();
						for (AuditOutletModel audit : mAuditTAOutletsList){
							if(mOutletsWithoutCoordinates.contains(audit.mOl_Id))
								continue;
							if(!audit.mWasVisited || audit.mIsInRoute)
								models.add(audit);
							int colorForCurrentOuti = (audit.mWasVisited ?
									(audit.mIsInRoute) ?
											R.color._color_audit_green :
											R.color._color_audit_brown_marker :
									R.color._color_audit_red_marker);
							putMarker(getCoord(audit.mOl_Id), audit.mOl_Id, getResources().getColor(colorForCurrentOuti	));
							// In this mode the coordinate map is filled one audited outlet at a
							// time, so only outlets with markers bound the camera and feed
							// drawRoute.
							mMarkerOnMap.put(audit.mOl_Id, getCoord(audit.mOl_Id));
						}
						drawRoute(DbOutlets.getRoutesEventTA(models), R.color._color_audit_schedule_line, true);
						drawRoute(DbOutlets.getVisitedOutlets(merchId, auditDate), R.color._color_audit_fact_line, true);
					}
				} else {
					if (!mInputOutletsIds.isEmpty()) {
						mMarkerOnMap = DbOutletCoordinates.getCoordinatesByOlId(mInputOutletsIds);
						for(int i = 0; i < mMarkerOnMap.size(); i++){
							long key = mMarkerOnMap.keyAt(i);
							// Each outlet with coordinates is expected to have an owner entry,
							// since the lookup result is dereferenced.
							putMarker(mMarkerOnMap.get(key), key, generateColorFromGuid(outletOwnersList.get(key).ownerId));
						}
					}
					// Event type 3 draws no routes at all.
					if(typeOfEvent != 3) {
						if (mEventIds != null && mEventIds.length != 0) {
							for (String eventId : mEventIds) {
								drawRoute(DbOutlets.getRoutesEvent(eventId), R.color._color_audit_schedule_line, mShowRouteArrows);
								drawRoute(DbOutlets.getVisitedOutlets(eventId), R.color._color_audit_fact_line, mShowRouteArrows);
							}
						} else if (mEventIds == null) {
							if (mShowRouteArrows) {
								drawRoute(DbOutlets.getTerritoryAuditRoutes(mInputOutletsIds), R.color._color_audit_fact_line, mShowRouteArrows);
							}
						}
					}
				}

				// The builder may stay empty here; onPostExecute only calls build() after adding
				// the user's location.
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();

				if(mMarkerOnMap != null) {
					for (int i = 0; i < mMarkerOnMap.size(); i++) {
						builder.include(mMarkerOnMap.valueAt(i));
					}
				}
                return builder;
			}

			/**
			 * Walks the cursor rows in order, keeps outlets that have coordinates and appear in
			 * mMarkerOnMap, adds an arrow at each kept point after the first, and adds the
			 * polyline once at least one point was kept; the cursor is always closed.
			 */
			private void drawRoute(Cursor routeOutlets, int color, boolean drawArrows) {
				if(routeOutlets == null){
					return;
				}
				PolylineOptions plannedRoute = new PolylineOptions();
				plannedRoute.width(2F);
				if (routeOutlets != null && routeOutlets.moveToFirst()) {
					LatLng point = null;
					LatLng previousPoint = null;
					do {
						long olId = routeOutlets.getLong(routeOutlets.getColumnIndex("OL_Id"));
						// In a do-while, continue jumps to the loop condition, so moveToNext still
						// advances past skipped rows.
						if(mOutletsWithoutCoordinates.contains(olId) || mMarkerOnMap.get(olId) == null)
							continue;
						// previousPoint is the last kept point, so a skipped row does not break
						// the chain: rows A, B (no coordinates), C give one segment and arrow from
						// A to C.
						previousPoint = point;
						point = getCoord(olId);
						if(previousPoint != null && point != null && drawArrows) {
							drawArrowTrace(new MarkerOptions().position(point), mMap, previousPoint, point, getResources().getColor(color));
						}
						if(point != null)
							plannedRoute.add(point);
					}
					while (routeOutlets.moveToNext());
					if(point != null)
						drawTraceLine(plannedRoute, getResources().getColor(color));
				}
				if(routeOutlets != null)
					routeOutlets.close();
			}
			@Override
			protected void onPostExecute(final LatLngBounds.Builder boundsBuilder) {
				super.onPostExecute(boundsBuilder);
				// Clustering is triggered once here, after every item has been added in the
				// background.
				mClusterManager.cluster();
				if (mMap != null) {
					Location location = null;
					if (mMap.isMyLocationEnabled()) {
						location = mMap.getMyLocation();
					}

					// A saved camera wins; because 0 marks "absent", a real latitude or longitude
					// of exactly 0 is not restored.
					if (mCurrentLatitude != 0 && mCurrentLongitude != 0 && mCurrentZoom != 0) {
						// restore the saved camera position
						mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
								new LatLng(
										mCurrentLatitude, mCurrentLongitude
								), mCurrentZoom
						));
					}
					else if (location != null) {
						// The location is added first, so build() has at least one point even when
						// no outlet has coordinates.
						boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
						if (mMarkerOnMap == null) {
							// no markers: center on the current location
							mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
									new LatLng(location.getLatitude(), location.getLongitude()), 10)
							);
						} else {
							// 60 px of padding keeps edge markers off the screen border.
							mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 60));
						}
					} else {
						// wait for the first location fix
						mMap.setOnMyLocationChangeListener(location1 -> {
							LatLng latLng = new LatLng(location1.getLatitude(), location1.getLongitude());
							boundsBuilder.include(latLng);
							CameraUpdate cameraUpdate = null;
							if (mMarkerOnMap == null) {
								cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18.5f);
							} else {
								cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 60);
							}
							mMap.animateCamera(cameraUpdate);
							mMap.setOnMyLocationChangeListener(null);
						});
					}
				}
			}
		}

	/**
	 * The adapter is created only if none exists yet, so it keeps the events of the last outlet
	 * loaded by selectOutletMarker; a new dialog is built on every call and its rows call
	 * onClick(DialogInterface, int).
	 */
	private AlertDialog getSelectEventDialog() {
		if(mEventsAdapter == null) {
			if(mIsAuditTAEvent)
				mEventsList = DbSvmVisit.getTAEventsByOutlet(String.valueOf(mSelectedOutletId));
			else
				mEventsList = DbSvmVisit.getEventListByOutlet(String.valueOf(mSelectedOutletId));

			mEventsAdapter = new EventsArrayAdapter(this, mEventsList);
		}
		mSelectEventDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.label_warning)
				.setAdapter(mEventsAdapter, this)
				.setNegativeButton(R.string.button_cancel, null)
				.setCancelable(false)
				.create();
		return mSelectEventDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the row position in mEventsAdapter, so it indexes the event directly.
		EventModel event = mEventsAdapter.getItem(which);
		startVisit(event.mOlId, event.mEventId);
	}

	/**
	 * Turns on the map toolbar, finds the child view with id 1 inside the map fragment, then the
	 * view with id 4 in that view's parent, and pins the latter to the top-left with the
	 * 16-padding margin; both views must exist or this throws.
	 */
	private void setupMapToolbarButons() {

		mMap.getUiSettings().setMapToolbarEnabled(true);

		View inspectorButton = getSupportFragmentManager().findFragmentById(R.id.map).getView()
			.findViewById(Integer.parseInt("1"));

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((View)inspectorButton.getParent()).findViewById(Integer.parseInt("4")).getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int margin = getResources().getDimensionPixelSize(R.dimen._padding_16);
		layoutParams.setMargins(margin, margin, margin, margin);
	}

	private void startVisit(Long mOlId, String mEventId) {
		Intent intent = new Intent(GoogleMapEventActivity.this, SupervisorVisitPrefActivity.class);
		intent.putExtra("EXTRAS_EVENT_ID", mEventId);
		intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOlId));
		intent.putExtra("ETRAS_ITEM_TYPE", 0);
		startActivity(intent);
	}

	/**
	 * Runs both from the background loader, through putMarker, and from a tap on the UI thread, so
	 * database reads happen inline while view and map changes are posted with runOnUiThread.
	 */
	private void selectOutletMarker(ClusterMarker marker){
		if(mSelectedMarker != null) {
			mSelectedMarker.remove();
		}
		MarkerOptions options  =new MarkerOptions().position(marker.getPosition());
		// In supervisor mode 1 an unvisited audit outlet (red) gets the normal pin; otherwise a
		// visited outlet in SalesWorks mode gets the visited pin and the rest get the grey pin.
		if(Preferences.getObj().I_SUPERVISOR_MODE.get() == 1
				&&
				marker.getColor() == getResources().getColor(R.color._color_audit_red_marker)) {
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_normal));
		} else {
			if (marker.isVisited() && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_visited_magenta_grey));
			} else {
				options.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_normal_grey));
			}
		}
		// The anchor sits three quarters down the icon rather than at its bottom edge.
		options.anchor(0.5f, 0.75f);
		Long outletId = mMarkerOutletMap.get(marker.getId());
		AuditOutletModel outletModel = null;
		Outlet outlet;
		// Audit outlets are read with the merchandiser and date of their audit entry; if the id is
		// not in the audit list the panel is left unchanged.
		if(mIsAuditTAEvent) {
			for (AuditOutletModel outletModel1 : mAuditTAOutletsList) {
				if (outletModel1.mOl_Id == outletId) {
					outletModel = outletModel1;
					break;
				}
			}
			if(outletModel != null) {
				outlet = DbMapOutlets.getOutletById(outletId, outletModel.mAuditMerch, outletModel.mAuditDate);
			} else {
				outlet = null;
			}
		} else {
			outlet = DbMapOutlets.getOutletById(outletId);
		}
		runOnUiThread(() -> {
		if(outlet != null) {
			((TextView) findViewById(R.id.act_gmaps_outlet_name)).setText(outlet.name);
			((TextView) findViewById(R.id.act_gmaps_outlet_address)).setText(outlet.address);
			((TextView) findViewById(R.id.act_gmaps_outlet_code)).setText(String.valueOf(outlet.id));
			((TextView) findViewById(R.id.act_gmaps_outlet_excode)).setText(outlet.exCode);
			((TextView) findViewById(R.id.act_gmaps_outlet_subtype)).setText(String.valueOf(outlet.subtype));
			((TextView) findViewById(R.id.act_gmaps_outlet_network)).setText(String.valueOf(outlet.networkId));
			((TextView) findViewById(R.id.act_gmaps_outlet_category)).setText(outlet.category);
			((TextView) findViewById(R.id.act_gmaps_outlet_castName)).setText(outlet.castName);
			((TextView) findViewById(R.id.act_gmaps_outlet_formatName)).setText(outlet.formatName);
			if (mIsMarsMode) {
				findViewById(R.id.act_gmaps_owner).setVisibility(View.GONE);
				findViewById(R.id.act_gmaps_outlet_manager_owner).setVisibility(View.GONE);
				findViewById(R.id.act_gmaps_route).setVisibility(View.GONE);
				findViewById(R.id.act_gmaps_outlet_routeName).setVisibility(View.GONE);
				((TextView) findViewById(R.id.act_gmaps_outlet_area)).setText(Html.fromHtml(outlet.territory));
			} else {
				((TextView) findViewById(R.id.act_gmaps_outlet_manager_owner)).setText(outlet.owner);
				((TextView) findViewById(R.id.act_gmaps_outlet_routeName)).setText(outlet.routeName);
				findViewById(R.id.act_gmaps_belongs_to_territory).setVisibility(View.GONE);
				findViewById(R.id.act_gmaps_outlet_area).setVisibility(View.GONE);
			}
			((TextView) findViewById(R.id.act_gmaps_outlet_canSale)).setText(outlet.canSale == 1 ? R.string.svm_response_yes : R.string.svm_response_no);
			((TextView) findViewById(R.id.act_gmaps_outlet_last_visit)).setText(outlet.lastVisit);
			if(mIsAuditTAEvent) {
				((TextView) findViewById(R.id.act_gmaps_outlet_merch_working_time)).setText(outlet.merchWorkingDay);
			} else {
				findViewById(R.id.act_gmaps_ta_working_day).setVisibility(View.GONE);
				findViewById(R.id.act_gmaps_outlet_merch_working_time).setVisibility(View.GONE);
			}
		}
		});
		// The header slides in only when it is hidden and nothing was selected before; switching
		// between outlets just refreshes its contents.
		final boolean currentVisibility = mInfoHeaderContainer.getVisibility() == View.VISIBLE;
		if(!currentVisibility && mSelectedOutletId == -1){
			showInfoHeader();
		}
		mSelectedOutletId = outletId;

		// Events are reloaded for every selection so the visit button and chooser match this
		// outlet.
		if(mShowVisitContainer) {
			if (typeOfEvent != 3) {
				if (mIsAuditTAEvent)
					mEventsList = DbSvmVisit.getTAEventsByOutlet(String.valueOf(mSelectedOutletId));
				else
					mEventsList = DbSvmVisit.getEventListByOutlet(String.valueOf(mSelectedOutletId));
			} else {
				mEventsList = DbSvmVisit.getAnotherEventsByOutlet(String.valueOf(mSelectedOutletId));
			}
			mEventsAdapter = new EventsArrayAdapter(this, mEventsList);
		}

		// The highlight pin is added on the UI thread; the visit container is hidden when the
		// outlet has no events.
		runOnUiThread(() -> {
			mInfoHeaderContainer.setVisibility(View.VISIBLE);
			mInfoDetailsContainer.setVisibility(mIsInfoExpand ? View.VISIBLE : View.GONE);
			mSelectedMarker = mMap.addMarker(options);
			if(mShowVisitContainer) {
				if (mEventsAdapter.isEmpty()) {
					mStartVisitContainer.setVisibility(View.GONE);
				} else {
					mStartVisitContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * A non-cancelable prompt: the positive button opens location settings, the negative button
	 * goes back.
	 */
	private void showGpsInfoDialog() {
		Dialog dialog = new AlertDialog.Builder(GoogleMapEventActivity.this)
				.setTitle(R.string.c_msg_attention)
				.setMessage(R.string.c_svm_msg_map_gps_setting)
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setPositiveButton(R.string.c_svm_location_setting_go_button,
						(dialogInterface, which) -> {
							// That is for open location settings
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						})
				.setNegativeButton(android.R.string.cancel,
						(dialogInterface, which) -> onBackPressed())
				.create();

		dialog.setOnKeyListener(mOnKeyListener);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Acts on back only when the action is not ACTION_DOWN, so one press triggers once, and
	 * returns true so no key reaches the dialog's own handling.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = (dialogInterface, keyCode, keyEvent) -> {
		if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			onBackPressed();
			dialogInterface.dismiss();
		}
		return true; // consume all key events
	};

	/**
	 * Sets the colour and adds the polyline on the UI thread, because drawRoute runs in the
	 * background.
	 */
	private void drawTraceLine(final PolylineOptions rectOptions, final int color){
		runOnUiThread(() -> {
			rectOptions.color(color);
			mMap.addPolyline(rectOptions);
		});
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	private void showInfoHeader(){
		mInfoHeaderContainer.clearAnimation();

		// Starts one full own height below its place and slides up to it over 500 ms.
		Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(500);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoHeaderContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mInfoHeaderContainer.startAnimation(slide);
	}

	private void hideInfoHeader(){
		mInfoHeaderContainer.clearAnimation();
		// Slides down by one own height; the view becomes GONE only when the animation ends.
		Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		slide.setDuration(500);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoHeaderContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mInfoHeaderContainer.startAnimation(slide);
	}

	private void expandInfo(){
		mInfoContainer.clearAnimation();
		// Starts 50% (landscape) or 68% (portrait) of the container's height lower and slides up;
		// the details are shown before the animation starts so they move in with the container.
		Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_SELF, getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE ? 0.5f : 0.68f, Animation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(500);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoDetailsContainer.setVisibility(View.VISIBLE);
				mIsInfoExpand = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mInfoDetailsContainer.setVisibility(View.VISIBLE);
		mInfoContainer.startAnimation(slide);
	}

	private void collapseInfo(){
		mInfoContainer.clearAnimation();
		// Slides the container down by the details' bottom minus the header height, then hides the
		// details and clears the expanded flag when the animation ends.
		Animation slide = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f,
				Animation.ABSOLUTE, mInfoDetailsContainer.getBottom() - mInfoHeaderContainer.getHeight());
		slide.setDuration(500);
		slide.setFillBefore(true);
		slide.setFillEnabled(true);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInfoDetailsContainer.setVisibility(View.GONE);
				mIsInfoExpand = false;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mInfoContainer.startAnimation(slide);
	}

	/**
	 * Skips outlets with null coordinates; the visited flag counts only in SalesWorks mode, and a
	 * marker for the saved selection is highlighted again as soon as it is added.
	 */
	private void putMarker(final LatLng latlng, final long olId, final int color){
		boolean isVisitedTT = DbMapOutlets.isVisitedTTToday(olId) && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
		if(latlng != null) {
			ClusterMarker marker = new ClusterMarker(latlng, color, isVisitedTT);
			mClusterManager.addItem(marker);
			mMarkerOutletMap.put(marker.getId(), olId);
			if(mSelectedOutletId == olId){
				selectOutletMarker(marker);
			}
		}
	}

	/**
	 * Takes the first row of the coordinate query and returns null when no row exists.
	 */
	private LatLng getCoord(long olId){
		LatLng latLng = null;
		final String selectCoordinatesByOlId =
				DbOutletCoordinates.getCoordinatesByOlId(olId);
		try (Cursor coordinates = MainDbProvider.query(selectCoordinatesByOlId)) {
			if (coordinates.moveToFirst()) {
				latLng = new LatLng(
						coordinates.getDouble(coordinates.getColumnIndex("Latitude")),
						coordinates.getDouble(coordinates.getColumnIndex("Longitude"))
				);
			}
		}
		return latLng;
	}

	/**
	 * Draws one arrow marker at toPoint, pointing from fromPoint, and records its id.
	 */
	private void drawArrowTrace(MarkerOptions opts, GoogleMap map, LatLng fromPoint, LatLng toPoint, int color) {
		double bearing = getBearing(fromPoint, toPoint);
		Bitmap bitmap;
		// arrow images repeat every 120 degrees in 3 degree steps
		double key = Math.round(bearing / 3.0) * 3;

		while (key >= 120){
			key -= 120;
		}
		int x = 12;
		int y = 24;
		if(!mArrows.containsKey(key)){
			bitmap = BitmapFactory.decodeResource(getResources(), getResId((int)key));
			mArrows.put(key, bitmap);
		} else {
			bitmap = mArrows.get(key);
		}
		// The arrow is drawn into a bitmap twice its size at an offset picked by bearing sector,
		// so the centred anchor lands away from the route point; default (12, 24) covers bearings
		// below 22.5 or from 335.5, and 200.4 falls in 157.5 to 202.5, giving (12, 0).
		if(bitmap != null){
			if(bearing >= 292.5 && bearing < 335.5){
				x = 24;
			} else if(bearing >= 247.5 && bearing < 292.5){
				x = 24;
				y = 12;
			} else if(bearing >= 202.5 && bearing < 247.5){
				x = 24;
				y = 0;
			} else if(bearing >= 157.5 && bearing < 202.5){
				y = 0;
			} else if(bearing >= 112.5 && bearing < 157.5){
				x = 0;
				y = 0;
			} else if(bearing >= 67.5 && bearing < 112.5){
				x = 0;
				y = 12;
			} else if(bearing >= 22.5 && bearing < 67.5){
				x = 0;
			}
			Bitmap b2 = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, bitmap.getConfig());
			Canvas canvas = new Canvas(b2);

			Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			Rect dst = new Rect(src);
			dst.offset(x, y);

			Paint paint = new Paint();
			// MULTIPLY tints the arrow image with the route colour.
			paint.setColorFilter(
					new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
			);
			canvas.drawBitmap(bitmap, src, dst, paint);
			opts.icon(BitmapDescriptorFactory.fromBitmap(b2));

			opts.flat(true);
			opts.anchor(0.5f, 0.5f);
			runOnUiThread(() -> {
				Marker marker;
				marker = map.addMarker(opts);
				mArrowIds.add(marker.getId());
			});
		}
	}

	/**
	 * Initial great-circle bearing from A to B in degrees clockwise from north, in [0, 360); the
	 * longitude difference is taken as A minus B and the atan2 result negated, which matches the
	 * usual formula. For A(0, 0) and B(0, 1), atan2 gives -π/2, negated to π/2, so 90 degrees.
	 */
	private double getBearing(LatLng latLngA, LatLng latLngB) {
		double PI = Math.PI;

		double currentLat = latLngA.latitude * PI / 180;
		double currentLong = latLngA.longitude * PI / 180;
		double pointLat = latLngB.latitude * PI / 180;
		double pointLong = latLngB.longitude * PI / 180;

		double dLong = currentLong - pointLong;

		double X = Math.cos(pointLat) * Math.sin(dLong);
		double Y = Math.cos(currentLat) * Math.sin(pointLat) - Math.sin(currentLat) * Math.cos(pointLat) * Math.cos(dLong);
		double result = Math.atan2(X, Y);

		result = -result;
		if(result < 0.0)
			result += 2.0 * PI;

		// 57.2957795 is 180 divided by π.
		return result * 57.2957795;
	}


	/**
	 * Taps on arrows are consumed; a tap on the selected marker or outlet expands the details, and
	 * any other tap selects it and pans there over 4000 ms. Because && binds tighter than ||, the
	 * outlet-id comparison alone is enough to count as the same selection.
	 */
	@Override
	public boolean onClusterItemClick(ClusterMarker marker) {
		if(mArrowIds.contains(marker.getId())){
			return true;
		} else {
			if (mSelectedMarker != null &&
					marker.getId().equals(mSelectedMarker.getId()) ||
					mSelectedOutletId == mMarkerOutletMap.get(marker.getId())) {
				if (mInfoDetailsContainer.getVisibility() != View.VISIBLE) {
					expandInfo();
				}
			} else {
				selectOutletMarker(marker);
				mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 4000, null);
			}
		}
		return false;
	}

	/**
	 * Maps the multiples of 3 from 3 to 117 to their arrow drawables; 0 and any other value fall
	 * back to dir_0.
	 */
	private int getResId(int key) {
		switch (key){
			case 3:
				return R.drawable.dir_3;
			case 6:
				return R.drawable.dir_6;
			case 9:
				return R.drawable.dir_9;
			case 12:
				return R.drawable.dir_12;
			case 15:
				return R.drawable.dir_15;
			case 18:
				return R.drawable.dir_18;
			case 21:
				return R.drawable.dir_21;
			case 24:
				return R.drawable.dir_24;
			case 27:
				return R.drawable.dir_27;
			case 30:
				return R.drawable.dir_30;
			case 33:
				return R.drawable.dir_33;
			case 36:
				return R.drawable.dir_36;
			case 39:
				return R.drawable.dir_39;
			case 42:
				return R.drawable.dir_42;
			case 45:
				return R.drawable.dir_45;
			case 48:
				return R.drawable.dir_48;
			case 51:
				return R.drawable.dir_51;
			case 54:
				return R.drawable.dir_54;
			case 57:
				return R.drawable.dir_57;
			case 60:
				return R.drawable.dir_60;
			case 63:
				return R.drawable.dir_63;
			case 66:
				return R.drawable.dir_66;
			case 69:
				return R.drawable.dir_69;
			case 72:
				return R.drawable.dir_72;
			case 75:
				return R.drawable.dir_75;
			case 78:
				return R.drawable.dir_78;
			case 81:
				return R.drawable.dir_81;
			case 84:
				return R.drawable.dir_84;
			case 87:
				return R.drawable.dir_87;
			case 90:
				return R.drawable.dir_90;
			case 93:
				return R.drawable.dir_93;
			case 96:
				return R.drawable.dir_96;
			case 99:
				return R.drawable.dir_99;
			case 102:
				return R.drawable.dir_102;
			case 105:
				return R.drawable.dir_105;
			case 108:
				return R.drawable.dir_108;
			case 111:
				return R.drawable.dir_111;
			case 114:
				return R.drawable.dir_114;
			case 117:
				return R.drawable.dir_117;
			case 0:
			default:
				return R.drawable.dir_0;
		}
	}
}
