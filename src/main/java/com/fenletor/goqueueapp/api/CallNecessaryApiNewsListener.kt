/*
 * Counts the news call's result like the other startup listeners. On success it also calls
 * DataCollectionHelper.setOriginalNewsList(false) before the completion check.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import kotlin.jvm.internal.Ref

/* News */
internal class CallNecessaryApiNewsListener(private val completedTask : Ref.IntRef,
                                                     private val failedTask : Ref.IntRef,
                                                     private val checkFinish : CallNecessaryApiAction)
    : WebAPIListener<JsonObject> {
    override fun run (result : JsonObject?, status : Boolean) {
        completedTask.element++
        if (!status)
            failedTask.element++
        else
            DataCollectionHelper.setOriginalNewsList (false)
        // Runs on both branches, so the counters are compared after every news result.
        checkFinish.invoke ()
    }

}
