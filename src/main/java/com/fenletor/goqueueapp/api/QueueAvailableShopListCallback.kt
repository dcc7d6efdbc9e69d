/*
 * Handles the queue-available shop list reply: any non-null body goes first to
 * forceUpdateCodeChecking and then to DataCollectionHelper.setQueueShopList, and the listener
 * receives it.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_FLAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.forceUpdateCodeChecking
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QueueAvailableShopListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetQueueAvailableShopList response")
        if (response?.body() != null) {
            forceUpdateCodeChecking(response.body()!!)
            // There is no needs-update gate and nothing is written to preferences.
            DataCollectionHelper.setQueueShopList(response.body()!!)
        }

        // Success needs KEY_FLAG true, yet the shop list above is stored even when the flag is
        // false.
        listener.run(response?.body(), response?.body()?.get(KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetQueueAvailableShopList failure")
        listener.run(null, false)
    }
}
