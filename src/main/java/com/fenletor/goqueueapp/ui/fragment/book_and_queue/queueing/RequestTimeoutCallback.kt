/*
 * Handles a ticket request that reports back a string. It always dismisses the loading indicator
 * first. It then shows a time-out dialog only on failure when the string equals
 * BuildConfig.serverTimeoutException. Other failure strings and every success show nothing
 * further.
 */
package com.fenletor.goqueueapp.ui.fragment.book_and_queue.queueing

import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.utils.Utils

internal class RequestTimeoutCallback(private val clickListener: RequestTicketClickListener):WebAPIListener<String>{
    override fun run(t: String?, status: Boolean) {
        LoadingHelper.dismiss()
        if (!status){
            if (t == BuildConfig.serverTimeoutException){
                Utils.showDialog(
                    clickListener.fragment.activity!!,
                    DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msgtitle"),
                    DataCollectionHelper.getLabel("apps.text.queue.RequestTimeOut.msg"),
                    DataCollectionHelper.getLabel("apps.text.common.ok.btn"),
                    false
                )
            }
        }
    }
}
