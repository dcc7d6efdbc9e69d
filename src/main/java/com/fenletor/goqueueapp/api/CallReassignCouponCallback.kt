/*
 * Retrofit callback for the reassign coupon request. A non-null body is first checked for a forced
 * update code, and the listener gets status true whenever a body exists, whatever its flag says. A
 * network failure reports null and false.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallReassignCouponCallback(private val listener : WebAPIListener<JsonObject>)
    : Callback<JsonObject> {
    override fun onResponse (call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i (CallAPI.TAG, "callReassignCoupon response")
        if (response?.body() != null)
            CallAPI.forceUpdateCodeChecking (response.body()!!)
        listener.run (response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i (CallAPI.TAG, "callReassignCoupon failure")
        listener.run (null, false)
    }

}
