/*
 * Adapts the Retrofit result of the receiver account name request to a WebAPIListener. Any body
 * received is first passed to CallAPI.forceUpdateCodeChecking and then handed on to the listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallGetReceiverAccountNameCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callgetReceiverAccountName response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response!!.body()!!)
        }
        // Success here only means that a body arrived; KEY_FLAG is not read, so the listener must
        // check the body's own result.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callgetReceiverAccountName failure")
        listener.run(null, false)
    }

}
