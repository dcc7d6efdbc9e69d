/*
 * Handles the login result in the startup sequence: it counts the call as completed, then on
 * success starts the member downloads; on failure it counts a failure and rechecks completion.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject

/* callLogin 的回呼 */
internal class CallNecessaryApiInitListener(val loginListener : CallNecessaryApiLoginListener)
    : WebAPIListener<JsonObject> {
    override fun run (result : JsonObject?, status : Boolean) {
        loginListener.updateListener.completedTask.element++
        if (status)
            loginListener.updateListener.callMemberAPIs ()
        else { // 登入失敗
            loginListener.updateListener.failedTask.element++
            loginListener.updateListener.checkFinish ()
        }
    }

}
