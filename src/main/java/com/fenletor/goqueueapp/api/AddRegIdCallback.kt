/*
 * Forwards the result of the add-reg-ID request to a WebAPIListener as a body plus a success flag.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class AddRegIdCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callAddRegID response")
        // Success needs a body whose flag field is present and true; a missing body or missing
        // flag gives false.
        listener.run(response?.body(), response?.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callAddRegID failure")
        listener.run(null, false)
    }
}
