/*
 * Handles pull-to-refresh on the queueing screen by re-requesting queue info for the selected shop
 * code. On success it copies the stored shop info into QueueFragment and resets the pax count to
 * the shop's minimum. It then enables or disables the ticket buttons and stamp hint and redraws
 * the status list. Whether no shop is chosen, the call fails or it succeeds, the last step turns
 * off the SwipeRefreshLayout indicator. The callback never reads its json argument; it works from
 * DataCollectionHelper.queueSelectedShopInfoList and queueInfoList instead.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper

internal class QueueRefreshListener(private val fragment: QueueFragment)
    : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // With no shop selected there is nothing to fetch, so the else branch only stops the
        // indicator.
        if(!fragment.selectedShopCode.isNullOrEmpty()){
            fragment.queuePresenter.refreshShopsQueueInfoList(
                    object: WebAPIListener<JsonObject> {
                        override fun run(json: JsonObject?, status: Boolean) {
                            // The response can arrive after the fragment's view is gone; returning
                            // early keeps the later view!! lookups from throwing.
                            fragment.view ?: return
                            if (status) {
                                // Each iteration overwrites both values, so the last entry of the
                                // list wins. An empty list leaves whatever the fragment held
                                // before.
                                for (shop in DataCollectionHelper.queueSelectedShopInfoList) {
                                    DataCollectionHelper.queueInfoList = shop.queueInfo
                                    fragment.queueSelectedShopQueueInfo = shop
                                }

                                // This is null only if no shop info was ever stored.
                                if(fragment.queueSelectedShopQueueInfo == null){
                                    fragment.view!!.findViewById<AppCompatButton>(
                                            R.id.btn_queueing_fast_ticket).isEnabled = false
                                    fragment.view!!.findViewById<AppCompatButton>(
                                            R.id.btn_queueing_normal_ticket).isEnabled = false
                                    fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing).isRefreshing = false
                                }else{
                                    fragment.minPax = fragment.queueSelectedShopQueueInfo!!.selectionMinPax
                                    fragment.maxPax = fragment.queueSelectedShopQueueInfo!!.selectionMaxPax
                                    // Each successful refresh resets the pax count to the shop's
                                    // minimum, dropping any count the user had stepped to.
                                    // Example: selectionMinPax 2 and selectionMaxPax 6 give
                                    // pplCount 2 and count text "2", and the ticket buttons follow
                                    // isFastPass and isNormalPass.
                                    fragment.pplCount = fragment.minPax
                                    fragment.selectedShopCode = fragment.queueSelectedShopQueueInfo!!.shopCode


                                    // A minimum of 0 disables both ticket buttons and the stamp
                                    // hint, whatever the shop's flags say.
                                    fragment.view!!.findViewById<AppCompatButton>(
                                            R.id.btn_queueing_fast_ticket).isEnabled = if(fragment.pplCount!=0){
                                                                                            fragment.queueSelectedShopQueueInfo!!.isFastPass
                                                                                        }else{
                                                                                            false
                                                                                        }
                                    fragment.view!!.findViewById<AppCompatButton>(
                                            R.id.btn_queueing_normal_ticket).isEnabled = if(fragment.pplCount!=0){
                                                                                            fragment.queueSelectedShopQueueInfo!!.isNormalPass
                                                                                        }else{
                                                                                            false
                                                                                        }
                                    fragment.view!!.findViewById<TextView>(
                                            R.id.textview_queueing_stamp_hint).isEnabled = if(fragment.pplCount == 0){
                                                                                                false
                                                                                            }else{
                                                                                                true
                                                                                            }
                                    fragment.view!!.findViewById<TextView>(
                                            R.id.textview_queueing_number_of_ppl).text = fragment.pplCount.toString()

                                    fragment.loadQueueInfoStatus(DataCollectionHelper.queueInfoList)
                                    // Requires the status RecyclerView to already have an adapter,
                                    // otherwise the !! throws.
                                    fragment.view!!.findViewById<RecyclerView>(R.id.recyclerview_queueing_status).adapter!!.notifyDataSetChanged()
                                    fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing).isRefreshing = false
                                }
                            } else {
                                // Failed call: the fragment's previous values and buttons stay as
                                // they were; only the indicator is stopped.
                                fragment.view!!.findViewById<SwipeRefreshLayout>(
                                        R.id.refreshlayout_queueing).isRefreshing = false
                            }
                        }
                    },fragment.selectedShopCode!!, DataCollectionHelper.regID!!)
        }else{
            fragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refreshlayout_queueing).isRefreshing = false
        }
    }
}
