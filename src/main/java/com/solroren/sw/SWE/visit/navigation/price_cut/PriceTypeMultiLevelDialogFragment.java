/*
 * Builds an AlertDialog around a ListView driven by MLAdapter, which gets its levels from
 * PriceTypeDataProvider. The provider reads all price types once, links each child to its parent,
 * lists the types of one level in getItems and gives the path back to the zero node in getParents.
 * The id passed to getInstance preselects its type when that type exists. A pick of a type that
 * has sub-types is ignored. A pick of a leaf type, or a null item, reports the id with the row
 * position and closes the dialog. The listener is a plain field, so it must be set again whenever
 * the fragment is created anew.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the price type of a price monitoring row from the tree of tblPriceTypes (ParentID). A
 * type with sub-types opens them; picking a type, or the top row (no type, '-1'), reports it
 * with the row position and closes the dialog.
 */
public class PriceTypeMultiLevelDialogFragment extends DialogFragment {

    /**
     * Keys for the values stored by getInstance and read back in onCreateDialog.
     */
    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_PRICE_TYPE_ID = "ARG_PRICE_TYPE_ID";
    /**
     * The id of "no price type" in the price monitoring working set.
     */
    private static final String NO_PRICE_TYPE = "-1";

    /**
     * Ordering by Name makes every level alphabetical, because getItems keeps the insertion order
     * of mTypes.
     */
    private static final String SQL_PRICE_TYPES = "SELECT PriceTypeID, ParentID, Name FROM tblPriceTypes ORDER BY Name";

    private OnTypeChangedListener mListener;

    public interface OnTypeChangedListener {
        /**
         * @param priceTypeName the picked price type id ('-1' for none)
         * @param id            the list position of the row
         */
        void onChangedPriceType(String priceTypeName, Integer id);
    }

