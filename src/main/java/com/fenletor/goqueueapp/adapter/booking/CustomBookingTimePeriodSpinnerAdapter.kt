/*
 * Backs a time-slot spinner whose first row is a disabled header with the title, followed by
 * TimePeriod entries shown by their label. getCount, getItem and isEnabled add or subtract one so
 * the header never enters the stored list. initView inflates the header or a simple text row by
 * position, and it reads the holder type from a recycled view's tag to decide whether that view
 * can be reused.
 */
package com.fenletor.goqueueapp.adapter.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.model.TimePeriod

class CustomBookingTimePeriodSpinnerAdapter(
        context: Context,
        resource: Int,
        private var title: String)
    : ArrayAdapter<TimePeriod>(context, resource) {

    inner class ViewHolder(view: View) {
        val selectedTimeSlot = view.findViewById(android.R.id.text1) as TextView
    }

    inner class HeaderViewHolder(view: View) {
        val headerView = view.findViewById(R.id.textview_spinner_title) as TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    fun initView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var returnView: View

        if (position == 0) {
            val headerViewHolder: HeaderViewHolder

            // A view recycled from a time-slot row has the wrong layout, so a header is inflated
            // rather than reused.
            if (convertView == null || convertView.tag is ViewHolder) {
                returnView = LayoutInflater.from(context).inflate(R.layout.item_spinner_booking_header, parent, false)
                headerViewHolder = HeaderViewHolder(returnView)
                returnView.tag = headerViewHolder
            } else {
                returnView = convertView
                headerViewHolder = convertView.tag as HeaderViewHolder
            }

            headerViewHolder.headerView.text = title

        } else {
            val viewHolder: ViewHolder

            // A recycled header can't display a time slot, so a new text row is inflated.
            if (convertView == null || convertView.tag is HeaderViewHolder) {
                returnView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                viewHolder = ViewHolder(returnView)
                returnView.tag = viewHolder
            } else {
                returnView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            // Positions above 0 resolve to stored entries via getItem's offset, so the assertion
            // holds for the label lookup.
            viewHolder.selectedTimeSlot.text = getItem(position)!!.label
        }

        return returnView
    }

    /**
     * Counts the header as an extra row, so two stored periods give three.
     */
    override fun getCount(): Int {
        return super.getCount() + 1
    }

    /**
     * Position 0 yields a placeholder period with every field empty. Position 3 returns the stored
     * period at index 2.
     */
    override fun getItem(position: Int): TimePeriod? {
        if (position != 0) {
            return super.getItem(position - 1)
        }

        return TimePeriod(
                label = "",
                timeCode = "",
                startTime = "",
                endTime = ""
        )
    }

    /**
     * Keeps the header row from being selected.
     */
    override fun isEnabled(position: Int): Boolean {
        if (position == 0) {
            return false
        } else {
            return true
        }
    }
}
