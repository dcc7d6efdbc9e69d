/*
 * Runs the logout flow for SettingsFragment. It asks the user to confirm, then sends the logout
 * request with the stored registration id while a loading indicator shows, then displays the
 * server's message. Local data is cleared and the app returns home only after the user
 * acknowledges a successful response.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.main

import android.content.DialogInterface
import android.content.SharedPreferences

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.utils.Utils

class SettingsPresenter(val settingsView: SettingsFragment) : BasePresenter {

    val pref: SharedPreferences = SharedPreferencesHelper.preference

    /**
     * Nothing is sent until the confirm button fires. The loading indicator is dismissed on every
     * response before the result is handled.
     */
    fun callLogout() {
        val confirmListener: DialogInterface.OnClickListener = object: DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                LoadingHelper.show()
                CallAPI.callLogout(object: WebAPIListener<JsonObject>{
                    override fun run(t: JsonObject?, status: Boolean) {
                        LoadingHelper.dismiss()
                        callLogoutResult(status, t)
                    }
                }, DataCollectionHelper.regID)
            }
        }
        // The !! on activity throws if the fragment is already detached when logout is tapped.
        Utils.showDialog(settingsView.activity!!, null, DataCollectionHelper.getLabel("apps.text.setting.logout.confirm.msg"), null, false, confirmListener, true)
    }

    /**
     * A null body is treated as no connection, whatever the status. A failure that has a body only
     * shows its msg and keeps the session. A success waits for the dialog to be confirmed before
     * it clears data.
     */
    fun callLogoutResult(status : Boolean, jsonObject: JsonObject?) {

        val confirmListener = object: DialogInterface.OnClickListener{
            override fun onClick(p0: DialogInterface?, p1: Int) {
                Utils.clearData()
                settingsView.returnToHome()
            }
        }

        if (jsonObject != null) {
            if (status) {
                Utils.showDialog(settingsView.activity!!, null, jsonObject.get("msg").asString, null, false, confirmListener)
            } else {
                Utils.showDialog(settingsView.activity!!, null, jsonObject.get("msg").asString)
            }
        } else {
            Utils.showNoConnectionDialog(settingsView.activity!!)
        }

    }

}
