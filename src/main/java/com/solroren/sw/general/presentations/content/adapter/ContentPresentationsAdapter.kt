/*
 * Backs an expandable list where each group header shows the file name of the group's leading
 * AllContentModel and a chevron for its expanded state. A group with a non-empty item list expands
 * into exactly one child row, which holds a GridView of that list. getChildView builds a
 * ContentPresentationsGridAdapter over the group's list on every bind and routes its item taps to
 * the listener from setAdapterItemClick, as a group position plus an index within that group. The
 * grid lambda reads itemClick only when a tap happens, so a listener set after binding still
 * receives taps.
 */
package com.solroren.sw.general.presentations.content.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R

class ContentPresentationsAdapter(private val mContext: Context, private var mGroups: ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>) : BaseExpandableListAdapter() {

    /**
     * A no-op default, so taps made before setAdapterItemClick is called are dropped without a
     * null check.
     */
    private var itemClick : OnClickListener = object : OnClickListener {
        override fun onClickListener(groupPosition: Int, childPosition: Int) {
        }
    }

    override fun getGroupCount(): Int = mGroups.size

    // Each non-empty group has a single child row holding a grid of its items
    override fun getChildrenCount(groupPosition: Int) =
            if (mGroups[groupPosition].second.isNullOrEmpty()) 0 else 1

    override fun getGroup(groupPosition: Int): Any = mGroups[groupPosition]

    /**
     * getChildrenCount reports at most one child per group, so childPosition is 0 here and this
     * returns the group's first item.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any =
            mGroups[groupPosition].second[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long =
            childPosition.toLong()

    /**
     * Ids are plain positions, so they shift whenever setItems changes the groups.
     */
    override fun hasStableIds(): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        var row = convertView
        // Inflates only when no recycled row is supplied; the tag caches the found views so later
        // binds skip the lookups.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.item_presentations_group, null)
            row.tag = GroupViewHolder(row)
        }
        (row.tag as GroupViewHolder).apply {
            routeNameTextView?.text = mGroups[groupPosition].first.contentFileName
            routeDetailImageView?.apply {
                // A recycled row may carry the other state, so the chevron is set on every bind:
                // up when expanded, down when collapsed.
                setImageResource(if (isExpanded) R.drawable._chevron_dist_up else R.drawable._chevron_dist_down)
            }
        }

        return row
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        var group = convertView
        if (group == null) {
            group =  LayoutInflater.from(mContext)
                    .inflate(R.layout.item_presentation_content_grid_child, null)
            group.tag = ChildViewHolder(group)
        }
        val viewHolder = group.tag as ChildViewHolder?
        val adapter = ContentPresentationsGridAdapter(mContext, mGroups[groupPosition].second)
        adapter.setAdapterItemClick {
            // The grid reports only the item index; the captured groupPosition supplies the group
            // half of the pair.
            itemClick.onClickListener(groupPosition = groupPosition, childPosition = it)
        }
        viewHolder?.gridView?.adapter = adapter

        return group!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    /**
     * Counts groups only, so groups whose item lists are all empty still make the adapter
     * non-empty.
     */
    override fun isEmpty(): Boolean = groupCount == 0

    fun setItems(toList: java.util.ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>) {
        // Keeps the caller's list reference rather than a copy, so later edits to that list appear
        // on the next rebind.
        mGroups = toList
        notifyDataSetChanged()
    }

    fun setAdapterItemClick(function: (groupPosition:Int, childPosition:Int) -> Unit) {
        itemClick = object : OnClickListener {
            override fun onClickListener(groupPosition: Int, childPosition: Int) {
                function(groupPosition, childPosition)
            }
        }
    }

    interface OnClickListener {
        fun onClickListener(groupPosition: Int, childPosition: Int)
    }

    private inner class ChildViewHolder(view: View) {
        val gridView: GridView? = view.findViewById(R.id.item_child_contentfile_gridview)
    }

    private inner class GroupViewHolder(row: View) {
        var routeNameTextView: TextView? = null
        var routeDetailImageView: ImageView? = null

        init {
            routeNameTextView = row.findViewById(R.id.item_route_row_name)
            routeDetailImageView = row.findViewById(R.id.item_route_row_group_selector)
        }
    }
}
