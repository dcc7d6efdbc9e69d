/*
 * Retrofit callback for redeeming a coupon. A body is checked for a forced update code and is
 * stored as the profile when its flag is true. The listener's status comes from that flag, not
 * merely from a body being present.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.core.DataCollectionHelper
import java.net.SocketTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallRedeemCouponCallback(private val listener : WebAPIListener<JsonObject>,
                               private val timeoutListener : WebAPIListener<String>)
    : Callback<JsonObject> {
    override fun onResponse (call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i (CallAPI.TAG, "callRedeemCoupon response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            val flag = response.body()!!.get(CallAPI.KEY_FLAG)
            if (flag.asBoolean)
                DataCollectionHelper.setProfile(response.body()!!)
        }
        // A missing body or a missing flag both give false through the elvis default.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure (call: Call<JsonObject>?, t: Throwable?) {
        Log.i (CallAPI.TAG, "callRedeemCoupon failure")
        // A socket timeout goes only to timeoutListener, with the configured timeout message; any
        // other failure reaches the main listener with null and false.
        if (t is SocketTimeoutException)
            timeoutListener.run (BuildConfig.serverTimeoutException, false)
        else
            listener.run(null, false)
    }

}
