/*
 * Handles the edit-booking reply by running the force-update check and handing the body to
 * DataCollectionHelper.setBookingReturnData before telling the listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EditBookingCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callEditBooking response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // Called for any non-null body regardless of flag, so a reply whose flag is false is
            // also passed to setBookingReturnData.
            DataCollectionHelper.setBookingReturnData(response.body()!!)
        }
        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callEditBooking failure")
        listener.run(null, false)
    }
}
