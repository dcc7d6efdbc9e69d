/*
 * Presenter for the ticket history screen. It starts the queue-history, booking-history and
 * booking-shop-info requests, and each shows the loading indicator before the CallAPI call,
 * leaving the reply to the given listener.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.history

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import java.util.Calendar
import java.util.Date

class TicketHistoryPresenter(val ticketHistoryView: TicketHistoryFragment) : BasePresenter {

    /**
     * The date string is passed to the queue-history request unchanged.
     */
    fun callGetShopQueueHistory(listener: WebAPIListener<JsonObject>, date: String, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetShopsQueueHistory(listener, date, regID)
    }

    /**
     * Returns the current moment from a Calendar in the default time zone and locale.
     */
    fun getCurrentDateTime(): Date {
        val instance = Calendar.getInstance()
        return instance.time
    }

    fun callGetBookingHistory(listener: WebAPIListener<JsonObject>, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetBookingHistory(listener, regID)
    }

    fun callGetBookingShopInfo(listener: WebAPIListener<JsonObject>, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetBookingShopInfo(listener, regID)
    }

}
