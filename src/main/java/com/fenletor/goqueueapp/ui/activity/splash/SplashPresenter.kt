/*
 * Runs the startup sync behind the splash screen and decides where it goes next. connect calls
 * initApp; on success checkContent sends many requests whose callbacks share the counters below,
 * and each callback ends in checkFinish. checkFinish acts only when completedTask equals
 * totalTask, so totalTask must be raised before a request is sent, and before any chained
 * follow-up. The outcome is one of three: go to MainActivity, show the reconnect dialog, or retry
 * the regID through regIdExistChecking, which starts connect again.
 */
package com.fenletor.goqueueapp.ui.activity.splash

import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BasePresenter
import com.fenletor.goqueueapp.api.CallAPI
import com.fenletor.goqueueapp.api.WebAPIListener
import com.fenletor.goqueueapp.core.DataCollectionHelper
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.DEF_NO_UPDATE_TIME
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_ACCOUNT_COUPON
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_BANNER
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_GENERAL_PAGE
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_GOQUEUE_LABEL
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_MEMBERSHIP_LABEL
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_NEWS
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_NEWS_CATEGORY
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_NOTIFICATION_HISTORY
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_REASSIGNED_COUPON
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_REDEEM_POINT_HISTORY
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_REGION
import com.fenletor.goqueueapp.core.SharedPreferencesHelper.Companion.PREF_UPDATE_TIME_SHOP

class SplashPresenter(val splashView: SplashActivity) : BasePresenter {

    /**
     * totalTask counts requests sent, completedTask counts callbacks received, and failedTask
     * counts failed callbacks that listeners chose to record.
     */
    var totalTask: Int = 0
    var completedTask: Int = 0
    var failedTask: Int = 0
    /**
     * Set to false only by the banner, news and news-category listeners; it becomes the connected
     * flag when an offline fallback happens after failures.
     */
    var homeAPISuccess: Boolean = true

