/*
 * Decides which status a relocation-family request (install, deinstall, relocate) may move to, by
 * looking up boolean tables indexed [statusFrom][statusTo]. One shared instance is built lazily
 * from the current user types; each type adds its permitted transitions to the same tables, so a
 * user holding several types gets their union. Install and relocate each pick one of three tables
 * from two store flags, and deinstall uses a single table. The instance drops itself when the main
 * database disconnects, so the next getInstance call rebuilds it from whatever user types are
 * current then.
 */
package com.solroren.sw.supervisor.requests.relocation;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Allowed status transitions, indexed as [statusFrom][statusTo], per request type and user type.
 */
public class RelocationStatusMatrix
{
    /**
     * Both sizes must stay declared above the array fields, because instance initializers run in
     * textual order and the arrays read these values. Status ids must lie in 0..14 for install and
     * relocate and in 0..7 for deinstall, or lookups throw ArrayIndexOutOfBoundsException.
     */
    private int mMatrixSize = 15, mDeinstallMatrixSize = 8;

    public enum UserType
    {
        M2, M3
    }

    /**
     * Set only by the varargs constructor; it drives checkIfUserIs and
     * checkIfUserCanWorkWithRepairsRequest.
     */
    private UserType mUserTypes[];

    /**
     * Table choice everywhere below: store has an installation and all docs gives the Full table,
     * no installation gives the Short table, and an installation with docs missing gives the
     * DocsMissing table.
     */
    private boolean mFullInstallMatrix[][] = new boolean[15][15];
    private boolean mDocsMissingInstallMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private boolean mShortInstallMatrix[][] = new boolean[mMatrixSize][mMatrixSize];

