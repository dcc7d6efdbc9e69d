/*
 * Builds one Retrofit client per WebAPI instance, pointed at either the membership host or the
 * queue host, and exposes the REST endpoints through the service interface. Each request passes
 * through an OkHttp interceptor that reads the session, member and language values from
 * DataCollectionHelper at send time, so values changed after construction are picked up on the
 * next call. Callers get a Call from service and must execute or enqueue it themselves. Responses
 * arrive as Gson JsonObject trees rather than typed models. Some endpoints also take per-call
 * headers such as REGID or a one-off token alongside the shared ones.
 */
package com.fenletor.goqueueapp.api

import com.google.gson.JsonObject
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.core.DataCollectionHelper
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
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * url selects the base host only. sendMId decides whether the mid header may be sent, so an
 * instance built with the default false never sends it, even when a member id is stored.
 */
class WebAPI constructor(url: API, sendMId: Boolean = false){
    /**
     * Assigned once at the end of init. The proxy it holds shares this instance's OkHttpClient, so
     * every call made through it gets the same interceptor and timeouts.
     */
    val service: RestfulService
    /**
     * Only compared against API_TEST_MEMBERSHIP when picking the base URL, so API_GO_QUEUE and any
     * value added later fall to the queue host.
     */
    enum class API{
        API_TEST_MEMBERSHIP,
        API_GO_QUEUE
    }

    init {
        val httpClient = OkHttpClient.Builder()
        // Adds session, member and client headers to every request
        httpClient.addInterceptor(object :Interceptor{
            // Runs for every request, including retries. It copies the outgoing request and adds
            // headers to the copy, leaving the caller's Request unchanged.
            override fun intercept(chain: Interceptor.Chain): Response {
                var builder: Request.Builder = chain.request().newBuilder()
                // A null session id skips the header entirely rather than sending an empty or
                // literal null value.
                if (DataCollectionHelper.sId != null){
                    builder.addHeader("sid", "${DataCollectionHelper.sId}")
                }
                // Both conditions must hold. For example, sendMId true with mId null sends no mid
                // header, and sendMId false with mId set sends none either.
                if (sendMId){
                    if(DataCollectionHelper.mId != null) builder.addHeader("mid", DataCollectionHelper.mId!!)
                }
                // lang, perform, version and groupCode are added on every request. addHeader
                // appends, so a per-call @Header with the same name would produce two values
                // instead of replacing one.
                builder.addHeader("lang", DataCollectionHelper.lang)
                builder.addHeader("perform", BuildConfig.osName)
                // Always sends the version code, "1" in this build.
                builder.addHeader("version", BuildConfig.VERSION_CODE.toString())
                builder.addHeader("groupCode", BuildConfig.groupCode)
                val request = builder.build()
                return chain.proceed(request)
            }
        })
        // Connect and read each wait up to 60 seconds. The write timeout is not set here and stays
        // at OkHttp's default. retryOnConnectionFailure lets OkHttp retry a failed connection
        // attempt on its own.
        httpClient.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).retryOnConnectionFailure(true)
        val client = httpClient.build()