    // Server connection
    fun connect() {
        CallAPI.initApp(object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                // Init DataCollectionHelper Content
                DataCollectionHelper.initContent()

                // A required update takes precedence, so no sync starts and the splash stays on
                // the update dialog.
                if (LoadingHelper.getNeedUpdate()!!) {
                    LoadingHelper.showUpdateDialog()
                } else {
                    if (status) {
                        // Success
                        checkContent()
                    } else {
                        // initApp failed: offline access is only considered when the regID check
                        // has passed; otherwise the token retry path runs.
                        if (DataCollectionHelper.regIDChecking) {
                            if (DataCollectionHelper.accessOffline) {
                                splashView.goToMainActivity(false)
                            } else {
                                splashView.showReconnectDialog()
                            }
                        } else {
                            regIdExistChecking()
                        }
                    }
                }
            }
        })
    }

    // Server secondary content checking
    private fun checkContent() {
        // Counters are reset because connect can run again from the reconnect dialog or
        // regIdExistChecking, and stale counts would break the equality in checkFinish.
        val pref = SharedPreferencesHelper.preference

        // Reset task counters
        totalTask = 0
        completedTask = 0
        failedTask = 0
        homeAPISuccess = true

        // Shared by most requests; failures are counted but do not affect homeAPISuccess.
        val listener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                completedTask++

                if (!status) {
                    failedTask++
                }

                checkFinish()
            }
        }

        val bannerListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                completedTask++

                if (!status) {
                    failedTask++
                    homeAPISuccess = false
                }

                checkFinish()
            }
        }

        // RegID registration failures are only logged, never counted in failedTask, so they cannot
        // trigger the failure branch.
        val addRegIdListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                completedTask++

                if (status) {
                    Log.i("addRegIdListener", "SUCCESS")
                } else {
                    Log.i("addRegIdListener", "FAIL")
                }

                checkFinish()
            }
        }

        val newsCategoryListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                completedTask++

                if (status) {
                    // Passes true when the stored news update time equals the server's
                    // dat_update_date; t is assumed to carry a body on success.
                    val dateUpdatedInLocalDatabase = pref.getString(PREF_UPDATE_TIME_NEWS, DEF_NO_UPDATE_TIME)

                    DataCollectionHelper.setOriginalNewsList(dateUpdatedInLocalDatabase == t!!.get("dat_update_date").asString)
                } else {
                    failedTask++
                    homeAPISuccess = false
                }

                checkFinish()
            }
        }

        val newsListener = object : WebAPIListener<JsonObject> {
            override fun run(t: JsonObject?, status: Boolean) {
                completedTask++

                if (!status) {
                    failedTask++
                    homeAPISuccess = false
                }

                // The category request is chained after news, so totalTask rises before it is sent
                // and checkFinish is skipped here. For example, if news is the last of 10 tasks,
                // completed becomes 10 but total becomes 11, so finishing waits for the category
                // response.
                totalTask++
                CallAPI.callGetNewsCategoryList(newsCategoryListener, pref.getString(PREF_UPDATE_TIME_NEWS_CATEGORY, DEF_NO_UPDATE_TIME))
            }
        }

        // Update member related APIs
        val callMemberAPIs = fun (regID: String?) {
            // Call get account coupon API
            totalTask++
            CallAPI.callGetAccountCouponList(listener, pref.getString(PREF_UPDATE_TIME_ACCOUNT_COUPON, DEF_NO_UPDATE_TIME))

            // Call get account reassigned coupon API
            totalTask++
            CallAPI.callGetAccountReassignedCouponList(listener, pref.getString(PREF_UPDATE_TIME_REASSIGNED_COUPON, DEF_NO_UPDATE_TIME))

            // Call get redeem points history API
            totalTask++
            CallAPI.callGetRedeemPointsHistory(listener, pref.getString(PREF_UPDATE_TIME_REDEEM_POINT_HISTORY, DEF_NO_UPDATE_TIME))

            // Call API: Add RegID if regID is not empty
            if (regID != null && regID.isNotEmpty()) {
                // Added only for a non-empty regID; it uses the shared listener, so unlike
                // addRegIdListener a failure here counts as a failed task.
                totalTask++
                CallAPI.callAddRegIDInMemberShip(listener, DataCollectionHelper.regID.toString())
            }
        }

        // Call get account by sid API
        totalTask++
        CallAPI.callGetAccountBySid(object : WebAPIListener<JsonObject> {
            // On success this callback does not call checkFinish itself; callMemberAPIs adds three
            // or four tasks whose callbacks finish the count. On failure with a response, a login
            // is tried first when mId is set.
            override fun run(response: JsonObject?, status: Boolean) {
                completedTask++

                if (status) {
                    callMemberAPIs(DataCollectionHelper.regID)

                } else if (response != null) {
                    // Get Account Failed, Trying to Login
                    if (DataCollectionHelper.mId != null) {
                        // The login counts as its own task; on success it chains the member
                        // requests the same way the account success path does.
                        totalTask++
                        CallAPI.callLogin(null, null, DataCollectionHelper.regID, object: WebAPIListener<JsonObject> {
                            override fun run(response: JsonObject?, status: Boolean) {
                                completedTask++

                                if (status) {
                                    callMemberAPIs(DataCollectionHelper.regID)
                                } else {
                                    // A failed login still completes a task, and nothing else is
                                    // sent, so checkFinish must run here or the count could stall.
                                    checkFinish()
                                }
                            }
                        })
                    } else {
                        checkFinish()
                    }
                } else {
                    // No response body means no login attempt; this task just completes.
                    checkFinish()
                }
            }
        })

        // Call get label list API
        totalTask++
        CallAPI.callGetLabelList(true, listener, pref.getString(PREF_UPDATE_TIME_GOQUEUE_LABEL, DEF_NO_UPDATE_TIME))

        // Call get membership label list API
        totalTask++
        CallAPI.callGetLabelList(false, listener, pref.getString(PREF_UPDATE_TIME_MEMBERSHIP_LABEL, DEF_NO_UPDATE_TIME))

        // Call get shop list API
        totalTask++
        CallAPI.callGetShopList(listener, pref.getString(PREF_UPDATE_TIME_SHOP, DEF_NO_UPDATE_TIME))

        // Call get region API
        totalTask++
        CallAPI.callGetRegion(listener, pref.getString(PREF_UPDATE_TIME_REGION, DEF_NO_UPDATE_TIME))

        // Call get gender API
        totalTask++
        CallAPI.callGetGender(listener)

        // Call get home page banner API
        totalTask++
        CallAPI.callGetBannerList(bannerListener, pref.getString(PREF_UPDATE_TIME_BANNER, DEF_NO_UPDATE_TIME))

        // Call get news api
        totalTask++
        CallAPI.callGetNewsList(newsListener, pref.getString(PREF_UPDATE_TIME_NEWS, DEF_NO_UPDATE_TIME), null)

        // Call API: Get All General Page List
        totalTask++
        CallAPI.callGeneralPageList(listener, pref.getString(PREF_UPDATE_TIME_GENERAL_PAGE, DEF_NO_UPDATE_TIME))

        // If regID is not empty
        if (DataCollectionHelper.regID != null) {
            // Add regID API
            totalTask++
            CallAPI.callAddRegID(addRegIdListener, DataCollectionHelper.regID.toString())

            // Call API: Get Notification History List
            totalTask++
            val updateTimeNotificationHistory = pref.getString(PREF_UPDATE_TIME_NOTIFICATION_HISTORY, DEF_NO_UPDATE_TIME)
            CallAPI.callGetAppNotificationByLastRecordId(listener, updateTimeNotificationHistory, "-1", DataCollectionHelper.regID!!)
        }
    }

    // Return next activity if all API response
    fun checkFinish() {
        // Called from every final callback; the calls before the last one only log.
        Log.i("DEBUG_TEST", "TotalTask: $totalTask. CompletedTask: $completedTask.")
        Log.i("RegID", "" + DataCollectionHelper.regID)

        // Callbacks can arrive in any order, so only the call that brings completedTask up to
        // totalTask moves the flow on.
        if (totalTask == completedTask) {
            DataCollectionHelper.preloadImageCacheList()

            // With failures, offline access leads to MainActivity using homeAPISuccess. For
            // example, a failed banner request gives goToMainActivity(false), while a failed shop
            // request alone gives true.
            if (failedTask > 0) {
                Log.i("DEBUG_TEST", "Total tasks: $totalTask")
                Log.i("DEBUG_TEST", "Failed tasks: $failedTask")

                if (DataCollectionHelper.regIDChecking) {
                    if (DataCollectionHelper.accessOffline) {
                        splashView.goToMainActivity(homeAPISuccess)
                    } else {
                        splashView.showReconnectDialog()
                    }
                } else {
                    // if regID error, occur FireBaseRefreshToken
                    regIdExistChecking()
                }
            } else {
                // Everything succeeded, but a failed regID check still sends control to the token
                // retry instead of MainActivity.
                if (DataCollectionHelper.regIDChecking) {
                    splashView.goToMainActivity(true)
                } else {
                    // if regID error, occur getFireBaseRefreshToken
                    regIdExistChecking()
                }
            }
        }
    }

    /**
     * Requests a token refresh up to 5 times while the regID check fails, with no wait between
     * attempts. Once the check passes, the sync starts again with the token; otherwise the
     * reconnect dialog is shown.
     */
    fun regIdExistChecking() {
        var retryCount = 5
        while (!DataCollectionHelper.regIDChecking) {
            Log.i("RETRYCOUNt", "" + retryCount)
            Log.i("RegIDChecking", "" + DataCollectionHelper.regIDChecking)
            Log.i("RegID", "" + DataCollectionHelper.regID)
            // Starting at 5, this allows at most five refresh requests before giving up.
            if (retryCount == 0) {
                break
            }
            DataCollectionHelper.setFireBaseRefreshToken()
            retryCount--
        }

        // Retrying goes through connect, so initApp runs again and checkContent resets the
        // counters before any requests are counted.
        if (DataCollectionHelper.regIDChecking) connect() else splashView.showReconnectDialog()
    }
}
