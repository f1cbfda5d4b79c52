/*
 * Room DAO that hands out cashregister ids per product: get looks up an existing id, add inserts a
 * new row, clear empties the table.
 */
package com.solroren.dbProviders.settings.cashregister;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public abstract class CodeProviderDao {

    @Query("DELETE FROM cashregister")
    public abstract int clear();

    /**
     * The ifnull wrapper yields -1 when no row has this Product_Id, so callers can test for -1
     * instead of null.
     */
    @Query("SELECT " +
            "ifnull((SELECT id FROM cashregister WHERE Product_Id=:prdId),-1)")
    public abstract long get(int prdId);

    /**
     * A new CashRegister keeps id at 0, which the insert turns into NULL so SQLite assigns the
     * next rowid; the returned value is that rowid.
     */
    public long add(int prdId) {
        CashRegister cashRegister = new CashRegister();
        cashRegister.Product_Id = prdId;

        return add(cashRegister);
    }

    @Insert (onConflict = OnConflictStrategy.ABORT)
    protected abstract long add(CashRegister cashRegister);
}
