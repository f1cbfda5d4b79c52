/*
 * Delivers change events to Runnable callbacks through one static Notifier per named data source
 * or event, each keeping its own set of observers. Code that wants updates registers with observe,
 * and code that changes the data calls fireEvent, or fireEvents for several at once, which runs
 * every current callback synchronously on the calling thread. Observers are held only weakly, so a
 * callback must stay strongly referenced elsewhere for as long as it should receive events.
 * Instance methods synchronize on the notifier, so registering and firing on one instance never
 * overlap across threads.
 */
package com.solroren.dbProviders.mainDb;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.WeakHashMap;

public class Notifier
{
    /**
     * Shared dummy value for every map entry; only the keys matter, so the map works as a weak
     * set.
     */
    private static final Object object = new Object();

    /**
     * Each field is a separate instance created at class load; firing one reaches only the
     * callbacks registered on that same instance.
     */
    public static Notifier mainDbConnected = new Notifier();
    public static Notifier mainDbDisconnecting = new Notifier();
    public static Notifier RequiredEvaluationsRefresh = new Notifier();
    public static Notifier tblBuildingPhotos = new Notifier();
    public static Notifier tblBuildings = new Notifier();
    public static Notifier tblConcreteBuildingStages = new Notifier();
    public static Notifier tblConcreteBuildingStages_E = new Notifier();
    public static Notifier tblContent = new Notifier();
    public static Notifier tblContent_E = new Notifier();
    public static Notifier tblContentByEntity = new Notifier();
    public static Notifier tblContentByEntity_E = new Notifier();
    public static Notifier tblContentFiles = new Notifier();
    public static Notifier tblContentFiles_E = new Notifier();
    public static Notifier tblContentFilesByPhotoType = new Notifier();
    public static Notifier tblContentFilesByPhotoType_E = new Notifier();
    public static Notifier tblContentFilesViewed = new Notifier();
    public static Notifier tblContentFilesViewed_E = new Notifier();
    public static Notifier tblFileManagerItems = new Notifier();
    public static Notifier tblLocalPOSOperations = new Notifier();
    public static Notifier tblLocalPOSOperations_E = new Notifier();
    public static Notifier tblMSCommonResult_E = new Notifier();
    public static Notifier tblMSObjectResult_E = new Notifier();
    public static Notifier tblMSPhotos_E = new Notifier();
    public static Notifier tblOrganizationEmployees = new Notifier();
    public static Notifier tblOrganizationEmployees_E = new Notifier();
    public static Notifier tblOrganizationEmployeesPhotos = new Notifier();
    public static Notifier tblOrganizationNeeds = new Notifier();
    public static Notifier tblOrganizations = new Notifier();
    public static Notifier tblOutletBonuses = new Notifier();
    public static Notifier tblOutletBonuses_E = new Notifier();
    public static Notifier tblOutletCardH = new Notifier();
    public static Notifier tblOutletCardScanCode_E = new Notifier();
    public static Notifier tblOutletDistribution = new Notifier();
    public static Notifier tblOutletFacing = new Notifier();
    public static Notifier tblOutletOrderD = new Notifier();
    public static Notifier tblOutletOrderH = new Notifier();
    public static Notifier tblOutletOrderHTmpl = new Notifier();
    public static Notifier tblOutletPOS = new Notifier();
    public static Notifier tblOutletPOS_E = new Notifier();
    public static Notifier tblOutletPosM = new Notifier();
    public static Notifier tblOutletPosM_E = new Notifier();
    public static Notifier tblOutletRecommendData = new Notifier();
    public static Notifier tblOutletRecommendData_E = new Notifier();
    public static Notifier tblOutletRoutes = new Notifier();
    public static Notifier tblOutletRoutes_E = new Notifier();
    public static Notifier tblOutlets = new Notifier();
    public static Notifier tblOutlets_E = new Notifier();
    public static Notifier tblOutletTaskTemplates_EE = new Notifier();
    public static Notifier tblPOS_E = new Notifier();
    public static Notifier tblPOSInventoryItems_E = new Notifier();
    public static Notifier tblPOSRepairs = new Notifier();
    public static Notifier tblPOSRepairs_E = new Notifier();
    public static Notifier tblPOSRepairsBreakagesLinks = new Notifier();
    public static Notifier tblPOSRepairsBreakagesLinks_E = new Notifier();
    public static Notifier tblPreOrderD_E = new Notifier();
    public static Notifier tblProductExpirationDate = new Notifier();
    public static Notifier tblProductNeeds = new Notifier();
    public static Notifier tblProducts = new Notifier();
    public static Notifier tblProductStocks = new Notifier();
    public static Notifier tblProjects = new Notifier();
    public static Notifier tblPromotionPeriodsData = new Notifier();
    public static Notifier tblPROutletContracts_E = new Notifier();
    public static Notifier tblSessionOutletPOSM_E = new Notifier();
    public static Notifier tblTasks_E = new Notifier();
    public static Notifier tblTasksByDestination_E = new Notifier();
    public static Notifier tblTasksCompletion_E = new Notifier();
    public static Notifier tblVisitEmployees = new Notifier();
    public static Notifier tblVisits = new Notifier();
    public static Notifier tblOutletOrderDTmpl = new Notifier();
    public static Notifier tmpPartialPaymentDetails = new Notifier();

    public static Notifier VISIT_COORD = new Notifier();
    public static Notifier OUTLET_COORD = new Notifier();

    public static Notifier vwContentFilesViewed = new Notifier();

    /**
     * Weak keys let an entry disappear once its Runnable is otherwise unreachable, so a lambda
     * passed inline and not stored can stop being called without unobserve. Keys compare with
     * equals, so a Runnable added twice is held once.
     */
    private WeakHashMap< Runnable, Object > observers = new WeakHashMap<>();

    public synchronized void observe( Runnable r )
    {
        observers.put( r, object );
    }

    public synchronized void unobserve( Runnable r )
    {
        // Removing a Runnable that is not registered leaves the set unchanged.
        observers.remove( r );
    }

    public synchronized void fireEvent()
    {
        // Iterating a copy lets a callback observe or unobserve on this notifier, which the
        // reentrant lock allows on the same thread, without a ConcurrentModificationException; the
        // copy also holds strong references so no entry vanishes mid-loop. Order follows the map's
        // iteration, not registration order.
        Iterator< Runnable > ri = new LinkedHashSet<>( observers.keySet() ).iterator();
        while (ri.hasNext())
        {
            // Callbacks run under this notifier's lock; one that throws skips the rest and passes
            // the exception to the caller.
            ri.next().run();
        }
    }

    /**
     * Fires in array order; an exception from one notifier's callback stops the later notifiers.
     */
    public static void fireEvents( Notifier[] notifiers )
    {
        for (Notifier notifier : notifiers)
            notifier.fireEvent();
    }

    /**
     * Registers the same receiver on every notifier; pass the same array to unobserve to remove it
     * from all of them.
     */
    public static void observe( Notifier[] notifiers, Runnable receiver )
    {
        for (Notifier notifier : notifiers)
            notifier.observe( receiver );
    }

    public static void unobserve( Notifier[] notifiers, Runnable receiver )
    {
        for (Notifier notifier : notifiers)
            notifier.unobserve( receiver );
    }
}
