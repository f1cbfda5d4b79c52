package com.solroren.sw.module.questionnaire.header_filter;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.module.questionnaire.R;

/**
 * Shows an alert dialog with a tinted icon, a title and a single-choice list, and reports each
 * pick to a callback. Callers configure it through chained setters before calling show, and
 * onCreateDialog builds the dialog from those fields. onSaveInstanceState and onCreate carry the
 * title, items, icon and selected index across recreation. The callback is not saved, so after
 * recreation it stays the no-op default until it is set again. show proceeds only when the
 * fragment is neither added nor visible, and then goes through a SpamProtectedAction wrapper
 * around the superclass show.
 */
public class SingleChoiceDialogFragment extends DialogFragment {
    private static final String BUNDLE_DIALOG_TITLE = "BUNDLE_DIALOG_TITLE";
    private static final String BUNDLE_DIALOG_ICON = "BUNDLE_DIALOG_ICON";
    private static final String BUNDLE_DIALOG_ITEMS = "BUNDLE_DIALOG_ITEMS";
    private static final String BUNDLE_DIALOG_SELECTED_ITEM = "BUNDLE_DIALOG_SELECTED_ITEM";

    //region fields
    private String mTitle = "";
    /**
     * Default icon, used until setIcon replaces it.
     */
    private int mIcon = R.drawable.ic_launcher;
    private String[] mItems = new String[0];
    private int mSelectedItem = 0;
    /**
     * A no-op default lets the list click handler call the callback without a null check.
     */
    private Action2<Integer, String> mOnItemSelectedCallback = (position, stringItem) -> {
    };
    /**
     * The cast fixes the lambda's type for the generic wrapper; calls made through getAction reach
     * DialogFragment.show directly and skip the override below.
     */
    private final Action2<FragmentManager, String> mShowAction = new SpamProtectedAction<>(
            (Action2<FragmentManager, String>) (manager, tag) -> super.show(manager, tag)
    ).getAction();
    //endregion

    public static SingleChoiceDialogFragment getInstance() {
        return new SingleChoiceDialogFragment();
    }

    //region public API
    public SingleChoiceDialogFragment setTitle(String title) {
        mTitle = title;
        return this;
    }

    public SingleChoiceDialogFragment setIcon(int icon) {
        mIcon = icon;
        return this;
    }

    public SingleChoiceDialogFragment setItems(String[] items) {
        mItems = items;
        return this;
    }

    public SingleChoiceDialogFragment setSelectedItem(int initialSelectedItem) {
        mSelectedItem = initialSelectedItem;
        return this;
    }

    public SingleChoiceDialogFragment setOnItemSelectedCallback(Action2<Integer, String> onItemSelectedCallback) {
        mOnItemSelectedCallback = onItemSelectedCallback;
        return this;
    }
    //endregion

    //region overrides
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored only on recreation; a fresh fragment keeps whatever the setters
        // stored.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(BUNDLE_DIALOG_TITLE);
            mItems = savedInstanceState.getStringArray(BUNDLE_DIALOG_ITEMS);
            mIcon = savedInstanceState.getInt(BUNDLE_DIALOG_ICON);
            mSelectedItem = savedInstanceState.getInt(BUNDLE_DIALOG_SELECTED_ITEM);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Resources resources = getResources();
        // mutate gives this dialog its own drawable state, so the color filter does not tint other
        // users of the same resource.
        Drawable icon = resources.getDrawable(mIcon).mutate();
        icon.setColorFilter(resources.getColor(R.color._color_black_600), PorterDuff.Mode.SRC_IN);
        // Builder.show() both creates the AlertDialog and displays it before returning it.
        return new AlertDialog.Builder(requireContext())
                .setTitle(mTitle)
                .setIcon(icon)
                .setSingleChoiceItems(
                        mItems,
                        mSelectedItem,
                        (dialogInterface, position) -> {
                            // The pick is recorded so a later save keeps it. The callback receives
                            // the index and its label: with items {"All","Open","Closed"},
                            // position 2 passes (2, "Closed").
                            mSelectedItem = position;
                            mOnItemSelectedCallback.run(position, mItems[position]);
                        }
                )
                .show();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Prevents a second show while this instance is already attached.
        if (!isAdded() && !isVisible()) {
            mShowAction.run(manager, tag);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_DIALOG_TITLE, mTitle);
        outState.putStringArray(BUNDLE_DIALOG_ITEMS, mItems);
        outState.putInt(BUNDLE_DIALOG_ICON, mIcon);
        outState.putInt(BUNDLE_DIALOG_SELECTED_ITEM, mSelectedItem);
    }
    //endregion
}
