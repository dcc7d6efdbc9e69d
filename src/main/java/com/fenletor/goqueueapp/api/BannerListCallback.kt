/*
 * Handles the banner list reply. A non-null body sets DONE_BANNER, and when KEY_NEEDS_UPDATE is
 * true the banner list is rebuilt in DataCollectionHelper, added to the image cache list and saved
 * as Gson JSON with its update time in one apply().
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

class BannerListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject?> {

    override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
        Log.i(CallAPI.TAG, "callGetBannerList response")
        if (response?.body() != null) {
            // Neither KEY_FLAG nor CallAPI.forceUpdateCodeChecking is consulted for banners; a
            // body alone marks the step done.
            CallAPI.DONE_BANNER = true
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                DataCollectionHelper.setBannerList(response.body()!!)
                DataCollectionHelper.addToImageCacheList(DataCollectionHelper.bannerList)
                val editor = SharedPreferencesHelper.prefEditor
                editor.putString(SharedPreferencesHelper.PREF_BANNER_LIST, Gson().toJson(DataCollectionHelper.bannerList))
                editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_BANNER, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                editor.apply()
            }
        }
        // Success means only that a body arrived.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetBannerList failure")
        listener.run(null, false)
    }
}
