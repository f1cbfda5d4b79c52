/*
 * Feeds a spinner of POS equipment and puts an empty first row ahead of the collection whenever
 * the collection has at least one item. getCount, getItem and getItemId shift positions by one for
 * that row. getView shows only the name in the closed spinner, and getDropDownView fills a
 * holder-based row with labelled fields, a check mark and optional comment, reservation date and
 * project lines. setSelection takes an adapter position that counts the empty row.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.requests.db.DbPos.PosModel;

import java.util.List;

public class PosSpinnerWidgetAdapter extends EntityListAdapter<PosModel> {
    /**
     * Number of extra rows placed before the collection.
     */
    private static final int EMPTY_POSITION_SHIFT = 1;

    /**
     * Compared directly with dropdown positions; it defaults to 0, so the empty row is checked
     * until setSelection is called.
     */
    private int mSelection;

    public PosSpinnerWidgetAdapter(Context context, List<PosModel> coll) {
        super(context, coll);
    }

    public void setSelection(int selection) {
        mSelection = selection;
    }

    @Override
    public int getCount() {
        int count = mCollection.size();

        if (count > 0) { // add empty cause at min one item in collection
            // For example, three items give a count of four.
            return count + EMPTY_POSITION_SHIFT;
        }

        // An empty collection gets no empty row, so the spinner has no rows at all.
        return count;
    }

    @Override
    public PosModel getItem(int index) {
        // Position 2 maps to collection index 1; position 0 gives -1 and returns null, as does any
        // index past the end.
        int realIndex = index - EMPTY_POSITION_SHIFT;
        return (index == 0 || mCollection.isEmpty() || realIndex < 0 || realIndex >= mCollection.size())
                ? null : mCollection.get(realIndex);
    }

    @Override
    public long getItemId(int position) {
        PosModel pos = getItem(position);
        // The empty row and any position that maps to no item report id 0.
        return position == 0 || pos == null ? 0 : pos.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        // Position 0 shows blank text; every other position relies on getItem returning a model,
        // so it must lie within the count.
        textView.setText(position == 0 ? "" : getItem(position).posName);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only views inflated by initView carry a ViewHolder tag, and the cast below depends
            // on it.
            convertView = initView(parent);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        PosModel pos = getItem(position);

        // Each label is blanked together with its value when the field is empty or the row is the
        // empty one, so a label never shows without a value.
        holder.serialNoLabel.setText(pos != null && !TextUtils.isEmpty(pos.serialNo)
                ? mContext.getString(R.string.label_pos_serial_number) : "");
        holder.serialNo.setText(pos != null && !TextUtils.isEmpty(pos.serialNo) ? pos.serialNo : "");

        holder.posNameLabel.setText(pos != null && !TextUtils.isEmpty(pos.posName)
                ? mContext.getString(R.string.label_pos_equipment) : "");
        holder.posName.setText(pos != null && !TextUtils.isEmpty(pos.posName) ? pos.posName : "");

        holder.brandLabel.setText(pos != null && !TextUtils.isEmpty(pos.brand)
                ? mContext.getString(R.string.label_pos_brand) : "");
        holder.brand.setText(pos != null && !TextUtils.isEmpty(pos.brand) ? pos.brand : "");

        // The check mark follows mSelection alone, so with mSelection 0 the empty row is the
        // checked one.
        holder.selectionIcon.setChecked(mSelection == position);

        ((LinearLayout) holder.comment.getParent()).setVisibility(
                pos == null || TextUtils.isEmpty(pos.comment) ? View.GONE : View.VISIBLE);

        // The comment line is hidden above when the comment is null or empty, and its text is only
        // set when the line is shown.
        if (pos != null && !TextUtils.isEmpty(pos.comment)) {
            holder.comment.setText(pos.comment);
        }

        // Runs on every bind, because a recycled row may have shown these lines for another item.
        reservationDateAndProjectInit(holder, pos);

        return convertView;
    }

    /**
     * The project line shows only together with a reservation date; without a date both lines are
     * hidden, whatever the project value.
     */
    private void reservationDateAndProjectInit(ViewHolder holder, PosModel pos) {
        if (pos != null &&
                !TextUtils.isEmpty(pos.reservationDate)) {

            ((LinearLayout) holder.reservationDate.getParent()).setVisibility(View.VISIBLE);
            holder.reservationDate.setText(pos.reservationDate);

            ((LinearLayout) holder.project.getParent()).setVisibility(
                    TextUtils.isEmpty(pos.project) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(pos.project)) {
                holder.project.setText(pos.project);
            }
        } else {
            ((LinearLayout) holder.reservationDate.getParent()).setVisibility(View.GONE);
            ((LinearLayout) holder.project.getParent()).setVisibility(View.GONE);
        }
    }

    private View initView(ViewGroup parent) {
        // Inflated against the parent but not attached to it, so the spinner attaches it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pos_relocation_pos_spinner_dropdown, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.serialNo = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_serial_no);
        holder.serialNoLabel = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_serial_no_label);
        holder.posName = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_name);
        holder.posNameLabel = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_name_label);
        holder.reservationDate = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_reservation_date);
        holder.project = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_project);
        holder.comment = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_comment);
        holder.selectionIcon = view.findViewById(R.id.item_pos_relocation_pos_spinner_dropdown_icon);
        holder.brandLabel = view.findViewById(R.id.item_pos_relocation_pos_spinner_brand);
        holder.brand = view.findViewById(R.id.item_pos_relocation_pos_spinner_brand_value);

        // getDropDownView reads this tag back when the row is recycled.
        view.setTag(holder);
        return view;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {
        // do nothing
    }

    /**
     * Holds the dropdown row's views, so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView serialNo;
        TextView serialNoLabel;
        TextView posName;
        TextView posNameLabel;
        TextView reservationDate;
        TextView project;
        TextView comment;
        CheckedTextView selectionIcon;
        TextView brandLabel;
        TextView brand;
    }
}
