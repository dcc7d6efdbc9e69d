/*
 * Checks shared task counters each time it is invoked, and once the completed count equals the
 * total it calls the optional listener, with success only if no task failed.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import kotlin.jvm.internal.Ref

class CallNecessaryApiAction(private val totalTask: Ref.IntRef, private val completedTask: Ref.IntRef,
                             private val failedTask: Ref.IntRef, private val completeListener: WebAPIListener<Any>?): () -> Unit {

    override fun invoke() {
        // Until the counts are equal, an invocation does nothing.
        if (totalTask.element == completedTask.element) {
            if (failedTask.element > 0) {
                Log.i("DEBUG_TEST", "Total tasks: ${totalTask.element}")
                Log.i("DEBUG_TEST", "Failed tasks: ${failedTask.element}")
            }
            completeListener?.run("", failedTask.element == 0)
        }
    }
}
