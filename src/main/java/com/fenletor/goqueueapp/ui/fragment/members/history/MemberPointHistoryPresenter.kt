/*
 * Issues the network calls for the point history screen, showing the loading indicator before each
 * one. The account and history calls hand their replies to a listener supplied by the fragment,
 * which must dismiss loading itself. The coupon call handles its own reply: on success it parses
 * the coupon list and asks the fragment to open coupon exchange, and on failure it shows the
 * no-connection dialog.
 */
package com.fenletor.goqueueapp.ui.fragment.members.history

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.utils.Utils

class MemberPointHistoryPresenter(val memberPointHistoryView: MemberPointHistoryFragment) : BasePresenter {
    /**
     * Read once when the presenter is built; used for the stored update time in
     * callGetRedeemPointsHistory.
     */
    private val pref = SharedPreferencesHelper.preference

    fun callGetRedeemableCoupons(){
        LoadingHelper.show()
        // The second argument, "stamp", is passed through to CallAPI unchanged.
        CallAPI.callGetRedeemableCouponList(object : WebAPIListener<JsonObject>{
            override fun run(t: JsonObject?, status: Boolean) {
                LoadingHelper.dismiss()
                if(status){
                    // A JSON null list leaves the screen as it is, with only the loading indicator
                    // dismissed.
                    if(!t!!.get("list_coupon_type").isJsonNull){
                        val redeemableCouponsJsonArray = t.getAsJsonArray("list_coupon_type")
                        val gson = Gson()
                        val redeemableCoupons : ArrayList<Coupon>
                                = gson.fromJson(redeemableCouponsJsonArray,object: TypeToken<ArrayList<Coupon>>(){}.type)

                        memberPointHistoryView.navigateToCouponExchange(redeemableCoupons)
                    }

                }else{
                    // If the fragment is no longer attached to an activity, no dialog is shown.
                    Utils.showNoConnectionDialog(memberPointHistoryView.activity ?: return)
                }
            }
        },"stamp")

    }

    fun callGetAccountBySID(listener : WebAPIListener<JsonObject>){
        LoadingHelper.show()
        CallAPI.callGetAccountBySid(listener)
    }

    fun callGetRedeemPointsHistory(listener : WebAPIListener<JsonObject>){
        LoadingHelper.show()
        // Sends the saved history update time, or DEF_NO_UPDATE_TIME when none has been stored.
        CallAPI.callGetRedeemPointsHistory(listener,pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY,
                SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
    }

}
