/*
 * Handles the region reply from Retrofit: a non-null body is passed to
 * CallAPI.forceUpdateCodeChecking and sets CallAPI.DONE_REGION, and the listener is always called
 * last, with success meaning only that a body arrived.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallGetRegionCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetRegion response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            CallAPI.DONE_REGION = true
            // The region list is re-parsed and saved only when the server reports new data;
            // otherwise the stored list and update time stay as they are.
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean){
                DataCollectionHelper.setRegionList(response.body()!!)
                val editor = SharedPreferencesHelper.prefEditor
                // The value stored is the parsed regionList serialised back to JSON, not the raw
                // body.
                editor.putString(SharedPreferencesHelper.PREF_REGION_LIST, Gson().toJson(DataCollectionHelper.regionList))
                editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_REGION, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                editor.apply()
            }
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetRegion failure")
        listener.run(null, false)
    }
}
