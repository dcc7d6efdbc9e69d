/*
 * Retrofit callback for requesting a ticket. Any non-null body is checked for a forced update code
 * and passed to DataCollectionHelper.setTicket before its flag is examined; the listener's status
 * is that flag.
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

class CallRequestTicketCallback(private val listener : WebAPIListener<JsonObject>,
                                private val timeoutListener : WebAPIListener<String>)
    : Callback<JsonObject> {
    override fun onResponse (call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i (CallAPI.TAG, "callRequestTicket response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // The ticket is stored even when the flag is false; only the status sent to the
            // listener depends on the flag.
            DataCollectionHelper.setTicket (response.body()!!)
        }
        listener.run (response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure (call: Call<JsonObject>?, t: Throwable?) {
        Log.i (CallAPI.TAG, "callRequestTicket failure")
        // A socket timeout is reported only to timeoutListener, with
        // BuildConfig.serverTimeoutException; any other throwable goes to the main listener.
        if (t is SocketTimeoutException)
            timeoutListener.run (BuildConfig.serverTimeoutException, false)
        else
            listener.run (null, false)
    }

}
