/*
 * Starts the member data downloads whose CallAPI done flags are still unset, one request per flag,
 * all reporting to the same listener. Each request passes the last update time stored in
 * preferences, or the default value when none is saved. When all three flags are already set, it
 * calls the completion check directly, because no listener would otherwise trigger it.
 */
package com.fenletor.goqueueapp.api

import android.content.SharedPreferences
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import kotlin.jvm.internal.Ref

/* 下載 Member 資料 */
internal class CallNecessaryApiMemberTasks(val checkFinish : CallNecessaryApiAction, val totalTask : Ref.IntRef,
                                                  val listener: WebAPIListener<JsonObject>, val pref : SharedPreferences)
    : () -> Unit {

    override fun invoke (){
        if (CallAPI.DONE_ACCOUNT_COUPON && CallAPI.DONE_REASSIGN_COUPON && CallAPI.DONE_REDEEM_POINT_HISTORY) {
            checkFinish.invoke()
        } else {
            if (!CallAPI.DONE_ACCOUNT_COUPON) {
                // Each request adds to the total before it is sent. With two flags unset, for
                // example, the total grows by two and the listener must report two completions.
                totalTask.element++
                CallAPI.callGetAccountCouponList (listener,
                    pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
            }
            if (!CallAPI.DONE_REASSIGN_COUPON) {
                totalTask.element++
                CallAPI.callGetAccountReassignedCouponList (listener,
                    pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REASSIGNED_COUPON,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
            }
            if (!CallAPI.DONE_REDEEM_POINT_HISTORY) {
                totalTask.element++
                CallAPI.callGetRedeemPointsHistory (listener,
                    pref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME))
            }
        }
    }

}
