/*
 * Wraps a list of AvailableTime entries for a spinner and adds a header row at position 0 that
 * shows the constructor's title, shifting every stored entry down by one. getCount, getItem and
 * isEnabled all apply that same offset, and initView renders both the header and the time rows.
 * Row views carry either a HeaderViewHolder or a ViewHolder as their tag, and that tag decides
 * whether a recycled view can be reused for the requested position.
 */
package com.fenletor.goqueueapp.adapter.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.AvailableTime

/**
 * Adapter with the default 0 position as header
 */
class CustomBookingTimeSpinnerAdapter(
        context: Context, resource: Int, private var title: String
) :
        ArrayAdapter<AvailableTime>(context, resource) {

    /**
     * The closed spinner and its open list both go through initView, so the header is also what
     * the closed spinner shows while position 0 is selected.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    fun initView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val returnView: View
        if (position == 0) {
            val headerViewHolder: HeaderViewHolder
            // A recycled view tagged as a time row lacks the header layout, so a fresh header view
            // is inflated; any other non-null view is assumed to carry a HeaderViewHolder tag.
            if (convertView == null || convertView.tag is ViewHolder) {
                returnView = LayoutInflater.from(context).inflate(R.layout.item_spinner_booking_header, parent, false)
                headerViewHolder = HeaderViewHolder(returnView)
                returnView.tag = headerViewHolder
            } else {
                headerViewHolder = convertView.tag as HeaderViewHolder
                returnView = convertView
            }
            // The header shows the title passed to the constructor, not the placeholder label that
            // getItem(0) returns.
            headerViewHolder.headerView.text = title
        } else {
            val viewHolder: ViewHolder
            // This mirrors the header case: a view tagged as a header cannot show a time, so a new
            // simple_list_item_1 row is inflated.
            if (convertView == null || convertView.tag is HeaderViewHolder) {
                returnView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                viewHolder = ViewHolder(returnView)
                returnView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                returnView = convertView
            }
            // Positions from 1 upward map to the stored list one index lower, so position 3 shows
            // the third stored time (index 2).
            viewHolder.selectedTimeSlot.text = getItem(position)!!.time
        }
        return returnView
    }

    /**
     * Adds one slot for the header, so three stored times give a count of 4.
     */
    override fun getCount(): Int {
        return super.getCount()+1
    }

    override fun getItem(position: Int): AvailableTime? {
        return when (position) {
            // Each call builds a new placeholder object and looks the label up again; it is never
            // stored in the underlying list.
            0 -> AvailableTime(true, DataCollectionHelper.getLabel("apps.text.booking.time.placeholder"))
            else -> super.getItem(position-1)
        }
    }

    /**
     * Makes the header row unselectable in the open list.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    inner class ViewHolder(view: View) {
        val selectedTimeSlot = view.findViewById<TextView>(android.R.id.text1)
    }

    inner class HeaderViewHolder(view: View) {
        val headerView = view.findViewById<TextView>(R.id.textview_spinner_title)
    }

}
