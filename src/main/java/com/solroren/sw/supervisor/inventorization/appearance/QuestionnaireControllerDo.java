/*
 * Five yes/no checkbox questions, each stored in a nullable Boolean field of the model. The
 * questionnaire is valid only when all five are answered, and clear() resets them to unanswered
 * and redraws.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import android.widget.LinearLayout;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class QuestionnaireControllerDo extends QuestionnaireController
{
    public QuestionnaireControllerDo(LinearLayout layout, InventorizationModel model)
    {
        super(layout, model);
    }

    @Override
    public boolean isValid()
    {
        // A hidden questionnaire never blocks validation.
        if(!isVisible) return true;
        if(!isFieldValid(model.isCasingOk))
            return false;
        if(!isFieldValid(model.hasPump))
            return false;
        if(!isFieldValid(model.hasBeerContour))
            return false;
        if(!isFieldValid(model.noBathDefects))
            return false;
        if(!isFieldValid(model.hasCompressor))
            return false;
        return true;
    }

    @Override
    public void clear()
    {
        // Null shows as the unset checkbox state after the redraw below.
        model.isCasingOk = null;
        model.hasPump = null;
        model.hasBeerContour = null;
        model.noBathDefects = null;
        model.hasCompressor = null;
        update(null);
    }

    @Override
    void initList()
    {
        list = new ArrayList<>();
        // These field names must resolve through model.getAttribute to the same fields isValid()
        // and clear() read directly, or the checks and the screen will disagree.
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_IsCasingOK, "IsCasingOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasPump, "HasPump", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasBeerContour, "HasBeerContour", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_NoBathDefects, "NoBathDefects", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_do_HasCompressor, "HasCompressor", true));
    }
}
