/*
 * Handles the booking reservation response. Any body is logged as JSON, run through
 * CallAPI.forceUpdateCodeChecking and saved with DataCollectionHelper.setBookingReturnData, and
 * its KEY_FLAG becomes the success value. A socket timeout is routed to a separate listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.core.DataCollectionHelper
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReserveBookingCallback(internal var listener: WebAPIListener<JsonObject>, internal var timeoutListener: WebAPIListener<String>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "reserveBooking response")
        if (response?.body() != null) {
            Log.i(CallAPI.TAG, Gson().toJson(response!!.body()!!))
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // The return data is saved for any body, whether or not its flag reports success.
            DataCollectionHelper.setBookingReturnData(response.body()!!)
        }
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        // Only a SocketTimeoutException reaches timeoutListener, which receives
        // BuildConfig.serverTimeoutException and false. Every other failure reaches listener as
        // (null, false), and neither path logs.
        if (t is SocketTimeoutException) {
            timeoutListener.run(BuildConfig.serverTimeoutException, false)
        } else {
            listener.run(null, false)
        }
    }

}
