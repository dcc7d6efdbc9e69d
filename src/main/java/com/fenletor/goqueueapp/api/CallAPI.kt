/*
 * Sends the app's HTTP requests to the API_GO_QUEUE service and routes each reply to a
 * caller-supplied WebAPIListener. Each method builds a WebAPI service, wraps any arguments in a
 * model body where one exists, creates the endpoint call and enqueues it with a callback class of
 * its own; that callback, not this code, reads the reply and informs the listener. Process-wide
 * DONE flags in the companion object are read by callNecessaryAPI to skip startup requests and are
 * cleared by resetInitChecking. callNecessaryAPI fans out the startup batch and counts it with
 * shared counters, so CallNecessaryApiAction can judge when every request has reported.
 * forceUpdateCodeChecking writes the force-update fields of LoadingHelper.
 */
package com.fenletor.goqueueapp.api

import android.support.v4.app.FragmentActivity
import android.util.Log

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.core.LoadingHelper
import com.fenletor.goqueueapp.core.SharedPreferencesHelper
import com.fenletor.goqueueapp.model.AddRegIDData
import com.fenletor.goqueueapp.model.AppCouponAssignData
import com.fenletor.goqueueapp.model.ChangePasswordData
import com.fenletor.goqueueapp.model.CouponReassignData
import com.fenletor.goqueueapp.model.DeleteBookingRequest
import com.fenletor.goqueueapp.model.DeleteTicketRequest
import com.fenletor.goqueueapp.model.EditBookingRequest
import com.fenletor.goqueueapp.model.ForgetPasswordAccountData
import com.fenletor.goqueueapp.model.LoginData
import com.fenletor.goqueueapp.model.LogoutData
import com.fenletor.goqueueapp.model.ProfileParent
import com.fenletor.goqueueapp.model.Registration
import com.fenletor.goqueueapp.model.RequestTicket
import com.fenletor.goqueueapp.model.ReserveBookingData
import com.fenletor.goqueueapp.model.SocialBindingData
import com.fenletor.goqueueapp.model.SocialLoginData
import com.fenletor.goqueueapp.model.SocialUnbindData
import com.fenletor.goqueueapp.model.VerifyEmail
import com.fenletor.goqueueapp.model.VerifyEmailForEditProfileData

import kotlin.jvm.internal.Ref

/**
 * Has no instance state: every member lives in the companion object, so callers write
 * CallAPI.methodName without creating an instance.
 */
class CallAPI {

