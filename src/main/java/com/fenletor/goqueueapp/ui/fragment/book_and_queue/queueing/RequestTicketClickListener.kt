/*
 * Sends a ticket request for the fragment's selected shop when its button is clicked. The request
 * carries the party size read from the number-of-people text view, the queue token and regID.
 * RequestTicketCallback handles the reply and RequestTimeoutCallback handles timeouts.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.util.Log
import android.view.View
import android.widget.TextView
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.core.DataCollectionHelper

internal class RequestTicketClickListener(val fragment: QueueFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // With no shop chosen, a click does nothing.
        if (!fragment.selectedShopCode.isNullOrEmpty()) {
            // The stamp is created once and kept until a callback receives a non-null body and
            // clears it.
            if (DataCollectionHelper.queueTimeStamp == null) {
                DataCollectionHelper.queueTimeStamp = System.currentTimeMillis().toString()
            }
            Log.i("token", DataCollectionHelper.getQueueToken())
            // toInt throws if the people-count text is not a whole number, and regID is asserted
            // non-null.
            fragment.queuePresenter.callRequestTicket(
                fragment.queuePresenter.getQueueingValue(
                    fragment.selectedShopCode!!,
                    fragment.requireView().findViewById<TextView>(R.id.textview_queueing_number_of_ppl).text.toString()
                        .toInt(),
                    false
                ),
                RequestTicketCallback(this),
                RequestTimeoutCallback(this),
                DataCollectionHelper.getQueueToken(),
                DataCollectionHelper.regID!!
            )

        }

    }
}
