/*
 * Handles the general-page-list reply. Any body sets CallAPI.DONE_GENERAL_PAGE. When the server
 * reports that an update is needed and list_general_page is not JSON null, the list is stored in
 * DataCollectionHelper and the stored list is passed to addToImageCacheList.
 */
package com.fenletor.goqueueapp.api

import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class GeneralPageListCallback(private val listener: WebAPIListener<JsonObject>) : Callback<JsonObject> {

    override fun onResponse(call: Call<JsonObject>?, response: Response<JsonObject>?) {
        Log.i(CallAPI.TAG, "callGeneralPageList response")
        if (response?.body() != null) {
            // Set as soon as a body arrives, even if no update follows.
            CallAPI.DONE_GENERAL_PAGE = true
            if (response.body()!!.get(CallAPI.KEY_NEEDS_UPDATE).asBoolean) {
                val editor = SharedPreferencesHelper.prefEditor
                if (!response.body()!!.get("list_general_page").isJsonNull) {
                    DataCollectionHelper.setGeneralPageList(response.body()!!)
                    DataCollectionHelper.addToImageCacheList(DataCollectionHelper.generalPageList)
                }
                editor.apply()
            }
        }

        // Success only requires a body; the needs-update field does not affect it.
        listener.run(response?.body(), response?.body() != null)
    }

    override fun onFailure(call: Call<JsonObject>?, t: Throwable?) {
        Log.i(CallAPI.TAG, "callGeneralPageList failure")
        listener.run(null, false)
    }
}
