/*
 * Lists the visit comments recorded for one outlet and lets the user edit the comment of any visit
 * that has not been synced. The rows are read once in onCreate from DbVisitComments for the outlet
 * id in the arguments. Tapping an unsynced row opens CommentDialog for that visit, and its save
 * callback reloads just that row's comment from the database and redraws the list. Synced rows are
 * drawn in the inactive colour and do nothing when tapped.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.visit_comments.VisitCommentsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.db.DbVisitComments;
import com.solroren.sw.SWE.visit.navigation.target.CommentDialog;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.List;

public class VisitCommentsListFragment extends BaseOutletInfoFragment implements AdapterView.OnItemClickListener {

    /**
     * Stays -1 until onCreate reads the outlet id from the arguments.
     */
    private long mOutletId = -1;
    private VisitCommentsListFragment.VisitCommentsAdapter mAdapter;
    private ListViewEmpty mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = false;
        mShowCommonMenuToolbar = false;

        // The arguments must be present and carry the outlet id under this key, because nothing
        // here handles a missing bundle.
        Bundle bundle = getArguments();
        mOutletId = bundle.getLong("BUNDLE_OUTLET_ID");

        mAdapter = getVisitCommetsAdapter(mOutletId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The payments screen layout is reused, so its outlet-name label and its toolbars are
        // hidden and only its list is used for comments.
        View view = inflater.inflate(R.layout.act_outletmenu_payments, null);
        view.findViewById(R.id.act_outletmenu_paymets_ol_name).setVisibility(View.GONE);
        View toolbar = view.findViewById(R.id.activity_toolbar);
        toolbar.setVisibility(View.GONE);
        mList = view.findViewById(R.id.act_outletmenu_paymets_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        container.addView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.OrderFormOLInfoVisitComments, Activity.Open);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_comments;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the outlet id is written here.
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VisitCommentsModel model = (VisitCommentsModel) parent.getAdapter().getItem(position);
        // Synced comments are read-only, so taps on them are ignored.
        if (!model.isSynced) {
            // The dialog is keyed by the visit's card id, and the same id is used to reload the
            // saved comment.
            CommentDialog oCommentDialog = CommentDialog.newInstance(model.olCard_Id);
            oCommentDialog.setOnSaveListener(new CommentDialog.OnSaveListener() {
                @Override
                public void onSave() {
                    // The model is refreshed from the database and the list is rebound to show it.
                    model.comments = DbVisitComments.getVisitComment(model.olCard_Id);
                    mAdapter.notifyDataSetChanged();
                }
            });
            oCommentDialog.show(getParentFragmentManager(), "activity_comment");
        }
    }

    private VisitCommentsAdapter getVisitCommetsAdapter(long outletId) {
        // The rows are loaded only here, so after creation only the dialog's save path changes
        // what a row shows.
        List<VisitCommentsModel> list = DbVisitComments.getVisitCommentsList(outletId);

        return new VisitCommentsAdapter(getContext(), list);
    }

    public class VisitCommentsAdapter extends EntityListAdapter<VisitCommentsModel> {

        public VisitCommentsAdapter(Context context, List<VisitCommentsModel> list) {
            super(context, list);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1 as its id, so the click handler finds the tapped item by
            // position instead.
            return -1;
        }

        @Override
        protected View newView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_ol_menu_visit_comments_row, parent, false);
            // The holder is attached before its fields are filled, and bindView reads it back
            // through the tag.
            ViewHolder storage = new ViewHolder();
            view.setTag(storage);
            storage.mDateLbl = view.findViewById(R.id.visit_comments_date_lbl);
            storage.mDate = view.findViewById(R.id.visit_comments_date);
            storage.mCommentsLbl = view.findViewById(R.id.visit_comments_comments_lbl);
            storage.mComments = view.findViewById(R.id.visit_comments_comments);
            return view;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // The item is read straight from the adapter's collection, the same list whose models
            // the save callback updates in place.
            VisitCommentsModel model = mCollection.get(position);
            holder.mDate.setText(model.olCardDate);
            holder.mComments.setText(model.comments);

            // Both branches set all four colours and the enabled state, so a recycled row never
            // keeps the look of the row it showed before.
            if (model.isSynced) {
                holder.mDateLbl.setTextColor(getResources().getColor(R.color._color_inactive));
                holder.mDate.setTextColor(getResources().getColor(R.color._color_inactive));
                holder.mCommentsLbl.setTextColor(getResources().getColor(R.color._color_inactive));
                holder.mComments.setTextColor(getResources().getColor(R.color._color_inactive));
                view.setEnabled(false);
            } else {
                holder.mDateLbl.setTextColor(getResources().getColor(R.color.c__text_color_600));
                holder.mDate.setTextColor(getResources().getColor(R.color.c__text_color_950));
                holder.mCommentsLbl.setTextColor(getResources().getColor(R.color.c__text_color_600));
                holder.mComments.setTextColor(getResources().getColor(R.color.c__text_color_950));
                view.setEnabled(true);
            }
        }

        private class ViewHolder {
            public TextView mDateLbl;
            public TextView mCommentsLbl;
            public TextView mDate;
            public TextView mComments;
        }
    }

}
