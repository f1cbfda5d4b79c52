package com.solroren.sw.supervisor.requests.repairs.confirmation;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Singleton table of status transitions for the current user types, indexed by status id.
 */
public class StatusMatrix {
    /**
     * Status ids passed in must be in 0..24, or matrix indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private int mMatrixSize = 25;

    // mMatrix[currentStatus][nextStatus] is true when the transition is allowed
    private boolean[][] mMatrix = new boolean[mMatrixSize][mMatrixSize];

    private UserType[] mUserTypes;

    private static final int NEW_STATUS = 0;
    private static StatusMatrix instance;

    private StatusMatrix(UserType userType) {
        init(userType);
    }

    /**
     * The init calls only ever set cells to true, so the tables of several user types are merged.
     * With M2 and OS, both 0->2 and 2->6 are allowed.
     */
    private StatusMatrix(UserType... userTypes) {
        for (UserType userType : userTypes) {
            init(userType);
        }
        mUserTypes = userTypes;
    }

    /**
     * Built lazily from the current user types and cleared when the main database disconnects, so
     * the next call rebuilds it.
     */
    public static StatusMatrix getInstance() {
        if (instance == null) {
            instance = new StatusMatrix(DbRepairsList.getCurrentUserTypes());
            // the observer keeps the instance it was registered for
            StatusMatrix createdInstance = instance;
            Notifier.mainDbDisconnecting.observe(createdInstance.mMainDbDisconnectingUpdate);
        }
        return instance;
    }

    private final Runnable mMainDbDisconnectingUpdate = () -> onDbDisconnecting();

    public enum UserType {
        M2,
        OS
    }

    /**
     * Gets UserType that is allowed to work
     *
     * @return Array of user types
     */
    public UserType[] getUserTypes() {
        return mUserTypes;
    }

