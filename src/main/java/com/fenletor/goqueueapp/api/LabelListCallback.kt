/*
 * Handles the label-list response for one of two label sets, chosen by isGoQueue at construction.
 * A non-null body sets the matching CallAPI done flag. When KEY_NEEDS_UPDATE is true, the list is
 * stored in DataCollectionHelper and saved with its update date under that set's own preference
 * keys.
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

class LabelListCallback : Callback<JsonObject> {
    /**
     * True selects the GoQueue label set and false the membership set; it picks the done flag, the
     * stored list and the preference keys alike.
     */
    private val isGoQueue: Boolean
    private val listener: WebAPIListener<JsonObject>

    constructor(isGoQueue: Boolean, listener: WebAPIListener<JsonObject>) {
        this.isGoQueue = isGoQueue
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetLabelList response")

        if (response?.body() != null) {
            if (isGoQueue) {
                CallAPI.DONE_GOQUEUE_LABEL = true
            } else {
                // Only membership label responses go through forceUpdateCodeChecking; GoQueue
                // responses skip it.
                CallAPI.forceUpdateCodeChecking(response.body()!!)
                CallAPI.DONE_MEMBERSHIP_LABEL = true
            }

            val needsUpdate: Boolean = response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean
            if (needsUpdate) {
                DataCollectionHelper.setLabelList(response.body()!!, isGoQueue)
                val editor = SharedPreferencesHelper.prefEditor
                // Serializes the list read back through getLabelList with the same isGoQueue, so
                // each set lands in its own preference entry.
                editor.putString(if (isGoQueue) SharedPreferencesHelper.PREF_GOQUEUE_LABEL_LIST else SharedPreferencesHelper.PREF_MEMBERSHIP_LABEL_LIST,
                        Gson().toJson(DataCollectionHelper.getLabelList(isGoQueue)))
                editor.putString(if (isGoQueue) SharedPreferencesHelper.PREF_UPDATE_TIME_GOQUEUE_LABEL else SharedPreferencesHelper.PREF_UPDATE_TIME_MEMBERSHIP_LABEL,
                        response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                editor.apply()
            }
        }
        // As with food menu and gender, success here only means a body arrived.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetLabelList failure")

        listener.run(null, false)
    }
}
