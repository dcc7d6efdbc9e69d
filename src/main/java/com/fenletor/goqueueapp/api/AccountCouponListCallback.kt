/*
 * Handles the account coupon list reply. A non-null body goes to CallAPI.forceUpdateCodeChecking
 * and sets DONE_ACCOUNT_COUPON. When KEY_FLAG and KEY_NEEDS_UPDATE are both true, the coupon data
 * is rebuilt in DataCollectionHelper and cached as Gson JSON. The listener runs last on every
 * path.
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

class AccountCouponListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject?> {

    override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
        Log.i(CallAPI.TAG, "callGetAccountCouponList response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            CallAPI.DONE_ACCOUNT_COUPON = true

            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                    val editor = SharedPreferencesHelper.prefEditor

                    DataCollectionHelper.setCouponFilterList(response.body()!!)
                    editor.putString(SharedPreferencesHelper.PREF_COUPON_FILTER_LIST, Gson().toJson(DataCollectionHelper.couponFilterList))
                    editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_COUPON_FILTER, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                    // The filter list is saved even when list_coupon is JSON null; in that case
                    // the previously stored coupon list and its update time stay as they were.
                    if (!response.body()!!.get("list_coupon").isJsonNull) {
                        DataCollectionHelper.setCouponList(response.body()!!)
                        DataCollectionHelper.addToImageCacheList(DataCollectionHelper.couponList)
                        editor.putString(SharedPreferencesHelper.PREF_ACCOUNT_COUPON_LIST, Gson().toJson(DataCollectionHelper.couponList))
                        editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                    }
                    // One apply() commits all the puts above together, updating memory at once and
                    // disk in the background.
                    editor.apply()
                }
            }
        }
        // Success here only means a body arrived, not that KEY_FLAG was true.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetAccountCouponList failure")
        listener.run(null, false)
    }
}
