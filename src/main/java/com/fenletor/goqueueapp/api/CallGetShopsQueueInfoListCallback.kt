/*
 * Handles the reply with queue info for the selected shops: a non-null body goes to
 * CallAPI.forceUpdateCodeChecking and is parsed into DataCollectionHelper's selected-shop info
 * list, whatever its flag says.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallGetShopsQueueInfoListCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetShopsQueueInfoList response")
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            DataCollectionHelper.setQueueSelectedShopInfoList(response.body()!!)
        }
        // Success requires the body's flag to be true; a null body or a false flag gives false.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetShopsQueueInfoList failure")
        listener.run(null, false)
    }
}
