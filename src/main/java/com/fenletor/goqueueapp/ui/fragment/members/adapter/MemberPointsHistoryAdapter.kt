/*
 * Binds each entry of the helper's redeem-point history list to a row of the points history list,
 * with its date, its usage name and its adjusted points followed by the stamp label. The list is
 * read once, when the adapter is built, so the fragment builds a new adapter whenever it wants
 * fresh history data shown.
 */
package com.fenletor.goqueueapp.ui.fragment.members.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.model.RedeemPointHistory

class MemberPointsHistoryAdapter(val context: Context) : RecyclerView.Adapter<MemberPointsHistoryAdapter.RecordViewHolder>() {
    /**
     * Read only at construction, so a list the helper holds later is not shown until another
     * adapter is made.
     */
    var pointsList: ArrayList<RedeemPointHistory> = DataCollectionHelper.redeemPointsHistoryList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_pointshistory_record, parent,false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val curPoint = pointsList[position]
        holder.recordDate?.text = curPoint.createDate
        holder.recordDescription?.text = curPoint.usageName
        // For example, a displayAdjustedPoint of "+10" and a label resolving to "Stamp" give the
        // text "+10 Stamp".
        holder.recordEarned?.text = "${curPoint.displayAdjustedPoint} ${DataCollectionHelper.getLabel("apps.text.common.stamp")}"
    }

    override fun getItemCount(): Int {
        return pointsList.size
    }

    inner class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Nullable because findViewById returns null when the inflated row lacks the id; the safe
         * calls in onBindViewHolder then skip that field.
         */
        val recordDate: TextView? = itemView.findViewById(R.id.textview_pointsHistory_date)
        val recordDescription: TextView? = itemView.findViewById(R.id.textview_pointsHistory_description)
        val recordEarned: TextView? = itemView.findViewById(R.id.textview_pointsHistory_earned)
    }

}
