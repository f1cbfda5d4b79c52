/*
 * Builds a vertical list of input views, one for each item of a questionnaire section. After the
 * activity is recreated, it also reconnects a date or time picker dialog that is still open. The
 * constructor stores the section, the table-level listener, the saved dialog state and the review
 * flag. init then looks up the saved dialog by its tag, creates each item view through
 * SectionItemFactory, and gives the reopened picker the listener of the widget at the saved
 * position. Save events from child popups pass straight on to the table-level listener.
 */
package com.solroren.sw.module.questionnaire.table_quest;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.questionnaire.components.Section;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;

import java.util.List;

public class QRegularView extends LinearLayout implements OnSaveLastPopUpDataListener {

    private Section section;
    private QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener;
    /**
     * Saved state of the last open dialog, holding its fragment tag and the item position it came
     * from. It is null when no dialog needs to be reconnected.
     */
    private SectionItemData sectionItemData;
    private boolean isReview;

    public QRegularView(Context context, Section section, QTableView.OnSaveLastDialogDataListener onSaveLastDialogDataListener,
                        SectionItemData sectionItemData, boolean isReview) {
        super(context);
        this.section = section;
        this.onSaveLastDialogDataListener = onSaveLastDialogDataListener;
        this.sectionItemData = sectionItemData;
        this.isReview = isReview;
        setOrientation(VERTICAL);
    }

    @Override
    public void onSaveLastPopUpData(SectionItemData sectionItemData) {
        onSaveLastDialogDataListener.onSaveLastDialogData(sectionItemData);
    }

    /**
     * Each call appends a new set of item views and removes none of the existing ones.
     */
    public void init() {

        DialogFragment dialogFragment = null;

        if (sectionItemData != null) {
            // The context must be a FragmentActivity, or this cast throws. The dialog is found by
            // the tag that was saved when it was opened.
            dialogFragment = (DialogFragment) ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(sectionItemData.getDialogTag());

            // The saved dialog is no longer in the fragment manager. The listener's stored data is
            // reset and the local copy is cleared, so no reconnection happens in the loop below.
            if (dialogFragment == null) {
                onSaveLastDialogDataListener.onResetLastDialogData();

                sectionItemData = null;
            }
        }

        List<SectionItem> items = section.getItemList();

        if (items != null) {

            for (int i = 0; i < items.size(); ++i) {

                SectionItem sectionItem = items.get(i);
                // The item index i is passed to the factory as the position. That same index is
                // later compared with the saved position.
                View view = SectionItemFactory.createView(getContext(), sectionItem, this, i, isReview);

                // The factory may return null. Such an item adds no child view, but i still
                // advances, so positions follow the item list and not the child views.
                if (view != null) {
                    addView(view);
                }

                // Reattach the restored picker dialog to the widget it was opened from
                if (view != null && sectionItemData != null && i == sectionItemData.getViewGroupPosition()) {
                    // The view at the saved position must be a DateInputWidget, TimeInputWidget or
                    // DateTimeInputWidget. Any other type makes the last cast throw
                    // ClassCastException.
                    DateTimeInputWidget dateTimeInputWidget = view instanceof DateInputWidget
                            ? (DateInputWidget) view : view instanceof TimeInputWidget
                            ? (TimeInputWidget) view : (DateTimeInputWidget) view;

                    // The listener is set only when the fragment's class and the saved tag both
                    // match the same picker kind. Otherwise the dialog is left without a widget
                    // listener.
                    if (dialogFragment != null && dialogFragment instanceof DatePickerDialog
                            && sectionItemData.getDialogTag().equals("DIALOG_TAG_DATE_PICKER")) {
                        ((DatePickerDialog) dialogFragment)
                                .setOnDateSetListener(dateTimeInputWidget.getDateSetListener());
                    } else if (dialogFragment != null && dialogFragment instanceof TimePickerDialog
                            && sectionItemData.getDialogTag().equals("DIALOG_TAG_TIME_PICKER")) {
                        ((TimePickerDialog) dialogFragment)
                                .setOnTimeSetListener(dateTimeInputWidget.getTimeSetListener());
                    }
                }
            }
        }
    }

}
