/*
 * Runs after app initialization. On success it logs in only when a member id exists and login is
 * not yet done, and otherwise goes straight to the completion check. On failure it counts a
 * failure and rechecks completion.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper

/* initApp 的回呼，初始化成功後再登入 */
internal class CallNecessaryApiLoginListener(val updateListener : CallNecessaryApiUpdateListener) : WebAPIListener<JsonObject> {
    override fun run (result : JsonObject?, status : Boolean) {
        if (status)
        { // 初始化成功
            if (DataCollectionHelper.mId != null) {
                if (!CallAPI.DONE_LOGIN) {
                    // The total is raised before the call so the login result, which increments
                    // the completed counter, has a matching entry in the total.
                    updateListener.totalTask.element++
                    CallAPI.callLogin(null, null, DataCollectionHelper.regID,
                        CallNecessaryApiInitListener(this))
                }
                else
                    updateListener.checkFinish ()
            }
            else
                updateListener.checkFinish ()
        }
        else { // 初始化失敗
            updateListener.failedTask.element++
            updateListener.checkFinish ()
        }
    }
}
