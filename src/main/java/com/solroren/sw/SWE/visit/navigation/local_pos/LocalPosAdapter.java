/*
 * List adapter for local POS rows. Each row shows an item's details, a tri-state presence
 * checkbox, a spinner of equipment states loaded once from the database, and comment and info
 * icons. Row widgets keep their position in their tags, and clicks and spinner picks are passed to
 * listener interfaces set by the owner. The adapter never writes to the models; presence, state,
 * comment and info events are only reported. The spinner uses one of two parallel list pairs, one
 * of which starts with an empty entry whose id is -1.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;

public class LocalPosAdapter extends EntityListAdapter<LocalPosModel> implements View.OnClickListener {
    /**
     * State names and their ids in query order; index i of one list matches index i of the other.
     */
    private final ArrayList<String> mData = new ArrayList<>();
    private final ArrayList<Integer> mDataIds = new ArrayList<>();

    /**
     * The same lists with an empty name and id -1 put first. If the query gives no cursor, all
     * four lists stay empty.
     */
    private final ArrayList<String> mDataWithEmpty = new ArrayList<>();
    private final ArrayList<Integer> mDataIdsWithEmpty = new ArrayList<>();

    private Context mContext;
    /**
     * -1 means no row is selected; setSelectedPosition redraws the whole list.
     */
    private int mSelectedPosition = -1;
    private OnItemSelectedListener mListener;
    private OnItemCommentChanged mCommentChangeListener;
    private OnItemStateChanged mStateChangeListener;
    private OnItemInfoSelected mInfoSelectedListener;

    protected LocalPosAdapter(Context context, List<LocalPosModel> receiptList) {
        super(context, receiptList);
        mContext = context;
        initSpinnerData();
    }

    /**
     * Expects the id in column 0 and the name in column 1. Example: rows (3, A) and (5, B) give
     * names [A, B] with ids [3, 5], and [, A, B] with ids [-1, 3, 5].
     */
    private void initSpinnerData() {
        try (Cursor cursor = MainDbProvider.query(DbLocalPos.getLocalPosStatesSql())) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Integer itemId = cursor.getInt(0);
                    String itemName = cursor.getString(1);

                    mData.add(itemName);
                    mDataIds.add(itemId);
                }

                mDataWithEmpty.add("");
                mDataWithEmpty.addAll(mData);

                mDataIdsWithEmpty.add(-1);
                mDataIdsWithEmpty.addAll(mDataIds);
            }
        }
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_local_pos, null);
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.localPosName = view.findViewById(R.id.item_local_pos_name);
        viewHolder.commentArea = view.findViewById(R.id.item_local_pos_comment_area);
        viewHolder.serialNo = view.findViewById(R.id.item_local_pos_serial_no);
        viewHolder.inventNo = view.findViewById(R.id.item_local_pos_invent_no);
        viewHolder.installationDate = view.findViewById(R.id.item_local_pos_installationdate);
        viewHolder.threeSideContractNumber = view.findViewById(R.id.item_local_pos_threesidecontractnumber);
        viewHolder.threeSideContractStartDate = view.findViewById(R.id.item_local_pos_threesidecontractstartdate);
        viewHolder.threeSideContractEndDate = view.findViewById(R.id.item_local_pos_threesidecontractenddate);
        viewHolder.equipmentExists = view.findViewById(R.id.item_local_pos_exists);
        viewHolder.equipmentState = view.findViewById(R.id.item_local_pos_state);
        viewHolder.infoIcon = view.findViewById(R.id.item_local_pos_info);
        // The holder is stored as the row's tag so bindView and onClick can reach its views.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View convertView, final int position) {
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        LocalPosModel data = mCollection.get(position);
        // Cleared first, so rebuilding the spinner's adapter and selection does not fire the
        // listener left from an earlier bind, which captured another position.
        viewHolder.equipmentState.setOnItemSelectedListener(null);
        viewHolder.infoIcon.setTag(position);
        viewHolder.equipmentState.setTag(position);
        // onClick reads these tags to find the item's position.
        viewHolder.equipmentExists.setTag(position);
        viewHolder.commentArea.setTag(position);
        // A row whose presence is not 1, or whose code was scanned, gets the list with the empty
        // entry.
        initStateSpinner(viewHolder.equipmentState, data.equipmentExists != 1 || data.codeWasScanned, data);

        viewHolder.localPosName.setText(data.localPosName);
        viewHolder.serialNo.setText(data.serialNo);
        viewHolder.inventNo.setText(data.inventNo);
        viewHolder.installationDate.setText(data.installationDate);
        viewHolder.threeSideContractNumber.setText(data.threeSideContractNumber);
        viewHolder.threeSideContractStartDate.setText(data.threeSideContractStartDate);
        viewHolder.threeSideContractEndDate.setText(data.threeSideContractEndDate);
        viewHolder.equipmentExists.setEnabled(data.canSetExists);
        viewHolder.equipmentExists.setState(data.equipmentExists);
        // The state can be chosen only when presence is 1.
        viewHolder.equipmentState.setEnabled(data.equipmentExists == 1);
        viewHolder.commentArea.setBackgroundResource(TextUtils.isEmpty(data.comments) ? R.drawable._ic_comment_new : R.drawable._ic_comment_view);
        // Comments can be opened when presence cannot be set by the user or is already 1.
        viewHolder.commentArea.setEnabled(!data.canSetExists || data.equipmentExists == 1);

        viewHolder.equipmentExists.setOnClickListener(this);
        viewHolder.commentArea.setOnClickListener(this);
        viewHolder.infoIcon.setOnClickListener(this);

        viewHolder.equipmentState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Uses the position captured at bind time, not the spinner's pos.
                LocalPosModel model = getItem(position);

                // The list is read from the spinner's own adapter, which holds one more entry when
                // it has the empty one. Otherwise pos is mapped through the wrong id list and
                // reports a state off by one.
                boolean isEmptyPicker = adapterView.getCount() == mDataIdsWithEmpty.size();

                // Example: with the empty list [-1, 3, 5], pos 0 gives -1 and pos 2 gives 5; with
                // the plain list [3, 5], pos 1 gives 5.
                int newState = isEmptyPicker ? mDataIdsWithEmpty.get(pos) : mDataIds.get(pos);

                // Selection events that only echo the bound state are dropped, including the one
                // the spinner sends after its selection is set in initStateSpinner.
                if (model.equipmentState == newState) {
                    return;
                }
                // Called without a null check, so the state listener must be set before rows are
                // bound.
                mStateChangeListener.onChangedState(newState, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initStateSpinner(Spinner equipmentState, boolean isNew, LocalPosModel data) {

        // The list with the empty entry is also used while no state is set, so the spinner shows
        // the empty entry instead of defaulting to the first state.
        boolean withEmpty = isNew || data.equipmentState == -1;
        ArrayList<String> tempData = withEmpty ? mDataWithEmpty : mData;
        ArrayList<Integer> tempRefData = withEmpty ? mDataIdsWithEmpty : mDataIds;

        // A new adapter is built on each bind and on each presence toggle.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, tempData);
        adapter.setDropDownViewResource(R.layout.item_local_pos_spinner_dropdown);

        equipmentState.setAdapter(adapter);

        // A state that is not in the chosen list sets no selection and leaves the spinner at its
        // default.
        int nIndex = tempRefData.indexOf(data.equipmentState);

        if (nIndex >= 0) {
            // Example: state 5 gives index 2 in the empty list and index 1 in the plain list.
            equipmentState.setSelection(nIndex);
        }
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position.
        return i;
    }

    @Override
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Every view that gets this listener holds its position as an Integer tag, set in
        // bindView.
        LocalPosModel item = getItem((int) view.getTag());

        switch (view.getId()) {
            case R.id.item_local_pos_exists:
                if (view instanceof NullableCheckBoxNew) {
                    NullableCheckBoxNew checkBox = (NullableCheckBoxNew) view;
                    checkBox.toogle();
                    // Walks three parents up from the checkbox to the row root, whose tag is the
                    // ViewHolder, so it depends on how deeply the row layout nests the checkbox.
                    ViewHolder holder = (ViewHolder) ((View) view.getParent().getParent().getParent()).getTag();
                    Spinner equipmentState = holder.equipmentState;
                    // Uses the checkbox's new state rather than item.equipmentExists, because the
                    // model is not updated here.
                    initStateSpinner(equipmentState, !checkBox.isChecked() || item.codeWasScanned, item);
                    if (checkBox.isChecked())
                        equipmentState.performClick();
                    if (mListener != null)
                        mListener.onItemSelected(checkBox.getState(), (int) view.getTag());
                }
                break;
            case R.id.item_local_pos_comment_area:
                if (mCommentChangeListener != null)
                    mCommentChangeListener.onChangedComment((int) view.getTag());
                break;
            case R.id.item_local_pos_info:
                // Called without a null check, so the info listener must be set before an info
                // icon is clicked.
                mInfoSelectedListener.onItemInfoSelected(item.localPOSID);
                break;
        }
    }

    public void setOnItemSelected(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setItemCommentListener(OnItemCommentChanged listener) {
        mCommentChangeListener = listener;
    }

    public void setOnItemStateListener(OnItemStateChanged listener) {
        mStateChangeListener = listener;
    }

    public void setOnItemInfoListener(OnItemInfoSelected listener) {
        mInfoSelectedListener = listener;
    }

    private static class ViewHolder {
        TextView localPosName;
        NullableCheckBoxNew equipmentExists;
        Spinner equipmentState;
        ImageView commentArea;
        ImageView infoIcon;
        TextView serialNo;
        TextView inventNo;
        TextView installationDate;
        TextView threeSideContractNumber;
        TextView threeSideContractStartDate;
        TextView threeSideContractEndDate;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int checkBoxState, int position);
    }

    public interface OnItemCommentChanged {
        void onChangedComment(int position);
    }

    /**
     * newStateId is -1 when the empty entry is picked.
     */
    public interface OnItemStateChanged {
        void onChangedState(int newStateId, int position);
    }

    public interface OnItemInfoSelected {
        void onItemInfoSelected(String localPosId);
    }
}
