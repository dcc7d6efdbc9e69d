/*
 * Handles the reply to a normal ticket request sent by RequestTicketClickListener, in the same
 * flow as the fast-queue confirmation. A non-null body clears the queue timestamp, so the next
 * click creates a new one. On success a dialog's button reloads queue info for the selected shop,
 * then opens the confirm page with the stored ticket and queue info. On failure it shows the
 * server's msg, or the no-connection dialog when msg is absent or not a primitive.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.content.DialogInterface
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

internal class RequestTicketCallback(private val clickListener: RequestTicketClickListener) :
    WebAPIListener<JsonObject> {
    override fun run(t: JsonObject?, status: Boolean) {
        // A failed call that returns no body keeps the stamp, and RequestTicketClickListener then
        // reuses it on the next click instead of making a new one.
        if (t != null){
            DataCollectionHelper.queueTimeStamp = null
        }
        // On this path nothing dismisses the loading indicator before the success dialog. The only
        // dismiss runs once the queue info reload returns.
        if (status){
            Utils.showDialog(
                clickListener.fragment.activity!!,
                DataCollectionHelper.getLabel("apps.text.queue.QueueSuccess.msgtitle"),
                DataCollectionHelper.getLabel("apps.text.queue.QueueSuccess.msg"),
                true, false,
                object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // selectedShopCode and regID are asserted non-null at button press; a null
                        // value throws before any reload is sent.
                        clickListener.fragment.queuePresenter.callGetShopsQueueInfoList(object :
                            WebAPIListener<JsonObject> {
                            // Decides by the outcome of the ticket request, not of this refresh
                            override fun run(response: JsonObject?, success: Boolean) {
                                LoadingHelper.dismiss()
                                if (status) {
                                    // Only the last shop's queueInfo survives the loop, and an
                                    // empty list keeps the previous queueInfoList.
                                    for (shopInfo in DataCollectionHelper.queueSelectedShopInfoList) {
                                        DataCollectionHelper.queueInfoList = shopInfo.queueInfo
                                    }
                                    // ticket is asserted non-null, so it must be filled in by the
                                    // time the reload finishes.
                                    clickListener.fragment.navigateToConfirmPage(
                                        DataCollectionHelper.ticket!!,
                                        DataCollectionHelper.queueInfoList
                                    )
                                } else {
                                    if (t!!.get("msg") != null) {
                                        Utils.showDialog(
                                            clickListener.fragment.activity!!,
                                            null,
                                            t.get("msg").asString,
                                            null,
                                            false
                                        )
                                    } else {
                                        Utils.showNoConnectionDialog(clickListener.fragment.activity!!)
                                    }
                                }
                            }

                        },clickListener.fragment.selectedShopCode!!, DataCollectionHelper.regID!!)
                    }
                },
                null
            )

        }else{
            LoadingHelper.dismiss()
            // Any string msg passes, including an empty one. A non-string msg or a missing body
            // shows the no-connection dialog instead.
            if (t != null && (t.get("msg") as? JsonPrimitive)?.asString != null) {
                Utils.showDialog(
                    clickListener.fragment.activity!!,
                    null,
                    t.get("msg").asString,
                    null,
                    false
                )
            } else {
                Utils.showNoConnectionDialog(clickListener.fragment.activity!!)
            }
        }
    }

}
