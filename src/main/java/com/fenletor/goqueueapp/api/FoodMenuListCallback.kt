/*
 * Handles the food-menu response and caches it. Any non-null body marks CallAPI.DONE_FOODMENU, and
 * when the server sets KEY_NEEDS_UPDATE, the list is stored in DataCollectionHelper, its images
 * are queued for caching, and the list and its update date are written to shared preferences.
 * Success means only that a body arrived, not a KEY_FLAG value.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.Gson
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.gson.JsonObject

class FoodMenuListCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetShopList response")

        if (response?.body() != null) {
            CallAPI.DONE_FOODMENU = true

            // The body is expected to carry KEY_NEEDS_UPDATE; when it is false, the stored menu
            // and saved preferences stay as they were.
            val needsUpdate: Boolean = response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean
            if (needsUpdate) {
                DataCollectionHelper.setFoodMenuList(response.body()!!)
                // Reads foodMenuList after the setter, so the freshly parsed list is what gets
                // queued and serialized below.
                DataCollectionHelper.addToImageCacheList(DataCollectionHelper.foodMenuList)
                // one editor for all writes so that apply() commits them together
                val editor = SharedPreferencesHelper.prefEditor
                editor.putString(SharedPreferencesHelper.PREF_FOODMENU_LIST, Gson().toJson(DataCollectionHelper.foodMenuList))
                editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_FOODMENU, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                editor.apply()
            }
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetShopList failure")

        listener.run(null, false)
    }
}