    /**
     * The values are stored in the arguments Bundle so they survive re-creation. A null or unknown
     * priceTypeId simply preselects nothing.
     */
    public static PriceTypeMultiLevelDialogFragment getInstance(int position, String priceTypeId) {
        PriceTypeMultiLevelDialogFragment fragment = new PriceTypeMultiLevelDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_PRICE_TYPE_ID, priceTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemPriceTypeListener(OnTypeChangedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the fragment was not created through
        // getInstance.
        final int position = requireArguments().getInt(ARG_POSITION);
        String currentId = requireArguments().getString(ARG_PRICE_TYPE_ID);

        // The provider queries the database here, on the calling thread, each time the dialog is
        // created.
        PriceTypeDataProvider dataProvider = new PriceTypeDataProvider(getString(R.string.label_price_cut_price_type_empty));
        MLAdapter<PriceTypeModel> adapter = new MLAdapter<>(getActivity(), dataProvider);
        // A lookup by id; NO_PRICE_TYPE, null or an id missing from tblPriceTypes all give null,
        // and then nothing is preselected.
        PriceTypeModel current = dataProvider.mTypes.get(currentId);
        if (current != null) {
            adapter.onSelectedItem(current);
        }

        ListView listView = new ListView(getActivity());
        adapter.setListView(listView);
        // The adapter's two header views are added before setAdapter, as ListView on older
        // platform versions requires.
        listView.addHeaderView(adapter.getHeaderViewZero());
        listView.addHeaderView(adapter.getHeaderViewOne());
        listView.setAdapter(adapter);
        // Click handling is left to the adapter; the picked listener below only decides what a
        // pick does.
        listView.setOnItemClickListener(adapter.getOnItemClickListener());
        adapter.setOnItemPickedListener(item -> {
            // A type with sub-types is a branch, so returning here keeps the dialog open. For
            // example, a type with mChildCount 2 does not report and does not dismiss.
            if (item != null && item.getChildCount() > 0) {
                return;
            }
            if (mListener != null) {
                mListener.onChangedPriceType(item == null ? NO_PRICE_TYPE : item.mId, position);
            }
            // The dialog is dismissed after a leaf pick even when no listener is set.
            dismiss();
        });

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.label_price_cut_price_type)
                .setView(listView)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * All price types, read once; a type whose parent is not a price type is on the first level.
     */
    private static class PriceTypeDataProvider implements IDataProvider<PriceTypeModel> {
        /**
         * Keyed by PriceTypeID. The LinkedHashMap keeps the query's order by Name. If an id
         * repeats, the later row's model replaces the earlier one but keeps the first insertion
         * position.
         */
        private final Map<String, PriceTypeModel> mTypes = new LinkedHashMap<>();
        /**
         * Root of the tree. It is not stored in mTypes and carries the NO_PRICE_TYPE id.
         */
        private final PriceTypeModel mZeroNode = new PriceTypeModel();

        PriceTypeDataProvider(String zeroName) {
            mZeroNode.mId = NO_PRICE_TYPE;
            mZeroNode.mName = zeroName;
            Cursor cursor = MainDbProvider.query(SQL_PRICE_TYPES);
            try {
                while (cursor.moveToNext()) {
                    PriceTypeModel model = new PriceTypeModel();
                    model.mId = cursor.getString(0);
                    model.mParentId = cursor.getString(1);
                    model.mName = cursor.getString(2);
                    mTypes.put(model.mId, model);
                }
            } finally {
                cursor.close();
            }
            // This runs only after every row is loaded, so a parent read after its child is still
            // found. Parent ids that match no price type are cleared, which moves that type to the
            // first level. For example, ParentID '9' with no type 9 becomes null.
            for (PriceTypeModel model : mTypes.values()) {
                PriceTypeModel parent = model.mParentId == null ? null : mTypes.get(model.mParentId);
                if (parent != null) {
                    parent.mChildCount++;
                    model.mHasParent = true;
                } else {
                    model.mParentId = null;
                }
            }
        }

        @Override
        public List<PriceTypeModel> getItems(PriceTypeModel parent) {
            // For the zero node this lists the types with no parent; for any other node it lists
            // that node's children. Each call scans every type.
            String parentId = parent == mZeroNode ? null : parent.mId;
            List<PriceTypeModel> items = new ArrayList<>();
            for (PriceTypeModel model : mTypes.values()) {
                if (parentId == null ? model.mParentId == null : parentId.equals(model.mParentId)) {
                    items.add(model);
                }
            }
            return items;
        }

        @Override
        public PriceTypeModel getZeroNode() {
            return mZeroNode;
        }

        /**
         * Walks up the parent ids, inserting each parent at the front, so the list runs from the
         * zero node down to the direct parent. For example, C under B under A gives [zero, A, B].
         */
        @Override
        public List<PriceTypeModel> getParents(PriceTypeModel child) {
            List<PriceTypeModel> parents = new ArrayList<>();
            PriceTypeModel parent = child.mParentId == null ? null : mTypes.get(child.mParentId);
            while (parent != null) {
                parents.add(0, parent);
                parent = parent.mParentId == null ? null : mTypes.get(parent.mParentId);
            }
            parents.add(0, mZeroNode);
            return parents;
        }
    }

    /**
     * A price type of the tree.
     */
    public static class PriceTypeModel extends BaseMLWValueModel {
        /**
         * Keys shared by getJsonValue and parseModel.
         */
        private static final String JSON_ID = "Id";
        private static final String JSON_NAME = "Name";

        String mId;
        String mParentId;
        String mName;
        int mChildCount;
        boolean mHasParent;

        public PriceTypeModel() {
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            return mHasParent;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JSON_ID, mId);
            json.put(JSON_NAME, mName);
            return json;
        }

        /**
         * Only id and name are restored. Parent id, child count and hasParent keep their defaults,
         * so a parsed model sits on the first level with no children.
         */
        @Override
        public PriceTypeModel parseModel(JSONObject jsonObject) {
            PriceTypeModel model = new PriceTypeModel();
            model.mId = jsonObject.optString(JSON_ID, null);
            model.mName = jsonObject.optString(JSON_NAME, null);
            return model;
        }

        /**
         * The field order here must match CREATOR.createFromParcel below.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mParentId);
            dest.writeString(mName);
            dest.writeInt(mChildCount);
            dest.writeByte((byte) (mHasParent ? 1 : 0));
        }

        public static final Creator<PriceTypeModel> CREATOR = new Creator<PriceTypeModel>() {
            @Override
            public PriceTypeModel createFromParcel(Parcel in) {
                PriceTypeModel model = new PriceTypeModel();
                model.mId = in.readString();
                model.mParentId = in.readString();
                model.mName = in.readString();
                model.mChildCount = in.readInt();
                model.mHasParent = in.readByte() != 0;
                return model;
            }

            @Override
            public PriceTypeModel[] newArray(int size) {
                return new PriceTypeModel[size];
            }
        };
    }
}
