/*
 * Handles the redeem points history reply through nested gates. A non-null body goes to
 * forceUpdateCodeChecking. Only a true KEY_FLAG sets DONE_REDEEM_POINT_HISTORY, and only
 * needs-update with a non-null record list loads and caches the history. Unlike the news
 * callbacks, no stored date is compared, so the cache is rewritten each time the gates pass.
 */
package com.fenletor.goqueueapp.api

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.api.CallAPI.Companion.DONE_REDEEM_POINT_HISTORY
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

class RedeemPointsHistoryCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {

        Log.i(TAG, "callGetRedeemPointsHistory response")
        if (response?.body() != null) {
            forceUpdateCodeChecking(response!!.body()!!)
            // When the flag is false, the done marker is not set and nothing is stored, though the
            // listener still gets the body.
            if (response.body()!!.get(KEY_FLAG).asBoolean) {
                DONE_REDEEM_POINT_HISTORY = true

                val needsUpdate = response.body()!!.get(KEY_NEEDS_UPDATE).asBoolean
                if (needsUpdate) {
                    val editor = SharedPreferencesHelper.prefEditor
                    // isJsonNull catches an explicit JSON null. A reply with a null
                    // "list_bonus_point_record" leaves both the in-memory and the saved history as
                    // they were.
                    if (!response.body()!!.get("list_bonus_point_record").isJsonNull) {
                        DataCollectionHelper.setRedeemPointsHistoryList(response.body()!!)
                        val redeemPointsHistoryListString = Gson().toJson(DataCollectionHelper.redeemPointsHistoryList)
                        editor.putString(SharedPreferencesHelper.PREF_REDEEM_POINT_HISTORY_LIST, redeemPointsHistoryListString)
                        // The update date is written in the same apply as the list, so the two
                        // stay paired.
                        editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY, response.body()!!.get(KEY_UPDATE_DATE).asString)
                        editor.apply()
                    }
                }
            }
        }

        // Uses the same flag as the gate above, and is false when there is no body.
        listener.run(response?.body(), response?.body()?.get(KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(TAG, "callGetRedeemPointsHistory failure")
        listener.run(null, false)
    }
}
