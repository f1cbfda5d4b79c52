/*
 * Handles the questionnaire activity. It finds the outlet card being edited and asks
 * DbQuestionnaireList whether a visit questionnaire exists for it. It also supplies the SQL that
 * commits or discards questionnaire responses.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuestionnaireController extends AbsController
{
    @Override
    public boolean hasData(ContentValues params)
    {
        // try-with-resources closes the cursor on every path, including the return from inside the
        // block.
        try (Cursor cursor = MainDbProvider.query("SELECT OL_Id, OLCard_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1"))
        {
            if (cursor.moveToFirst())
            {
                // Only the first Edit=1 row is used, with OL_Id, OLCard_Id and Cust_Id passed in
                // that order; no such row yields false.
                return DbQuestionnaireList.getVisitQuestionnaireList(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getInt(2)).getItem() != null;
            }
        }
        return false;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues params)
    {
        List<String> cancelQueries = new ArrayList<>(Arrays.asList(DbQResponses.getDeleteWorkingSet()));
        // Response working-set deletion runs before the photo report cancel queries, and both are
        // collected into one mutable list.
        cancelQueries.addAll(new ArrayList<>(Arrays.asList(DbPhotoReportContentHelper.getSQLtoCancel())));
        return cancelQueries;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues params)
    {
        // Save commits only the response working set; no photo report queries are included.
        return Arrays.asList(DbQResponses.getSaveWorkingSet());
    }
}
