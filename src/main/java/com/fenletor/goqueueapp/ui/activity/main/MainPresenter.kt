/*
 * Coordinates the main screen between MainActivity and the fragment it currently hosts. Fragments
 * call the request methods, which mostly pass straight through to the activity. Bottom-navigation
 * clicks build a fragment and, for the home tab, chain banner, news and sometimes coupon requests
 * before swapping it in on the main thread. Logout, ticket deletion and booking cancellation all
 * follow the same steps: a confirmation dialog, then the request, then a result dialog.
 * Notification deep links are routed to coupon, news, booking or queue screens. The shared
 * fragmentView must be assigned before anything reads it.
 */
package com.fenletor.goqueueapp.ui.activity.main

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.R
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.DeleteBookingRequest
import com.fenletor.goqueueapp.model.DeleteTicketRequest
import com.fenletor.goqueueapp.ui.fragment.GoQueueAppFragment
import com.fenletor.goqueueapp.ui.fragment.book_and_queue.history.TicketHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.food.FoodMenuFragment
import com.fenletor.goqueueapp.ui.fragment.home.HomeFragment
import com.fenletor.goqueueapp.ui.fragment.members.MemberFragment
import com.fenletor.goqueueapp.ui.fragment.members.history.MemberPointHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.members.myrewards.MemberMyRewardsFragment
import com.fenletor.goqueueapp.ui.fragment.more.MoreFragment
import com.fenletor.goqueueapp.ui.fragment.notificationhistory.NotificationHistoryFragment
import com.fenletor.goqueueapp.ui.fragment.shop.ShopMapFragment
import com.fenletor.goqueueapp.utils.ActivityUtils
import com.fenletor.goqueueapp.utils.Utils

/**
 * Holds the activity for its whole life and the current fragment in fragmentView; there is no
 * detach step.
 */
class MainPresenter(val mainView: MainActivity) : BasePresenter {

    /**
     * Null until the first assignment to fragmentView, which happens in
     * selectBottomNavigationItem's posted runnable or from outside.
     */
    private var _fragmentView: GoQueueAppFragment? = null
    /**
     * Reading this before any assignment throws a NullPointerException, so doBackPress and
     * callCurrentPageAPI need a fragment to be set first. The setter also points the fragment's
     * mainPresenter back at this presenter, so fragments get a link back just by being assigned
     * here.
     */
    var fragmentView: GoQueueAppFragment
        get() = _fragmentView!!
        set(value) {
            this._fragmentView = value
            value.mainPresenter = this
        }

    /**
     * Declares only a granted callback; a denial has no callback in this interface.
     */
    interface RequestPermissionListener {
        fun onGranted()
    }

    /**
     * JvmOverloads also creates a Java overload that takes only status, with title defaulting to
     * null.
     */
    @JvmOverloads
    fun requestShowTitle(status: Int, title: Any? = null) {
        mainView.showTitle(status, title)
    }

    fun requestSetActionBarBackground(home: Boolean) {
        mainView.setActionBarBackground(home)
    }

    fun requestShowActionButton(status: Int) {
        mainView.showActionBar(status)
    }

    fun requestShowActionSubMenu(status: Int, id: Int) {
        mainView.showActionSubMenu(status, id)
    }

    fun requestBottomNavigationBar(show: Boolean) {
        mainView.enableBottomNavigationBar(show)
    }

    fun requestQueueAndBookingBottomNavigation() {
        mainView.enableQueueAndBookingBottomItem()
    }

    fun showToolBar(status: Int) {
        mainView.showToolBar(status)
    }

    fun requestPermission(requestCode: Int, listener: RequestPermissionListener) {
        mainView.requestPermission(requestCode, listener)
    }

    fun doBackPress(): Boolean {
        return fragmentView.doBackPress()
    }

