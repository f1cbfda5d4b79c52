/*
 * Wraps a ListView in a frame together with an empty-state panel (icon and message) and a centred
 * progress spinner, and passes the common list calls through to the inner list. The list itself
 * shows or hides the panel, because the panel is registered as the list's empty view;
 * setProggresState takes the panel away while loading and gives it back afterwards. The children
 * are added as list, panel, spinner, so the spinner is drawn on top.
 */
package com.solroren.sw.corelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solroren.sw.corelib.R;

/**
 * A list that shows an icon with a "no data" text while its adapter is empty, and a progress
 * spinner instead of both while its data is loading.
 */
public class ListViewEmpty extends FrameLayout {

    private ListView mListView;
    private LinearLayout mEmptyView;
    private ImageView mEmptyIcon;
    private TextView mMessage;
    private ProgressBar mProgressBar;

    public ListViewEmpty(Context context) {
        super(context);
        init(context);
    }

    public ListViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListViewEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView = new LinearLayout(context);
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyIcon = new ImageView(context);
        mEmptyIcon.setImageResource(R.drawable._ic_view_empty);
        mEmptyView.addView(mEmptyIcon);
        mMessage = new TextView(context);
        mMessage.setText(R.string.label_empty_list_no_data);
        mMessage.setTextColor(getResources().getColor(R.color._color_black_600));
        // The dimension comes back in pixels, hence PX units.
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._text_size_body_1));
        mMessage.setGravity(Gravity.CENTER_HORIZONTAL);
        mEmptyView.addView(mMessage);
        addView(mEmptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // From here on, the ListView itself flips the panel's visibility and its own as the
        // adapter becomes empty or filled.
        mListView.setEmptyView(mEmptyView);

        mProgressBar = new ProgressBar(context);
        // The spinner starts hidden; only setProggresState shows it.
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Gives access to the inner list for calls that are not passed through here.
     */
    public ListView getListView() {
        return mListView;
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    /**
     * Id of the inner list (its saved state is kept under it).
     */
    public void setListId(int id) {
        mListView.setId(id);
    }

    public void setMessage(int resId) {
        mMessage.setText(resId);
    }

    public void setMessageColor(int color) {
        mMessage.setTextColor(color);
    }

    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mListView.setOnItemLongClickListener(listener);
    }

    public void setChoiceMode(int choiceMode) {
        mListView.setChoiceMode(choiceMode);
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    public int getFirstVisiblePosition() {
        return mListView.getFirstVisiblePosition();
    }

    /**
     * Icon of the empty state; 0 shows none.
     */
    public void setIcon(int resId) {
        // GONE takes no space, so hiding the icon lets the message sit alone in the centre of the
        // panel.
        if (resId == 0) {
            mEmptyIcon.setVisibility(GONE);
        } else {
            mEmptyIcon.setVisibility(VISIBLE);
            mEmptyIcon.setImageResource(resId);
        }
    }

    /**
     * While in progress the list and its empty state are hidden behind a spinner.
     */
    public void setProggresState(boolean inProgress) {
        mProgressBar.setVisibility(inProgress ? VISIBLE : GONE);
        if (inProgress) {
            // The empty view is detached first, so the list cannot make the panel visible again
            // during loading when its adapter changes.
            mListView.setEmptyView(null);
            mListView.setVisibility(GONE);
            mEmptyView.setVisibility(GONE);
        } else {
            mListView.setVisibility(VISIBLE);
            // Registering the panel again makes the list re-check its adapter, so the panel
            // reappears only if the adapter is null or empty.
            mListView.setEmptyView(mEmptyView);
        }
    }
}
