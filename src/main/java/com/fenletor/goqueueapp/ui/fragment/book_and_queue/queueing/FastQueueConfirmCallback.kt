/*
 * Handles the reply to a confirmed fast-queue request. Any non-null body clears
 * DataCollectionHelper.queueTimeStamp. On success a dialog's button reloads queue info for the
 * fragment's selected shop, then opens the confirm page with the stored ticket. On failure it
 * shows the server's msg or the no-connection dialog. The loading indicator is dismissed before
 * each dialog and again when the reload returns.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.content.DialogInterface
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

internal class FastQueueConfirmCallback(private val clickListener: TicketClickListener) : WebAPIListener<JsonObject> {

    override fun run(t: JsonObject?, status: Boolean) {
        Log.i("status", status.toString())

        // A null body leaves the stamp in place for a later attempt.
        if (t != null){
            DataCollectionHelper.queueTimeStamp = null
        }

        if (status){
            LoadingHelper.dismiss()
            Utils.showDialog(
                clickListener.fragment.activity!!,
                DataCollectionHelper.getLabel("apps.text.queue.QueueSuccess.msgtitle"),
                DataCollectionHelper.getLabel("apps.text.queue.QueueSuccess.msg"),
                true,
                false,
                object : DialogInterface.OnClickListener{
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // selectedShopCode and regID are asserted non-null when the button is
                        // pressed, so a null one throws there rather than when the reply arrived.
                        clickListener.fragment.queuePresenter.callGetShopsQueueInfoList(object : WebAPIListener<JsonObject> {
                            // Decides by the outcome of the fast queue request, not of this refresh
                            override fun run(response: JsonObject?, success: Boolean) {
                                Log.i("status", status.toString())
                                LoadingHelper.dismiss()
                                if (status){
                                    // The loop leaves queueInfoList holding the queueInfo of the
                                    // last selected shop. With an empty list it keeps whatever
                                    // value it had before.
                                    for (shopInfo in DataCollectionHelper.queueSelectedShopInfoList){
                                        DataCollectionHelper.queueInfoList = shopInfo.queueInfo
                                    }
                                    // ticket must already be set when the reload returns, or this
                                    // assertion throws.
                                    clickListener.fragment.navigateToConfirmPage(DataCollectionHelper.ticket!!, DataCollectionHelper.queueInfoList)
                                }else{
                                    if (t!!.get("msg") != null){
                                        Utils.showDialog(clickListener.fragment.activity!!, null, t.get("msg").asString, null, false)
                                    }else{
                                        Utils.showNoConnectionDialog(clickListener.fragment.activity!!)
                                    }
                                }
                            }
                        },clickListener.fragment.selectedShopCode!!, DataCollectionHelper.regID!!)
                    }
                }, null)

        }else{
            LoadingHelper.dismiss()
            // Unlike the fast-queue check, an empty msg string passes this test and is shown as an
            // empty dialog.
            if (t != null && (t.get("msg") as? JsonPrimitive)?.asString != null){
                Utils.showDialog(clickListener.fragment.activity!!, null, t.get("msg").asString, null, false)
            }else{
                Utils.showNoConnectionDialog(clickListener.fragment.activity!!)
            }
        }

    }

}
