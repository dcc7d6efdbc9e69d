/*
 * Backs a booking-date spinner whose position 0 is a disabled header showing the title, followed
 * by the dates added to the adapter. getCount, getItem and isEnabled all offset by one, so the
 * underlying list holds only dates. initView picks the header or date layout by position and uses
 * the tag's holder type to tell which kind a recycled view is.
 */
package com.fenletor.goqueueapp.adapter.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.model.BookingAvailableDate

class CustomBookingDateSpinnerAdapter(
        context: Context,
        resource: Int,
        private var title: String)
    : ArrayAdapter<BookingAvailableDate>(context, resource) {

    inner class ViewHolder(view: View) {
        val date = view.findViewById(R.id.textview_booking_date) as TextView
        val fullBookText = view.findViewById(R.id.textview_booking_full_booking) as TextView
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

            // A recycled date row can't hold the header layout, so a fresh header is inflated
            // instead of reusing it.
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

            // Likewise, a recycled header view is discarded and a date row is inflated.
            if (convertView == null || convertView.tag is HeaderViewHolder) {
                returnView = LayoutInflater.from(context).inflate(R.layout.spinner_list_item_booking, parent, false)
                viewHolder = ViewHolder(returnView)
                returnView.tag = viewHolder
            } else {
                returnView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            viewHolder.date.text = getItem(position)!!.date

            // Unavailable dates show the fixed fully-booked label. Available ones hide it as
            // INVISIBLE, which keeps its space, so every row lays out the same.
            if (getItem(position)!!.isAvailable) {
                viewHolder.fullBookText.visibility = View.INVISIBLE
            } else {
                viewHolder.fullBookText.visibility = View.VISIBLE
                viewHolder.fullBookText.text = "已滿"
            }
        }

        return returnView
    }

    /**
     * Counts the header too, so with three dates added the spinner reports four rows.
     */
    override fun getCount(): Int {
        return super.getCount() + 1
    }

    /**
     * Position 0 returns an available placeholder with empty strings. Any other position maps one
     * back, so position 2 returns the second added date at list index 1.
     */
    override fun getItem(position: Int): BookingAvailableDate? {
        if (position != 0) {
            return super.getItem(position - 1)
        }

        return BookingAvailableDate(
                isAvailable = true,
                date = "",
                dateOfWeek = ""
        )
    }

    /**
     * The header can't be selected from the dropdown.
     */
    override fun isEnabled(position: Int): Boolean {
        if (position == 0) {
            return false
        } else {
            return true
        }
    }
}
