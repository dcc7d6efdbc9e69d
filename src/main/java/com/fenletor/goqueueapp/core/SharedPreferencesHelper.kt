/*
 * Keeps one process-wide handle to the app's private preference file, together with the key names
 * under which list caches, their update times and a few flags are stored. init must run before
 * preference or prefEditor is read, since reading the lateinit context earlier throws
 * UninitializedPropertyAccessException. resetUpdateTime clears a chosen set of update-time keys in
 * one write.
 */
package com.fenletor.goqueueapp.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesHelper {
    companion object {
        /**
         * Only this app can read the file.
         */
        val PRIVATE_MODE = Context.MODE_PRIVATE

        val PREF_NAME = "goQueuePreference"

        val PREF_LANGUAGE = "language"
        val PREF_MID = "mid"
        val PREF_FIREBASE_REFRESH_TOKEN = "firebaseRefreshToken"
        val PREF_HAS_QUEUE_STATUS = "hasQueueStatus"
        val PREF_HAS_BOOKING_STATUS = "hasBookingStatus"

        val PREF_GOQUEUE_LABEL_LIST = "goQueueLabelList"
        val PREF_MEMBERSHIP_LABEL_LIST = "membershipLabelList"
        val PREF_PROFILE = "profile"

        val PREF_COUPON_FILTER_LIST = "couponFilterList"
        val PREF_ACCOUNT_COUPON_LIST = "accountCouponList"
        val PREF_REDEEM_POINT_HISTORY_LIST = "redeemPointHistoryList"

        val PREF_UPDATE_TIME_REASSIGNED_COUPON = "updateReassignedCoupon"
        val PREF_REASSIGNED_COUPON_LIST = "reassignedCouponList"
        val PREF_SHOP_LIST = "shopList"
        val PREF_REGION_LIST = "regionList"
        val PREF_GENDER_LIST = "genderList"
        val PREF_NEWS_LIST = "newsList"
        val PREF_BANNER_LIST = "bannerList"
        val PREF_FOODMENU_LIST = "foodMenuList"
        val PREF_NOTIFICATION_HISTORY_LIST = "notificationHistoryList"
        val PREF_NEWS_CATEGORY_LIST = "newsCategoryList"

        /**
         * Default text for the list keys when nothing is stored yet.
         */
        val DEF_EMPTY_LIST = "[]"

        val PREF_UPDATE_TIME_GOQUEUE_LABEL = "updateTimeGoQueueLabel"
        val PREF_UPDATE_TIME_MEMBERSHIP_LABEL = "updateTimeMembershopLabel"
        val PREF_UPDATE_TIME_COUPON_FILTER = "updateCouponFilter"
        val PREF_UPDATE_TIME_ACCOUNT_COUPON = "updateAccountCoupon"
        val PREF_UPDATE_TIME_REDEEM_POINT_HISTORY = "updateRedeemPointHistory"
        val PREF_UPDATE_TIME_GENERAL_PAGE = "updateGeneralPage"

        val PREF_UPDATE_TIME_SHOP = "updateTimeShop"
        val PREF_UPDATE_TIME_REGION = "updateTimeRegion"
        val PREF_UPDATE_TIME_NEWS = "updateTimeNews"
        val PREF_UPDATE_TIME_BANNER = "updateTimeBanner"
        val PREF_UPDATE_TIME_FOODMENU = "updateTimeFoodMenu"
        val PREF_UPDATE_TIME_NOTIFICATION_HISTORY = "updateTimeNotificationHistory"
        val PREF_UPDATE_TIME_HAS_QUEUE = "updateTimeHasQueue"
        val PREF_UPDATE_TIME_HAS_BOOKING = "updateTimeHasBooking"
        val PREF_UPDATE_TIME_NEWS_CATEGORY = "updateTimeNewsCategory"

        /**
         * A null default lets callers tell a never-stored update time apart from a stored one.
         */
        val DEF_NO_UPDATE_TIME: String? = null

        /**
         * The context is held statically for the whole process, so every later preference access
         * goes through whatever Context was last passed to init.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        fun init(context: Context) {
            this.context = context
        }

        /**
         * A getter, so getSharedPreferences runs again on every access rather than being stored
         * once.
         */
        val preference: SharedPreferences get() = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)

        /**
         * Each access returns a new Editor, so changes made on one Editor are only written by
         * calling apply or commit on that same Editor.
         */
        val prefEditor: SharedPreferences.Editor get() = preference.edit()

        fun resetUpdateTime() {
            // One Editor is kept so that all removals below go out in a single apply. Only ten of
            // the update-time keys are cleared here; the label, notification history, queue,
            // booking and reassigned-coupon times stay.
            val editor = prefEditor
            editor.remove(PREF_UPDATE_TIME_BANNER)
            editor.remove(PREF_UPDATE_TIME_NEWS)
            editor.remove(PREF_UPDATE_TIME_REGION)
            editor.remove(PREF_UPDATE_TIME_SHOP)
            editor.remove(PREF_UPDATE_TIME_FOODMENU)
            editor.remove(PREF_UPDATE_TIME_REDEEM_POINT_HISTORY)
            editor.remove(PREF_UPDATE_TIME_ACCOUNT_COUPON)
            editor.remove(PREF_UPDATE_TIME_COUPON_FILTER)
            editor.remove(PREF_UPDATE_TIME_GENERAL_PAGE)
            editor.remove(PREF_UPDATE_TIME_NEWS_CATEGORY)
            editor.apply()
        }
    }
}
