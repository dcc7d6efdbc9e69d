/*
 * Presenter that shows the loading indicator before requesting the account's coupon or
 * reassigned-coupon list with its stored update time, and maps coupon filters by id for color-code
 * lookup.
 */
package com.fenletor.goqueueapp.ui.fragment.members.myrewards

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.CouponFilter

class MemberMyRewardsPresenter(val memberMyRewardView: MemberMyRewardsFragment) : BasePresenter {

    private val pref = SharedPreferencesHelper.preference
    /**
     * Null until setCouponFilterHashMap runs, and getCouponColorCode reads null as no filters
     * loaded.
     */
    var colorFilterHashMap: HashMap<Int, CouponFilter>? = null

    fun callGetTransferRecord(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        // Sends the stored reassigned-coupon update time, or DEF_NO_UPDATE_TIME when none was
        // saved.
        CallAPI.callGetAccountReassignedCouponList(listener,
                pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

    fun callGetCoupon(listener: WebAPIListener<JsonObject>) {
        LoadingHelper.show()
        CallAPI.callGetAccountCouponList(listener,
                pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON, SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

    fun setCouponFilterHashMap(couponFilterList: ArrayList<CouponFilter>) {
        // Replaces any earlier map, so a filter with a duplicate id overwrites the one before it
        // in the list.
        this.colorFilterHashMap = HashMap()
        for (curCouponFilter in couponFilterList) {
            this.colorFilterHashMap!!.put(curCouponFilter.id, curCouponFilter)
        }
    }

    fun getCouponColorCode(couponFilterId: Int) : String {
        val colorFilter = this.colorFilterHashMap?.get(couponFilterId)
        // Returns "" only while no map is set; once set, an id missing from it makes the !! throw.
        return if(this.colorFilterHashMap!=null) colorFilter!!.couponColorCode else ""
    }
}
