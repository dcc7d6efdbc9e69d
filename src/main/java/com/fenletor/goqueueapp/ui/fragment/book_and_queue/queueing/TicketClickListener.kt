/*
 * Handles a tap on a ticket button, and only when a shop is selected. Users who are not logged in
 * are sent to the login page. For logged-in users it records a queue timestamp once and asks for
 * the bonus points required for the chosen pax count. The ticket request itself is built and sent
 * only from the dialog button listener created here. That listener reads the pax from the count
 * TextView and reports server timeouts through a dialog.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

internal class TicketClickListener(val fragment: QueueFragment)
    : View.OnClickListener {
    override fun onClick(v: View) {
        if (!fragment.selectedShopCode.isNullOrEmpty()) {
            if (!DataCollectionHelper.isLoggedIn)
                fragment.navigateToLoginPage()
            else{
                // The timestamp is set on the first request only and kept across later taps while
                // it is non-null.
                if(DataCollectionHelper.queueTimeStamp == null){
                    DataCollectionHelper.queueTimeStamp = System.currentTimeMillis().toString()
                }
                // The ticket request is not sent here. It runs only when a button on the
                // bonus-point dialog is clicked, and the dialog is driven by FastQueueCallback.
                val onBonusPointDialogButtonClickListener = object: DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // The pax is parsed from the count TextView's text, which must hold an
                        // integer for toInt() to succeed. The bonus-point lookup below uses
                        // fragment.pplCount instead.
                        fragment.queuePresenter.callRequestTicket(
                                fragment.queuePresenter.getQueueingValue(
                                        fragment.selectedShopCode!!,
                                        fragment.view!!.findViewById<TextView>(R.id.textview_queueing_number_of_ppl).text.toString().toInt(),
                                true),
                                FastQueueConfirmCallback(this@TicketClickListener),
                                object : WebAPIListener<String>{
                                    // Dismisses the overlay shown by callRequestTicket on every
                                    // outcome. The dialog appears only when the call failed and
                                    // its message equals BuildConfig.serverTimeoutException; other
                                    // failures just close the overlay here.
                                    override fun run(t: String?, status: Boolean) {
                                        LoadingHelper.dismiss()
                                        if(!status && t == BuildConfig.serverTimeoutException){
                                            Utils.showDialog(
                                                    fragment.activity!!,
                                                    DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msgtitle"),
                                                    DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msg"),
                                                    DataCollectionHelper.getLabel("apps.text.common.ok.btn"),
                                                    false)
                                        }
                                    }
                                },
                                DataCollectionHelper.getQueueToken(),
                                DataCollectionHelper.regID!!)
                    }
                }

                if (!fragment.selectedShopCode.isNullOrEmpty()) {
                    // The presenter shows the loading overlay here, and both this listener and the
                    // dialog button listener are handed to FastQueueCallback.
                    fragment.queuePresenter.callGetRequiredBonusPointForWebGoQueue(
                            FastQueueCallback(this, onBonusPointDialogButtonClickListener),
                            fragment.selectedShopCode!!,
                            fragment.pplCount.toString());
                }
            }
        }
    }
}
