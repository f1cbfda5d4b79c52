/*
 * Registers the SalesWorks application module with the module manager and wires its features into
 * it. initModule adds settings screen entries that depend on the current mobile module mode.
 * bootstrap subscribes event handlers by id and attaches listeners to the manager's static event
 * streams. The home and debug runners start services and pick the first activity for the mode.
 * handleRequest answers string-keyed requests by putting values into the request. createDataBridge
 * and getCustomIntent build bridges and intents on demand from a string key.
 */
package com.solroren.sw.SWE.module;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.binders.TasksNotifications;
import com.solroren.sw.SWE.gamification.GamificationChecker;
import com.solroren.sw.SWE.gamification.GamificationVisiter;
import com.solroren.sw.SWE.image_recognition.image_recognition.ImageRecognitionHelper;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.module.runconfigs.CashReqRunConfig;
import com.solroren.sw.SWE.module.runconfigs.GoogleAnalyticsRunnnerConfig;
import com.solroren.sw.SWE.print.form.connector.Printer;
import com.solroren.sw.SWE.print.form.printer.PrinterManager;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.settings.DocumentsSettingsFragment;
import com.solroren.sw.SWE.settings.GpsSettingsFragment;
import com.solroren.sw.SWE.settings.OutletsSettingsFragment;
import com.solroren.sw.SWE.settings.PrintSettingsFragment;
import com.solroren.sw.SWE.settings.ProductsSettingsFragment;
import com.solroren.sw.SWE.settings.ScanningSettingsFragment;
import com.solroren.sw.SWE.settings.VisitsSettingsFragment;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderingSplitter;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.AppModule;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.DataBridgeConfig;
import com.solroren.sw.corelib.module.Event;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleEventHandler;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.secure.SecureLevelPassword;
import com.solroren.sw.corelib.settings.SettingsSwitchActivity;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.bluebook.BlueBookDataBridge;
import com.solroren.sw.general.outlets.outlet_attribute_settings.OutletSettingsFragment;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.db.DbDatabaseList;
import com.solroren.sw.module.login.db.DbImageLoader;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.login.lock_application.LockApplication;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.synchronization.SWSync.TelemetryAmazonService;
import com.solroren.sw.module.synchronization.SWSync.TelemetryFile;
import com.solroren.sw.module.synchronization.settings.SyncSettingsFragment;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.print_forms.exception.PrintFormMessageExceptions;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.requests.utils.RequestUtils;
import com.solroren.sw.supervisor.settings.SettingsActivity;
import com.solroren.sw.supervisor.territory.TerritoryIntentDataBridge;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

public class SalesWorksModule extends AppModule {
	/**
	 * Event id handled in LoginHandler, where receiving it locks the application over the current
	 * activity.
	 */
	private static final String SHOW_LOGIN_EVENT = "Login.ShowLogInScreen";
	private Thread mThread;

	@SuppressWarnings("UnusedDeclaration")
	public SalesWorksModule(boolean isMainModule) {
		super(isMainModule);
	}

