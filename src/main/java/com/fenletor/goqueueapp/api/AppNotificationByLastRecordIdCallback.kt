/*
 * Handles a page of notification history fetched after a given record id. With KEY_NEEDS_UPDATE
 * true, an id of -1 replaces the full history in DataCollectionHelper and caches it with its
 * update time. Any other id hands the body to setNextPeriodNotificationList, and that page is kept
 * only in memory here. The displayed list is then refreshed and the listener runs.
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

class AppNotificationByLastRecordIdCallback(private val lastRecordId: String?, private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject?> {

    override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
        Log.i(CallAPI.TAG, "callGetAppNotificationByLastRecordId response")
        if (response?.body() != null) {
            // No forceUpdateCodeChecking call is made for this reply, unlike the coupon and
            // timeslot callbacks.
            CallAPI.DONE_NOTIFICATION_HISTORY = true
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                // A last record id of -1 means the full history is loaded, anything else is the next page
                if (Integer.parseInt(lastRecordId) != -1) {
                    DataCollectionHelper.setNextPeriodNotificationList(response.body()!!)
                } else {
                    DataCollectionHelper.setNotificationHistoryList(response.body()!!)

                    if (!response.body()!!.get("list_notification").isJsonNull) {
                        val editor = SharedPreferencesHelper.prefEditor
                        editor.putString(SharedPreferencesHelper.PREF_NOTIFICATION_HISTORY_LIST, Gson().toJson(DataCollectionHelper.notificationHistoryList))
                        editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_NOTIFICATION_HISTORY, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                        editor.apply()
                    }
                }
            }
            // Runs for every non-null body, even when KEY_NEEDS_UPDATE is false, so it is called
            // even when no list changed.
            DataCollectionHelper.setCurrentDisplayNotificationList()
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetAppNotificationByLastRecordId failure")
        listener.run(null, false)
    }
}
