/*
 * Narrows the questionnaire data check to the activity id passed in params. Saving and cancelling
 * are inherited unchanged from the questionnaire controller.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;

public class QuestionnaireAsActController extends QuestionnaireController
{
    @Override
    public boolean hasData(ContentValues params)
    {
        try (Cursor cursor = MainDbProvider.query("SELECT OL_Id, OLCard_Id, Cust_Id FROM tblOutletCardH WHERE Edit=1"))
        {
            if (cursor.moveToFirst())
            {
                // Same lookup as the parent but with a null fourth argument and the
                // TAG_VALUE_ACTIVITY_ID string; a missing key passes null as the activity id.
                return DbQuestionnaireList.getVisitQuestionnaireList(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getInt(2),
                        null,
                        params.getAsString("TAG_VALUE_ACTIVITY_ID")).getItem() != null;
            }
        }
        return false;
    }
}
