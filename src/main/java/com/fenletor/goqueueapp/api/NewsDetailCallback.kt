/*
 * Handles the news detail reply: when the body has a "news" member,
 * DataCollectionHelper.getNewsByGetNewsDetail reads it, and then the listener gets the body and a
 * success flag.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_FLAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.core.DataCollectionHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsDetailCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "getNewsDetail response")
        if (response?.body() != null) {
            // JsonObject.get returns null for an absent member, so such bodies skip the store but
            // still reach the listener.
            if (response.body()!!.get("news") != null) {
                DataCollectionHelper.getNewsByGetNewsDetail(response.body()!!)
            }
        }

        // Comparing with true turns a missing body or flag into false.
        listener.run(response?.body(), response?.body()?.get(KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "getNewsDetail failure")
        listener.run(null, false)
    }
}
