/*
 * Stand-in for DataRetainer of the ra.retainer library, which no package registry serves. The
 * library keeps the fields of an object that are marked for retention in a Bundle across a
 * configuration change; the app marks no field, so there is nothing to keep or bring back.
 */
package ra.retainer;

import android.os.Bundle;

public final class DataRetainer
{
    private DataRetainer()
    {
    }

    public static void retain(Object owner, Bundle outState)
    {
    }

    public static void restore(Object owner, Bundle savedState, Object defaults)
    {
    }
}
