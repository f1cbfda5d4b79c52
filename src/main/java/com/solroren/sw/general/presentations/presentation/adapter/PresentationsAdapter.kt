/*
 * Shows presentations as an expandable list where each group is a pair of an optional title and
 * its presentations. Group rows show the title, or a fallback label when it is null, with a
 * chevron that follows the expanded state. Child rows show the name and date, in bold while not
 * yet viewed. Each inflated row stores a holder in its tag so recycled rows skip view lookups, and
 * setItems swaps the whole data set and redraws.
 */
package com.solroren.sw.general.presentations.presentation.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.SWE.R

class PresentationsAdapter(private val mContext: Context,
                           private var mGroups: List<Pair<String?, List<AllPresentationModel>>>) :
        BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = mGroups.size

    override fun getChildrenCount(groupPosition: Int): Int = mGroups[groupPosition].second.size

    override fun getGroup(groupPosition: Int): Any = mGroups[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any = mGroups[groupPosition].second[childPosition]

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    /**
     * Child ids are positions within their group, so the first child of every group gets id 0.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // Only a freshly inflated header expands its group, so groups start open; a null parent
        // makes the safe cast null and nothing expands.
        val view: View = (convertView ?: let {
            if (parent == null || parent is ExpandableListView) {
                (parent as? ExpandableListView)?.expandGroup(groupPosition)
            }
            val row = LayoutInflater.from(mContext).inflate(R.layout.item_presentations_group, null)
            row.tag = GroupViewHolder(row)
            row
        })
        val holder: GroupViewHolder = view.tag as GroupViewHolder
        // A group with a null title shows the label_debt_others string.
        holder.routeNameTextView?.text = mGroups[groupPosition].first ?: view.context?.getString(R.string.label_debt_others)
        // Up chevron when expanded, down when collapsed.
        holder.routeDetailImageView?.setImageResource(if (isExpanded) R.drawable._chevron_dist_up
        else R.drawable._chevron_dist_down)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val model = mGroups[groupPosition].second[childPosition]
        // A recycled row keeps the holder set when it was first inflated.
        val view: View = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.item_presentations_child, null).also { row ->
            row.tag = ChildViewHolder(row)
        }
        (view.tag as ChildViewHolder?)?.apply {
            tvPresentationName?.text = model.name
            // Both styles are set explicitly because a recycled row may still carry bold from an
            // earlier unviewed item.
            tvPresentationName?.setTypeface(null, if (!model.isViewed) Typeface.BOLD else Typeface.NORMAL)
            tvPresentationData?.text = model.dateDlm
        }
        return view
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
    }

    /**
     * Empty means no groups, so groups with zero children still count as content.
     */
    override fun isEmpty(): Boolean = groupCount == 0

    /**
     * Replaces the groups wholesale and redraws all rows.
     */
    fun setItems(toList: List<Pair<String?, List<AllPresentationModel>>>) {
        mGroups = toList
        notifyDataSetChanged()
    }

    /**
     * Nullable fields let the safe calls skip a view the layout lacks.
     */
    private inner class ChildViewHolder internal constructor(view: View) {
        val tvPresentationName: TextView? = view.findViewById(R.id.tvPresentationName)
        val tvPresentationData: TextView? = view.findViewById(R.id.tvPresentationData)
    }

    private inner class GroupViewHolder internal constructor(row: View) {
        var routeNameTextView: TextView? = row.findViewById(R.id.item_route_row_name)
        var routeDetailImageView: ImageView? = row.findViewById(R.id.item_route_row_group_selector)
    }
}