	@Override
	protected void initModule() {
		// All nine intents are built whatever the mode, but the non-SalesWorks branch below
		// registers only intentOutlet.
		Intent intentOutlet = settingsIntent(OutletsSettingsFragment.class);
		Intent intentVisit = settingsIntent(VisitsSettingsFragment.class);
		Intent intentDocuments = settingsIntent(DocumentsSettingsFragment.class);
		Intent intentProd = settingsIntent(ProductsSettingsFragment.class);
		Intent intentSync = settingsIntent(SyncSettingsFragment.class);
		Intent intentGPS = settingsIntent(GpsSettingsFragment.class);
		Intent intentPrint = settingsIntent(PrintSettingsFragment.class);
		Intent intentOutletAttribute = settingsIntent(OutletSettingsFragment.class);
		Intent intentScanning = settingsIntent(ScanningSettingsFragment.class);

		// Only SalesWorks mode registers the full settings set. Every other mode gets the outlet
		// settings entry, under the same "outlSettings" key; a supervisor also gets his own settings.
		if(Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
			setupConfig("outlSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_outlets), R.drawable._ic_outlet_header, intentOutlet));
			setupConfig("visitSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_main_menu_visits), R.drawable._ic_header_visit, intentVisit));
			setupConfig("documentSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_documents), R.drawable._ic_documents_header, intentDocuments));
			setupConfig("prodSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_production), R.drawable._ic_products_header, intentProd));
			setupConfig("syncSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_sync), R.drawable._ic_sync_header_grey, intentSync));
			setupConfig("gpsSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_gps), R.drawable.c__ic_gps_header, intentGPS));
			setupConfig("printSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_print), R.drawable._ic_print_header, intentPrint));
			// These two entries carry their own config classes instead of a label, icon and intent
			// built here.
			setupConfig("CashReqRun", ModuleRunnerConfig.MODE_SETTINGS, new CashReqRunConfig());
			setupConfig("GoogleAnalytics", ModuleRunnerConfig.MODE_SETTINGS, new GoogleAnalyticsRunnnerConfig());
			// "outSettings" is a separate key from "outlSettings" above; it opens the outlet
			// attribute settings fragment.
			setupConfig("outSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.outlet_attributes_settings_title), R.drawable._ic_requisites_header, intentOutletAttribute));
			setupConfig("scanningSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_scanning), R.drawable._ic_settings_scanning, intentScanning));
		} else {
			setupConfig("outlSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
					CoreApplication.getContext().getString(R.string.label_settings_outlets), R.drawable._ic_outlet_header, intentOutlet));
			// The mode is read again here, so in any mode other than SalesWorks and Supervisor the
			// outlet entry is the only settings entry.
			if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor)
				setupConfig("svmSettings", ModuleRunnerConfig.MODE_SETTINGS, new ModuleRunnerConfig(
						CoreApplication.getContext().getString(R.string.label_main_menu_settings), R.drawable._ic_ab_settings,
						new Intent(CoreApplication.getContext(), SettingsActivity.class)));
		}
	}

	@Override
	public void bootstrap(ModuleManager manager) {
		// The base bootstrap runs first, then the handlers are attached. DbManagerHandler,
		// GamificationEventHandler and EndSyncMobileEvent subscribe to static streams on
		// ModuleManager, while the others subscribe to the manager under their event id prefix.
		super.bootstrap(manager);
		DbManagerHandler.init();
		manager.subscrybe(new SynchronizationEventHandler("Synchronization"));
		manager.subscrybe(new ActivityTrack());
		GamificationEventHandler.init();
		manager.subscrybe(new PrintEventHandler());
		manager.subscrybe(new SalesWorksMobileEvent());
		manager.subscrybe(new LoginHandler());
		EndSyncMobileEvent.init();
    }

    @Override
    protected ModuleRunnerConfig getHomeRunner() {
        // Home and debug runners are the same class and differ only in the id passed in.
        return new HomeRunConfig("Home");
    }

	@Override
	protected ModuleRunnerConfig getDebugRunner() {
		return new HomeRunConfig("Debug");
	}

    @Override
    protected String getModuleId() {
        return "SalesWorks";
    }

    /**
     * Runner for the starting screen: onBeforeRun starts the telemetry foreground service and the
     * application services, and prepareIntent chooses the activity from the mobile module mode.
     */
    public static class HomeRunConfig extends ModuleRunnerConfig {
        public HomeRunConfig(String id) {
            super(id);
        }

        @Override
        public boolean runningCondition() {
            // Adds no condition of its own and defers entirely to the base class.
            return super.runningCondition();
        }

        @Override
        public void onBeforeRun() {
            super.onBeforeRun();
            CoreApplication app = CoreApplication.getApplication();
            Preferences appVars = Preferences.getObj();
            MobileModuleMode mmode = appVars.getMMMode();

            Intent serviceIntent = new Intent(app, TelemetryAmazonService.class);
			// ContextCompat calls startForegroundService on Android 8.0 and later and startService
			// below it; on newer versions the service must call startForeground soon after it
			// starts.
			ContextCompat.startForegroundService(app, serviceIntent);
            // The enum ordinal is passed, so reordering the MobileModuleMode constants changes the
            // value the services receive.
            CoreApplication.getApplication().startServices(mmode.ordinal());
        }

        @Override
        protected Intent prepareIntent() {
            // Stays null for any mode other than SalesWorks and Supervisor, and null is then
            // returned to the caller.
            Intent intent = null;
            if(Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                intent = new Intent(CoreApplication.getContext(), MainBoardActivity.class);
            } else if(Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                // A supervisor whose I_SUPERVISOR_MODE equals 1 gets the main board; any other
                // value opens SupervisorActivity.
                Class targetClass = Preferences.getObj().I_SUPERVISOR_MODE.get() == 1 ? MainBoardActivity.class : SupervisorActivity.class;
                intent = new Intent(CoreApplication.getContext(), targetClass);
                // Both request notifications are shown every time a supervisor intent is prepared.
                RequestUtils.showRepairRequestNotification();
                RequestUtils.showRelocationRequestNotification();
            }
            return intent;
        }
    }

    @Override
    public Intent getCustomIntent(String intentId, String... strings) {
        // Only "OutletTaskActivity" is built here and every other id goes to the base class.
        // strings must hold the template id at index 0, otherwise the array access throws.
        if (intentId.equals("OutletTaskActivity")){
            String templateId = strings[0];
            boolean isCompleted = false;
            Cursor cTasks = null;
            try {
                // The id is substituted into the SQL text with single quotes doubled, so a quote
                // inside the id stays inside the string literal. For example, a'b becomes 'a''b'.
                // The LEFT JOIN keeps a template that has no completion row, and its null columns
                // read back as 0 from an Android SQLite cursor.
                cTasks = MainDbProvider.query(("SELECT tc.Executed, tc.Confirmed "
                        + "FROM tblOutletTaskTemplates tt "
                        + "LEFT JOIN tblOutletTaskCompletion tc ON tt.TaskTemplateId = tc.TaskTemplateId"
                        + " WHERE tt.TaskTemplateId = '[TaskTemplateId]'")
                        .replace("[TaskTemplateId]", templateId.replace("'", "''"))
                );
                // a task counts as completed when it is executed or confirmed
                if (cTasks.moveToFirst()){
                    // Only the first joined row is read, and a missing template leaves the task
                    // not completed. The values 2 and 1 match EXECUTED and CONFIRMED in
                    // TaskCompletionModelBridge.
                    isCompleted = cTasks.getInt(0) == 2 || cTasks.getInt(1) == 1;
                }
            } finally {
                // Closes the cursor even if reading throws; the null check covers a query that
                // throws before the assignment.
                if (cTasks != null){
                    cTasks.close();
                }
            }

            Intent intent = new Intent(CoreApplication.getContext(), OutletTaskActivity.class);
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", strings[0]);
            // Chooses mode 3 for a completed task and 1 otherwise, using the result of the query
            // above.
            intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", isCompleted ? 3 : 1);
            intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", true);
            return intent;
        }
        return super.getCustomIntent(intentId, strings);
    }


    @Override
    protected void handleRequest(ModuleRequest request) {
        // The base handler runs before any of this module's ids are checked, and each request id
        // matches at most one branch.
        super.handleRequest(request);

        if ("TelemetryFile.getNext".equals(request.getRequestId())) {
            try {
                // On IOException the trace is printed and neither DIR_PATH nor NAME is put, so
                // callers must cope with both keys being absent.
                File file = TelemetryFile.getNext(CoreApplication.getContext());
				String path = file.getParent();
				String name = file.getName();

                request.put("DIR_PATH", path);
				request.put("NAME", name);
            } catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("Logger.SESSION_ID".equals(request.getRequestId())) {
			// Read from the default shared preferences; an empty string comes back when no session
			// id is stored.
			String sessionId = PreferenceManager.getDefaultSharedPreferences(CoreApplication.getContext())
					.getString("sessionId", "");
			request.put("SESSION_ID", sessionId);
		} else if ("Filter.UplFilterName".equals(request.getRequestId())) {
			request.put("Name", CoreApplication.getContext().getString(R.string.label_upl_menu_button));
        } else if ("DbDistribution.getNotIsContractList".equals(request.getRequestId())) {
            // The filter comes from the request's own "UPLFilter" value and the result is put back
            // into the same request.
            request.put("NotIsContractList",
                    DbDistribution.getNotIsContractList(request.getString("UPLFilter")));
        } else if ("SalesWorks.Supervisor.hasUnfinishedSession".equals(request.getRequestId())) {
			request.put("hasSession", DbUnfinishedData.hasUnfinishedSession());
		} else if ("SalesWorks.Supervisor.Session".equals(request.getRequestId())) {
			final String currentSessionId = DbSession.getCurrentSessionId();
			request.put("session", currentSessionId);
			// Only this branch calls stopBroadcast on the request after filling it.
			request.stopBroadcast();
		} else if ("SalesWorks.Mobile.Constants.QUESTIONNAIRE".equals(request.getRequestId())) {
			// Answers with a fixed activity tag string.
			request.put("response", "act_Questionnaire");
		} else if ("SalesWorks.Mobile.Constants.DAILY_REPORT".equals(request.getRequestId())) {
			request.put("response", "act_DailyReporting");
		}else if("SalesWorks.Supervisor.Constants.DbEventCategoryType.ITEM_TYPE_OUTLETS_ID".equals(request.getRequestId())){
			// A fixed value of 0 is put as the response.
			request.put("response", 0);
		} else if("SalesWorks.QuestionnaireFragment.BUNDLE_KEY_VISIT_ID".equals(request.getRequestId())){
			// Answers with the id of the visit currently being edited.
			long visitId = DbBizVisit.getEditVisitId();
			request.put("response", visitId);
		}
	}

	/**
	 * The bound restricts callers to ToolbarFragment subclasses. The intent carries only the
	 * fragment's canonical class name, which Java leaves null for anonymous and local classes.
	 */
	private <T extends ToolbarFragment> Intent settingsIntent(Class<T> fragmentClass) {
		Intent intent = new Intent(CoreApplication.getContext(), SettingsSwitchActivity.class);

		String className = fragmentClass.getCanonicalName();

		intent.putExtra("SETTINGS_FRAGMENT_KEY", className);

		return intent;
	}

	@Override
	public DataBridge createDataBridge(String key, DataBridgeConfig config) {
		// Keys are tested in order. The three BlueBook keys need B_MARS_MODE to be true, and when
		// it is false they fall through to the base class at the end.
		if (key.equals("eTransactions")) return new ETransactionDataBridge();
		else if (key.equals("TaskCompletionModel")) return new TaskCompletionModelBridge();
		else if (key.equals("TerritoryMapFilterIntent")) return new TerritoryIntentDataBridge();
		else if (key.equals("Merchandising")) return new MerchendisingDataBridge();
		else if (key.equals("BlueBook") && Preferences.getObj().B_MARS_MODE.get() == true) return new BlueBookDataBridge();
		else if (key.equals("BlueBookSvm") && Preferences.getObj().B_MARS_MODE.get() == true) {
			//==========================================================
			// in case of supervisor, return BlueBookDataBridge if we are in the session
			//==========================================================
			long outletId = DbSession.getOutletIdForCurrentSession();
			// An outlet id of 0 is treated as no supervisor session, so the base class bridge is
			// returned.
			if(outletId != 0){
				// supervisor is in session
				return new BlueBookDataBridge();
			}
			return super.createDataBridge(key, config);
		}
		else if (key.equals("BlueBookQuestionnaire") && Preferences.getObj().B_MARS_MODE.get() == true) {
			//==========================================================
			// return BlueBookDataBridge if there is an unfinished visit or a current session
			//==========================================================
			final String currentSession = DbSession.getCurrentSessionId();
			// TextUtils.isEmpty is true for both null and "", so either an unfinished visit or a
			// non-empty session id is enough.
			boolean hasVisit = DbUnfinishedData.hasUnfinishedVisit() || !TextUtils.isEmpty(currentSession);

			if (hasVisit) {
				return new BlueBookDataBridge();
			}
			return super.createDataBridge(key, config);
		}
		return super.createDataBridge(key, config);
	}

	/**
	 * Shows a progress dialog while a document prints. The activity is held only through a
	 * WeakReference, and the dialog field is shared by show and hide, which both change it on the
	 * UI thread.
	 */
	public static class PrintEventHandler extends ModuleEventHandler {
		private WeakReference<FragmentActivity> mActivity;
		private TimeCounterProgressDialogFragmentExt mProgressDialog;

		public PrintEventHandler() {
			super("Print");
		}

		@Override
		protected void handleEvent(ModuleEvent event) {
			if (event.getEventId().equals(new Event("Print.PrintDocument"))) {
				Document document = (Document) event.getObject("document");
				// The event must carry a WeakReference<FragmentActivity> under "context"; any
				// other object fails this cast, and a missing one fails in showProgressDialog.
				mActivity = (WeakReference<FragmentActivity>) event.getObject("context");

				// The dialog is requested before printing starts so that it covers the whole
				// print.
				showProgressDialog();

				try {
					Printer.print(document, null);
				} catch (PrintFormMessageExceptions e) {
					e.printStackTrace();
					hideProgressDialog();
					// A print form error hides the dialog and returns before any listener is set
					// or performPrint is called.
					return;
				}
				// Both listeners are set before performPrint, so the finish callback exists when
				// printing runs. When Printer.print throws, the dialog is hidden and nothing is printed.
				PrinterManager.getInstance().setOnPrintFinishListener(result -> hideProgressDialog());
				// The started listener is left empty; only the finish listener does work, hiding
				// the dialog.
				PrinterManager.getInstance().setOnPrintStartedListener(result -> {

				});
				PrinterManager.getInstance().performPrint();
			}
		}

		private void showProgressDialog() {
			// A new dialog is made only when none is held. The field is assigned later inside the
			// UI-thread runnable, not at this point.
			if (mProgressDialog == null) {
				FragmentActivity activity = mActivity.get();
				if (activity != null) {
					activity.runOnUiThread(() -> mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(activity));
				}
			}
		}

		private void hideProgressDialog() {
			// If the activity has already been collected, nothing is posted and the dialog field
			// keeps its current value.
			FragmentActivity activity = mActivity.get();
			if (activity != null) {
				activity.runOnUiThread(() -> {
					if (mProgressDialog != null) {
						mProgressDialog.cancel();
						mProgressDialog = null;
					}
				});
			}
		}
	}

	/**
	 * Handles events under the "Login" prefix. Both ifs are checked, so one event could trigger
	 * both actions.
	 */
	private static class LoginHandler extends ModuleEventHandler {

		public LoginHandler() {
			super("Login");
		}

		@Override
		protected void handleEvent(ModuleEvent event) {
			if(event.getEventId().equals(new Event("Login.AfterLogin"))) {
				final MobileModuleMode mmode = Preferences.getObj().getMMMode();
				// The tracker is initialised with the current mode before sensitive-data sending
				// is set up and the user data is sent.
				SalesWorksTracker.getInstance(CoreApplication.getContext()).initialize(mmode).initSendSensitiveData().sendUserData();
			}

			if (event.getEventId().equals(new Event(SHOW_LOGIN_EVENT))) {
				new LockApplication(CoreApplication.currentActivity()).lock();
			}
		}
	}

    /**
     * Forwards the start of an activity to the tracker, using the tag carried by the event.
     */
    public static class ActivityTrack extends ModuleEventHandler {
        public ActivityTrack() {
            super("Activity");
        }

        @Override
        protected void handleEvent(ModuleEvent event) {
			// Start events that carry no "TAG" property are ignored.
			if (event.getEventId().equals(new Event("Activity.Track.Start")) && event.hasProperty("TAG")) {
				String tag = event.getString("TAG");
				SalesWorksTracker.getInstance().activityStart(tag);
			}
        }
    }

    /**
     * Subscribed in bootstrap with the id "Synchronization", which is the prefix of every event
     * matched below.
     */
    public static class SynchronizationEventHandler extends ModuleEventHandler {
        public SynchronizationEventHandler(String id) {
            super(id);
        }

        @Override
        protected void handleEvent(ModuleEvent event) {
            if (event.getEventId().equals(new Event("Synchronization.ServerTime"))) {
                long serverTime = event.getLong("CURRENT_TIME");
                // The default time keeper type is set first because the next line casts getSneak()
                // to TimeKeeper; without it the cast depends on whatever type was set before.
                TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
                ((TimeKeeper) TimeKeeperConfig.getInstance().getSneak()).setCorrectTime(serverTime);
            } else if (event.getEventId().equals(new Event("Synchronization.CreateSyncTask"))) {
                // Orders are split when a sync task is created.
                DbOrderingSplitter.splitBeforeSync();
            } else if (event.getEventId().equals(new Event("Synchronization.Finish.RefreshInformation"))) {
				Intent localIntent = new Intent();
				// Sends the same broadcast action that MarkInformationViewed sends, so information
				// listeners refresh after sync.
				localIntent.setAction(InformationNotifications.INF_SERVICE_BCAST_FILTER);
				CoreApplication.getContext().sendBroadcast(localIntent);
			} else if (event.getEventId().equals(new Event("Synchronization.Finish.NotifyTasks"))) {
				TasksNotifications.showNotificationMessage(CoreApplication.getContext());
			}
        }
    }

	/**
	 * Static listener: after each usual sync finishes, five DbDatabaseList updates run in order
	 * against the synced database path and name, with the password reset check first.
	 */
	public static class EndSyncMobileEvent {
		static void init() {
			ModuleManager.Synchronization.UsualSyncFinished.subscribe(endSyncEvent -> {
				DbDatabaseList.checkPasswordReset(endSyncEvent.getDbPath(), endSyncEvent.getDbName());
				DbDatabaseList.updateSecureOptions(endSyncEvent.getDbPath(), endSyncEvent.getDbName());
				DbDatabaseList.updateUseGSMForContent(endSyncEvent.getDbPath(), endSyncEvent.getDbName());
				DbDatabaseList.updateLogLvl(endSyncEvent.getDbPath(), endSyncEvent.getDbName());
				DbDatabaseList.updateUserInfo(endSyncEvent.getDbPath(), endSyncEvent.getDbName());
			});
		}
	}

	/**
	 * Handles the "SalesWorks"-prefixed events: information viewed, working-set deletion, opening
	 * distribution, and image recognition jobs.
	 */
	public static class SalesWorksMobileEvent extends ModuleEventHandler{
		public SalesWorksMobileEvent() {
			super("SalesWorks");
		}

		@Override
		protected void handleEvent(ModuleEvent event) {
			if (event.getEventId().equals(new Event("SalesWorks.Mobile.MarkInformationViewed"))) {
				DbInformation.setViewedInformation();
				Intent localIntent = new Intent();
				localIntent.setAction(InformationNotifications.INF_SERVICE_BCAST_FILTER);
				CoreApplication.getContext().sendBroadcast(localIntent);
			} else if (event.getEventId().equals(new Event("SalesWorks.Mobile.DbRequestDeleteOutlet.deleteWorkingSet"))) {
				// Whether a delete-outlet request is currently active decides between
				// deleteWorkingSet and localDeleteWorkingSet.
				if(!DbRequestDeleteOutlet.isCurrentDeleteRequest()){
					DbQResponses.deleteWorkingSet();
				} else {
					DbQResponses.localDeleteWorkingSet();
				}
			} else if (event.getEventId().equals(new Event("SalesWorks.Mobile.Visit.Distribution"))){
				final String activityTag = "act_Distribution";
				//noinspection ConstantConditions
				Intent i = BizActivity.getStartIntent(CoreApplication.getContext(), DistributionFragment.class, activityTag);
				i.putExtra("KEY_ACTIVITY_ID", activityTag);
				i.putExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", true);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CoreApplication.getContext().startActivity(i);
			} else if (event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UploadIRData"))) {
				// Each image recognition event creates a fresh helper and makes a single call on
				// it.
				final ImageRecognitionHelper imageRecognitionHelper = new ImageRecognitionHelper();
				imageRecognitionHelper.uploadICData();
			} else if(event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UpdateProcessStatus"))) {
				final ImageRecognitionHelper imageRecognitionHelper = new ImageRecognitionHelper();
				imageRecognitionHelper.updateProcessStatus();
			} else if(event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes"))) {
				final ImageRecognitionHelper imageRecognitionHelper = new ImageRecognitionHelper();
				imageRecognitionHelper.deactivateScenes();
			} else if(event.getEventId().equals(new Event("SalesWorks.ImageRecognitionSessionsService.UploadVisibleSections"))){
				final ImageRecognitionHelper imageRecognitionHelper = new ImageRecognitionHelper();
				imageRecognitionHelper.uploadVisibleSections();
			}
		}
	}

    /**
     * Static listeners on the gamification streams. Both check isGamificationEnabled when each
     * event arrives, not when they subscribe, so turning gamification off later takes effect
     * without resubscribing.
     */
    public static class GamificationEventHandler {
        static void init() {

            ModuleManager.Gamification.Check.subscribe(gamificationCheckEvent -> {
                if (GamificationChecker.isGamificationEnabled()) {
                    GamificationChecker.startGamification(gamificationCheckEvent);
                }
            });

            ModuleManager.Gamification.ChangeActivity.subscribe(gamificationActivityEvent -> {
                if (GamificationChecker.isGamificationEnabled()) {

                    final GamificationVisiter visiter = GamificationVisiter.getInstance();
                    // Clears the visitor before it is refilled, so values from the previous
                    // activity do not carry over. Only the non-null parts of the event are copied,
                    // and the location is saved last.
                    visiter.clean();

                    if (gamificationActivityEvent.getActivityId() != null) {
                        visiter.saveCurrentActivity(gamificationActivityEvent.getActivityId());
                    }

                    if (gamificationActivityEvent.getNotificationFilter() != null) {
                        visiter.setFilterActivity(gamificationActivityEvent.getNotificationFilter());
                    }

                    if (gamificationActivityEvent.getNotificationMode() != null) {
                        visiter.setNotificationMode(gamificationActivityEvent.getNotificationMode());
                    }

                    if (gamificationActivityEvent.getAttributes() != null) {
                        for (Map.Entry<String, String> attr : gamificationActivityEvent.getAttributes().entrySet()) {
                            visiter.putAttribute(attr.getKey(), attr.getValue());
                        }
                    }

                    visiter.saveLocation();
                }
            });
        }
    }

	/**
	 * Static listeners on the database-adding streams: pre-registration extracts images, the
	 * secure config may force a password change, and registration resets the log level.
	 */
	public static class DbManagerHandler {
		static void init() {

			ModuleManager.AddDB.DbPreRegistration.subscribe(
					preReg -> DbImageLoader.extract(preReg)
			);
			ModuleManager.AddDB.SecureConfig.subscribe(secConf -> {
						// Runs only when the password level is not passwordOff and the database
						// list has at most one entry. For example, a first database with a
						// password set forces a change, while a second database added later does
						// not.
						if ((secConf.getSecurePassword() != SecureLevelPassword.passwordOff.getLevel()) && (SettingsDb.getDbList().getCount() <= 1)) {
							DbDatabaseList.setToChangePassword();
							ModuleRunnerConfig moduleRunnerConfig = ModuleManager.getInstance().getSpecificConfig("LoginStartAndCloseAllOther");
							// The "LoginStartAndCloseAllOther" runner is started only if one is
							// registered, and LoginActivity.startAndCloseAllOther is called in
							// either case.
							if (moduleRunnerConfig != null)
								CoreApplication.getContext().startActivity(moduleRunnerConfig.getRunnerIntent());
							LoginActivity.startAndCloseAllOther();
						}

					}
			);

			ModuleManager.AddDB.DbRegistration.subscribe(
					dbRegistration -> Logger.cleanLogLevel()
			);
		}
	}

	/**
	 * Maps status names to stored column values. CONFIRMED and NOT_EXECUTED both give 1, and
	 * NOT_CONFIRMED and EXECUTED both give 2, so a value has meaning only together with its
	 * column; getCustomIntent uses the same numbers.
	 */
	public static class TaskCompletionModelBridge extends DataBridge{

		public TaskCompletionModelBridge() {
			super("TaskCompletionModel");
		}

		@Override
		public int getInt(String field, int def) {
			if (field.equals("UNKNOWN")) return 0;
			if (field.equals("CONFIRMED")) return 1;
			if (field.equals("NOT_CONFIRMED")) return 2;
			if (field.equals("EXECUTED")) return 2;
			if (field.equals("NOT_EXECUTED")) return 1;

			return super.getInt(field, def);
		}
	}

	/**
	 * Resolves two merchandising label names to string resources; every other field, or a null
	 * resource, goes to the base class.
	 */
	public static class MerchendisingDataBridge extends DataBridge{

		public MerchendisingDataBridge() {
			super("Merchandising");
		}

		@Override
		public String getString(String field, String def) {

			String value = null;
			if (field.equals("label_merchandising_facing_place")) {
				value = CoreApplication.getContext().getString(R.string.label_merchandising_facing_place);
			}else if (field.equals("label_merchandising_standard")) {
				value = CoreApplication.getContext().getString(R.string.label_merchandising_standard);
			}

			return  value != null ? value : super.getString(field, def);
		}
	}

    /**
     * Maps two transaction names to their eTransactions ids. Unknown fields return def directly
     * instead of calling the base class, unlike the other bridges.
     */
    public static class ETransactionDataBridge extends DataBridge {
        public ETransactionDataBridge() {
            super("eTransactions");
        }

        @Override
        public int getInt(String field, int def) {
            if (field.equals("eTransactions.eVisit")) return eTransactions.eVisit.getId();
            if (field.equals("eTransactions.eMerchandising")) return eTransactions.eMerchandising.getId();
            return def;
        }
    }
}
