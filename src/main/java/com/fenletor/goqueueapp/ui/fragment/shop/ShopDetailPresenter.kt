/*
 * Starts queue web requests for the shop detail screen. Each method shows the shared loading
 * indicator first, then passes the JSON listener and the region ID to CallAPI.
 */
package com.fenletor.goqueueapp.ui.fragment.shop

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper

class ShopDetailPresenter(val shopDetailView: ShopDetailFragment): BasePresenter {

    fun callGetShopsQueueInfoList(listener: WebAPIListener<JsonObject>, shopCode: String, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetShopsQueueInfoList(listener, shopCode, regID)
    }

    fun callGetAvailableShopList(listener: WebAPIListener<JsonObject>, regID: String) {
        LoadingHelper.show()
        // Passes null in place of a shop code.
        CallAPI.callGetQueueAvailableShopList(listener, null, regID)
    }
}
