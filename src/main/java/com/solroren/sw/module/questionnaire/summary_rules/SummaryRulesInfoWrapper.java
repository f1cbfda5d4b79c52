package com.solroren.sw.module.questionnaire.summary_rules;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.module.questionnaire.SectionsNavigator;

import java.util.HashMap;
import java.util.List;

/**
 * The summary (final) rules of the questionnaire that fail for the current answers, validated once
 * when the wrapper is made. A failing hard rule blocks the save, soft ones only warn.
 */
public class SummaryRulesInfoWrapper {

    private static final int PADDING_DP = 8;

    private final List<FinalRulesValidator.InvalidRule> mInvalidRules;

    public SummaryRulesInfoWrapper(SectionsNavigator navigator) {
        mInvalidRules = new FinalRulesValidator(navigator).validate();
    }

    /**
     * Whether any rule fails.
     */
    public boolean hasInfo() {
        return !mInvalidRules.isEmpty();
    }

    /**
     * True when no hard rule fails, so the questionnaire may be saved.
     */
    public boolean isValid() {
        for (FinalRulesValidator.InvalidRule rule : mInvalidRules) {
            if (rule.isHard()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The messages of the failing rules by item id, shown under the items.
     */
    public HashMap<String, String> getSummaryErrors() {
        HashMap<String, String> errors = new HashMap<>();
        for (FinalRulesValidator.InvalidRule rule : mInvalidRules) {
            errors.put(rule.itemId, rule.getDescription());
        }
        return errors;
    }

    /**
     * One row per item with failing rules (page, question, messages); a tap opens the item's page.
     */
    public View getInfoView(Context context, ISummaryRulesPageNavigator navigator) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        ScrollView scrollView = new ScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(padding, padding, padding, padding);
        scrollView.addView(container);

        for (FinalRulesValidator.InvalidRule rule : mInvalidRules) {
            TextView row = new TextView(context);
            row.setPadding(0, padding, 0, padding);
            String text = "<b>" + TextUtils.htmlEncode(String.valueOf(rule.sectionName)) + "</b><br/>"
                    + TextUtils.htmlEncode(String.valueOf(rule.itemName)) + "<br/>" + rule.getDescription();
            row.setText(Html.fromHtml(text));
            row.setOnClickListener(v -> {
                if (navigator != null) {
                    navigator.navigateToItem(rule.itemId);
                }
            });
            container.addView(row);
        }
        return scrollView;
    }
}
