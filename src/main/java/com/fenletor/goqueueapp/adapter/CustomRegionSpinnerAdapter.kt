/*
 * Adapts a list of Region items to a spinner, one line per region showing its name. getView and
 * getDropDownView both delegate to initView, so selected and dropdown rows match. The text view
 * found at inflation is cached in a ViewHolder held in the row's tag.
 */
package com.fenletor.goqueueapp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.fenletor.goqueueapp.model.Region

class CustomRegionSpinnerAdapter(context: Context, resource: Int) : ArrayAdapter<Region>(context, resource) {

    inner class ViewHolder(view: View) {
        val textView = view.findViewById(android.R.id.text1) as TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return initView(position, convertView, parent)
    }

    fun initView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var returnView: View
        var viewHolder: ViewHolder

        // New rows are inflated only without a convertView. Otherwise the stored holder is reused,
        // which assumes this adapter created the view.
        if (convertView == null) {
            returnView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
            viewHolder = ViewHolder(returnView)
            returnView.tag = viewHolder

        } else {
            returnView = convertView
            viewHolder = convertView.tag as ViewHolder
        }
        // Rebinds the text on every call, because a recycled row still shows its previous region.
        viewHolder.textView.text = getItem(position).name

        return returnView
    }
}
