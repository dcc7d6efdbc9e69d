/*
 * Starts the server requests behind the More screen: general pages, redeemable stamp coupons,
 * account coupons and the food menu. Three of these send the last update time kept in shared
 * preferences and leave the response to the caller's listener. The redeemable-coupon request is
 * handled here instead: it parses the coupon list and hands it to the fragment for navigation.
 */
package com.fenletor.goqueueapp.ui.fragment.more

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.utils.Utils

class MorePresenter(val moreView: MoreFragment) : BasePresenter {
    /**
     * Shared preferences that hold the per-list update times sent with each request.
     */
    private val pref = SharedPreferencesHelper.preference

    fun callGetGeneralPage(listener: WebAPIListener<JsonObject>) {
        // Image preloading starts before the request and runs whether or not the request succeeds.
        // DEF_NO_UPDATE_TIME is sent when no time has been stored.
        DataCollectionHelper.preloadImageCacheList()

        CallAPI.callGeneralPageList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_GENERAL_PAGE, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

    fun callGetRedeemableCoupons() {
        LoadingHelper.show()
        CallAPI.callGetRedeemableCouponList(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // The loading indicator shown above is dismissed first, on both success and
                // failure.
                LoadingHelper.dismiss()
                if (status) {
                    Log.i("STATUSTEST", status.toString())
                    val gson = Gson()

                    // t!! throws if a successful status arrives with a null body.
                    Log.i("TTEST", gson.toJson(t!!["list_coupon_type"]))
                    // A JSON null list means no navigation and no dialog, so the screen simply
                    // stays put.
                    if (!t["list_coupon_type"].isJsonNull) {
                        val redeemableCouponsJsonArray = t.getAsJsonArray("list_coupon_type")
                        // The TypeToken subclass supplies the generic list type that Gson needs to
                        // build Coupon objects from the array.
                        val redeemableCoupons = gson.fromJson<ArrayList<Coupon>>(redeemableCouponsJsonArray, CouponListTypeToken().type)
                        moreView.navigateToExchangeCoupon(redeemableCoupons)
                    }
                } else {
                    // Any failed status is reported as a lost connection, unless the fragment has
                    // left meanwhile.
                    Utils.showNoConnectionDialog(moreView.activity ?: return)
                }

            }
        }, "stamp")
    }

    /**
     * As with the food menu request, loading is shown here and left for the listener's side to
     * end.
     */
    fun callGetCoupon(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        CallAPI.callGetAccountCouponList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

    fun callGetFoodMenu(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        CallAPI.callGetFoodMenuList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_FOODMENU, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

}
