/*
 * Builds the detail rows of a queue-ticket confirmation screen and issues the ticket network
 * requests for its fragment. initList rebuilds a four-item list of labels (shop, pax, date, ticket
 * time). createItemRow and updateItemRow then inflate one row per item into a LinearLayout,
 * choosing which Ticket field fills each row by matching the item's name against the same labels.
 * The request methods pass the caller's listener straight to CallAPI. callRefreshFailDialog shows
 * an error dialog whose button sends the fragment back home.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing.confirm

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.model.QueueingAndBookingResultItem
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.utils.Utils

import java.util.Calendar
import java.util.Date

class QueueConfirmPresenter(val queueConfirmView: QueueConfirmFragment) : BasePresenter {
    /**
     * Scratch holder used while initList builds items; afterwards it refers to the last item
     * added, the one with id 4.
     */
    var ticketStatus: QueueingAndBookingResultItem? = null
    /**
     * Its order is the order in which rows are shown on screen.
     */
    var queueingInfoList = ArrayList<QueueingAndBookingResultItem>()


    /**
     * Labels are fetched from DataCollectionHelper on every call, so each rebuild picks up the
     * current label text.
     */
    fun initList() {
        if (queueingInfoList.isNotEmpty()) {
            this.queueingInfoList.clear()
        }

        if (ticketStatus != null)
            ticketStatus = null

        // The reset just above leaves ticketStatus null here, so this block runs on every call and
        // the list always ends with exactly four items.
        if (ticketStatus == null) {
            ticketStatus = QueueingAndBookingResultItem(1, DataCollectionHelper.getLabel("apps.text.queue.shop"))
            this.queueingInfoList.add(ticketStatus!!)

            ticketStatus = QueueingAndBookingResultItem(2, DataCollectionHelper.getLabel("apps.text.queue.pax"))
            this.queueingInfoList.add(ticketStatus!!)

            ticketStatus = QueueingAndBookingResultItem(3, DataCollectionHelper.getLabel("apps.text.queue.date"))
            this.queueingInfoList.add(ticketStatus!!)

            ticketStatus = QueueingAndBookingResultItem(4, DataCollectionHelper.getLabel("apps.text.queue.GetTicketTime"))
            this.queueingInfoList.add(ticketStatus!!)
        }
    }

    /**
     * Appends rows without clearing the container first, so repeated calls add another full set of
     * four rows each time; updateItemRow is the variant that replaces them.
     */
    fun createItemRow(view: View, ticket: Ticket) {

        this.initList()

        val itemView = view.findViewById(R.id.linearlayout_queueing_confirm_detail) as LinearLayout

        for (i in 0 until queueingInfoList.size) {
            // With a null parent, the row's root layout_* attributes are not applied; the
            // LinearLayout gives each row default layout params when it is added.
            val viewToLoad = LayoutInflater.from(view.context).inflate(R.layout.content_queueing_confirm_detail, null)

            val name: String = this.queueingInfoList[i].name

            // Dispatch compares label text, not item ids. For example, item 2 carries the pax
            // label, so it takes the pax branch and a ticket with pax 3 shows "3". If two labels
            // resolve to the same string, the first matching branch wins for both items.
            when (name) {

                DataCollectionHelper.getLabel("apps.text.queue.shop") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.shop")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.shopName
                }

                DataCollectionHelper.getLabel("apps.text.queue.pax") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.pax")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.pax.toString()
                }

                DataCollectionHelper.getLabel("apps.text.queue.date") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.date")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.createDate
                }

                DataCollectionHelper.getLabel("apps.text.queue.GetTicketTime") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.GetTicketTime")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.createTime
                }
            }
            // Added even when no branch matched, in which case the row keeps the template's text.
            itemView.addView(viewToLoad)
        }
    }

    /**
     * Same row building as createItemRow, but existing children are removed first, so calling it
     * again redraws the four rows instead of stacking them.
     */
    fun updateItemRow(view: View, ticket: Ticket) {

        this.initList()

        val itemView = view.findViewById(R.id.linearlayout_queueing_confirm_detail) as LinearLayout
        itemView.removeAllViews()

        for (i in 0 until queueingInfoList.size) {
            val viewToLoad = LayoutInflater.from(view.context).inflate(R.layout.content_queueing_confirm_detail, null)

            val name: String = this.queueingInfoList[i].name

            when (name) {

                DataCollectionHelper.getLabel("apps.text.queue.shop") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.shop")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.shopName
                }

                DataCollectionHelper.getLabel("apps.text.queue.pax") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.pax")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.pax.toString()
                }

                DataCollectionHelper.getLabel("apps.text.queue.date") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.date")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.createDate
                }

                DataCollectionHelper.getLabel("apps.text.queue.GetTicketTime") -> {
                    val title = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail_title) as TextView
                    title.text = DataCollectionHelper.getLabel("apps.text.queue.GetTicketTime")

                    val contain = viewToLoad.findViewById(R.id.textview_queueing_confirm_detail) as TextView
                    contain.text = ticket.createTime
                }
            }
            itemView.addView(viewToLoad)
        }
    }

    /**
     * Same request as callGetShopsQueueInfoList but without showing the loading indicator, which
     * suits background refreshes.
     */
    fun refreshTicket(listener: WebAPIListener<JsonObject>, shopCode: String, regID: String) {
        CallAPI.callGetShopsQueueInfoList(listener, shopCode, regID)
    }

    /**
     * Shows the loading indicator before the request starts; nothing here hides it again.
     */
    fun callGetShopsQueueInfoList(listener: WebAPIListener<JsonObject>, shopCode: String, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetShopsQueueInfoList(listener, shopCode, regID)
    }

    /**
     * Current instant from the default-locale, default-timezone Calendar.
     */
    fun getCurrentDateTime(): Date {
        val calendar = Calendar.getInstance()
        return calendar.time
    }

    /**
     * Forwards to CallAPI unchanged; the result arrives through the listener.
     */
    fun callGetQueueTicketDetail(listener: WebAPIListener<JsonObject>, ticketId: String, regID: String) {
        CallAPI.getQueueTicketDetail(listener, ticketId, regID)
    }

    /**
     * Whichever dialog is shown, clicking it calls returnToHome on the fragment.
     */
    fun callRefreshFailDialog(jsonObject: JsonObject?) {
        val refreshFailListener = DialogInterface.OnClickListener { _, _ ->
            queueConfirmView.returnToHome()
        }

        if (jsonObject != null) {
            // The safe cast yields null when "msg" is absent or not a primitive, so missing,
            // non-string and empty messages all get the no-connection dialog; the else branch runs
            // only for a non-empty primitive message.
            if ((jsonObject.get("msg") as? JsonPrimitive)?.asString.isNullOrEmpty())
                // activity!! throws if the fragment is no longer attached when the response
                // arrives.
                Utils.showNoConnectionDialog(queueConfirmView.activity!!, refreshFailListener)
            else
                Utils.showDialog(queueConfirmView.activity!!, "", (jsonObject.get("msg")).asString, true, false, refreshFailListener)
        } else {
            // A null response body is treated the same as a connection failure.
            Utils.showNoConnectionDialog(queueConfirmView.activity!!, refreshFailListener)
        }
    }



}
