/*
 * Controls an activity that always reports data and contributes no SQL: save and cancel each
 * return a new empty list.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;

import java.util.ArrayList;
import java.util.List;

public class TaskController extends AbsController
{
    public static final String SPECIAL_RULE_FOR_MARS = "SPECIAL_RULE_FOR_MARS";
    private List<CheckRuleModel> mCheckRules = new ArrayList<CheckRuleModel>()
    {
    };

    @Override
    public boolean hasData(ContentValues params)
    {
        // Data presence never depends on database state or params here.
        return true;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues params) {
        // An empty list means saving this activity runs no queries of its own.
        return new ArrayList<String>()
        {
        };
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues params) {
        return new ArrayList<String>()
        {
        };
    }
}
