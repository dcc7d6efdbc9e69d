/*
 * Handles the get-account-by-Sid reply. It logs whether the account field is an array, logs the
 * raw body and runs the force-update check. It saves the profile when the flag is true, then
 * notifies the listener.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GetAccountBySidCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGetAccountBySid response " + (response?.body()?.get("account") != null && response.body()!!.get("account").isJsonArray))
        Log.i(CallAPI.TAG, "callGetAccountBySid response " + response?.body())
        if (response?.body() != null) {
            CallAPI.forceUpdateCodeChecking(response.body()!!)
            // setProfile receives the whole body, not only its account field.
            if (response.body()!!.get(CallAPI.KEY_FLAG).asBoolean) {
                DataCollectionHelper.setProfile(response.body()!!)
            }
        }
        // Success also needs account to be a JSON object; an array-valued account, which the first
        // log line checks for, gives false even with the flag true.
        listener.run(response?.body(), response != null && response.body() != null && response.body()!!.get(CallAPI.KEY_FLAG) != null && response.body()!!.get(CallAPI.KEY_FLAG).asBoolean && response.body() != null && response.body()!!.get("account") != null && response.body()!!.get("account").isJsonObject)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGetAccountBySid failure")
        listener.run(null, false)
    }
}
