/*
 * Feeds the section navigation spinner. The closed view shows the questionnaire name and the
 * current section. The drop-down rows show every visible section with markers for current,
 * conditional and invalid state. All section data comes from the SectionsNavigator. Refresh mode,
 * set through dataChanged, shrinks the list to a single progress row until it is switched off.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.questionnaire.components.Section;

public class SectionNavSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    private SectionsNavigator mNavigator;
    private boolean mIsNavigatorMainNameShown = true;
    private boolean mIsRefreshMode;

    public SectionNavSpinnerAdapter(Context context, SectionsNavigator navigator) {
        mContext = context;
        mNavigator = navigator;
    }

    @Override
    public int getCount() {
        // In refresh mode the count is 1 so the drop-down holds exactly the progress row that
        // getDropDownView returns.
        return mIsRefreshMode ? 1 : mNavigator.getSectionCount();
    }

    @Override
    public Object getItem(int position) {
        return mNavigator.getSection(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_main_view, null);

        // The texts are filled only when a new view is inflated; a passed-in convertView is
        // returned unchanged. The closed view always shows the navigator's current section,
        // whatever position is passed in.
        if (convertView == null) {
            Section section = (Section) getItem(mNavigator.getCurrentPos());

            TextView mainTextView = view.findViewById(R.id.qr_section_navigator_main_name);
            mainTextView.setText(mNavigator.getQRModel().getName());
            mainTextView.setVisibility(mIsNavigatorMainNameShown ? View.VISIBLE : View.GONE);

            TextView sectionTextView = view.findViewById(R.id.qr_section_navigator_main_section_name);
            String text = section.getName();
            // Repeatable sections get their step number appended. For example, "Visit" at step 3
            // shows as "Visit  (3)".
            text = section.isRepeatable() ? text + "  (" + section.getStepNumber() + ")" : text;
            sectionTextView.setText(text);
        }

        return view;
    }

    public void setNavigatorMainNameShown(boolean navigatorMainNameShown) {
        mIsNavigatorMainNameShown = navigatorMainNameShown;
    }

    public void dataChanged(boolean isRefreshMode) {
        mIsRefreshMode = isRefreshMode;
        super.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (mIsRefreshMode) return getProgressView();

        final Section section = (Section) getItem(position);

        if (!section.isVisible()) {
            // Hidden sections still take a position but render as an empty, content-less View.
            return new View(mContext);
        }

        if (parent instanceof ListView) {
            final ListView list = (ListView) parent;
            // The divider is removed on the parent list each time a row is built, so the drop-down
            // shows no separators between rows.
            list.setDivider(new ColorDrawable(
                    ContextCompat.getColor(mContext, R.color.transparent)));

            list.setDividerHeight(0);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.qr_section_navigator_dropdown_view, null);
        // The row at the navigator's current position gets the dark background; every other row is
        // white.
        view.setBackgroundResource(mNavigator.getCurrentPos() == position ? R.color._color_black_75 : R.color._color_white);

        TextView sectionTextView = view.findViewById(R.id.qr_section_navigator_dropdown_section_name);
        String text = section.getName();
        text = section.isRepeatable() ? text + "  (" + section.getStepNumber() + ")" : text;
        sectionTextView.setText(text);

        if (!Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && !section.isVisited()) {
            sectionTextView.setTextColor(Color.BLACK);
        }

        // Rows are enabled only outside questionnaire view mode and only for sections not yet
        // visited. The black text color above is applied under the same condition.
        sectionTextView.setEnabled(!Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.get() && !section.isVisited());

        View conditionView = view.findViewById(R.id.qr_section_navigator_dropdown_conditional);
        conditionView.setVisibility(section.isConditional() ? View.VISIBLE : View.INVISIBLE);

        View invalidView = view.findViewById(R.id.qr_section_navigator_dropdown_invalid);

        int visibility = View.INVISIBLE;
        // The invalid marker shows when the section is invalid and either exit is not allowed or
        // the section's step is at or before the furthest visited step of its repeat block. For
        // example, if exit is allowed and the maximum visited step is 3, an invalid step 2 shows
        // the marker and an invalid step 4 does not.
        if (!section.isValid() && (!section.isExitAllowed() || section.getStepNumber() <= mNavigator.getMaxVisitedStep(section.getRepeatBlockId()))) {
            visibility = View.VISIBLE;
        }

        invalidView.setVisibility(visibility);

        return view;
    }

    private View getProgressView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(mContext);
        Resources resources = mContext.getResources();
        // Converts 60 dp to pixels for the current screen; at a density of 2.0 this gives 120 px.
        int progressSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(progressSize, progressSize));
        progressBar.setIndeterminate(true);
        // The color filter tints the spinning drawable blue.
        progressBar.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color._color_blue), PorterDuff.Mode.SRC_IN);
        linearLayout.addView(progressBar);
        return linearLayout;
    }
}
