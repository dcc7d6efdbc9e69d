/*
 * Handles the reply for the news category list. Any non-null body goes to forceUpdateCodeChecking
 * and sets DONE_NEWS_CATEGORY. When the server reports that an update is needed, the categories
 * are loaded into DataCollectionHelper and cached in shared preferences under their update date.
 * onResponse and onFailure each call the listener exactly once.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.DONE_NEWS_CATEGORY
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_FLAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_NEEDS_UPDATE
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_UPDATE_DATE
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.api.CallAPI.Companion.forceUpdateCodeChecking
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsCategoryListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetNewsCategoryList response")
        if (response?.body() != null) {
            forceUpdateCodeChecking(response.body()!!)
            // This is set for every reply that has a body, before needs-update is read, so it
            // records that the category call answered even when nothing changed.
            DONE_NEWS_CATEGORY = true
            val needsUpdate = response.body()!!.get(KEY_NEEDS_UPDATE).asBoolean
            if (needsUpdate) {
                DataCollectionHelper.setNewsCategoryList(response.body()!!)

                // The stored date is null on the first run, so any server date differs and the
                // cache is written. If stored "A" equals server "A", only the in-memory list is
                // refreshed.
                if (response.body()!!.get(KEY_UPDATE_DATE).asString != SharedPreferencesHelper.preference.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS_CATEGORY, null)) {
                    val editor = SharedPreferencesHelper.prefEditor
                    // This serialises the list that setNewsCategoryList just filled, so swapping
                    // the two calls would persist stale data.
                    val newsCategoryListString = Gson().toJson(DataCollectionHelper.newsCategoryList)
                    editor.putString(SharedPreferencesHelper.PREF_NEWS_CATEGORY_LIST, newsCategoryListString)
                    editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS_CATEGORY, response.body()!!.get(KEY_UPDATE_DATE).asString)
                    // The list and its date go into one apply, so the saved cache and its
                    // timestamp stay paired.
                    editor.apply()
                }
            }
        }
        // This is false when there is no body or the body has no KEY_FLAG member.
        listener.run(response?.body(), response?.body()?.get(KEY_FLAG)?.asBoolean ?: false)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetNewsCategoryList failure")
        listener.run(null, false)
    }
}
