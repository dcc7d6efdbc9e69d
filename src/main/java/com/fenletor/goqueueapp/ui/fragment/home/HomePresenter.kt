/*
 * Makes the home screen's server calls for the fragment. Each call method first shows the shared
 * loading indicator, then passes the caller's listener to CallAPI. The shop-list and coupon calls
 * send the last stored update time from preferences, or the no-update default when none is saved.
 * setNewData pushes the next period's news into the fragment's adapter.
 */
package com.fenletor.goqueueapp.ui.fragment.home

import android.content.SharedPreferences

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper

class HomePresenter(val homeView: HomeFragment):
    BasePresenter {

    private val pref:SharedPreferences

    init {
        // Preferences are fetched once, at construction, and reused by every call.
        pref = SharedPreferencesHelper.preference
    }

    fun callGetShopList(listener: WebAPIListener<JsonObject>){

        LoadingHelper.show()
        CallAPI.callGetShopList(listener,
            pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_SHOP, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))

    }

    fun callGetAvailableShopList(listener: WebAPIListener<JsonObject>,regID:String){

        LoadingHelper.show()
        // This call sends null and the registration ID in place of a stored update time.
        CallAPI.callGetQueueAvailableShopList(listener,null,regID)

    }

    fun setNewData(){
        // Requires the fragment's newsAdapter to be set, because a null adapter throws.
        homeView.newsAdapter!!.setLoadMoreData(DataCollectionHelper.nextPeriodNewsList)
    }

    fun callGetCoupon(listener: WebAPIListener<JsonObject>){

        LoadingHelper.show()
        CallAPI.callGetAccountCouponList(listener,
            pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))

    }

    fun callGetNewsDetail(listener:WebAPIListener<JsonObject>, newsId:String) {

        LoadingHelper.show()
        CallAPI.callGetNewsDetail(listener, newsId)
    }
}