    /**
     * Check if UserType is in an array of user types
     *
     * @param userType UserType to check
     * @return Boolean true if in case user type is in array of user types
     */
    public boolean checkIfUserIs(UserType userType) {
        for (int pos = 0; pos < mUserTypes.length; pos++) {
            if (mUserTypes[pos] == userType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if user can work with repair requests
     *
     * @return Boolean. False if user must not see repairs requests
     */
    public boolean checkIfUserCanWorkWithRepairsRequest() {
        // With no user types the matrix stays all false, so no status is ever available.
        return mUserTypes.length > 0;
    }

    /**
     * Get list of available statuses for one VideoId
     *
     * @param currentStatusId Video status id
     * @param videoId         repair request id
     * @return short ids' of available statuses
     */
    public Integer[] getAvailableStatuses(int currentStatusId, long videoId) {
        HashMap<Long, Integer> statuses = new HashMap<>();
        statuses.put(videoId, currentStatusId);
        return getAvailableStatuses(statuses);
    }

    /***
     *
     * @param statuses HashMap with id repairs and status ids
     * @return short ids' of available statuses of all provided repairs
     */
    public Integer[] getAvailableStatuses(HashMap<Long, Integer> statuses) {
        // A repair in NEW status (0) adds its transitions only when the database marks it as
        // needing M2 approval. m2Approved is null only when no repair is NEW, and then that branch
        // is never reached.
        HashMap<Long, Boolean> m2Approved = prepareNeedM2ApprovedForNewRequests(statuses);
        HashSet<Integer> availableStatuses = new HashSet<>();
        // The result is a set union across repairs in no set order. With M2 and OS, {a:2, b:14}
        // gives {6, 8, 23, 24}.
        for (int nextStatus = 0; nextStatus < mMatrixSize; nextStatus++) {
            for (Map.Entry<Long, Integer> status : statuses.entrySet()) {
                Integer statusId = status.getValue();
                if (mMatrix[statusId][nextStatus]) {
                    if (statusId != NEW_STATUS ||
                            (statusId == NEW_STATUS && m2Approved != null && m2Approved.get(status.getKey()))) {
                        availableStatuses.add(nextStatus);
                    }
                }
            }
        }
        return availableStatuses.toArray(new Integer[availableStatuses.size()]);
    }

    /**
     * Checks for possibility to change status from all current states
     *
     * @param currentStatusId current status id
     * @param videoId         repair request id
     * @return Boolean. False in case of no available statuses
     */
    public boolean hasAvailableStatuses(int currentStatusId, long videoId) {
        HashMap<Long, Integer> statuses = new HashMap<>();
        statuses.put(videoId, currentStatusId);
        return hasAvailableStatuses(statuses);
    }

    /**
     * Checks for possibility to change status from all current states
     *
     * @param statuses HashMap where KEY = videoId, VALUE = current status id
     * @return Boolean. False in case of no available statuses
     */
    public boolean hasAvailableStatuses(HashMap<Long, Integer> statuses) {
        // Same rule as getAvailableStatuses, but it stops at the first allowed transition.
        HashMap<Long, Boolean> m2Approved = prepareNeedM2ApprovedForNewRequests(statuses);
        for (int nextStatus = 0; nextStatus < mMatrixSize; nextStatus++) {
            for (Map.Entry<Long, Integer> status : statuses.entrySet()) {
                Integer statusId = status.getValue();
                if (mMatrix[statusId][nextStatus]) {
                    if (statusId != NEW_STATUS ||
                            (statusId == NEW_STATUS && m2Approved != null && m2Approved.get(status.getKey()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks for possibility to change status video
     *
     * @param currentStatusId current status id
     * @param newStatusId     new status id
     * @return a boolean value responsible for the status of the check
     */
    public boolean canChangeStatus(int currentStatusId, int newStatusId) {
        // This reads the raw table and does not apply the M2-approval rule for NEW requests.
        return mMatrix[currentStatusId][newStatusId];
    }

    /**
     * Maps each NEW-status repair id to false before the database call updates the flags. Returns
     * null when no repair is NEW, including for an empty map.
     */
    private HashMap<Long, Boolean> prepareNeedM2ApprovedForNewRequests(HashMap<Long, Integer> statuses) {
        HashMap<Long, Boolean> newStatuses = new HashMap<>();
        //Filter new statuses
        for (Map.Entry<Long, Integer> item : statuses.entrySet()) {
            if (item.getValue() == NEW_STATUS) {
                newStatuses.put(item.getKey(), false);
            }
        }
        //Find new status which must to be approved by M2
        if (newStatuses.size() > 0) {
            DbRepairsList.markRepairsWithBreakagesNeedM2Approved(newStatuses);
            return newStatuses;
        }
        return null;
    }

    /**
     * Each type only adds its own transitions to the shared matrix.
     */
    private void init(UserType userType) {
        switch (userType) {
            case M2:
                initM2Matrix();
                break;
            case OS:
                initOSMatrix();
                break;
        }
    }

    /**
     * M2 transitions. Returns to NEW (0) come only from the OS table.
     */
    private void initM2Matrix() {
        mMatrix[0][2] = true;
        mMatrix[0][18] = true;
        mMatrix[14][23] = true;
        mMatrix[14][24] = true;
        mMatrix[20][21] = true;
        mMatrix[20][22] = true;
    }

    private void initOSMatrix() {
        mMatrix[2][6] = true;
        mMatrix[2][8] = true;
        mMatrix[10][0] = true;
        mMatrix[10][13] = true;
        mMatrix[11][0] = true;
        mMatrix[11][14] = true;
        mMatrix[15][0] = true;
        mMatrix[15][9] = true;
        mMatrix[17][0] = true;
        mMatrix[17][13] = true;
        mMatrix[19][0] = true;
        mMatrix[19][20] = true;
        mMatrix[22][0] = true;
        mMatrix[22][20] = true;
        mMatrix[24][0] = true;
        mMatrix[24][14] = true;
    }

    //region called when database has started disconnecting
    private void onDbDisconnecting() {
        // Clearing the static reference makes the next getInstance build a fresh matrix.
        instance = null;
        Notifier.mainDbDisconnecting.unobserve(mMainDbDisconnectingUpdate);
    }
    //endregion
}
