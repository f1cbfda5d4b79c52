/*
 * Builds and shows a single-choice AlertDialog of the lookup values of one evaluation unit, read
 * from the database on each call to show. The user sees captions, but the listener receives the
 * matching value id.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of one lookup value (tblEvaluationUnitLookupItems) of an evaluation unit; the chosen
 * value id is passed to the accept listener.
 */
public class EUDialogSpinner {

    public interface OnValueChosenListener {
        void onValueChosen(String valueId);
    }

    private static final String SQL_LOOKUP_ITEMS =
            "SELECT Value_Id, ValueCaption FROM tblEvaluationUnitLookupItems WHERE Eu_Id=? ORDER BY ValueCaption";

    private final Context mContext;
    private AlertDialog mDialog;
    private OnValueChosenListener mOnValueChosenListener;

    public EUDialogSpinner(Context context) {
        mContext = context;
    }

    public void setOnValueChosenListener(OnValueChosenListener listener) {
        mOnValueChosenListener = listener;
    }

    /**
     * The current value (an id or a caption) is shown as chosen.
     */
    public AlertDialog show(int euId, String title, String currentValue, DialogInterface.OnDismissListener listener) {
        // Ids and captions are parallel lists in caption order, so the clicked index picks the
        // matching id.
        final List<String> ids = new ArrayList<>();
        List<String> captions = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(SQL_LOOKUP_ITEMS, euId)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
                captions.add(cursor.getString(1));
            }
        }
        // A current value that matches neither an id nor a caption leaves checked at -1, so no
        // item starts selected.
        int checked = ids.indexOf(currentValue);
        if (checked < 0) {
            checked = captions.indexOf(currentValue);
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setSingleChoiceItems(captions.toArray(new String[0]), checked, (dialog, which) -> {
                    if (mOnValueChosenListener != null) {
                        mOnValueChosenListener.onValueChosen(ids.get(which));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The dismiss listener is set after create, so it runs for both ways of closing the
        // dialog.
        mDialog.setOnDismissListener(listener);
        mDialog.show();
        return mDialog;
    }
}
