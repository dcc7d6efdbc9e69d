/*
 * Handles a paged news reply keyed by last record id. New records go to setNextPeriodNewsList only
 * when the server reports an update, and the display list is rebuilt for every reply with a body.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_NEEDS_UPDATE
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsListByLastRecordIdCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetNewsListByLastRecordId response")
        if (response?.body() != null) {
            val needsUpdate = response.body()!!.get(KEY_NEEDS_UPDATE).asBoolean
            if (needsUpdate) {
                DataCollectionHelper.setNextPeriodNewsList(response.body()!!)
            }

            // This runs even when needsUpdate is false, so the display list is rebuilt from what
            // DataCollectionHelper already holds.
            DataCollectionHelper.setCurrentDisplayNewsList()
        }

        // Success here means only that a body arrived; KEY_FLAG is not read.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetNewsListByLastRecordId failure")
        listener.run(null, false)
    }
}
