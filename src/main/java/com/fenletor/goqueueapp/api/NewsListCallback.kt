/*
 * Handles the main news list reply. Any non-null body sets DONE_NEWS. When the server reports an
 * update is needed, the list is loaded into DataCollectionHelper, queued for image caching, and
 * saved to shared preferences with its update date if that date changed.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.DONE_NEWS
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_NEEDS_UPDATE
import com.fenletor.goqueueapp.api.CallAPI.Companion.KEY_UPDATE_DATE
import com.fenletor.goqueueapp.api.CallAPI.Companion.TAG
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetNewsList response")
        if (response?.body() != null) {
            // This is set for any reply with a body, before the needs-update check, and unlike the
            // category callback no forceUpdateCodeChecking call comes first.
            DONE_NEWS = true
            val needsUpdate = response.body()!!.get(KEY_NEEDS_UPDATE).asBoolean
            if (needsUpdate) {
                DataCollectionHelper.setNewsList(response.body()!!)
                // The argument is newsList as just set by setNewsList, so these two calls must
                // stay in this order.
                DataCollectionHelper.addToImageCacheList(DataCollectionHelper.newsList)

                // A null stored date on the first run always differs, so the cache is written
                // then. Equal dates skip only the disk write.
                if (response.body()!!.get(KEY_UPDATE_DATE).asString != SharedPreferencesHelper.preference.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS, null)) {
                    val editor = SharedPreferencesHelper.prefEditor
                    // The serialised list and its date share one apply, so they stay consistent.
                    val newsListString = Gson().toJson(DataCollectionHelper.newsList)
                    editor.putString(SharedPreferencesHelper.PREF_NEWS_LIST, newsListString)
                    editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS, response.body()!!.get(KEY_UPDATE_DATE).asString)
                    editor.apply()
                }
            }
        }

        // Success means only that a body exists; KEY_FLAG is ignored here.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetNewsList failure")
        listener.run(null, false)
    }
}
