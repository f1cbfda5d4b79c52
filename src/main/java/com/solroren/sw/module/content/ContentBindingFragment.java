/*
 * A fragment listing the contents offered for one entity, each row with a check box that binds or
 * unbinds that content in the database at once. getInstance stores the entity id and type as
 * arguments, and onCreate reads them back. onCreateView loads the list from DbContent and hands it
 * to the inner adapter. Each check change is written both to the row's model and to DbContent, so
 * the shown state and the stored binding change together.
 */
package com.solroren.sw.module.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.content.ContentBindingModel;
import com.solroren.sw.module.content.databinding.ContentBindingListItemBinding;
import com.solroren.sw.module.content.db.DbContent;

import java.util.List;

/**
 * Lists the contents offered for an entity type, each with a check box: checking binds the
 * content to the entity, unchecking unbinds it.
 */
public class ContentBindingFragment extends Fragment {

    /**
     * The keys are prefixed with the class name to keep them apart from other argument keys.
     */
    private static final String ARG_ENTITY_ID = "ContentBindingFragment.ARG_ENTITY_ID";
    private static final String ARG_ENTITY_TYPE_ID = "ContentBindingFragment.ARG_ENTITY_TYPE_ID";

    private String mEntityId;
    private int mEntityTypeId;

    /**
     * Use this factory, not the bare constructor. onCreate calls requireArguments, which throws
     * when no arguments were set.
     */
    public static ContentBindingFragment getInstance(String entityId, int entityTypeId) {
        ContentBindingFragment fragment = new ContentBindingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ENTITY_ID, entityId);
        args.putInt(ARG_ENTITY_TYPE_ID, entityTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The values come from the arguments, so they are read again when the system recreates the
        // fragment.
        mEntityId = requireArguments().getString(ARG_ENTITY_ID);
        mEntityTypeId = requireArguments().getInt(ARG_ENTITY_TYPE_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(requireContext());
        // The list is queried each time the view is created, on the thread that calls
        // onCreateView.
        listView.setAdapter(new BindingAdapter(DbContent.getContentForBinding(mEntityId, mEntityTypeId)));
        return listView;
    }

    private class BindingAdapter extends BaseAdapter {
        private final List<ContentBindingModel> mItems;

        BindingAdapter(List<ContentBindingModel> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ContentBindingModel getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id. The adapter's list is set once in the constructor and
            // never replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound to its existing views instead of being inflated again.
            ContentBindingListItemBinding binding = convertView == null
                    ? ContentBindingListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
                    : ContentBindingListItemBinding.bind(convertView);
            ContentBindingModel item = getItem(position);
            binding.contentBindingName.setText(item.mContentName);
            binding.contentBindingDescription.setText(item.mDescription);
            // The old listener is cleared first. Otherwise setChecked on a recycled row would fire
            // the listener of the item it showed before, binding or unbinding that item in the
            // database.
            binding.contentBindingCheck.setOnCheckedChangeListener(null);
            binding.contentBindingCheck.setChecked(item.isBinding);
            binding.contentBindingCheck.setOnCheckedChangeListener((button, checked) -> {
                // The model keeps the new state, so a row scrolled away and rebuilt shows the box
                // as the user left it.
                item.isBinding = checked;
                // Checking calls bindContentToEntity and unchecking calls unBindContentFromEntity,
                // both with the same content, entity and type ids.
                if (checked) {
                    DbContent.bindContentToEntity(item.mContentId, mEntityId, mEntityTypeId);
                } else {
                    DbContent.unBindContentFromEntity(item.mContentId, mEntityId, mEntityTypeId);
                }
            });
            return binding.getRoot();
        }
    }
}
