/*
 * Retrofit callback for binding a social account. A body is checked for a forced update code and
 * is stored as the profile when its flag is true.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallSocialBindingCallback(private val listener : WebAPIListener<JsonObject>)
    : Callback<JsonObject> {
    override fun onResponse (call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i (CallAPI.TAG, "callSocialBinding response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            val flag = response.body()!!.get(CallAPI.KEY_FLAG)
            if (flag.asBoolean)
                DataCollectionHelper.setProfile(response.body()!!)
        }
        // Status is true for any body, even one whose flag is false, so callers must read the flag
        // from the result themselves.
        listener.run (response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i (CallAPI.TAG, "callSocialBinding failure")
        listener.run (null, false)
    }

}
