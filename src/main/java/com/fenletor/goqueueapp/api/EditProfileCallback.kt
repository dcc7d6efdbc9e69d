/*
 * Handles the edit-profile reply. It logs the body and runs the force-update check, and it saves
 * the profile through DataCollectionHelper.setProfile only when the flag is true. Then it notifies
 * the listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class EditProfileCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callEditProfile response")
        Log.d("callEditProfile", Gson().toJson(response!!.body()))
        if (response.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)

            // Only an accepted edit (flag true) is saved as the profile; the flag field must be
            // present here, as it is read without a null check.
            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                DataCollectionHelper.setProfile(response.body()!!)
            }
        }
        listener.run(response.body(), response.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callEditProfile failure")
        listener.run(null, false)
    }
}
