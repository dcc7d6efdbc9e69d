/*
 * Handles the shop list reply the same way as the region reply: a non-null body goes to
 * CallAPI.forceUpdateCodeChecking and sets CallAPI.DONE_SHOPLIST, and the listener is always
 * called last.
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

class CallGetShopListCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetShopList response")
        // The whole body is logged as JSON before the null check, so a null body is logged as the
        // JSON literal null.
        Log.i("SHOPLISTVALUE", Gson().toJson(response?.body()))
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            CallAPI.DONE_SHOPLIST = true
            // The shop list is re-parsed and written to shared preferences, together with the
            // server's update date, only when the needs-update key is true.
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                DataCollectionHelper.setShopList(response.body()!!)
                val editor = SharedPreferencesHelper.prefEditor
                editor.putString(SharedPreferencesHelper.PREF_SHOP_LIST, Gson().toJson(DataCollectionHelper.shopList))
                editor.putString(SharedPreferencesHelper.PREF_UPDATE_TIME_SHOP, response.body()!!.get(CallAPI.KEY_UPDATE_DATE).asString)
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
