/*
 * Shows the unconfirmed reasons from DbPosEquipment.getUnconfirmedReasonSC in a title-less list
 * dialog, checks the reason passed in, and saves the reason the user taps for one POS item. Two
 * factory methods fill the argument bundle, and onCreate reads it back. The MK_MODE flag decides
 * whether the visit key holds a long card id or a String session id. On a tap the choice is
 * written to the database, the target fragment is told to refresh, and the dialog closes.
 */
package com.solroren.sw.general.pos;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.List;

public class UnconfirmedReasonDialog extends DialogFragment
{
    private static final String OUTLET_ID_KEY = "outlet_id_key";
    /**
     * Holds a long from one factory and a String from the other; MK_MODE tells onCreate which
     * getter to use.
     */
    private static final String VISIT_ID_KEY = "visit_id_key";
    private static final String POS_ID_KEY = "pos_id_key";
    private static final String NFC_CODE_KEY = "nfc_code_key";
    private static final String REASON_ID_KEY = "reason_id_key";
    private static final String MK_MODE = "MK_MODE";

    private long mOutletId;
    /**
     * Filled only when MK_MODE is false; otherwise it keeps its default 0.
     */
    private long OLCard_id;
    /**
     * Filled only when MK_MODE is true; otherwise it stays null.
     */
    private String mSessionId;
    private int mPosId;
    private String mNfcCode;

    /**
     * Decides which row is drawn checked; a tap saves a reason and closes the dialog without
     * changing this field.
     */
    private int mReasonId;
    private IRefreshListener mRefreshListener;
    /**
     * Copied from MK_MODE, so it is true only for instances built by the sessionId factory.
     */
    private boolean isSupervisor;

    /**
     * Visit mode: stores visitId as a long and sets MK_MODE to false.
     */
    public static UnconfirmedReasonDialog newInstance(long outletId, long visitId, int posId, String nfcCode, int reasonId)
    {
        UnconfirmedReasonDialog dialog = new UnconfirmedReasonDialog();
        Bundle args = new Bundle();
        args.putLong(OUTLET_ID_KEY, outletId);
        args.putLong(VISIT_ID_KEY, visitId);
        args.putInt(POS_ID_KEY, posId);
        args.putString(NFC_CODE_KEY, nfcCode);
        args.putInt(REASON_ID_KEY, reasonId);
        args.putBoolean(MK_MODE, false);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Supervisor mode: stores sessionId as a String under the same visit key and sets MK_MODE to
     * true.
     */
    public static UnconfirmedReasonDialog newInstance(long outletId, String sessionId, int posId, String nfcCode, int reasonId)
    {
        UnconfirmedReasonDialog dialog = new UnconfirmedReasonDialog();
        Bundle args = new Bundle();
        args.putLong(OUTLET_ID_KEY, outletId);
        args.putString(VISIT_ID_KEY, sessionId);
        args.putInt(POS_ID_KEY, posId);
        args.putString(NFC_CODE_KEY, nfcCode);
        args.putInt(REASON_ID_KEY, reasonId);
        args.putBoolean(MK_MODE, true);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args =  getArguments();
        // The mode is read first because it picks the value type stored under VISIT_ID_KEY.
        isSupervisor = args.getBoolean(MK_MODE);
        mOutletId = args.getLong(OUTLET_ID_KEY);
        if(isSupervisor)
        {
            mSessionId = args.getString(VISIT_ID_KEY);
        }
        else
            OLCard_id = args.getLong(VISIT_ID_KEY);
        mPosId = args.getInt(POS_ID_KEY);
        mNfcCode = args.getString(NFC_CODE_KEY);
        mReasonId = args.getInt(REASON_ID_KEY);
    }

    private class ReasonsAdapter extends EntityListAdapter<ReasonModel>
    {
        private class ViewHolder
        {
            TextView mReasonTextView;
            CheckedTextView mReasonCheckBox;
        }

        public ReasonsAdapter(Context context, List<ReasonModel> collection)
        {
            super(context, collection);
        }

        @Override
        public long getItemId(int position)
        {
            // Returns the database ReasonId instead of the position, so the click listener's id
            // argument is the reason id it writes.
            return getItem(position).mReasonId;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.item_pos_unconfirmed_reason, null);
            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.mReasonTextView = view.findViewById(R.id.item_pos_unconfirmed_reason_name);
            viewHolder.mReasonCheckBox = view.findViewById(R.id.item_pos_unconfirmed_reason_icon);

            // The holder is kept as the view tag so bindView can reach both child views without
            // finding them again.
            view.setTag(viewHolder);
            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            final ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.mReasonTextView.setText(mCollection.get(position).mReasonText);
            // Only the row whose id equals the reason given at creation is checked; an id matching
            // no row leaves every row unchecked.
            viewHolder.mReasonCheckBox.setChecked(mReasonId == getItem(position).mReasonId);
        }
    }

    public static class ReasonModel
    {
        public ReasonModel(Cursor data)
        {
            // Expects the cursor to be positioned on a row that has ReasonId and ReasonValue
            // columns.
            mReasonId = data.getInt(data.getColumnIndex("ReasonId"));
            mReasonText = data.getString(data.getColumnIndex("ReasonValue"));
        }

        public int mReasonId;
        public String mReasonText;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ReasonsAdapter(getActivity(), DbPosEquipment.getUnconfirmedReasonSC()));
        listView.setOnItemClickListener((parent, view, position, id)  -> {
            parent.setSelection(position);
            // Ticket mode requires both the classification type preference to equal 2 and the
            // apply-changes flag to be on.
            boolean isTicketMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2 && Preferences.getObj().B_APPLY_POS_CHANGES.get();
            if(isSupervisor && isTicketMode) {
                // In supervisor ticket mode, setSessionItemData stores only the chosen reason,
                // keyed by the session id.
                DbPosEquipment.setSessionItemData(mOutletId, mSessionId, mPosId, mNfcCode, "0", String.valueOf(id));
            }
            else {
                // Every other case calls setItemData with the same fixed flag strings and the
                // reason id. The key is the session id for a supervisor and the card id otherwise.
                if(isSupervisor)
                    DbPosEquipment.setItemData(mOutletId, mSessionId, mPosId, mNfcCode, "0","1","0","0", String.valueOf(id));
                else
                    DbPosEquipment.setItemData(mOutletId, OLCard_id, mPosId, mNfcCode, "0", "1", "0","0", String.valueOf(id));
            }
            // The refresh runs after the write so that the caller's list shows the saved reason.
            mRefreshListener.onRefreshList();
            getDialog().dismiss();
        });
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The target fragment is cast to IRefreshListener here, and the click handler relies on
        // this listener being set.
        mRefreshListener = (IRefreshListener) getTargetFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), 0);
        // The no-title feature is requested here, before the dialog gets any content, as
        // Window.requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
