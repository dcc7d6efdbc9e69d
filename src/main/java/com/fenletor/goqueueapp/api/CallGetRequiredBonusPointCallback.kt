/*
 * Handles the required bonus point reply: when the body's flag is true and it carries
 * int_required_point, that integer is stored in DataCollectionHelper.requiredStampPoint.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallGetRequiredBonusPointCallback(val listener: WebAPIListener<JsonObject>): Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetRequiredBonusPointForWebGoQueue response")
        if (response?.body() != null) {
            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                if(response.body()!!.get("int_required_point") != null) {
                    Log.i(CallAPI.TAG, Gson().toJson(response.body()))
                    DataCollectionHelper.requiredStampPoint = response.body()!!.get("int_required_point").asInt
                }
            }
        }
        // Unlike the region and shop list callbacks, success here follows the body's flag, so a
        // body whose flag is false reports failure.
        listener.run(response?.body(), response?.body()?.get(CallAPI.KEY_FLAG)?.asBoolean == true)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetRequiredBonusPointForWebGoQueue failure")
        listener.run(null, false)
    }
}
