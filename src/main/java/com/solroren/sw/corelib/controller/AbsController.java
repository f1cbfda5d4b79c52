package com.solroren.sw.corelib.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the activity controllers: an activity saves and cancels nothing and adds no check rules
 * unless it says otherwise. The lists returned here are new and may be added to.
 */
public abstract class AbsController implements Controller {

    @Override
    public List<String> getSQLtoSave(ContentValues values) {
        return new ArrayList<>();
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues values) {
        return new ArrayList<>();
    }

    @Override
    public List<DbActivityCheckRule.CheckRuleModel> getCheckRule(ContentValues values) {
        return new ArrayList<>();
    }
}
