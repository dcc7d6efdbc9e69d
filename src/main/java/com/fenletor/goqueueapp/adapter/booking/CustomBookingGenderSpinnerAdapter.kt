/*
 * Backs a booking spinner of BookingTitle entries whose position 0 is a disabled header showing
 * the title string. getCount, getItem and isEnabled shift by one so the header sits ahead of the
 * stored entries. initView chooses the header or a one-line text row by position, and the holder
 * class in each view's tag decides whether a recycled view fits.
 */
package com.fenletor.goqueueapp.adapter.booking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.model.BookingTitle

class CustomBookingGenderSpinnerAdapter(
        context: Context,
        resource: Int,
        private var title: String)
    : ArrayAdapter<BookingTitle>(context, resource) {

    inner class ViewHolder(view: View) {
        val textView = view.findViewById(android.R.id.text1) as TextView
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

            // A recycled entry row has the wrong layout for the header, so a new header view is
            // inflated.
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

            // The same check the other way round: a recycled header view can't host an entry.
            if (convertView == null || convertView.tag is HeaderViewHolder) {
                returnView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                viewHolder = ViewHolder(returnView)
                returnView.tag = viewHolder
            } else {
                returnView = convertView
                viewHolder = convertView.tag as ViewHolder
            }

            // The non-null assertion holds here because positions above 0 resolve to a stored
            // entry.
            viewHolder.textView.text = getItem(position)!!.title
        }

        return returnView
    }

    /**
     * Three stored entries give a count of four, the first being the header.
     */
    override fun getCount(): Int {
        return super.getCount() + 1
    }

    /**
     * The header position gets a placeholder with empty title and code. Position 1 maps to stored
     * index 0.
     */
    override fun getItem(position: Int): BookingTitle? {
        if (position != 0) {
            return super.getItem(position - 1)
        }

        return BookingTitle(
                title = "",
                titleCode = ""
        )
    }

    /**
     * Disabling position 0 keeps the header from being chosen.
     */
    override fun isEnabled(position: Int): Boolean {
        if (position == 0) {
            return false
        } else {
            return true
        }
    }
}
