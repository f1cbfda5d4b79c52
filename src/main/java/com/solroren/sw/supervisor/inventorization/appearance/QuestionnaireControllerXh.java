/*
 * Nine-question variant that mixes seven checkbox questions with two whole-number amounts.
 * Checkbox items use the base row layout. The other items get a label with an EditText below it,
 * whose text is parsed into an Integer and written to the model on every edit. Valid only when all
 * nine fields are non-null.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.module.questionnaire.widgets.IntegerInputWidget;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

import java.util.ArrayList;

public class QuestionnaireControllerXh extends QuestionnaireController
{
    public QuestionnaireControllerXh(LinearLayout layout, InventorizationModel model)
    {
        super(layout, model);
    }

    @Override
    protected View initRow(QuestionnaireItem item)
    {
        if (item.isCheckbox())
            return super.initRow(item);

        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(textView, R.style._TextAppearance_Caption);
        // A fixed id lets addInputView place the EditText below this label through getChildAt(0).
        // That works only because the label is the first child added.
        textView.setId(R.id.id_dialog_list_value);
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvLayoutParams.rightMargin = dp(5);
        textView.setLayoutParams(tvLayoutParams);
        relativeLayout.addView(textView);

        // Unlike the base row, the input is added after the label here, because the input anchors
        // to the label.
        View view = addInputView(item, relativeLayout);
        view.setEnabled(isEnabled);
        relativeLayout.addView(view);

        textView.setText(parent.getContext().getString(item.getStringId()));
        return relativeLayout;
    }

    @Override
    protected View addInputView(QuestionnaireItem item, ViewGroup relativeLayout)
    {
        if (item.isCheckbox())
            return super.addInputView(item, relativeLayout);
        EditText editText = new EditText(parent.getContext());
        RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editTextParams.addRule(RelativeLayout.BELOW, relativeLayout.getChildAt(0).getId());
        editTextParams.topMargin = dp(5);
        editText.setLayoutParams(editTextParams);

        // The index id matches the base scheme, though nothing in this row anchors to it.
        editText.setId(list.indexOf(item));
        // The phone input class is used when isSamsung() is true. Either way, the key listener set
        // below accepts only the characters 0 to 9, so no sign can be typed.
        int type = IntegerInputWidget.isSamsung() ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(type);
        editText.setLines(1);
        // Caps the text at 10 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilterMinMax(0, Integer.MAX_VALUE)});
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        // The stored value is read as a String. Both null and the literal text "null" show as an
        // empty box.
        String value = (String) model.getAttribute(item.getDbFieldName());
        editText.setText(value == null || value.equals("null") ? "" : value);
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // An empty box stores null, which makes the field unanswered, so isValid() fails.
                // For example, typing "12" stores Integer 12.
                Integer value = TextUtils.isEmpty(editable.toString()) ? null : Integer.valueOf(Integer.parseInt(editable.toString()));
                model.setAttribute(item.getDbFieldName(), value);
            }
        });
        return editText;
    }

    @Override
    public boolean isValid()
    {
        if(!isVisible) return true;
        if(!isFieldValid(model.isSidesOk))
            return false;
        if(!isFieldValid(model.areScreenAndBrandOk))
            return false;
        if(!isFieldValid(model.isBottomGridOnFront))
            return false;
        if(!isFieldValid(model.areDoorsOK))
            return false;
        // The amounts count as answered whenever they are non-null, so 0 is valid.
        if(!isFieldValid(model.shelvesAmount))
            return false;
        if(!isFieldValid(model.areShelvesOK))
            return false;
        if(!isFieldValid(model.shelveHoldersAmount))
            return false;
        if(!isFieldValid(model.isClean))
            return false;
        if(!isFieldValid(model.isPackedIsMarked))
            return false;
        return true;
    }

    @Override
    public void clear()
    {
        model.isSidesOk = null;
        model.areScreenAndBrandOk = null;
        model.isBottomGridOnFront = null;
        model.areDoorsOK = null;
        model.shelvesAmount = null;
        model.areShelvesOK = null;
        model.shelveHoldersAmount = null;
        model.isClean = null;
        model.isPackedIsMarked = null;
        update(null);
    }

    @Override
    void initList()
    {
        list = new ArrayList<>();
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_isSidesOk, "IsSidesOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_areScreenAndBrandOk, "AreScreenAndBrandOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_isBottomGridOnFront, "IsBottomGridOnFront", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_AreDoorsOK, "AreDoorsOK", true));
        // Passing false makes this row and the holders row numeric inputs instead of checkboxes.
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_ShelvesAmmount, "ShelvesAmmount", false));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_AreShelvesOK, "AreShelvesOK", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_ShelveHoldersAmmount, "ShelveHoldersAmmount", false));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_IsClean, "IsClean", true));
        list.add(new QuestionnaireItem(R.string.label_mk_question_xh_IsPackedIsMarked, "IsPackedIsMarked", true));
    }
}
