/*
 * Room entity for the cashregister table: an auto-numbered id paired with a product id.
 */
package com.solroren.dbProviders.settings.cashregister;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity (tableName = "cashregister")
public class CashRegister {

    @PrimaryKey (autoGenerate = true)
    public long id;

    public int Product_Id;
}
