/*
 * Adapter for a two-level expandable list. It shows one group per BookingHistory, titled with the
 * shop name, and one child per entry in that history's bookingRecord, showing its date and time.
 * Group and child ids come from the model ids, so they must stay stable and distinct for the
 * expandable manager. Tapping a group does not toggle it. Tapping a child deep-copies that record
 * into DataCollectionHelper.stampBookingData and then asks the history fragment to open the
 * booking confirmation.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.BookingHistory
import com.fenletor.goqueueapp.utils.DateFormatUtils

class TicketHistoryAdapter(val historyList: ArrayList<BookingHistory>, val historyView: TicketHistoryFragment, val expandableItemManager: RecyclerViewExpandableItemManager) : AbstractExpandableItemAdapter<TicketHistoryAdapter.MyGroupViewHolder, TicketHistoryAdapter.MyChildViewHolder>() {

    init {
        setHasStableIds(true) // this is required for expandable feature.
    }

    /**
     * Returning false refuses expand or collapse from taps, so the groups do not toggle in
     * response to a tap.
     */
    override fun onCheckCanExpandOrCollapseGroup(holder: MyGroupViewHolder, groupPosition: Int, x: Int, y: Int, expand: Boolean): Boolean {
        return false
    }


    class MyGroupViewHolder(v: View) : AbstractExpandableItemViewHolder(v) {
        val title: TextView = v.findViewById(R.id.textview_item_history_parent)
    }

    class MyChildViewHolder(v: View) : AbstractExpandableItemViewHolder(v) {
        val dateTitle: TextView = v.findViewById(R.id.textview_history_list_date_title)
        val date: TextView = v.findViewById(R.id.textview_history_list_date)
        val timeTitle: TextView = v.findViewById(R.id.textview_history_list_time_title)
        val time: TextView = v.findViewById(R.id.textview_history_list_time)
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): MyGroupViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_history_list_parent, parent, false)
        return MyGroupViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): MyChildViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.item_history_list_child, parent, false)
        return MyChildViewHolder(view)
    }

    /**
     * The history's id serves as the stable group id; two histories with the same id would clash.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return historyList[groupPosition].id.toLong()
    }

    /**
     * Uses the record's own id, so ids must be distinct within each group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return historyList[groupPosition].bookingRecord[childPosition].id.toLong()
    }

    override fun onBindGroupViewHolder(holder: MyGroupViewHolder, groupPosition: Int, viewType: Int) {
        val item = historyList[groupPosition]

        holder.title.text = item.shopName

        // get the expand/collapse state from holder class.
        val expandState = holder.expandStateFlags

        // Group taps go to the empty handler below, which does nothing.
        holder.itemView.isClickable = false

        holder.itemView.setOnClickListener { handleOnClickGroupItemContainerView(groupPosition) }
    }

    override fun onBindChildViewHolder(holder: MyChildViewHolder, groupPosition: Int, childPosition: Int, viewType: Int) {
        val item = historyList[groupPosition].bookingRecord[childPosition]

        // Labels come from DataCollectionHelper's label lookup by key, not from string resources.
        holder.dateTitle.text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.date")
        holder.timeTitle.text = DataCollectionHelper.getLabel("apps.text.QueueBookingStatus.time")
        // The raw bookingDate string is reformatted for display, while bookingTime is shown as
        // received.
        holder.date.text = DateFormatUtils.convertStringToDate(item.bookingDate)
        holder.time.text = item.bookingTime

        holder.itemView.setOnClickListener {
            // A deep copy is stored so the next screen does not share the list's record object. It
            // must be set before navigating, since the confirm screen reads the shared field.
            DataCollectionHelper.stampBookingData = item.deepCopy()
            historyView.navigateToBookingConfirm()
        }
    }

    override fun getGroupCount(): Int {
        return historyList.size
    }

    /**
     * Child count is the size of the group's bookingRecord list; an empty list shows a group with
     * no children.
     */
    override fun getChildCount(groupPosition: Int): Int {
        return historyList[groupPosition].bookingRecord.size
    }

    private fun handleOnClickGroupItemContainerView(groupPosition: Int) {
    }

    private fun isGroupExpanded(groupPosition: Int): Boolean {
        return expandableItemManager.isGroupExpanded(groupPosition)
    }

}
