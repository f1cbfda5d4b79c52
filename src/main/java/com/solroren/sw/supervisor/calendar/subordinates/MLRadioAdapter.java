/*
 * Renders the controller's visible rows as a single-choice list with indented level headers,
 * expand icons and group dividers. The adapter keeps no list of its own: count and items come from
 * MLRadioController, so every change there must be followed by notifyDataSetChanged. A row click
 * toggles that row's subtree through the controller. A radio change reports the new choice to the
 * controller, which forwards it to the data provider.
 */
package com.solroren.sw.supervisor.calendar.subordinates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.ModelItemML;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;

public class MLRadioAdapter extends ArrayAdapter<ModelItemML> implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the expand/collapse and selection state. It is built from the provider inside the
     * constructor, so the provider must already be able to answer its queries then.
     */
    private final MLRadioController mController;

    public MLRadioAdapter(Context ctx, MLRadioDataProvider dataProvider) {
        super(ctx, R.layout.frg_task_subjects_list_item);
        mController = new MLRadioController(dataProvider);
    }

    @Override
    public int getCount() {
        // Counts only the rows currently unfolded, not collapsed descendants.
        return mController.getItemsCount();
    }

    @Override
    public ModelItemML getItem(int position) {
        return mController.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        // Recycled rows already carry a ViewHolder from newView, so only fresh rows are inflated.
        if (convertView == null) {
            itemView = newView(parent);
        } else {
            itemView = convertView;
        }
        bindView(itemView, position);
        return itemView;
    }

    /**
     * Click listener for whole item view, toggles expand/collapse state
     */
    @Override
    public void onClick(View v) {
        // The holder's position is the one written by the latest bindView, so it matches the row
        // as currently shown.
        ViewHolder vh = (ViewHolder) v.getTag();
        mController.toggle(vh.mPosition);
        // Expanding or collapsing changes row count and order, so the whole list must redraw.
        notifyDataSetChanged();
    }

    /**
     * Click check listener
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The radio's tag is the row position stored in bindView, boxed as an Integer.
        ModelItemML item = getItem((Integer) buttonView.getTag());
        mController.updateCheck(item, isChecked);
    }

    /**
     * Control showing level name section
     */
    public boolean showLevelName(ModelItemML entry, int position) {
        // A header shows at the start of each run of equal level names; names A, A, B show headers
        // on rows 0 and 2.
        boolean show = position == 0;
        if (!show) {
            // not first item in the list
            show = !(entry.mLevelName.equals(getItem(position - 1).mLevelName));
        }
        return show;
    }

    /**
     * Control bottom divider showing
     */
    public boolean showBottomDivider(ModelItemML entry, int position) {
        // Mirrors showLevelName: a divider closes each run of equal level names, so A, A, B gives
        // dividers on rows 1 and 2.
        boolean show = getCount() - 1 == position;
        if (!show) {
            // not last item in the list
            show = !(entry.mLevelName.equals(getItem(position + 1).mLevelName));
        }
        return show;
    }

    /* PRIVATE */

    /**
     * Create and configure new View instance
     */
    private View newView(ViewGroup parent) {
        // Child views are looked up once and cached in the tag, so bindView never searches the
        // hierarchy.
        ViewHolder viewHolder = new ViewHolder();
        View itemView = LayoutInflater.from(getContext())
                .inflate(R.layout.frg_ml_list_item_radio, parent, false);
        viewHolder.mLevelName = itemView
                .findViewById(R.id.frg_ml_list_item_radio_level_name);
        viewHolder.mCheck = itemView
                .findViewById(R.id.frg_ml_list_item_radio_check);
        viewHolder.mName = itemView
                .findViewById(R.id.frg_ml_list_item_radio_name);
        viewHolder.mExpandIcon = itemView
                .findViewById(R.id.frg_ml_list_item_radio_expand);
        viewHolder.mBottomDivider = itemView
                .findViewById(R.id.frg_ml_list_item_radio_bottom_divider);
        itemView.setTag(viewHolder);
        return itemView;
    }

    private void bindView(View itemView, int position) {
        ModelItemML entry = getItem(position);
        ViewHolder vh = (ViewHolder) itemView.getTag();

        itemView.setOnClickListener(this);
        // Stored so onClick can map the clicked row back to its position.
        vh.mPosition = position;

        vh.mLevelName.setText(entry.mLevelName);
        vh.mLevelName.setVisibility(showLevelName(entry, position) ? View.VISIBLE : View.GONE);
        // Indent is 40 px per level beyond the first plus a 5 px base: level 1 gets 5, level 3
        // gets 85.
        vh.mLevelName.setPadding((entry.mLevel-1)*40 + 5,10,0,0);

        vh.mCheck.setVisibility(View.VISIBLE);
        // Detaching the listener first keeps setChecked on a recycled row from reporting a choice
        // the user never made.
        vh.mCheck.setOnCheckedChangeListener(null);
        vh.mCheck.setChecked(mController.isItemChecked(entry));
        vh.mCheck.setOnCheckedChangeListener(this);
        vh.mCheck.setTag(position);
        vh.mCheck.setEnabled(entry.mCheckEnabled);

        vh.mName.setText(entry.mName);
        vh.mName.setTextColor(entry.mDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);

        // The expand drawable is used while canExpand reports true, otherwise the collapse
        // drawable.
        int iconResId = entry.canExpand() ? R.drawable.svm_ic_expand_small:R.drawable.svm_ic_collapse_small;
        vh.mExpandIcon.setImageResource(iconResId);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.mExpandIcon.getLayoutParams();
        // Same indent formula as the level header, so the icon lines up under it.
        params.setMargins((entry.mLevel-1)*40 + 5, 0, 0, 0);
        vh.mExpandIcon.setLayoutParams(params);

        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned on rows without
        // children.
        vh.mExpandIcon.setVisibility(entry.canExpand() || entry.canCollapse() ?
                View.VISIBLE:View.INVISIBLE);
        vh.mBottomDivider.setVisibility(showBottomDivider(entry, position) ?
                View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Always holds exactly one id, the controller's first checked id. The controller's list must
     * not be empty, or get(0) throws.
     */
    public ArrayList<String> getCheckedItemsIds() {
        ArrayList<String> coll = new ArrayList<>();
        coll.add(mController.getCheckedItemId());

        return coll;
    }

    /**
     * The argument is not consulted. The name is whatever the controller recorded on its last
     * updateCheck, or null if none happened.
     */
    public String getNameByOrgstructureId(String strId) {
        return mController.getCheckedItemName();
    }

    /*
     * Fields and classes
     */

    private static class ViewHolder {

        private TextView mLevelName;

        private RadioButton mCheck;
        private TextView mName;

        private ImageView mExpandIcon;

        private View mBottomDivider;

        /**
         * Row position from the latest bind, read by onClick.
         */
        private int mPosition;
    }
}
