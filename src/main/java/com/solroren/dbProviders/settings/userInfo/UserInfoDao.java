/*
 * Room DAO for the userInfo table: replace inserts or overwrites the row with the same dbName, the
 * two deletes remove one row or all rows, and get reads one row.
 */
package com.solroren.dbProviders.settings.userInfo;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface UserInfoDao
{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void replace(UserInfo userInfo);

    @Query("DELETE FROM userInfo WHERE dbName = :dbName")
    int delete(String dbName);

    @Query("DELETE FROM userInfo")
    int delete();

    @Query("SELECT * FROM userInfo WHERE dbName = :dbName")
    UserInfo get(String dbName);
}
