/*
 * Forwards the About screen's general page request to CallAPI, passing the stored update time for
 * general pages. When no time is stored, it sends DEF_NO_UPDATE_TIME instead. The caller's
 * listener gets the result directly.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.about

import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

class SettingsAboutPresenter(val settingAboutView: SettingsAboutFragment) : BasePresenter {
    /**
     * Fetched once at construction; the stored update time is still read on each call, so a newly
     * saved value is picked up.
     */
    val pref: SharedPreferences = SharedPreferencesHelper.preference

    fun callGetGeneralPage(listener: WebAPIListener<JsonObject>){
        CallAPI.callGeneralPageList(
            listener,
            pref.getString(
                SharedPreferencesHelper.PREF_UPDATE_TIME_GENERAL_PAGE,
                SharedPreferencesHelper.DEF_NO_UPDATE_TIME
            )
        )
    }
}
