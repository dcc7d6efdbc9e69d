/*
 * Handles the queue history reply: a non-null body is passed to CallAPI.forceUpdateCodeChecking
 * and then parsed into both the queue history list and its status list in DataCollectionHelper.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallGetShopsQueueHistoryCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetShopsQueueHistory response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // Both lists are parsed from the body, stored even when the flag is false.
            DataCollectionHelper.setQueueHistoryList(response.body()!!)
            DataCollectionHelper.setQueueHistoryStatusList(response.body()!!)
        }
        // Success follows the body's flag, so the listener can receive a body with false even
        // though both lists were already replaced from it.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetShopsQueueHistory failure")
        listener.run(null, false)
    }
}
