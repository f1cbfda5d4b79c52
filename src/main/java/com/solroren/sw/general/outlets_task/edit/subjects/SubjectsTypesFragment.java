/*
 * Lists the subject types of one task template, each with its outlet count, under a header that
 * holds the overall count, and opens the subjects screen for the tapped type. The task id comes
 * from the intent on first creation and from the saved bundle afterwards, and DbSubjects supplies
 * both the type list and the counter map. Counts are reloaded on every resume, so edits made in
 * the subjects screen show once the user returns. An attention dialog records its visibility in a
 * flag that survives pause and recreation, so it is dismissed on pause and shown again on resume
 * until the user closes it.
 */
package com.solroren.sw.general.outlets_task.edit.subjects;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.List;

public class SubjectsTypesFragment extends SWFragment implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {
    private static String BUNDLE_KEY_TASK_ID = "BUNDLE_KEY_TASK_ID";
    private static String BUNDLE_KEY_DIALOG_VISIBLE = "BUNDLE_KEY_DIALOG_VISIBLE";
    private final Action1<Integer> mOnItemClickAction;

    private TextView mHeader;
    private Adapter mAdapter;
    private String mTaskId;

    private Dialog mAlertDialog;
    private boolean mIsDialogVisible = false;

    public SubjectsTypesFragment() {
        // Clicks reach doOnItemClick only through the action returned by SpamProtectedAction, not
        // directly.
        mOnItemClickAction = new SpamProtectedAction<Integer>((position) -> doOnItemClick(position)).getAction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the id comes from the launching intent; after recreation the intent is
        // not read and the saved copy is used instead.
        if (savedInstanceState == null) {
            mTaskId = getActivity().getIntent().getExtras().getString("TAG_OUTLET_TASK_TEMPLATE_ID");
        } else {
            mTaskId = savedInstanceState.getString(BUNDLE_KEY_TASK_ID);
        }

        mAdapter = new Adapter(getActivity(), DbSubjects.createSubjectsTypesList(mTaskId));

        if (savedInstanceState != null) {
            mIsDialogVisible = savedInstanceState.getBoolean(BUNDLE_KEY_DIALOG_VISIBLE, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_task_subjects_types, container, false);

        mHeader = v.findViewById(R.id.frg_task_subjects_types_header);

        ListView listView = v.findViewById(R.id.frg_task_subjects_types_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            Logger.log(Event.TaskCreateEditViewPageSubjectsTypes, Activity.Open);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BUNDLE_KEY_DIALOG_VISIBLE, mIsDialogVisible);
        outState.putString(BUNDLE_KEY_TASK_ID, mTaskId);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIsDialogVisible) {
            if (mAlertDialog != null) {
                // The listener is removed before dismissing so onDismiss does not clear
                // mIsDialogVisible; the flag stays true and onResume builds a fresh dialog.
                mAlertDialog.setOnDismissListener(null);
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsDialogVisible) {
            showAlertDialog();
        }

        // Fetched on every resume, so counts changed in the subjects screen appear after
        // returning.
        final SparseArray<Integer> countMap = DbSubjects.refreshTaskOutletsMap();
        // key -1 holds the count shown in the header
        mHeader.setText(String.format(getString(R.string.label_outlet_task_outlets_count), Integer.toString(countMap.get(-1))));
        // Handing the map to the adapter rebinds every row with its own type's count.
        mAdapter.refreshSubjectCounters(countMap);
    }

    public boolean canSave() {
        return DbSubjects.canSave();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    private void doOnItemClick(int position) {
        Logger.log(Event.TaskCreateEditViewPageSubjectsTypes, Activity.Click);
        Intent intent = new Intent(getActivity(), SubjectsActivity.class);
        // The type id goes under the key that SubjectsFragment reads in onCreate to choose which
        // subjects to list.
        intent.putExtra("BUNDLE_KEY_SUBJECT_TYPE", mAdapter.getItem(position).mSubjectTypeId);
        startActivity(intent);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs when the user closes the dialog; the dismissal in onPause skips it because the
        // listener is removed first.
        mIsDialogVisible = false;
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_task_subjects;
    }

    public void showAlertDialog() {
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_outlet_task_outlets_count)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Registering the fragment as dismiss listener is what lets a close by the user clear the
        // flag that is set below.
        mAlertDialog.setOnDismissListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
        mIsDialogVisible = true;
    }

    private static final class Adapter extends EntityListAdapter<TypeModel> {
        private SparseArray<Integer> mCountBySubject;

        public Adapter(Context context, List<TypeModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_types_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position) {
            TypeModel item = getItem(position);

            // The text is null until a map arrives or when the map lacks this type, and null hides
            // the count view below. For example, with counts {3: 5}, a type 3 row shows "5" and a
            // type 4 row hides its count. The indexOfKey check keeps a missing entry from being
            // unboxed.
            String outlets = mCountBySubject != null && mCountBySubject.indexOfKey(item.mSubjectTypeId) >= 0 ? Integer.toString(mCountBySubject.get(item.mSubjectTypeId)) : null;

            TextView tvName = view.findViewById(R.id.frg_task_subjects_types_list_item_name);
            tvName.setText(item.mSubjectTypeName);

            TextView tvOutlets = view.findViewById(R.id.frg_task_subjects_types_list_item_outlets);
            tvOutlets.setText(outlets);
            view.findViewById(R.id.frg_task_subjects_types_list_item_outlets).setVisibility(TextUtils.isEmpty(outlets)? View.GONE : View.VISIBLE);
        }

        void refreshSubjectCounters(SparseArray<Integer> countBySubject) {
            mCountBySubject = countBySubject;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Uses the subject type id as the row id, the same value the click handler passes on
            // to the subjects screen.
            return mCollection.get(position).mSubjectTypeId;
        }
    }
}