    companion object {
        /**
         * simpleName of a named class is non-null, so the !! does not throw here; this tag starts
         * every Log.i line written by the methods below.
         */
        val TAG = CallAPI::class.simpleName!!

        /**
         * These keys are declared var rather than const, so any code that reaches the companion
         * object can change their values while the app runs.
         */
        var KEY_UPDATE_DATE: String = "dat_update_date"
        var KEY_NEEDS_UPDATE: String = "is_updated"
        var KEY_FLAG = "flag"

        /**
         * Process-wide flags read by callNecessaryAPI: a true flag makes it skip that request on
         * the next run. This class never sets them true; it only reads them and, through
         * resetInitChecking, clears them.
         */
        var DONE_GOQUEUE_LABEL = false
        var DONE_MEMBERSHIP_LABEL = false
        var DONE_GENDER = false
        var DONE_REGION = false
        var DONE_SHOPLIST = false
        var DONE_GENERAL_PAGE = false
        /**
         * DONE_ACCOUNT_COUPON, DONE_REASSIGN_COUPON, DONE_REDEEM_POINT_HISTORY and
         * DONE_NOTIFICATION_HISTORY are not checked by callNecessaryAPI; in this class they are
         * only cleared by resetInitChecking.
         */
        var DONE_ACCOUNT_COUPON = false
        var DONE_REASSIGN_COUPON = false
        var DONE_REDEEM_POINT_HISTORY = false
        var DONE_FOODMENU = false
        var DONE_NEWS = false
        var DONE_BANNER = false
        var DONE_NOTIFICATION_HISTORY = false
        var DONE_NEWS_CATEGORY = false
        /**
         * DONE_LOGIN is the one flag resetInitChecking leaves as it is, so a reset keeps its
         * current value.
         */
        var DONE_LOGIN = false


        /**
         * Clears fourteen of the fifteen DONE flags, so the next callNecessaryAPI run sends every
         * request it can skip; the four flags that callNecessaryAPI does not check are cleared as
         * well.
         */
        fun resetInitChecking()
        {
            DONE_GOQUEUE_LABEL = false
            DONE_MEMBERSHIP_LABEL = false
            DONE_GENERAL_PAGE = false
            DONE_ACCOUNT_COUPON = false
            DONE_REDEEM_POINT_HISTORY = false
            DONE_REASSIGN_COUPON = false
            DONE_SHOPLIST = false
            DONE_REGION  = false
            DONE_GENDER = false
            DONE_NEWS = false
            DONE_BANNER = false
            DONE_FOODMENU = false
            DONE_NOTIFICATION_HISTORY = false
            DONE_NEWS_CATEGORY = false
        }

        /**
         * Starts the startup batch: one account-by-sid request plus one request for each checked
         * DONE flag that is still false. With all ten checked flags false, totalTask ends at 11;
         * with all of them true, it stays at 1. Every request is enqueued, so the method returns
         * before any reply arrives. completeListener may be null and is handed only to
         * checkFinish, which holds the three counters.
         */
        fun callNecessaryAPI(activity: FragmentActivity, completeListener: WebAPIListener<Any>? = null)
        {
            // Each data request below sends the update time stored under its own preference key as
            // its date, or DEF_NO_UPDATE_TIME when nothing is stored under that key.
            var preferenceManager = SharedPreferencesHelper.preference

            //<editor-fold desc="check keys and call API">

            // counters shared with the listeners
            var totalTask = Ref.IntRef()
            // Ref.IntRef boxes an Int, so this method and every listener object read and write one
            // shared counter; a plain local Int would be copied into each constructor.
            var completedTask = Ref.IntRef()
            var failedTask = Ref.IntRef()
            // checkFinish is the only object built with all three counters plus completeListener;
            // every listener below is also given it.
            var checkFinish = CallNecessaryApiAction(totalTask, completedTask, failedTask, completeListener)

            // This one instance serves the label, gender, banner, news, region, shop list, food
            // menu and general page requests. It gets completedTask and failedTask but not
            // totalTask.
            var necessaryListener =
                CallNecessaryApiListener(
                    completedTask,
                    failedTask,
                    checkFinish
                )

            // News category uses its own listener type, but it shares completedTask, failedTask and
            // checkFinish with every other request here. It still counts toward the same total.
            var necessaryNewsCategoryListener =
                CallNecessaryApiNewsListener(completedTask, failedTask, checkFinish)
            // callMemberAPIs is passed only to the account-by-sid listener, so anything it does
            // hinges on that request's outcome. It also holds totalTask, necessaryListener and the
            // preferences, the same objects the requests below use.
            val callMemberAPIs = CallNecessaryApiMemberTasks(checkFinish, totalTask, necessaryListener, preferenceManager)

            // totalTask goes up before each request is enqueued. By the time a listener reports, the
            // expected total already includes its own request. The account-by-sid request is
            // always made, even when every DONE flag is true, so totalTask is never below 1.
            totalTask.element++
            CallAPI.callGetAccountBySid(CallNecessaryApiUpdateListener(completedTask,
                callMemberAPIs, totalTask, failedTask, checkFinish))

            // goqueue label
            if (!DONE_GOQUEUE_LABEL) {
                // Both label requests call the same getLabelList endpoint. They differ only in the
                // isGoQueue value handed to LabelListCallback and in the update-time key they
                // read.
                totalTask.element++
                CallAPI.callGetLabelList(
                    true,
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_GOQUEUE_LABEL,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // membership label
            if (!DONE_MEMBERSHIP_LABEL) {
                // This second label call passes false for isGoQueue and reads
                // PREF_UPDATE_TIME_MEMBERSHIP_LABEL in place of the GoQueue key.
                totalTask.element++
                CallAPI.callGetLabelList(
                    false,
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_MEMBERSHIP_LABEL,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // gender
            if (!DONE_GENDER) {
                // Gender reads no stored update time; its endpoint takes no date argument.
                totalTask.element++
                CallAPI.callGetGender(necessaryListener)
            }

            // banner
            if (!DONE_BANNER) {
                totalTask.element++
                CallAPI.callGetBannerList(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_BANNER,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // news
            if (!DONE_NEWS) {
                // Passes null for lastRecordId, unlike the paging calls that go through
                // callGetNewsListByLastRecordId.
                totalTask.element++
                CallAPI.callGetNewsList(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    ),null
                )
            }

            // region
            if (!DONE_REGION) {
                // Region, shop list, food menu and general page below all follow the same pattern:
                // check the flag, count first, then enqueue with the shared listener and the
                // stored time.
                totalTask.element++
                CallAPI.callGetRegion(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_REGION,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // shoplist
            if (!DONE_SHOPLIST) {
                totalTask.element++
                CallAPI.callGetShopList(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_SHOP,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // foodmenu
            if (!DONE_FOODMENU) {
                totalTask.element++
                CallAPI.callGetFoodMenuList(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_FOODMENU,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // general page // dynamic page
            if (!DONE_GENERAL_PAGE) {
                totalTask.element++
                CallAPI.callGeneralPageList(
                    necessaryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_GENERAL_PAGE,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            // news category
            if (!DONE_NEWS_CATEGORY) {
                // News category is the tenth and last data request, and the only one handled by
                // necessaryNewsCategoryListener.
                totalTask.element++
                CallAPI.callGetNewsCategoryList(
                    necessaryNewsCategoryListener,
                    preferenceManager.getString(
                        SharedPreferencesHelper.PREF_UPDATE_TIME_NEWS_CATEGORY,
                        SharedPreferencesHelper.DEF_NO_UPDATE_TIME
                    )
                )
            }

            //</editor-fold>
        }



        /**
         * The reply goes to InitAppCallback. This method neither reads the reply nor calls
         * forceUpdateCodeChecking itself.
         */
        fun initApp(listener: WebAPIListener<JsonObject>) {
            //log
            Log.i(TAG, "initApp")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.initApp()
            call.enqueue(InitAppCallback(listener))
        }

        /**
         * Writes LoadingHelper.forceUpdate on every call: true when error_code equals
         * BuildConfig.forceUpdateCode, false for any other code. updateUrl is written only when
         * forceUpdate is true and str_app_url is a non-empty string; otherwise it keeps the value
         * it already had.
         */
        fun forceUpdateCodeChecking(jsonObject: JsonObject) {

            LoadingHelper.forceUpdate = jsonObject.get("error_code").asInt == BuildConfig.forceUpdateCode

            if (LoadingHelper.forceUpdate) {
                // isJsonNull is tested first, so asString is never read from a JSON null. The ||
                // short-circuits, so the emptiness test runs only on a present value.
                if (!(jsonObject.get("str_app_url").isJsonNull || jsonObject.get(
                        "str_app_url"
                    ).asString.isNullOrEmpty())
                )
                    LoadingHelper.updateUrl = jsonObject.get("str_app_url").asString

            }
        }

        /**
         * In callNecessaryAPI the date is the stored banner update time. It may be null here and
         * is passed to getBannerList as given.
         */
        fun callGetBannerList(listener: WebAPIListener<JsonObject>, date: String?) {

            //log
            Log.i(TAG, "callGetBannerList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getBannerList(date)
            call.enqueue(BannerListCallback(listener))
        }

        /**
         * Shares the getNewsList endpoint with callGetNewsListByLastRecordId; both accept a null
         * date and lastRecordId.
         */
        fun callGetNewsList(listener: WebAPIListener<JsonObject>, date: String?,lastRecordId: String?) {

            //log
            Log.i(TAG, "callGetNewsList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getNewsList(date,lastRecordId)
            call.enqueue(NewsListCallback(listener))
        }

        fun callGetNewsListByLastRecordId(listener: WebAPIListener<JsonObject>, date: String?, lastRecordId: String?) {

            //log
            Log.i(TAG, "callGetNewsListByLastRecordId")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getNewsList(date,lastRecordId)
            // NewsListByLastRecordIdCallback, not NewsListCallback, handles this reply. The
            // callback class and the log text are the only differences from callGetNewsList.
            call.enqueue(NewsListByLastRecordIdCallback(listener))
        }

        /**
         * isGoQueue is never sent to the server. getLabelList takes only the date, and the flag
         * goes only to LabelListCallback, where it is the sole trace of which label list was asked
         * for.
         */
        fun callGetLabelList(isGoQueue: Boolean, listener: WebAPIListener<JsonObject>, date: String?) {

            //log
            Log.i(TAG, "callGetLabelList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getLabelList(date)
            call.enqueue(LabelListCallback(isGoQueue, listener))
        }

        fun callVerifyEmailChecking(listener: WebAPIListener<JsonObject>, email: String) {
            // The email goes inside a VerifyEmail body. callVerifyEmailForEditProfileChecking does
            // the same with its own body type and endpoint.
            val verifyEmailBody: VerifyEmail = VerifyEmail(email)

            //log
            Log.i(TAG, "callVerifyEmailChecking")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getVerifyEmail(verifyEmailBody)
            call.enqueue(CallVerifyEmailCheckingCallback(listener))
        }

        fun callRegistration(listener: WebAPIListener<JsonObject>, registrationData: Registration) {

            //log
            Log.i(TAG, "callRegistration")

            // registrationData is sent as the body exactly as the caller built it.
            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.accountRegistration(registrationData)
            call.enqueue(CallRegistrationCallback(listener))
        }

        /**
         * Login, edit profile, change password, logout and the account coupon list are the five
         * requests built with WebAPI(API_GO_QUEUE, true); every other method here uses the
         * one-argument form.
         */
        fun callLogin(
            accountId: String?,
            password: String?,
            regId: String?,
            listener: WebAPIListener<JsonObject>
        ) {
            //log
            Log.i(TAG, "callLogin")

            // accountId, password and regId may each be null and go into LoginData as given;
            // nothing here checks them before sending.
            val loginDataBody =
                LoginData(accountId, password, regId)

            val call = WebAPI(
                WebAPI.API.API_GO_QUEUE,
                true
            ).service.accountLogin(loginDataBody)
            call.enqueue(CallLoginCallback(listener))
        }
        /**
         * The account id is sent inside a ForgetPasswordAccountData body rather than as a bare
         * argument.
         */
        fun callForgetPassword(listener: WebAPIListener<JsonObject>,accountId : String) {

            val forgetPasswordDataBody = ForgetPasswordAccountData(accountId)

            //log
            Log.i(TAG, "callForgetPassword")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.forgetPassword(forgetPasswordDataBody)
            call.enqueue(ForgetPasswordCallback(listener))

        }
        fun callSocialLogin(
            listener: WebAPIListener<JsonObject>,
            socialLoginId: String,
            socialType: String,
            regID: String?
        ) {
            // regID may be null, while the social id and type are required.
            val socialLoginDataBody =
                SocialLoginData(
                    socialLoginId,
                    socialType,
                    regID
                )

            //log
            Log.i(TAG, "callSocialLogin")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.socialLogin(socialLoginDataBody)
            call.enqueue(CallSocialLoginCallback(listener))
        }

        /**
         * Binding sends both the social id and the type, while callSocialUnbind sends only the
         * type.
         */
        fun callSocialBinding(
            socialLoginId: String,
            socialType: String,
            listener: WebAPIListener<JsonObject>
        ) {
            //log
            Log.i(TAG, "callSocialBinding")

            val socialBindingDataBody =
                SocialBindingData(socialLoginId, socialType)

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.socialBinding(socialBindingDataBody)
            call.enqueue(CallSocialBindingCallback(listener))
        }

        fun callSocialUnbind(
            socialType: String,
            listener: WebAPIListener<JsonObject>
        ) {

            //log
            Log.i(TAG, "callSocialUnbind")

            // The type alone is enough to unbind; no social id is sent.
            val socialUnbindDataBody = SocialUnbindData(socialType)

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.socialUnbind(socialUnbindDataBody)
            call.enqueue(CallSocialUnbindCallback(listener))
        }

        fun callEditProfile(profileData: ProfileParent, listener: WebAPIListener<JsonObject>) {
            //log
            Log.i(TAG, "callEditProfile")
            val call = WebAPI(
                WebAPI.API.API_GO_QUEUE,
                true
            ).service.editProfile(profileData)

            call.enqueue(EditProfileCallback(listener))
        }

        fun callChangePassword(
            oldPassword: String,
            newPassword: String, listener: WebAPIListener<JsonObject>
        ) {
            //log
            Log.i(TAG, "callChangePassword")

            val changePasswordDataBody =
                ChangePasswordData(oldPassword, newPassword)

            val call = WebAPI(
                WebAPI.API.API_GO_QUEUE,
                true
            ).service.changePassword(changePasswordDataBody)

            call.enqueue(ChangePasswordCallback(listener))
        }

        /**
         * refreshToken may be null and is sent inside LogoutData as given.
         */
        fun callLogout(listener: WebAPIListener<JsonObject>, refreshToken: String?) {
            //log
            Log.i(TAG, "callLogout")

            val logoutDataBody =
                LogoutData(refreshToken)

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE, true).service.accountLogout(logoutDataBody)

            call.enqueue(CallLogoutCallback(listener))
        }

        fun callGeneralPageList(listener: WebAPIListener<JsonObject>, date: String?) {
            //log
            Log.i(TAG, "callGeneralPageList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getGeneralPageList(date)
            call.enqueue(GeneralPageListCallback(listener))
        }

        /**
         * The bonus point type code is the only argument sent to the endpoint.
         */
        fun callGetRedeemableCouponList(listener: WebAPIListener<JsonObject>, bonusPointTypeCode: String) {
            //log
            Log.i(TAG, "callGetRedeemableCouponList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                .getRedeemableCouponList(bonusPointTypeCode)
            call.enqueue(RedeemableCouponListCallback(listener))
        }

        /**
         * Along with the normal listener, CallRedeemCouponCallback receives a String
         * timeoutListener; callRequestTicket and reserveBooking take the same pair. The redeem
         * token travels as a separate argument next to the AppCouponAssignData body.
         */
        fun callRedeemCoupon(
            id: String,
            listener: WebAPIListener<JsonObject>,
            timeoutListener: WebAPIListener<String>,
            couponRedeemToken: String
        ) {
            //log
            Log.i(TAG, "callRedeemCoupon")

            val appCouponAssignData =
                AppCouponAssignData(id)

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.redeemCoupon(appCouponAssignData,couponRedeemToken)
            call.enqueue(CallRedeemCouponCallback(listener,timeoutListener))
        }

        fun callGetAccountCouponList(listener: WebAPIListener<JsonObject>,date: String?){

            //log
            Log.i(TAG, "callGetAccountCouponList")

            // date is passed by name to getAccountCouponList and may be null.
            val call = WebAPI(
                WebAPI.API.API_GO_QUEUE,
                true
            ).service.getAccountCouponList(date = date)
            call.enqueue(AccountCouponListCallback(listener))
        }

        /**
         * Takes no arguments. In callNecessaryAPI this is the one request sent on every run,
         * whatever the flags say.
         */
        fun callGetAccountBySid(listener: WebAPIListener<JsonObject>) {
            //log
            Log.i(TAG, "callGetAccountBySid")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getAccountBySID()

            call.enqueue(GetAccountBySidCallback(listener))
        }

        /**
         * date may be null and is passed straight to getRedeemPointsHistory.
         */
        fun callGetRedeemPointsHistory(listener: WebAPIListener<JsonObject>, date: String?) {

            //log
            Log.i(TAG, "callGetRedeemPointsHistory")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                    .getRedeemPointsHistory(date)
            call.enqueue(RedeemPointsHistoryCallback(listener))
        }

        /**
         * date may be null and is passed straight to getAccountReassignedCouponList.
         */
        fun callGetAccountReassignedCouponList(listener: WebAPIListener<JsonObject>,date :String?) {

            //log
            Log.i(TAG, "callGetAccountReassignedCouponList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                    .getAccountReassignedCouponList(date)
            call.enqueue(AccountReassignedCouponListCallback(listener))
        }

        /**
         * The log line reads callgetReceiverAccountName, with a lowercase g, so a log search must
         * use that spelling.
         */
        fun callGetReceiverAccountName(listener: WebAPIListener<JsonObject>, accountCode: String) {

            //log
            Log.i(TAG, "callgetReceiverAccountName")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                .getReceiverAccountName(accountCode)
            call.enqueue(CallGetReceiverAccountNameCallback(listener))
        }

        fun callReassignCoupon(
            listener: WebAPIListener<JsonObject>,
            couponid: String,
            receiverId: String
        ) {
            // couponid and receiverId go into CouponReassignData in that order; both are Strings,
            // so swapping them would still compile.
            val couponReassignData = CouponReassignData(couponid,receiverId)

            //log
            Log.i(TAG, "callReassignCoupon")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                .reassignCoupon(couponReassignData)
            call.enqueue(CallReassignCouponCallback(listener))
        }


        /**
         * In callNecessaryAPI the date is PREF_UPDATE_TIME_SHOP; here it may be null.
         */
        fun callGetShopList(listener: WebAPIListener<JsonObject>, date: String?) {
            //log
            Log.i(TAG, "callGetShopList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getShopList(date)
            call.enqueue(CallGetShopListCallback(listener))
        }

        /**
         * In callNecessaryAPI the date is PREF_UPDATE_TIME_REGION; here it may be null.
         */
        fun callGetRegion(listener: WebAPIListener<JsonObject>, date: String?) {
            //log
            Log.i(TAG, "callGetRegion")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getRegion(date)
            call.enqueue(CallGetRegionCallback(listener))
        }

        /**
         * The log line reads callGender, not the method name.
         */
        fun callGetGender(listener: WebAPIListener<JsonObject>) {
            //log
            Log.i(TAG, "callGender")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getGender()
            call.enqueue(GenderCallback(listener))
        }

        /**
         * shopCode may be null, while regID must be given.
         */
        fun callGetQueueAvailableShopList(
            listener: WebAPIListener<JsonObject>,
            shopCode: String?,
            regID: String
        ) {
            //log
            Log.i(TAG, "callGetQueueAvailableShopList")
            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getQueueAvailableShop(shopCode, regID)

            call.enqueue(QueueAvailableShopListCallback(listener))
        }

        /**
         * Unlike callGetQueueAvailableShopList, this one requires a non-null shopCode.
         */
        fun callGetShopsQueueInfoList(
            listener: WebAPIListener<JsonObject>,
            shopCode: String,
            regID: String
        ) {
            //log
            Log.i(TAG, "callGetShopsQueueInfoList")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getShopsQueueInfo(shopCode, regID)
            call.enqueue(CallGetShopsQueueInfoListCallback(listener))

        }


        /**
         * The service call takes the body, then queueToken, then regID. Both of the last two are
         * Strings, so passing them in the wrong order would still compile.
         */
        fun callRequestTicket(
            listener: WebAPIListener<JsonObject>,
            requestTicketBody: RequestTicket,
            timeoutListener: WebAPIListener<String>,
            queueToken: String,
            regID: String
        ) {
            //log
            Log.i(TAG, "callRequestTicket")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                .requestTicket(requestTicketBody, queueToken, regID)
            call.enqueue(CallRequestTicketCallback(listener, timeoutListener))

        }

        /**
         * regID goes beside the DeleteTicketRequest body, not inside it.
         */
        fun callDeleteTicket(
            listener: WebAPIListener<JsonObject>,
            deleteTicketBody: DeleteTicketRequest,
            regID: String
        ) {
            //log
            Log.i(TAG, "callDeleteTicket")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.deleteTicket(deleteTicketBody, regID)
            call.enqueue(DeleteTicketCallback(listener))
        }

        /**
         * date is a non-null String here, unlike the nullable dates of the list fetches above.
         */
        fun callGetShopsQueueHistory(listener: WebAPIListener<JsonObject>, date: String, regID: String) {
            //log
            Log.i(TAG, "callGetShopsQueueHistory")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getShopsQueueHistory(date, regID)
            call.enqueue(CallGetShopsQueueHistoryCallback(listener))
        }

        /**
         * shopCode and pax are both Strings and are passed in this order.
         */
        fun callGetBookingAvailableDate(listener: WebAPIListener<JsonObject>, shopCode: String, pax: String) {
            //log
            Log.i(TAG, "callGetBookingAvailableDate")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getBookingAvailableDate(shopCode, pax)
            call.enqueue(BookingAvailableDateCallback(listener))
        }

        /**
         * regID is the only value sent.
         */
        fun callGetBookingShopInfo(listener: WebAPIListener<JsonObject>, regID: String) {
            //log
            Log.i(TAG, "callGetBookingShopInfo")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getBookingShopInfo(regID)
            call.enqueue(BookingShopInfoCallback(listener))
        }

        /**
         * The log line reads callGetAvailableTimeslot. All four values are Strings, passed in
         * parameter order, so any swap would still compile.
         */
        fun callGetAvailableTime(listener: WebAPIListener<JsonObject>, shopCode: String, pax: String, date: String,timePeriod : String) {
            //log
            Log.i(TAG, "callGetAvailableTimeslot")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getAvailableTimeslot(shopCode,pax,date,timePeriod)
            call.enqueue(AvailableTimeCallback(listener))
        }

        /**
         * regID is the only value sent; BookingHistoryCallback handles the reply.
         */
        fun callGetBookingHistory(listener: WebAPIListener<JsonObject>, regID: String) {
            //log
            Log.i(TAG, "callGetBookingHistory")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getBookingHistory(regID)
            call.enqueue(BookingHistoryCallback(listener))

        }

        /**
         * regID is the only value sent.
         */
        fun callGetBookingTitleList(listener: WebAPIListener<JsonObject>, regID: String) {
            //log
            Log.i(TAG, "callGetBookingTitleList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getBookingTitleList(regID)
            call.enqueue(BookingTitleListCallback(listener))
        }

        /**
         * Unlike most methods here, the name has no call prefix. The service call takes
         * bookingToken and regID first and the body last, the reverse of callRequestTicket's
         * layout.
         */
        fun reserveBooking(
            listener: WebAPIListener<JsonObject>,
            reserveBookingBody: ReserveBookingData,
            timeoutListener: WebAPIListener<String>,
            bookingToken: String,
            regID: String
        ) {
            //log
            Log.i(TAG, "reserveBooking")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.reserveBooking(bookingToken, regID ,reserveBookingBody)
            call.enqueue(ReserveBookingCallback(listener, timeoutListener))

        }

        /**
         * Cancelling sends a DeleteBookingRequest body with regID as a separate argument.
         */
        fun callCancelBooking(
            listener: WebAPIListener<JsonObject>,
            cancelBookingBody: DeleteBookingRequest,
            regID: String
        ) {
            //log
            Log.i(TAG, "callCancelBooking")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.cancelBooking(
                    cancelBookingBody,
                    regID
                )
            call.enqueue(CancelBookingCallback(listener))

        }

        fun callEditBooking(listener: WebAPIListener<JsonObject>, editBookingRequest: EditBookingRequest, regID: String) {
            //log
            Log.i(TAG, "callEditBooking")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.editBooking(editBookingRequest,regID)
            call.enqueue(EditBookingCallback(listener))
        }

        /**
         * refreshToken may be null and goes inside an AddRegIDData body, whereas callAddRegID
         * below sends a non-null token as a bare argument.
         */
        fun callAddRegIDInMemberShip(
            listener: WebAPIListener<JsonObject>,
            refreshToken: String?
        ) {
            //log
            Log.i(TAG, "callAddRegIDInMemberShip")

            val addRegIDDataBody = AddRegIDData(refreshToken)

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.addRegIDInMemberShip(addRegIDDataBody)
            call.enqueue(AddRegIdInMemberShipCallback(listener))
        }

        fun callAddRegID(
            listener: WebAPIListener<JsonObject>,
            refreshToken: String
        ) {
            //log
            Log.i(TAG, "callAddRegID")


             // The token goes straight to addRegID with no body type around it.
             val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.addRegID(refreshToken)
            call.enqueue(AddRegIdCallback(listener))
        }

        /**
         * In callNecessaryAPI the date is PREF_UPDATE_TIME_FOODMENU; here it may be null.
         */
        fun callGetFoodMenuList(listener: WebAPIListener<JsonObject>, date: String?) {
            //log
            Log.i(TAG, "callGetFoodMenuList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getFoodMenuList(date)
            call.enqueue(FoodMenuListCallback(listener))
        }

        /**
         * lastRecordId goes into the request and also into AppNotificationByLastRecordIdCallback,
         * so the callback knows which position was asked for.
         */
        fun callGetAppNotificationByLastRecordId(listener: WebAPIListener<JsonObject>, date: String?, lastRecordId: String, regID: String) {
            //log
            Log.i(TAG, "callGetAppNotificationByLastRecordId")


            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service
                    .getAppNotification(date,lastRecordId, regID)

            call.enqueue(AppNotificationByLastRecordIdCallback(lastRecordId, listener))
        }

        /**
         * No call prefix on this name; ticketId is sent before regID.
         */
        fun getQueueTicketDetail(
            listener: WebAPIListener<JsonObject>,
            ticketId: String,
            regID: String
        ) {
            //log
            Log.i(TAG, "getQueueTicketDetail")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getQueueTicketDetail(ticketId,regID)
            call.enqueue(GetQueueTicketDetailCallback(listener))
        }

        /**
         * The log line reads getNewsDetail, without the call prefix.
         */
        fun callGetNewsDetail(listener: WebAPIListener<JsonObject>, newsId: String) {

            //log
            Log.i(TAG, "getNewsDetail")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getNewsDetail(newsId)
            call.enqueue(NewsDetailCallback(listener))
        }

        /**
         * shopCode and pax are both Strings, passed in this order.
         */
        fun callGetRequiredBonusPointForWebGoQueue(listener: WebAPIListener<JsonObject>, shopCode: String, pax: String) {

            //log
            Log.i(TAG, "callGetRequiredBonusPointForWebGoQueue")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getRequiredBonusPointForWebGoQueue(shopCode,pax)
            call.enqueue(CallGetRequiredBonusPointCallback(listener))
        }

        /**
         * getBookingDetail takes regID first and bookingCode second, the reverse of this method's
         * parameters; both are Strings, so a swap would still compile.
         */
        fun callGetBookingDetail(
            listener: WebAPIListener<JsonObject>,
            bookingCode: String,
            regID: String
        ) {

            //log
            Log.i(TAG, "callGetBookingDetail")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.getBookingDetail(
                    regID,
                    bookingCode
                )
            call.enqueue(BookingDetailCallback(listener))
        }

        /**
         * The email goes inside a VerifyEmailForEditProfileData body, which keeps this check apart
         * from the one in callVerifyEmailChecking.
         */
        fun callVerifyEmailForEditProfileChecking(
            listener: WebAPIListener<JsonObject>,
            email: String
        ) {
            val verifyEmailForEditProfileDataBody = VerifyEmailForEditProfileData(email)

            //log
            Log.i(TAG, "callVerifyEmailForEditProfileChecking")

            val call =
                WebAPI(WebAPI.API.API_GO_QUEUE).service.verifyEmailForEditProfile(
                    verifyEmailForEditProfileDataBody
                )
            call.enqueue(CallVerifyEmailForEditProfileCheckingCallback(listener))
        }

        /**
         * In callNecessaryAPI the reply from NewsCategoryListCallback reaches
         * necessaryNewsCategoryListener; the date may be null.
         */
        fun callGetNewsCategoryList(listener: WebAPIListener<JsonObject>, date: String?) {
            //log
            Log.i(TAG, "callGetNewsCategoryList")

            val call = WebAPI(WebAPI.API.API_GO_QUEUE).service.getNewsCategoryList(date)
            call.enqueue(NewsCategoryListCallback(listener))
        }

    }

}