    private boolean mFullRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private boolean mDocsMissingRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];
    private boolean mShortRelocateMatrix[][] = new boolean[mMatrixSize][mMatrixSize];

    private boolean mDeinstallMatrix[][] = new boolean[mDeinstallMatrixSize][mDeinstallMatrixSize];

    /**
     * Cleared by onDbDisconnecting so a fresh matrix is built after reconnecting.
     */
    private static RelocationStatusMatrix instance;

    /**
     * Status 1 is the row the init methods fill as a starting point for both install and relocate.
     */
    public int INSTALLATION_STATUS_NEW = 1;
    public int RELOCATION_STATUS_NEW = 1;

    private final Runnable mMainDbDisconnectingUpdate = () -> onDbDisconnecting();

    private RelocationStatusMatrix(UserType userType)
    {
        init(userType);
    }

    /**
     * Each init call only sets entries to true and never clears them, so calling it for M2 and
     * then M3 leaves the union of both rule sets.
     */
    private RelocationStatusMatrix( UserType... userTypes)
    {
        for (UserType userType : userTypes)
            init(userType);
        mUserTypes = userTypes;
    }

    public static RelocationStatusMatrix getInstance()
    {
        if (instance == null)
        {
            // Built once per connection lifetime; later changes to the user's types are seen only
            // after a disconnect resets the instance.
            instance = new RelocationStatusMatrix(DbRequestRelocation.getCurrentUserTypes());
            // The observer removes itself in onDbDisconnecting, so each construction registers
            // exactly one callback.
            Notifier.mainDbDisconnecting.observe(instance.mMainDbDisconnectingUpdate);
        }

        return instance;
    }

    public UserType[] getUserTypes()
    {
        return mUserTypes;
    }

    /**
     * Linear scan over the stored types; returns false when the array is empty.
     */
    public boolean checkIfUserIs(UserType userType)
    {
        for (int i = 0; i < mUserTypes.length; i++)
            if (mUserTypes[i] == userType)
                return true;
        return false;
    }

    /**
     * True whenever at least one user type was supplied, regardless of which one.
     */
    public boolean checkIfUserCanWorkWithRepairsRequest()
    {
        return mUserTypes.length > 0;
    }

    /**
     * Returns the reachable target ids for one request; an empty array means nothing is allowed,
     * and null means the request type matched none of the three cases.
     */
    public Integer[] getAvailableStatuses(DetailsActivity.RequestType requestType, int statusId, boolean storeHasInstallation,
            boolean isAllDocsAvailable)
    {
        Integer[] result = null;
        switch (requestType)
        {
            case INSTALL:
                result = getAvailableStatusesForInstall(statusId, storeHasInstallation, isAllDocsAvailable);
                break;
            case DEINSTALL:
                result = getAvailableStatusesForDeinstall(statusId);
                break;
            case RELOCATE:
                result = getAvailableStatusesForRelocate(statusId, storeHasInstallation, isAllDocsAvailable);
                break;
        }
        return result;
    }

    /**
     * Batch variant: status and storeInfo are keyed alike, and the result is the union of targets
     * reachable from every entry's current status.
     */
    public Integer[] getAvailableStatuses(HashMap<String, Integer> status, DetailsActivity.RequestType requestType, HashMap<String, boolean[]> storeInfo)
    {
        Integer[] result = null;
        switch (requestType)
        {
            case INSTALL:
                result = getAvailableStatusesForInstall(status, storeInfo);
                break;
            case DEINSTALL:
                result = getAvailableStatusesForDeinstall(status);
                break;
            case RELOCATE:
                result = getAvailableStatusesForRelocate(status, storeInfo);
                break;
        }
        return result;
    }


    /**
     * Short-circuits on the first permitted target, giving the same answer as checking whether
     * getAvailableStatuses returns a non-empty array, without building it. For example, deinstall
     * from 5 finds no true cell and returns false.
     */
    public boolean hasAvailableStatuses(DetailsActivity.RequestType requestType, int statusId, boolean storeHasInstallation,
            boolean isAllDocsAvailable)
    {
        switch (requestType)
        {
            case INSTALL:
                for (int i = 0; i < mMatrixSize; i++)
                {
                    if (storeHasInstallation && isAllDocsAvailable ? mFullInstallMatrix[statusId][i] : !storeHasInstallation ? mShortInstallMatrix[statusId][i] : mDocsMissingInstallMatrix[statusId][i])
                    {
                        return true;
                    }
                }
                break;
            case DEINSTALL:
                for (int i = 0; i < mDeinstallMatrixSize; i++)
                {
                    if (mDeinstallMatrix[statusId][i])
                    {
                        return true;
                    }
                }
                break;
            case RELOCATE:
                for (int i = 0; i < mMatrixSize; i++)
                {
                    if (storeHasInstallation && isAllDocsAvailable ? mFullRelocateMatrix[statusId][i] : !storeHasInstallation ? mShortRelocateMatrix[statusId][i] : mDocsMissingRelocateMatrix[statusId][i])
                    {
                        return true;
                    }
                }
                break;
        }
        return false;
    }


    /**
     * Checks a single cell rather than a whole row, using the same table choice as the other
     * lookups.
     */
    public boolean canChangeStatus(DetailsActivity.RequestType requestType, int statusIdFrom, int statusIdTo, boolean storeHasInstallation,
            boolean isAllDocsAvailable)
    {
        boolean canChange = false;
        switch (requestType)
        {
            case INSTALL:
                // Nested form of the same selection: without an installation the Short table is
                // used whatever the docs flag says.
                canChange = storeHasInstallation ? (isAllDocsAvailable ? mFullInstallMatrix[statusIdFrom][statusIdTo] : mDocsMissingInstallMatrix[statusIdFrom][statusIdTo]) : mShortInstallMatrix[statusIdFrom][statusIdTo];
                break;
            case DEINSTALL:
                canChange = mDeinstallMatrix[statusIdFrom][statusIdTo];
                break;
            case RELOCATE:
                canChange = storeHasInstallation ? (isAllDocsAvailable ? mFullRelocateMatrix[statusIdFrom][statusIdTo] : mDocsMissingRelocateMatrix[statusIdFrom][statusIdTo]) : mShortRelocateMatrix[statusIdFrom][statusIdTo];
                break;
        }

        return canChange;
    }

    /**
     * Collects every column index set in the chosen row. For example, M2 with statusId 1 gives {8,
     * 10} from the Full table, {9, 10} when docs are missing, and {8, 10} from the Short table.
     * The array order follows HashSet iteration, and the method imposes none of its own.
     */
    private Integer[] getAvailableStatusesForInstall(int statusId, boolean storeHasInstallation, boolean isAllDocsAvailable)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++)
        {
            if (storeHasInstallation && isAllDocsAvailable ? mFullInstallMatrix[statusId][i] : !storeHasInstallation ? mShortInstallMatrix[statusId][i] : mDocsMissingInstallMatrix[statusId][i])
            {
                result.add(i);
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /**
     * For example, with statuses {a:1, b:4} and storeInfo a=[true,true], b=[true,false], row 1 of
     * Full gives {8,10} and row 4 of DocsMissing gives {9,10}, so the result is {8, 9, 10}.
     */
    private Integer[] getAvailableStatusesForInstall(HashMap<String, Integer> statuses, HashMap<String, boolean[]> storeInfo)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++)
        {
            for (Map.Entry<String, Integer> entry : statuses.entrySet())
            {
                // info[0] means the store has an installation and info[1] means all docs are
                // available. Every key in statuses must be present in storeInfo, or info is null
                // and the next line throws NullPointerException.
                boolean[] info = storeInfo.get(entry.getKey());
                int status = entry.getValue();
                if (info[0] && info[1] ? mFullInstallMatrix[status][i] : !info[0] ? mShortInstallMatrix[status][i] : mDocsMissingInstallMatrix[status][i])
                {
                    result.add(i);
                }
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /**
     * For example, from 1 this returns {4, 5}, from 4 only {5}, and from 5 an empty array.
     */
    private Integer[] getAvailableStatusesForDeinstall(int statusId)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mDeinstallMatrixSize; i++)
        {
            if (mDeinstallMatrix[statusId][i])
            {
                result.add(i);
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /**
     * Statuses are used without any per-entry store info because the deinstall table does not
     * depend on the store.
     */
    private Integer[] getAvailableStatusesForDeinstall(HashMap<String, Integer> statuses)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mDeinstallMatrixSize; i++)
        {
            for (Integer status : statuses.values())
            {
                if (mDeinstallMatrix[status][i])
                {
                    result.add(i);
                }
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    private Integer[] getAvailableStatusesForRelocate(int statusId, boolean storeHasInstallation, boolean isAllDocsAvailable)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++)
        {
            if (storeHasInstallation && isAllDocsAvailable ? mFullRelocateMatrix[statusId][i] : !storeHasInstallation ? mShortRelocateMatrix[statusId][i] : mDocsMissingRelocateMatrix[statusId][i])
            {
                result.add(i);
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /**
     * Mirrors the install batch lookup, using the relocate tables and the same info[0]/info[1]
     * meaning.
     */
    private Integer[] getAvailableStatusesForRelocate(HashMap<String, Integer> statuses, HashMap<String, boolean[]> storeInfo)
    {
        HashSet<Integer> result = new HashSet<>();
        for (int i = 0; i < mMatrixSize; i++)
        {
            for (Map.Entry<String, Integer> entry : statuses.entrySet())
            {
                boolean[] info = storeInfo.get(entry.getKey());
                int status = entry.getValue();
                if (info[0] && info[1] ? mFullRelocateMatrix[status][i] : !info[0] ? mShortRelocateMatrix[status][i] : mDocsMissingRelocateMatrix[status][i])
                {
                    result.add(i);
                }
            }
        }
        return result.toArray(new Integer[result.size()]);
    }

    /**
     * Unknown types add no install or relocate rules but still fill the deinstall table.
     */
    private void init(UserType userType)
    {
        switch (userType)
        {
            case M2:
                initM2Matrix();
                break;
            case M3:
                initM3Matrix();
                break;
        }
        // Runs once per user type; setting the same cells to true again changes nothing.
        initDeinstallMatrix();
    }

    private void initM2Matrix()
    {
        initM2InstallMatrix();
        initM2RelocateMatrix();
    }

    private void initM3Matrix()
    {
        initM3InstallMatrix();
        initM3RelocateMatrix();
    }

    /**
     * M2 rules cover early install statuses; for example 8 and 10 lead to each other in the Full
     * and Short tables, while DocsMissing offers 9 instead of 8 from status 1.
     */
    private void initM2InstallMatrix()
    {
        mFullInstallMatrix[1][8] = true;
        mFullInstallMatrix[1][10] = true;

        mFullInstallMatrix[2][8] = true;
        mFullInstallMatrix[2][10] = true;

        mFullInstallMatrix[4][9] = true;
        mFullInstallMatrix[4][10] = true;

        mFullInstallMatrix[8][10] = true;

        mFullInstallMatrix[9][10] = true;

        mFullInstallMatrix[10][8] = true;

        mDocsMissingInstallMatrix[1][9] = true;
        mDocsMissingInstallMatrix[1][10] = true;

        mDocsMissingInstallMatrix[2][10] = true;

        mDocsMissingInstallMatrix[4][9] = true;
        mDocsMissingInstallMatrix[4][10] = true;

        mDocsMissingInstallMatrix[8][10] = true;

        mDocsMissingInstallMatrix[9][10] = true;

        mShortInstallMatrix[1][8] = true;
        mShortInstallMatrix[1][10] = true;

        mShortInstallMatrix[2][8] = true;
        mShortInstallMatrix[2][10] = true;

        mShortInstallMatrix[8][10] = true;

        mShortInstallMatrix[10][8] = true;
    }

    private void initM2RelocateMatrix()
    {
        mFullRelocateMatrix[1][7] = true;
        mFullRelocateMatrix[1][9] = true;
        mFullRelocateMatrix[2][7] = true;
        mFullRelocateMatrix[2][9] = true;
        mFullRelocateMatrix[4][8] = true;
        mFullRelocateMatrix[4][9] = true;
        mFullRelocateMatrix[7][9] = true;
        mFullRelocateMatrix[8][9] = true;
        mFullRelocateMatrix[9][7] = true;

        mDocsMissingRelocateMatrix[1][8] = true;
        mDocsMissingRelocateMatrix[1][9] = true;
        mDocsMissingRelocateMatrix[2][9] = true;
        mDocsMissingRelocateMatrix[4][8] = true;
        mDocsMissingRelocateMatrix[4][9] = true;
        mDocsMissingRelocateMatrix[7][9] = true;
        mDocsMissingRelocateMatrix[8][9] = true;

        mShortRelocateMatrix[1][7] = true;
        mShortRelocateMatrix[1][9] = true;
        mShortRelocateMatrix[2][7] = true;
        mShortRelocateMatrix[2][9] = true;
        mShortRelocateMatrix[7][9] = true;
        mShortRelocateMatrix[9][7] = true;
    }

    /**
     * M3 continues from status 9 onward, so an M2+M3 user in Full state at 9 gets {10, 11, 12}.
     */
    private void initM3InstallMatrix()
    {
        mFullInstallMatrix[9][11] = true;
        mFullInstallMatrix[9][12] = true;

        mFullInstallMatrix[11][12] = true;

        mDocsMissingInstallMatrix[9][11] = true;
        mDocsMissingInstallMatrix[9][12] = true;

        mDocsMissingInstallMatrix[11][12] = true;
    }

    /**
     * The relocate numbering sits one lower than install, so the M3 relocate rules start at 8.
     */
    private void initM3RelocateMatrix()
    {
        mFullRelocateMatrix[8][10] = true;
        mFullRelocateMatrix[8][11] = true;
        mFullRelocateMatrix[10][11] = true;

        mDocsMissingRelocateMatrix[8][10] = true;
        mDocsMissingRelocateMatrix[8][11] = true;
        mDocsMissingRelocateMatrix[10][11] = true;
    }

    /**
     * Identical for every user type; 1 and 2 may go to 4 or 5, and 4 may go to 5.
     */
    private void initDeinstallMatrix()
    {
        mDeinstallMatrix[1][4] = true;
        mDeinstallMatrix[1][5] = true;
        mDeinstallMatrix[2][4] = true;
        mDeinstallMatrix[2][5] = true;
        mDeinstallMatrix[4][5] = true;
    }


    /**
     * Runs through the Notifier callback; after it, the next getInstance call constructs and
     * registers a new instance.
     */
    private void onDbDisconnecting()
    {
        instance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }
}
