/*
 * Loads member-area data through CallAPI and shows LoadingHelper while requests run.
 * callGetRedeemableCoupons parses the coupon list itself and hands it to MemberFragment for
 * navigation. The other single calls pass replies to the caller's listener.
 * callNecessaryAPIInMember sends a batch of requests, each keyed by a last-update time read from
 * shared preferences. It skips any request whose CallAPI DONE_ flag is already set, and it counts
 * the replies through one shared listener so the caller's completeListener fires once after the
 * last reply.
 */
package com.fenletor.goqueueapp.ui.fragment.members

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.utils.Utils

class MemberPresenter(val memberView : MemberFragment) : BasePresenter {

    /**
     * Source of the stored last-update times; DEF_NO_UPDATE_TIME is passed when no time is stored
     * for a key.
     */
    private val pref = SharedPreferencesHelper.preference

    fun callGetRedeemableCoupons() {
        LoadingHelper.show()
        CallAPI.callGetRedeemableCouponList(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if (status) {
                    // Navigation happens only when list_coupon_type is present as a non-null
                    // value; a JSON null reply leaves the screen unchanged.
                    if (!t!!.get("list_coupon_type").isJsonNull) {
                        val redeemableCouponsJsonArray = t.getAsJsonArray("list_coupon_type")
                        val gson = Gson()
                        // The TypeToken keeps the generic element type, so Gson builds Coupon
                        // objects rather than untyped maps.
                        val redeemableCoupons = gson.fromJson<ArrayList<Coupon>>(redeemableCouponsJsonArray, object : TypeToken<ArrayList<Coupon>>() {}.type)
                        memberView.navigateToCouponExchange(redeemableCoupons)
                    }
                } else {
                    // If the fragment has no activity, the elvis return skips the dialog.
                    Utils.showNoConnectionDialog(memberView.activity ?: return)
                }
            }
        }, "stamp")
    }

    fun callGetCoupon(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        // The loading indicator is shown here but not dismissed by this method; the caller's
        // listener receives the reply.
        CallAPI.callGetAccountCouponList(listener, pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

    fun callGetAccountBySID(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        CallAPI.callGetAccountBySid(listener)
    }

    fun callNecessaryAPIInMember(completeListener: WebAPIListener<JsonObject>? = null) {

        // These counters are captured by checkFinish and the shared listener. totalTask is raised
        // before each request is sent.
        var totalTask = 0
        var completedTask = 0
        var failedTask = 0

        // Each reply dismisses the loading indicator, and the finish work runs when completedTask
        // reaches totalTask. Example: with banner not yet done and every other DONE_ flag set,
        // totalTask is 4, and the fourth reply triggers the image preload and completeListener.
        fun checkFinish(reply: JsonObject?) {
            LoadingHelper.dismiss()
            if (totalTask == completedTask) {
                DataCollectionHelper.preloadImageCacheList()
                Log.i("DEBUG_TEST", "TotalTask: " + totalTask + ". CompletedTask: " + completedTask + ".")
                if (failedTask > 0) {
                    Log.i("DEBUG_TEST", "Total tasks: " + totalTask)
                    Log.i("DEBUG_TEST", "Failed tasks: " + failedTask)
                }
                // Only the reply that completed the batch is passed on. The status is true only if
                // no request in the batch failed.
                completeListener?.run(reply, failedTask == 0)
            }
        }

        val listener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // One listener serves every request, so it cannot tell which request answered; it
                // only counts replies and failures.
                completedTask++
                if (!status) {
                    failedTask++
                }
                checkFinish(t)
            }
        }

        //Account Coupon List
        val couponLastUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
        // The three account requests below are always sent, so totalTask starts at 3 and reaches
        // 13 when no DONE_ flag is set.
        totalTask++
        CallAPI.callGetAccountCouponList(listener, couponLastUpdateDate)

        //Account reassigned coupons
        val reassignedCouponLastUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
        totalTask++
        CallAPI.callGetAccountReassignedCouponList(listener, reassignedCouponLastUpdateDate)

        //RedeemPointsHistory
        val redeemPointsHistoryLastUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
        totalTask++
        CallAPI.callGetRedeemPointsHistory(listener, redeemPointsHistoryLastUpdateDate)

        //Banner List
        if (!CallAPI.DONE_BANNER) {
            val bannerUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_BANNER, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetBannerList(listener, bannerUpdateDate)
        }

        //News List
        if (!CallAPI.DONE_NEWS) {
            val newsUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetNewsList(listener, newsUpdateDate, null)
        }

        //Region
        if (!CallAPI.DONE_REGION) {
            val regionUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REGION, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetRegion(listener, regionUpdateDate)
        }

        //Gender
        if (!CallAPI.DONE_GENDER) {
            // Gender is fetched without a last-update time.
            totalTask++
            CallAPI.callGetGender(listener)
        }

        //Shop List
        if (!CallAPI.DONE_SHOPLIST) {
            val shopUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_SHOP, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetShopList(listener, shopUpdateDate)
        }

        //Food List
        if (!CallAPI.DONE_FOODMENU) {
            val foodMenuUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_FOODMENU, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetFoodMenuList(listener, foodMenuUpdateDate)
        }

        //Label List gq
        if (!CallAPI.DONE_GOQUEUE_LABEL) {
            val labelUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_GOQUEUE_LABEL, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetLabelList(true, listener, labelUpdateDate)
        }

        if (!CallAPI.DONE_MEMBERSHIP_LABEL) {
            // Label List membership
            val labelUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_MEMBERSHIP_LABEL, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetLabelList(false, listener, labelUpdateDate)
        }

        //Get General page list
        if (!CallAPI.DONE_GENERAL_PAGE) {
            val generalPageUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_GENERAL_PAGE, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGeneralPageList(listener, generalPageUpdateDate)
        }

        // Get news category list
        if (!CallAPI.DONE_NEWS_CATEGORY) {
            val newsCategoryUpdateDate = pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS_CATEGORY, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
            totalTask++
            CallAPI.callGetNewsCategoryList(listener, newsCategoryUpdateDate)
        }

    }
}
