/*
 * Handles the reassigned coupon list reply. A non-null body goes to
 * CallAPI.forceUpdateCodeChecking and sets DONE_REASSIGN_COUPON. When KEY_NEEDS_UPDATE is true and
 * list_gift_coupon is not JSON null, the list is rebuilt, added to the image cache list and stored
 * with its update time.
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

class AccountReassignedCouponListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject?> {

    override fun onResponse(call: Call<JsonObject?>?, response: Response<JsonObject?>?) {
        Log.i(CallAPI.TAG, "callGetAccountReassignedCouponList response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            CallAPI.DONE_REASSIGN_COUPON = true

            // Unlike the account coupon reply, KEY_FLAG is not checked here; only KEY_NEEDS_UPDATE
            // gates the refresh.
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                val editor = SharedPreferencesHelper.prefEditor
                if (!response.body()!!.get("list_gift_coupon").isJsonNull) {
                    DataCollectionHelper.setReassignedCouponList(response.body()!!)
                    DataCollectionHelper.addToImageCacheList(DataCollectionHelper.reassignedCouponList)
                    editor.putString(SharedPreferencesHelper.PREF_REASSIGNED_COUPON_LIST, Gson().toJson(DataCollectionHelper.reassignedCouponList))
                    editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
                    // apply() sits inside the null check, so a JSON null list_gift_coupon writes
                    // nothing and the earlier cached list stays.
                    editor.apply()
                }
            }
        }
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject?>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetAccountReassignedCouponList failure")
        listener.run(null, false)
    }
}
