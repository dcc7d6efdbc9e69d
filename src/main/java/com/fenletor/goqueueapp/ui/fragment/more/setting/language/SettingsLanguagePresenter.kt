/*
 * Supports the language screen in three ways: it checks connectivity through the fragment's
 * activity, forwards the registration call with the stored regID, and empties
 * DataCollectionHelper's cached lists after a successful change. The fragment builds it with
 * itself as the view and calls these methods from changeLang.
 */
package com.fenletor.goqueueapp.ui.fragment.more.setting.language

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper

class SettingsLanguagePresenter(val settingLanguageView: SettingsLanguageFragment): BasePresenter {

    /**
     * Gets the system service through the fragment's activity, which must be attached. A missing
     * ConnectivityManager or no active network yields false.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = (settingLanguageView.activity!!.getSystemService(Context.CONNECTIVITY_SERVICE)) as? ConnectivityManager

        val networkInfo: NetworkInfo? = cm?.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Each cached list is cleared only when it is non-null and non-empty. Null lists stay null
     * rather than being replaced.
     */
    fun clearDataWhenChangeLanguage() {
        if (!DataCollectionHelper.redeemPointsHistoryList.isNullOrEmpty()) DataCollectionHelper.redeemPointsHistoryList?.clear()
        if (!DataCollectionHelper.bannerList.isNullOrEmpty()) DataCollectionHelper.bannerList?.clear()
        if (!DataCollectionHelper.newsList.isNullOrEmpty()) DataCollectionHelper.newsList?.clear()
        if (!DataCollectionHelper.regionList.isNullOrEmpty()) DataCollectionHelper.regionList!!.clear()
        if (!DataCollectionHelper.shopList.isNullOrEmpty()) DataCollectionHelper.shopList!!.clear()
        if (!DataCollectionHelper.foodMenuList.isNullOrEmpty()) DataCollectionHelper.foodMenuList?.clear()
        if (!DataCollectionHelper.couponList.isNullOrEmpty()) DataCollectionHelper.couponList?.clear()
        if (!DataCollectionHelper.couponFilterList.isNullOrEmpty()) DataCollectionHelper.couponFilterList?.clear()
        if (!DataCollectionHelper.generalPageList.isNullOrEmpty()) DataCollectionHelper.generalPageList?.clear()
        if (!DataCollectionHelper.nextPeriodNewsList.isNullOrEmpty()) DataCollectionHelper.nextPeriodNewsList.clear()
        if (!DataCollectionHelper.nextPeriodNews.isNullOrEmpty()) DataCollectionHelper.nextPeriodNews.clear()
    }

    /**
     * Passes the fragment's listener straight to CallAPI with the stored regID converted to a
     * string. The result arrives in that listener.
     */
    fun callAddRegID(listener: WebAPIListener<JsonObject>) {
        CallAPI.callAddRegID(listener, DataCollectionHelper.regID.toString())
    }
}
