/*
 * Room entity mapping the userInfo table, one row per dbName primary key, with a customer ID, a
 * customer name and two further text columns.
 */
package com.solroren.dbProviders.settings.userInfo;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "userInfo")
public class UserInfo
{
    @PrimaryKey()
    @NonNull
    public String dbName = "";
    public String OrgStructureID;
    public int Cust_Id;
    public String Cust_Name;
    public String ClientName;
}
