/*
 * Connects QueueFragment's queueing screen to CallAPI. It fills the shop spinner from
 * DataCollectionHelper.queueShopList and reacts to each selection in one of two ways: it starts a
 * queue-info fetch, or it resets the fragment's pax count and buttons. It also wraps the API calls
 * for queue info, ticket requests and bonus points. The presenter keeps no state of its own; it
 * reads and writes fields of queueView and the shared lists in DataCollectionHelper. Each call*
 * method shows LoadingHelper before the request, so dismissing it is left to the listeners passed
 * in.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.adapter.booking.CustomShopSpinnerAdapter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.RequestTicket
import com.fenletor.goqueueapp.widget.CustomSpinner

class QueuePresenter(val queueView: QueueFragment): BasePresenter {

    /**
     * Builds the request with shopCode and pax first, then three empty strings, then isFastPass
     * last; TicketClickListener always passes true for the flag.
     */
    fun getQueueingValue(shopCode: String, pax:Int, isFastPass: Boolean): RequestTicket{
        return RequestTicket(shopCode,
                pax,
                "",
                "",
                "",
                isFastPass)
    }

    fun buildShopSpinner(activity: FragmentActivity,
                         spinner: CustomSpinner,
                         outputView: TextView,
                         listener: WebAPIListener<JsonObject>,
                         title: String){
        val adapter = CustomShopSpinnerAdapter(activity, android.R.layout.simple_spinner_item, title)

        // Placeholder entry at position 0 with an empty shopCode; selecting it is what sends
        // onItemSelected into the reset branch below.
        val emptyShop = QueueAndBookAvailableShop("", DataCollectionHelper.getLabel("apps.text.queue.shop.placeholder"))
        adapter.add(emptyShop)
        adapter.addAll(DataCollectionHelper.queueShopList)
        spinner.adapter = adapter
        spinner.onItemSelectedEvenIfUnchangedListener = object: AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val shop = parent?.selectedItem as QueueAndBookAvailableShop
                queueView.selectedShopName = shop.shopName
                outputView.text = queueView.selectedShopName
                // A real shop starts the queue-info fetch with the caller's listener and enables
                // the pax stepper buttons. selectedShopCode is not set here.
                // DataCollectionHelper.regID must be non-null or the !! throws.
                if(!shop.shopCode.isNullOrEmpty()) {
                    callGetShopsQueueInfoList(listener, shop.shopCode,
                            DataCollectionHelper.regID!!)
                    queueView.view!!.findViewById<Button>(R.id.btn_queueing_number_of_ppl_increment).isEnabled = true
                    queueView.view!!.findViewById<Button>(R.id.btn_queueing_number_of_ppl_decrement).isEnabled = true
                }else{
                    // Placeholder chosen: pax goes back to 0 and the name and code are cleared.
                    // Because of that, both ticket-button checks below evaluate pplCount != 0 to
                    // false and end up disabled.
                    queueView.pplCount = 0
                    queueView.selectedShopName = ""
                    queueView.selectedShopCode = ""
                    outputView.text = queueView.selectedShopName
                    queueView.view!!.findViewById<Button>(R.id.btn_queueing_number_of_ppl_increment).isEnabled = false
                    queueView.view!!.findViewById<Button>(R.id.btn_queueing_number_of_ppl_decrement).isEnabled = false
                    queueView.view!!.findViewById<TextView>(R.id.textview_queueing_number_of_ppl).text = queueView.pplCount.toString()
                    queueView.view!!.findViewById<AppCompatButton>(R.id.btn_queueing_fast_ticket).isEnabled = queueView.pplCount != 0
                    queueView.view!!.findViewById<AppCompatButton>(R.id.btn_queueing_normal_ticket).isEnabled = queueView.pplCount != 0

                    // Clearing the shared list before passing it on makes the status list render
                    // empty instead of keeping the previous shop's queues.
                    DataCollectionHelper.queueInfoList.clear()
                    queueView.loadQueueInfoStatus(DataCollectionHelper.queueInfoList)
                }
            }
        }
    }

    fun callGetShopsQueueInfoList(listener: WebAPIListener<JsonObject>, shopCode: String, regID: String){
        LoadingHelper.show()
        CallAPI.callGetShopsQueueInfoList(listener, shopCode, regID)
    }

    /**
     * Sends the same request as callGetShopsQueueInfoList but skips LoadingHelper.show(). The
     * pull-to-refresh indicator already shows progress, and QueueRefreshListener turns it off in
     * each of its branches.
     */
    fun refreshShopsQueueInfoList(listener: WebAPIListener<JsonObject>, shopCode: String, regID: String){
        CallAPI.callGetShopsQueueInfoList(listener, shopCode, regID)
    }

    fun callRequestTicket(requestTicket: RequestTicket, listener: WebAPIListener<JsonObject>, timeoutListener: WebAPIListener<String>, queueToken: String, regID: String){
        LoadingHelper.show()
        CallAPI.callRequestTicket(listener, requestTicket, timeoutListener, queueToken, regID)
    }

    fun callGetRequiredBonusPointForWebGoQueue(listener: WebAPIListener<JsonObject>, shopCode: String, pax: String){
        LoadingHelper.show()
        CallAPI.callGetRequiredBonusPointForWebGoQueue(listener, shopCode, pax)
    }
}
