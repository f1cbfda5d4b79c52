package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.List;

/**
 * The data side of one visit activity (or of a common part of the visit): whether it holds data,
 * the SQL that keeps or drops its working data when the visit is saved or cancelled, and the check
 * rules it adds. The values carry the visit's flags (e.g. TAG_VALUES_IS_NEW).
 */
public interface Controller {

    boolean hasData(ContentValues values);

    List<String> getSQLtoSave(ContentValues values);

    List<String> getSQLtoCancel(ContentValues values);

    List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values);
}
