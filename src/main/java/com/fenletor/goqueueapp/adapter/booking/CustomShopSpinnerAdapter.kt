/*
 * Wraps a list of QueueAndBookAvailableShop entries for a spinner and puts a title header at
 * position 0, shifting stored shops down by one. getCount, getItem and isEnabled apply that offset
 * consistently, and initView renders the open list. The tag on each row view, either a
 * HeaderViewHolder or a ViewHolder, decides whether a recycled view can be reused for the
 * requested position.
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
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop

/**
 * Adapter with the default 0 position as header
 */
class CustomShopSpinnerAdapter(
        context: Context, resource: Int, private var title: String
) :
        ArrayAdapter<QueueAndBookAvailableShop>(context, resource) {

    /**
     * Only the open list is routed through initView. The closed spinner keeps ArrayAdapter's own
     * getView with the constructor's resource, so the header layout appears only in the open list.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    fun initView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val returnView: View
        if (position == 0) {
            val headerViewHolder: HeaderViewHolder
            // A recycled view tagged as a shop row cannot serve as the header, so a header view is
            // inflated instead of cast.
            if (convertView == null || convertView.tag is ViewHolder) {
                returnView = LayoutInflater.from(context).inflate(R.layout.item_spinner_booking_header, parent, false)
                headerViewHolder = HeaderViewHolder(returnView)
                returnView.tag = headerViewHolder
            } else {
                headerViewHolder = convertView.tag as HeaderViewHolder
                returnView = convertView
            }
            // Shows the constructor's title, not the placeholder label built in getItem(0).
            headerViewHolder.headerView.text = title
        } else {
            val viewHolder: ViewHolder
            // A view tagged as a header lacks text1, so a new simple_list_item_1 row is inflated.
            if (convertView == null || convertView.tag is HeaderViewHolder) {
                returnView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
                viewHolder = ViewHolder(returnView)
                returnView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
                returnView = convertView
            }
            // Position 2 reads the stored shop at index 1, because getItem subtracts one.
            viewHolder.textView.text = getItem(position)!!.shopName
        }
        return returnView
    }

    /**
     * Adds one slot for the header; two stored shops give a count of 3.
     */
    override fun getCount(): Int {
        return super.getCount()+1
    }

    override fun getItem(position: Int): QueueAndBookAvailableShop? {
        return when (position) {
            // The placeholder has an empty first argument and a freshly looked-up label, and it is
            // rebuilt on every call.
            0 -> QueueAndBookAvailableShop("", DataCollectionHelper.getLabel("apps.text.queue.shop.placeholder"))
            else -> super.getItem(position-1)
        }
    }

    /**
     * Keeps the header row from being chosen.
     */
    override fun isEnabled(position: Int): Boolean {
        return position != 0
    }

    inner class ViewHolder(view: View) {
        val textView = view.findViewById<TextView>(android.R.id.text1)
    }

    inner class HeaderViewHolder(view: View) {
        val headerView = view.findViewById<TextView>(R.id.textview_spinner_title)
    }

}
