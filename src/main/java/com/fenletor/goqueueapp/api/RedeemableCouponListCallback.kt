/*
 * Handles the redeemable coupon list reply: a non-null body goes to forceUpdateCodeChecking and is
 * then forwarded to the listener without storing anything.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.forceUpdateCodeChecking

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedeemableCouponListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetRedeemableCouponList response")
        if (response?.body() != null) {
            forceUpdateCodeChecking(response.body()!!)
        }

        // Success is judged by the presence of a "list_coupon_type" member, not by KEY_FLAG. has()
        // is true even when that member holds JSON null.
        listener.run(response?.body(), response?.body()?.has("list_coupon_type") == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetRedeemableCouponList failure")
        listener.run(null, false)
    }
}
