/*
 * Handles the gender-list response. Any non-null body sets CallAPI.DONE_GENDER, and only a body
 * whose KEY_NEEDS_UPDATE is true runs CallAPI.forceUpdateCodeChecking, replaces the gender list
 * and saves it as JSON in shared preferences. The listener's success flag is simply whether a body
 * arrived.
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

class GenderCallback : Callback<JsonObject> {
    private val listener: WebAPIListener<JsonObject>

    constructor(listener: WebAPIListener<JsonObject>) {
        this.listener = listener
    }

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGender response")

        if (response?.body() != null) {
            CallAPI.DONE_GENDER = true

            // A body without KEY_NEEDS_UPDATE skips the update entirely; unlike the food-menu and
            // label callbacks, no update time is saved here.
            if (response.body()?.get(CallAPI.KEY_NEEDS_UPDATE) != null) {
                val needsUpdate: Boolean = response.body()?.get(CallAPI.KEY_NEEDS_UPDATE)?.asBoolean ?: false
                if (needsUpdate) {
                    CallAPI.forceUpdateCodeChecking(response.body()!!)
                    DataCollectionHelper.setGenderList(response.body()!!)
                    val editor = SharedPreferencesHelper.prefEditor
                    editor.putString(SharedPreferencesHelper.PREF_GENDER_LIST, Gson().toJson(DataCollectionHelper.genderList))
                    editor.apply()
                }
            }
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGender failure")

        listener.run(null, false)
    }
}
