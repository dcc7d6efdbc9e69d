/*
 * Relays the social unbind result to a WebAPIListener. Any body goes through
 * CallAPI.forceUpdateCodeChecking and is saved with DataCollectionHelper.setProfile when its
 * KEY_FLAG is true. The success value given to the listener only means that a body was present.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallSocialUnbindCallback(internal var listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callSocialUnbind response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response!!.body()!!)
            // The profile is stored only when the flag is true, so a refused unbind leaves the
            // saved profile unchanged.
            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                DataCollectionHelper.setProfile(response.body()!!)
            }
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callSocialUnbind failure")
        listener.run(null, false)
    }

}