        // Any value other than API_TEST_MEMBERSHIP goes to the queue host. The endpoint paths
        // below have no leading slash, so they resolve under this base. The system property
        // webapi.baseUrl, when set, points both hosts at another server (e.g. one on this machine).
        val retroFit = Retrofit.Builder().baseUrl(System.getProperty("webapi.baseUrl") ?: if(url == API.API_TEST_MEMBERSHIP) "https://membership-api.example" else "https://queue-api.example").addConverterFactory(GsonConverterFactory.create()).client(client).build()
        // Retrofit builds a dynamic implementation of RestfulService. Calling one of its methods
        // only prepares a Call and sends nothing.
        service = retroFit.create(RestfulService::class.java)
    }

    companion object{
        /**
         * Long because OkHttp's timeout setters take a long amount paired with a TimeUnit.
         */
        val TIMEOUT_SECONDS = 60L
    }

    interface RestfulService {
        @GET("api/init/InitApp")
        fun initApp(): Call<JsonObject>

        /**
         * A POST that sends the registration id as a query parameter with no request body, unlike
         * addRegIDInMemberShip, which posts a JSON body.
         */
        @POST("api/init/AddRegID")
        fun addRegID(
            @Query("str_reg_id") str_reg_id: String?
        ): Call<JsonObject>

        /**
         * REGID is a per-call header added next to the interceptor's shared headers.
         * int_last_record_id is sent as a string.
         */
        @GET("api/init/GetAppNotification")
        fun getAppNotification(
            @Query("date") date: String?,
            @Query("int_last_record_id") int_last_record_id: String?,
            @Header("REGID") regID: String
        ): Call<JsonObject>

        /**
         * The date argument is optional, and passing null drops the date parameter from the query
         * string.
         */
        @GET("api/label/GetLabelList")
        fun getLabelList(
            @Query("date") date: String?
        ): Call<JsonObject>

        @GET("api/countryandregion/GetRegion")
        fun getRegion(
            @Query("date") date: String?
        ): Call<JsonObject>

        //Membership
        @POST("api/account/AccountLogin")
        fun accountLogin(@Body loginDataBody: LoginData): Call<JsonObject>

        @POST("api/account/AccountLogout")
        fun accountLogout(@Body logoutDataBody: LogoutData): Call<JsonObject>

        /**
         * Takes no arguments, so the account is identified only by the sid header the interceptor
         * adds. With no stored session id the request carries no sid at all.
         */
        @GET("api/account/GetAccountBySID")
        fun getAccountBySID(): Call<JsonObject>

        @GET("api/account/GetGender")
        fun getGender(): Call<JsonObject>

        @POST("api/account/EditProfile")
        fun editProfile(@Body requestBody: ProfileParent): Call<JsonObject>


        @POST("api/account/SocialLogin")
        fun socialLogin(@Body socialLoginDataBody: SocialLoginData): Call<JsonObject>

        @POST("api/account/SocialUnbind")
        fun socialUnbind(@Body socialUnbindDataBody: SocialUnbindData): Call<JsonObject>

        @POST("api/account/SocialBinding")
        fun socialBinding(@Body socialBindingDataBody: SocialBindingData): Call<JsonObject>

        @POST("api/account/AccountRegistration")
        fun accountRegistration(@Body requestBody: Registration): Call<JsonObject>

        @POST("api/account/VerifyEmail")
        fun getVerifyEmail(@Body email: VerifyEmail): Call<JsonObject>

        @POST("api/account/VerifyEmailForEditProfile")
        fun verifyEmailForEditProfile(@Body verifyEmailForEditProfileDataBody: VerifyEmailForEditProfileData): Call<JsonObject>

        @POST("api/account/ChangePassword")
        fun changePassword(@Body changePasswordDataBody: ChangePasswordData): Call<JsonObject>

        @POST("api/account/ForgetPassword")
        fun forgetPassword(@Body accountDataBody: ForgetPasswordAccountData): Call<JsonObject>

        @POST("api/account/AddRegID")
        fun addRegIDInMemberShip(@Body addRegIDDataBody: AddRegIDData): Call<JsonObject>

        /**
         * Looks up by a single str_account_code query value, which is non-null and so always
         * present in the URL.
         */
        @GET("api/account/GetAccountInfoByAccountCodeOrEmail")
        fun getReceiverAccountName(@Query("str_account_code") str_account_code: String): Call<JsonObject>

        @GET("api/bonusPoint/GetAccountBonusPointHistory")
        fun getRedeemPointsHistory(@Query("date") date: String?): Call<JsonObject>

        @GET("api/coupon/GetAccountCouponList")
        fun getAccountCouponList(@Query("date") date: String?): Call<JsonObject?>

        @GET("api/coupon/GetAvailableCouponTypeList")
        fun getRedeemableCouponList(@Query("str_bonus_point_type_code") str_bonus_point_type_code: String): Call<JsonObject>

        /**
         * The caller supplies the couponAssignToken header on each call, alongside the JSON body
         * built from AppCouponAssignData.
         */
        @POST("api/coupon/AppCouponAssign")
        fun redeemCoupon(
            @Body appCouponAssignData: AppCouponAssignData,
            @Header("couponAssignToken") token: String
        ): Call<JsonObject>

        @POST("api/coupon/CouponReassign")
        fun reassignCoupon(@Body couponReassignDataBody: CouponReassignData): Call<JsonObject>

        @GET("api/coupon/GetAccountReassignedCouponList")
        fun getAccountReassignedCouponList(@Query("date") date: String?): Call<JsonObject?>

        //Go queue
        @GET("api/Queue/GetQueueAvailableShop")
        fun getQueueAvailableShop(
            @Query("str_shop_code") shopcode: String?,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        /**
         * Needs both a QueueToken and a REGID header. Gson serializes the body from RequestTicket.
         */
        @POST("api/Queue/RequestTicket")
        fun requestTicket(
            @Body requestBody: RequestTicket,
            @Header("QueueToken") token: String,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        @POST("api/Queue/DeleteTicket")
        fun deleteTicket(
            @Body requestBody: DeleteTicketRequest,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        @GET("api/Queue/GetQueueHistory")
        fun getShopsQueueHistory(
            @Query("date") date: String,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        @GET("api/Queue/GetShopsQueueInfo")
        fun getShopsQueueInfo(
            @Query("str_shop_code") str_shop_code: String,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        @GET("api/Queue/GetQueueTicketDetail")
        fun getQueueTicketDetail(
            @Query("str_ticket_code") str_ticket_code: String,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        /**
         * Party size travels as the int_pax query string, so callers convert the number to text
         * first; for example, 4 becomes "4".
         */
        @GET("api/Queue/GetRequiredBonusPointForWebGoQueue")
        fun getRequiredBonusPointForWebGoQueue(
            @Query("str_shop_code") shopcode: String,
            @Query("int_pax") pax: String
        ): Call<JsonObject>

        //Go Book

        @GET("api/WebGoBooking/GetBookingAvailableDate")
        fun getBookingAvailableDate(
            @Query("str_shop_code") shopcode: String,
            @Query("int_pax") pax: String
        ): Call<JsonObject?>

        /**
         * All four query values are non-null, so every request includes shop, pax, date and
         * period.
         */
        @GET("api/WebGoBooking/GetAvailableTimeslot")
        fun getAvailableTimeslot(
            @Query("str_shop_code") shopcode: String,
            @Query("int_pax") pax: String,
            @Query("date") date: String,
            @Query("str_period") str_period: String
        ): Call<JsonObject?>

        @GET("api/WebGoBooking/getBookingTitleList")
        fun getBookingTitleList(@Header("REGID") regid: String): Call<JsonObject>

        /**
         * Parameter order does not matter to Retrofit, which matches the two headers and the body
         * by their annotations.
         */
        @POST("api/WebGoBooking/ReserveBooking")
        fun reserveBooking(
            @Header("BookingToken") BookingToken: String,
            @Header("REGID") regid: String,
            @Body reserveBookingData: ReserveBookingData
        ): Call<JsonObject>

        @GET("api/WebGoBooking/GetBookingShopInfo")
        fun getBookingShopInfo(@Header("REGID") regid: String): Call<JsonObject>

        @GET("api/WebGoBooking/GetBookingHistory")
        fun getBookingHistory(@Header("REGID") regid: String): Call<JsonObject>

        @GET("api/WebGoBooking/GetBookingDetail")
        fun getBookingDetail(
            @Header("REGID") regid: String,
            @Query("str_booking_code") str_booking_code: String
            ): Call<JsonObject>
        /**
         * Cancels with a DeleteBookingRequest body and a REGID header, in the same shape as
         * deleteTicket for queue tickets.
         */
        @POST("api/WebGoBooking/CancelBooking")
        fun cancelBooking(
            @Body requestBody: DeleteBookingRequest,
            @Header("REGID") regId: String
        ): Call<JsonObject>

        @POST("api/WebGoBooking/EditBooking")
        fun editBooking(
            @Body requestBody: EditBookingRequest,
            @Header("REGID") regId: String
        ): Call<JsonObject>


        /**
         * Like the other date-keyed list calls, a null date drops the parameter from the URL.
         */
        @GET("api/shop/GetShopList")
        fun getShopList(
            @Query("date") date: String?
        ): Call<JsonObject>
        @GET("api/news/GetNewsCategoryList")
        fun getNewsCategoryList(
            @Query("date") date: String?
        ): Call<JsonObject>
        /**
         * str_last_record_id adds a second optional query value, and either argument can be null
         * independently of the other.
         */
        @GET("api/news/GetNewsList")
        fun getNewsList(
            @Query("date") date: String?,
            @Query("str_last_record_id") str_last_record_id: String?
        ): Call<JsonObject>
        @GET("api/news/GetNewsDetail")
        fun getNewsDetail(
            @Query("id") id: String
        ): Call<JsonObject>

        @GET("api/foodMenu/GetFoodMenuList")
        fun getFoodMenuList(
            @Query("date") date: String?
        ): Call<JsonObject>

        @GET("api/GeneralPage/GetGeneralPageList")
        fun getGeneralPageList(
            @Query("date") date: String?
        ): Call<JsonObject>
        /**
         * Declared with a nullable JsonObject body, so callers must handle a null result even when
         * the call succeeds.
         */
        @GET("api/banner/GetBanner")
        fun getBannerList(
            @Query("date") date: String?
        ): Call<JsonObject?>
    }

}
