/*
 * Reports the delete-ticket reply to a WebAPIListener. A non-null body goes through
 * CallAPI.forceUpdateCodeChecking, then the listener receives it.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class DeleteTicketCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callDeleteTicket response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
        }
        // For example, a body with the flag true yields (body, true), a body without the flag
        // yields (body, false), and no body yields (null, false).
        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callDeleteTicket failure")
        listener.run(null, false)
    }
}
