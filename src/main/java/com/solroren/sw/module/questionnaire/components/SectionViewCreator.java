/*
 * Builds the Android view for one questionnaire section, picking one of four builders from the
 * section's flags: a tabular grid, a web page, a report, or a scrollable list of regular fields.
 * Regular and tabular sections that end up with nothing to show are replaced by an empty-state
 * view. For regular sections, a hidden 1×1 px focusable view is added before the fields are
 * initialised, and the empty check relies on it being child 0. Callbacks and state passed to
 * create are handed straight to the QRegularView or QTableView that is built.
 */
package com.solroren.sw.module.questionnaire.components;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.Utils;
import com.solroren.sw.module.questionnaire.table_quest.QRegularView;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.questionnaire.widgets.SectionReportView;
import com.solroren.sw.module.questionnaire.widgets.SectionUrlView;

import java.util.List;

/** Utilities for creating simple regular or complex tabular sections */
public class SectionViewCreator
{
    /**
     * Used as both the width and the height of the hidden focus holder, so it takes up almost no
     * space on screen.
     */
    private static final int SIZE_1_PX = 1;

    /** Factory method for creating a required section kind:
     * regular fields, tabular (grid), report or web page */
    public static View create(Context context,
                              Section section,
                              QTableView.OnSaveLastDialogDataListener saveListener,
                              SectionItemData sectionData,
                              boolean isReadOnly,
                              int enteredUserId,
                              List<Integer> numericCpiValues,
                              QTableView.OnSaveLastScrolledPosition saveLastScrolledPositionListener,
                              int existingContentGuid,
                              QTableView.OnContentClick onContentClick)
    {
        View sectionView;
        // The table flag is checked first, so a section flagged as both a table and a report is
        // built as a tabular section. The web-page flag only matters once the report flag is set.
        if (section.isTable()) {
            sectionView = createTabularSection(context, section, saveListener,
                    sectionData, isReadOnly, enteredUserId, numericCpiValues,
                    saveLastScrolledPositionListener, existingContentGuid, onContentClick);
        } else {
            if (section.isReport()) {
                sectionView = section.isWebPage()
                        ? createUrlSection(context, section)
                        : createReportSection(context, section);
            } else {
                sectionView = createRegularSection(context, section, saveListener, sectionData, isReadOnly);
            }
        }

        return sectionView;
    }

    /** Method for creating regular fields section  */
    private static View createRegularSection(Context context,
                                             Section section,
                                             QTableView.OnSaveLastDialogDataListener saveListener,
                                             SectionItemData sectionData,
                                             boolean isReadOnly)
    {
        ScrollView view = new ScrollView(context);
        // Lets the scroll container itself take focus in touch mode, together with the hidden
        // focus holder inside it.
        view.setFocusableInTouchMode(true);
        LinearLayout sectionLayout = createSimpleRegularSection(context, section, saveListener, sectionData, isReadOnly);

        // Fields are disabled after the section is built, so read-only sections still show the
        // same fields as editable ones.
        if (isReadOnly) {
            //block all fields
            Utils.disableViews(sectionLayout);
        }
        // When no field is visible, the scroll container is dropped and a separate inflated empty
        // layout is returned. It is inflated with a null parent because it is returned on its own
        // rather than attached here.
        if (showRegularEmptyView(sectionLayout)) {
            return LayoutInflater.from(context).inflate(R.layout.svm_questionnaire_empty_view, null);
        }
        view.addView(sectionLayout);
        return view;
    }

    private static LinearLayout createSimpleRegularSection(Context context, Section section,
                                                           QTableView.OnSaveLastDialogDataListener saveListener,
                                                           SectionItemData sectionData,
                                                           boolean isReadOnly)
    {
        QRegularView qRegularView = new QRegularView(context, section, saveListener, sectionData, isReadOnly);
        // The holder is added before init(), and showRegularEmptyView relies on it being child 0
        // and skips that index.
        addHiddenFocusHolder(context, qRegularView);
        qRegularView.init();
        return qRegularView;
    }

    // The first child is the hidden focus holder, so it is skipped
    private static boolean showRegularEmptyView(LinearLayout section) {
        boolean showEmptyView = true;
        // Starts at index 1 to pass over the focus holder. Returns true when no later child is
        // VISIBLE. For example, the holder plus three GONE fields gives true. If the holder is the
        // only child, the loop never runs and the result is also true.
        for (int i = 1; i < section.getChildCount(); i++) {
            View child = section.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                showEmptyView = false;
                break;
            }
        }
        return showEmptyView;
    }

    /** Method for creating tabular view */
    private static View createTabularSection(Context c,
                                             Section section,
                                             QTableView.OnSaveLastDialogDataListener saveListener,
                                             SectionItemData sectionData,
                                             boolean isReadOnly,
                                             int enteredUserId,
                                             List<Integer> numericCpiValues,
                                             QTableView.OnSaveLastScrolledPosition saveLastScrolledPositionListener,
                                             int existingContentGuid,
                                             QTableView.OnContentClick onContentClick)
    {
        QTableView qTableView = new QTableView(c, section, saveListener,
                sectionData, isReadOnly, enteredUserId, numericCpiValues,
                saveLastScrolledPositionListener, existingContentGuid, onContentClick);
        // Only a table that reports data is returned. Otherwise a ListViewEmpty is returned in its
        // place, and the QTableView that was just built is not used.
        if (qTableView.hasData()) {
            return qTableView;
        } else {
            ListViewEmpty listViewEmpty = new ListViewEmpty(c);
            if (section.isTable()) {
                listViewEmpty.setIcon(R.drawable.questionnaire_table_no_data);
                listViewEmpty.setMessage(R.string.questionnaire_table_no_data);
                Resources resources = listViewEmpty.getResources();
                // The colour is read from the empty view's own resources, which come from the same
                // context c.
                listViewEmpty.setMessageColor(resources.getColor(R.color._color_black_250));
            }
            return listViewEmpty;
        }
    }

    private static View createReportSection(Context c, Section section) {
        SectionReportView rootView = new SectionReportView(c);
        // The step number is passed along with the report id, so the report view gets both values
        // for this section.
        rootView.setReportId(section.getReportId(), section.getStepNumber());
        return rootView;
    }

    private static View createUrlSection(Context c, Section section) {
        return new SectionUrlView(c, section.getUrl());
    }

    private static void addHiddenFocusHolder(Context context, LinearLayout rootView) {
        View emptyViewForTop = new View(context);
        emptyViewForTop.setFocusable(true);
        emptyViewForTop.setFocusableInTouchMode(true);
        // This is the addView(child, width, height) overload, so SIZE_1_PX sets the size in
        // pixels, not the index. The view is focusable but effectively invisible.
        rootView.addView(emptyViewForTop, 1, SIZE_1_PX);
    }
}
