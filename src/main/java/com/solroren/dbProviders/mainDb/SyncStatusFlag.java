/*
 * Defines bit flags for a record's sync status and pairs SQL expression builders with matching
 * Java checks over the same masks. Each qry method wraps the given column or expression in a
 * parenthesized SQL fragment; the is methods apply that test to an int.
 */
package com.solroren.dbProviders.mainDb;

public class SyncStatusFlag
{
    // 0000001
    public static final int NOT_SYNCED           = 0x01;
    // 0000010
    public static final int SENT_TO_SERVER       = 0x02;
    // 0000011
    public static final int NOT_COMMITED         = 0x03;
    // 0000100
    public static final int HELD                 = 0x04;

    // 0001000
    public static final int NEW_RECORD           = 0x08;
    // 0001001
    public static final int NEW                  = 0x09;
    
    
    // 0000000
    public static final int SYNCED               = 0x00;
    // 0010000
    public static final int IN_SYNC              = 0x10;

    public static String qryIsSynced( String synchStatus )
    {
        // Mask NOT_COMMITED | IN_SYNC is 19, so for column s this yields "(s&19)!=1"; status 1 is
        // not synced, while 3 or 17 counts as synced.
        return "(" + synchStatus + "&" + (NOT_COMMITED | IN_SYNC) + ")!=" + NOT_SYNCED;
    }

    public static String qryIsSyncedCommited( String synchStatus )
    {
        return "(" + synchStatus + "&" + (NOT_COMMITED | IN_SYNC) + ")=" + SYNCED;
    }

    public static String qryIsNotSynced( String synchStatus )
    {
        return "(" + synchStatus + "&" + (NOT_COMMITED | IN_SYNC) + ")=" + NOT_SYNCED;
    }

    public static String qrySetNotSynced( String synchStatus )
    {
        return "(" + synchStatus + "|" + NOT_SYNCED + ")";
    }

    public static String qrySetNotCommited( String synchStatus )
    {
        return "(" + synchStatus + "|" + NOT_COMMITED + ")";
    }

    public static String qryIsHeld( String syncStatus )
    {
        return "(" + syncStatus + "&" + HELD + ")!=" + 0;
    }

    public static String qrySetHeld( String syncStatus )
    {
        return "(" + syncStatus + "|" + HELD + ")";
    }

    // keeps only the NOT_COMMITED and NEW_RECORD bits
    public static String qryUnsetHeld( String syncStatus )
    {
        // Mask 11 clears IN_SYNC as well as HELD, e.g. 29 (0x1D) becomes 9.
        return "(" + syncStatus + "&" + (NOT_COMMITED | NEW_RECORD) + ")";
    }

    public static String qryIsNew( String syncStatus )
    {
        // Mask 27 must leave exactly 9: NOT_SYNCED and NEW_RECORD set, SENT_TO_SERVER and IN_SYNC
        // clear; HELD is ignored, so 13 is new but 11 is not.
        return "(" + syncStatus + "&" + (NOT_COMMITED | NEW_RECORD | IN_SYNC) + ")=" + NEW;
    }

    public static String qryIsNewSynced( String syncStatus )
    {
        return "(" + syncStatus + "&" + (NOT_COMMITED | NEW_RECORD | IN_SYNC) + ")=" + NEW_RECORD;
    }

    public static String qtySentNotCommitted( String syncStatus )
    {
        // ORs in SENT_TO_SERVER; on a NOT_SYNCED record this gives 3, NOT_COMMITED.
        return "(" + syncStatus + "|" + SENT_TO_SERVER + ")";
    }

    public static boolean isHeld( int st )
    {
        return (st & HELD) != 0;
    }

    public static boolean isInSync( int st )
    {
        return (st & IN_SYNC) != 0;
    }

    public static boolean isNew( int st )
    {
        return (st & (NOT_COMMITED | NEW_RECORD | IN_SYNC)) == NEW;
    }

    public static boolean isNewSynced( int st )
    {
        return (st & (NOT_COMMITED | NEW_RECORD | IN_SYNC)) == NEW_RECORD;
    }

    public static boolean isNotSynced( int st )
    {
        return (st & (NOT_COMMITED | IN_SYNC)) == NOT_SYNCED;
    }

    public static boolean isSynced( int st )
    {
        return (st & (NOT_COMMITED | IN_SYNC)) != NOT_SYNCED;
    }

    public static boolean isSyncedCommited( int st )
    {
        return (st & (NOT_COMMITED | IN_SYNC)) == SYNCED;
    }

    public static boolean isSyncedNotCommited( int st )
    {
        // Masks with 18, so it is true when SENT_TO_SERVER is set and IN_SYNC is clear whatever
        // bit 1 holds: 2 and 3 pass, 18 fails.
        return (st & (SENT_TO_SERVER | IN_SYNC)) == SENT_TO_SERVER;
    }
}
