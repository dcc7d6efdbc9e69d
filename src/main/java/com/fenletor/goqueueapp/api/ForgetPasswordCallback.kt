/*
 * Reports the forget-password reply to a WebAPIListener after running the force-update check on
 * any body.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ForgetPasswordCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callForgetPassword response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
        }
        // Success here only means a body arrived; the flag is not inspected, so listeners must
        // read it from the body themselves.
        listener.run(response?.body(), response?.body() != null)

    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callForgetPassword failure")
        listener.run(null, false)
    }
}
