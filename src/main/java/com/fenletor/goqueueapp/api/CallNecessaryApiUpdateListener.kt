/*
 * Handles the parameter load that begins the startup sequence and counts the call as completed. If
 * an update is required, it only shows the update dialog and goes no further. Otherwise it moves
 * to the member downloads on success, or to initialization followed by login on failure.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.LoadingHelper
import kotlin.jvm.internal.Ref

/* 讀取參數 */
internal class CallNecessaryApiUpdateListener(val completedTask : Ref.IntRef,
                                                        val callMemberAPIs : CallNecessaryApiMemberTasks,
                                                        val totalTask : Ref.IntRef,
                                                        val failedTask : Ref.IntRef,
                                                        val checkFinish : CallNecessaryApiAction)
    : WebAPIListener<JsonObject> {

    override fun run (result : JsonObject?, status : Boolean) {
        completedTask.element++
        val needUpdate = LoadingHelper.getNeedUpdate ()
        // The !! throws if getNeedUpdate returns null.
        if (needUpdate!!)
            LoadingHelper.showUpdateDialog ()
        else if (status)
            callMemberAPIs ()
        else
            CallAPI.initApp(CallNecessaryApiLoginListener(this))
    }
}
