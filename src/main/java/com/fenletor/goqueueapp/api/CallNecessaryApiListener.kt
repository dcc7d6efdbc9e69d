/*
 * Shared startup callback: it counts one finished call, adds a failure when status is false, and
 * then always invokes the completion check so that check sees the updated counters.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject
import kotlin.jvm.internal.Ref

internal class CallNecessaryApiListener(private val completedTask : Ref.IntRef, private val failedTask : Ref.IntRef,
                                                  private val checkFinish : CallNecessaryApiAction)
    : WebAPIListener<JsonObject> {
    override fun run (result : JsonObject?, status : Boolean) {
        completedTask.element++
        if (!status)
            failedTask.element++
        checkFinish.invoke ()
    }
}
