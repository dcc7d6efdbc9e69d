/*
 * Stores a queue ticket detail response with DataCollectionHelper.setTicket and reports it to a
 * WebAPIListener. Unlike the other callbacks, this one does not call
 * CallAPI.forceUpdateCodeChecking.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetQueueTicketDetailCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "getQueueTicketDetail response")
        if (response?.body() != null) {
            // The ticket is stored whenever a body exists, even when its flag is false.
            DataCollectionHelper.setTicket(response.body()!!)
        }
        // Comparing with true turns a null response or body into false.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "getQueueTicketDetail failure")
        listener.run(null, false)
    }

}
