/*
 * Handles the reply to the fast-queue check. The loading indicator is dismissed first on every
 * path. On success it asks the user to confirm, showing DataCollectionHelper.requiredStampPoint
 * between two label parts. On failure it shows the server's msg, or the no-connection dialog when
 * there is no usable msg.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import android.content.DialogInterface
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

/**
 * dialogListener is given to the confirm dialog's button, so the ticket request is sent only once
 * the user confirms.
 */
internal class FastQueueCallback(private val clickListener: TicketClickListener, private val dialogListener: DialogInterface.OnClickListener) : WebAPIListener<JsonObject> {

    override fun run(t: JsonObject?, status: Boolean) {
        LoadingHelper.dismiss()
        if (status){
            Utils.showDialog(
                clickListener.fragment.activity!!,
                DataCollectionHelper.getLabel("apps.text.queue.ConfirmFastQueue.msgtitle"),
                DataCollectionHelper.getLabel("apps.text.queue.ConfirmFastQueue.msg1")+" "+DataCollectionHelper.requiredStampPoint+" "+DataCollectionHelper.getLabel("apps.text.queue.ConfirmFastQueue.msg2"),
                false,
                false,
                dialogListener, true
            )
        }else{
            if (t != null) {
                // The safe cast gives null when msg is missing, JSON null or an object. Those
                // cases and an empty string all fall through to the no-connection dialog.
                if (!(t.get("msg") as? JsonPrimitive)?.asString.isNullOrEmpty()) {
                    Utils.showDialog(
                        clickListener.fragment.activity!!,
                        "",
                        t.get("msg").asString,
                        true,
                        false
                    )
                    // Without this return the no-connection dialog would also open on top of the
                    // message.
                    return
                }
            }
            Utils.showNoConnectionDialog(clickListener.fragment.activity!!)
        }
    }

}