    /**
     * Chooses a fragment for the menu id and shows it. The home tab waits for its API chain, while
     * the other listed tabs navigate at once. An id not listed leaves fragment null and nothing is
     * posted, so the current screen stays.
     */
    fun selectBottomNavigationItem(resId: Int) {
        var fragment: GoQueueAppFragment? = null
        // Stays empty; it is attached to whichever fragment is chosen, replacing any arguments
        // newInstance may have set.
        val args = Bundle()

        val sharePref = SharedPreferencesHelper.preference

        // show the selected fragment on the main thread
        val navigate: () -> Unit = {
            Handler(Looper.getMainLooper()).post {
                fragment!!.arguments = args
                ActivityUtils.changeFragmentTo(mainView.supportFragmentManager, fragment!!, R.id.frameContent_main)
                fragmentView = fragment!!
            }
        }

        // This is the final step of both home chains and runs on failure too. When status is
        // false, showOutdatedWarning(!status) turns the warning on, yet the image preload and
        // navigation still happen. For example, if the banner call fails, run(null, false)
        // dismisses loading, shows the warning and still opens the empty HomeFragment.
        val successListener = WebAPIListener<JsonObject> { jsonObject, status ->
            LoadingHelper.dismiss()
            mainView.showOutdatedWarning(!status)
            DataCollectionHelper.preloadImageCacheList()

            navigate()
        }

        try {
            when (resId) {
                R.id.action_home -> {
                    fragment = HomeFragment.newInstance()
                    // Only the home branch shows loading, and successListener is the only thing
                    // that dismisses it, so every path through the chain must end in
                    // successListener.
                    LoadingHelper.show()
                    // A logged-in user gets banner, then news, then the account coupon list. Each
                    // request passes its stored update time, or DEF_NO_UPDATE_TIME if none is
                    // saved.
                    if (DataCollectionHelper.isLoggedIn) {
                        CallAPI.callGetBannerList(
                            object : WebAPIListener<JsonObject> {
                                override fun run(jsonObject: JsonObject?, status: Boolean) {
                                    if (status) {
                                        CallAPI.callGetNewsList(
                                            object : WebAPIListener<JsonObject> {
                                                override fun run(jsonObject: JsonObject?, status: Boolean) {
                                                    if (status) {
                                                        // The news list is set only after news succeeds, and
                                                        // before the coupon request starts.
                                                        DataCollectionHelper.setOriginalNewsList(false)
                                                        // The coupon result goes straight to
                                                        // successListener, so its status decides the
                                                        // outdated warning.
                                                        CallAPI.callGetAccountCouponList(
                                                            successListener,
                                                            sharePref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_ACCOUNT_COUPON,
                                                                SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
                                                        )
                                                    } else {
                                                        // Any failure cuts the chain short: later requests
                                                        // are skipped and home opens with the warning.
                                                        successListener.run(null, false)
                                                    }
                                                }

                                            },
                                            sharePref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS, SharedPreferencesHelper.DEF_NO_UPDATE_TIME),
                                            null
                                        )
                                    } else {
                                        successListener.run(null, false)
                                    }
                                }
                            },
                            sharePref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_BANNER, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
                        )
                    } else {
                        // A guest user gets banner and news only, with no coupon request.
                        CallAPI.callGetBannerList(
                            object : WebAPIListener<JsonObject> {
                                override fun run(jsonObject: JsonObject?, status: Boolean) {
                                    if (status) {
                                        CallAPI.callGetNewsList(
                                            WebAPIListener<JsonObject> { jsonObject, status ->
                                                if (status) DataCollectionHelper.setOriginalNewsList(false)
                                                successListener.run(jsonObject, status)
                                            },
                                            sharePref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS, SharedPreferencesHelper.DEF_NO_UPDATE_TIME),
                                            null
                                        )
                                    } else {
                                        successListener.run(null, false)
                                    }
                                }
                            },
                            sharePref.getString(SharedPreferencesHelper.PREF_UPDATE_TIME_BANNER, SharedPreferencesHelper.DEF_NO_UPDATE_TIME)
                        )
                    }
                }

                // These tabs skip the API calls and the loading indicator and navigate at once.
                R.id.action_notification -> {
                    fragment = NotificationHistoryFragment.newInstance()
                    navigate()
                }

                R.id.action_more -> {
                    fragment = MoreFragment.newInstance()
                    navigate()
                }
                R.id.action_ticket_history->{
                    fragment = TicketHistoryFragment.newInstance()
                    navigate()
                }
            }
        } catch (e: Exception) {
            // Catches only errors thrown while the fragment is built or the first request starts.
            // Errors in later callbacks or in the posted runnable do not come through here.
            e.printStackTrace()
        }

    }

    fun returnToHome() {
        mainView.returnToHome()
    }

    fun showOutdatedWarning(show: Boolean) {
        mainView.showOutdatedWarning(show)
    }

    /**
     * Logout is sent only after the user confirms. The request carries DataCollectionHelper.regID,
     * and loading is shown until the result comes back.
     */
    fun callLogout() {
        val confirmListener = DialogInterface.OnClickListener { dialog, which ->
            LoadingHelper.show()

            CallAPI.callLogout(object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()
                    callLogoutResult(status, jsonObject)
                }
            }, DataCollectionHelper.regID)
        }

        Utils.showDialog(
            mainView,
            null,
            DataCollectionHelper.getLabel("apps.text.setting.logout.confirm.msg"),
            null,
            false,
            confirmListener,
            true)
    }


    /**
     * A null JSON means no connection. On success, the server message is shown, and local data is
     * cleared and the app returns home only when the user dismisses that dialog. On failure, the
     * message dialog has no listener, so data stays and the user stays on the page.
     */
    fun callLogoutResult(status: Boolean, jsonObject: JsonObject?) {
        val listener = DialogInterface.OnClickListener { _, _ ->
            Utils.clearData()
            mainView.returnToHome()
        }
        if (jsonObject != null) {
            if (status) {
                Utils.showDialog(mainView, null, jsonObject.get("msg").asString, null, false, listener)
            } else {
                Utils.showDialog(mainView, null, jsonObject.get("msg").asString)
            }
        } else {
            Utils.showNoConnectionDialog(mainView)
        }
    }
    fun updateMainActivityLabels() {
        mainView.updateMainActivityLabels()
    }

    /**
     * Resets the DONE flags that belong to the fragment type now shown, so callNecessaryAPI sees
     * them as not done. For example, MemberFragment resets LOGIN, REASSIGN_COUPON and
     * REDEEM_POINT_HISTORY. A fragment type not listed resets no flags.
     */
    fun callCurrentPageAPI() {
        when (fragmentView) {
            is HomeFragment -> {
                CallAPI.DONE_BANNER = false
                CallAPI.DONE_NEWS = false
                CallAPI.DONE_NEWS_CATEGORY = false
            }
            is ShopMapFragment -> {
                CallAPI.DONE_REGION = false
                CallAPI.DONE_SHOPLIST = false
            }
            is FoodMenuFragment -> {
                CallAPI.DONE_FOODMENU = false
            }
            is MemberFragment -> {
                CallAPI.DONE_LOGIN = false
                CallAPI.DONE_REASSIGN_COUPON = false
                CallAPI.DONE_REDEEM_POINT_HISTORY = false
            }
            is MemberMyRewardsFragment -> {
                CallAPI.DONE_LOGIN = false
                CallAPI.DONE_ACCOUNT_COUPON = false
            }
            is MemberPointHistoryFragment -> {
                CallAPI.DONE_LOGIN = false
                CallAPI.DONE_REASSIGN_COUPON = false
            }
        }

        // The callback reads fragmentView when it runs, so it refreshes whatever fragment is
        // current then, which may not be the one that was current when the call started. A failed
        // status turns on the outdated warning.
        val callback = object : WebAPIListener<Any> {
            override fun run(`object`: Any, status: Boolean) {
                LoadingHelper.dismiss()
                mainView.showOutdatedWarning(!status)
                fragmentView.notifyAdaptersDataSetChanged()
            }
        }

        // This method never calls LoadingHelper.show itself; the callback still dismisses loading.
        CallAPI.callNecessaryAPI(mainView, callback)
    }

    /**
     * Deletion starts only after confirmation. DataCollectionHelper.regID must be non-null by
     * then, because the !! inside the click listener throws otherwise.
     */
    fun callDeleteTicket(deleteTicketRequest: DeleteTicketRequest) {
        val confirmListener = DialogInterface.OnClickListener { dialog, which ->
            LoadingHelper.show()
            val listener = object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()
                    callDeleteTicketResult(status, jsonObject)
                }
            }

            CallAPI.callDeleteTicket(listener, deleteTicketRequest, DataCollectionHelper.regID!!)

        }
        Utils.showDialog(mainView,
            null,
            DataCollectionHelper.getLabel("apps.text.queue.ConfirmDelete.msg"),
            null,
            false,
            confirmListener,
            true)


    }
    /**
     * Every outcome (success, server error, no connection) returns home when its dialog is
     * dismissed. A success shows a local label; a failure shows the server's msg.
     */
    fun callDeleteTicketResult(status: Boolean, jsonObject: JsonObject?) {
        val listener = DialogInterface.OnClickListener { _, _ -> mainView.returnToHome() }
        if (jsonObject != null) {
            if (status) {
                Utils.showDialog(mainView, null, DataCollectionHelper.getLabel("apps.text.queue.delete.msg"), null, false, listener)
            } else {
                Utils.showDialog(mainView, null, jsonObject.get("msg").asString, null, false, listener)
            }
        } else {
            Utils.showNoConnectionDialog(mainView, listener)
        }
    }

    /**
     * Uses the same confirmation label as ticket deletion and also needs a non-null regID when the
     * user confirms.
     */
    fun callCancelBooking(deleteBookingRequest: DeleteBookingRequest) {
        val confirmListener = DialogInterface.OnClickListener { dialog, which ->
            LoadingHelper.show()
            val listener = object : WebAPIListener<JsonObject> {
                override fun run(jsonObject: JsonObject?, status: Boolean) {
                    LoadingHelper.dismiss()
                    callCancelBookingResult(status, jsonObject)
                }
            }

            CallAPI.callCancelBooking(listener, deleteBookingRequest, DataCollectionHelper.regID!!)

        }
        Utils.showDialog(
            mainView,
            null,
            DataCollectionHelper.getLabel("apps.text.queue.ConfirmDelete.msg"),
            null,
            false,
            confirmListener,
            true)
    }

    /**
     * Mirrors callDeleteTicketResult, but the success label is the booking one. All three outcomes
     * return home when dismissed.
     */
    fun callCancelBookingResult(status: Boolean, jsonObject: JsonObject?) {
        val listener = DialogInterface.OnClickListener { _, _ -> mainView.returnToHome() }
        if (jsonObject != null) {
            if (status) {
                Utils.showDialog(mainView, null, DataCollectionHelper.getLabel("apps.text.booking.delete.msg"), null, false, listener)
            } else {
                Utils.showDialog(mainView, null, jsonObject.get("msg").asString, null, false, listener)
            }
        } else {
            Utils.showNoConnectionDialog(mainView, listener)
        }
    }

    /**
     * Acts only when the URI scheme equals BuildConfig.appScheme and the host is "open"; anything
     * else is ignored. The category query parameter picks the target, and target_id carries its
     * id. Example: <appScheme>://open?category=news&target_id=12 looks up news 12 in the cache and
     * fetches it only if missing.
     */
    fun handleNotificationReturnUri(uri: Uri) {
        if (TextUtils.equals(uri.scheme, BuildConfig.appScheme)) {
            Log.i("HOST", uri.host.toString() + "")
            when (uri.host) {
                "open" -> when (uri.getQueryParameter("category")) {
                    "coupon" -> {
                        mainView.navigateToCoupon()
                    }
                    "news" -> {
                        val newsID = uri.getQueryParameter("target_id")
                        // Integer.parseInt throws NumberFormatException for a missing or
                        // non-numeric target_id, and nothing here catches it.
                        val news = DataCollectionHelper.getNewsByNewsID(Integer.parseInt(newsID))

                        if (news != null) {
                            mainView.navigateToNewsDetail(news)
                        } else {
                            // callGetNewsDetail shows loading, so both branches of this listener
                            // dismiss it. On success, the news comes from getNewByGetNewsDetail
                            // rather than from jsonObject, and it must be non-null.
                            callGetNewsDetail(
                                object : WebAPIListener<JsonObject> {
                                    override fun run(jsonObject: JsonObject?, status: Boolean) {
                                        if (status) {
                                            LoadingHelper.dismiss()
                                            mainView.navigateToNewsDetail(DataCollectionHelper.getNewByGetNewsDetail()!!)
                                        } else {
                                            LoadingHelper.dismiss()
                                            if (jsonObject != null) {
                                                // A non-empty server msg is shown in a dialog; an
                                                // empty msg is treated like a missing connection.
                                                if (jsonObject.get("msg").asString != null && jsonObject.get("msg").asString.length != 0) {
                                                    Utils.showDialog(mainView, "", jsonObject.get("msg").asString, true, false)
                                                } else {
                                                    Utils.showNoConnectionDialog(mainView)
                                                }
                                            } else {
                                                Utils.showNoConnectionDialog(mainView)
                                            }
                                        }
                                    }
                                },
                                newsID
                            )
                        }
                    }
                    "webgo_booking" -> {
                        val bookingCode = uri.getQueryParameter("target_id")
                        // The booking code and regID must be non-null here. On success, the detail
                        // screen's data comes from bookingReturnData, which must be non-null, not
                        // from jsonObject.
                        callGetBookingDetail(object : WebAPIListener<JsonObject> {
                            override fun run(jsonObject: JsonObject?, status: Boolean) {
                                LoadingHelper.dismiss()
                                if (status) {
                                    DataCollectionHelper.stampBookingData = DataCollectionHelper.bookingReturnData!!.deepCopy()
                                    mainView.navigateToBookingDetail()
                                } else {
                                    if (jsonObject != null) {
                                        if (jsonObject.get("msg").asString != null && jsonObject.get("msg").asString.length != 0) {
                                            Utils.showDialog(mainView, "", jsonObject.get("msg").asString, false, false)
                                        } else {
                                            Utils.showNoConnectionDialog(mainView)
                                        }
                                    } else {
                                        Utils.showNoConnectionDialog(mainView)
                                    }
                                }
                            }
                        }, bookingCode, DataCollectionHelper.regID!!)
                    }
                    "webgo_queue" -> {
                        // On success, the queue screen opens with ticket and queueInfoList from
                        // DataCollectionHelper, and ticket must be non-null. On failure with a
                        // body, msg is shown without the empty check the news and booking branches
                        // use.
                        val queueCode = uri.getQueryParameter("target_id")
                        callGetShopQueueHistory(object : WebAPIListener<JsonObject> {
                            override fun run(jsonObject: JsonObject?, status: Boolean) {
                                LoadingHelper.dismiss()
                                if (status) {
                                    mainView.navigateToQueueDetail(DataCollectionHelper.ticket!!, DataCollectionHelper.queueInfoList)
                                } else {
                                    if (jsonObject != null) {
                                        Utils.showDialog(mainView, "", jsonObject.get("msg").asString, false, false)
                                    } else {
                                        Utils.showNoConnectionDialog(mainView)
                                    }
                                }
                            }
                        }, queueCode, DataCollectionHelper.regID!!)
                    }
                }
            }
        }
    }

    /**
     * Shows loading before the request; the caller's listener is left to dismiss it.
     */
    fun callGetNewsDetail(listener: WebAPIListener<JsonObject>, newsId: String) {
        LoadingHelper.show()
        CallAPI.callGetNewsDetail(listener, newsId)
    }

    /**
     * Like the other fetch helpers, it shows loading and relies on the listener to dismiss it.
     * ticketId is passed to getQueueTicketDetail with regID.
     */
    fun callGetShopQueueHistory(listener: WebAPIListener<JsonObject>, ticketId: String, regID: String) {
        LoadingHelper.show()
        CallAPI.getQueueTicketDetail(listener, ticketId, regID)
    }

    /**
     * Shows loading, then requests the booking by code and regID; the listener passed in must
     * dismiss loading.
     */
    fun callGetBookingDetail(listener: WebAPIListener<JsonObject>, bookingCode: String, regID: String) {
        LoadingHelper.show()
        CallAPI.callGetBookingDetail(listener, bookingCode, regID)
    }

}
