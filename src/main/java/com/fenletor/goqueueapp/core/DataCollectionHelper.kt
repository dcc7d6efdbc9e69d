/*
 * Holds the app's shared state in companion-object fields and fills it by parsing server JSON
 * responses into model lists with Gson. Most set methods take one named array or object from a
 * response JsonObject and replace the matching field. Derived lists (display news, display
 * notifications, booking history, stamp slots) are built from those fields by separate calls, so
 * their source lists must be set first. Member id, language, Firebase token, queue and booking
 * flags and the profile are kept in SharedPreferences through SharedPreferencesHelper, and
 * initContent reloads the cached lists from there. Because all state is static, every caller reads
 * and changes the same lists.
 */
package com.fenletor.goqueueapp.core

import android.net.Uri
import android.util.Base64
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.ImageLoader
import com.fenletor.goqueueapp.BuildConfig
import com.fenletor.goqueueapp.model.AccountReassignedCoupon
import com.fenletor.goqueueapp.model.AvailableTime
import com.fenletor.goqueueapp.model.Banner
import com.fenletor.goqueueapp.model.BookingAvailableDate
import com.fenletor.goqueueapp.model.BookingHistory
import com.fenletor.goqueueapp.model.BookingHistoryData
import com.fenletor.goqueueapp.model.BookingShopInfo
import com.fenletor.goqueueapp.model.BookingStatus
import com.fenletor.goqueueapp.model.BookingTitle
import com.fenletor.goqueueapp.model.Coupon
import com.fenletor.goqueueapp.model.CouponFilter
import com.fenletor.goqueueapp.model.FoodMenu
import com.fenletor.goqueueapp.model.Gender
import com.fenletor.goqueueapp.model.GeneralPage
import com.fenletor.goqueueapp.model.Label
import com.fenletor.goqueueapp.model.News
import com.fenletor.goqueueapp.model.NewsCategory
import com.fenletor.goqueueapp.model.NotificationHistory
import com.fenletor.goqueueapp.model.Points
import com.fenletor.goqueueapp.model.Profile
import com.fenletor.goqueueapp.model.QueueAndBookAvailableShop
import com.fenletor.goqueueapp.model.QueueInfo
import com.fenletor.goqueueapp.model.RedeemPointHistory
import com.fenletor.goqueueapp.model.Region
import com.fenletor.goqueueapp.model.Registration
import com.fenletor.goqueueapp.model.SelectedShopQueueInfo
import com.fenletor.goqueueapp.model.Shop
import com.fenletor.goqueueapp.model.SpecialRequest
import com.fenletor.goqueueapp.model.TempStamp
import com.fenletor.goqueueapp.model.Ticket
import com.fenletor.goqueueapp.model.TicketStatus
import java.util.Locale
import java.util.SortedMap
import com.google.gson.JsonArray

// ===========================================================
// Helper function (reified)
// ===========================================================

private inline fun <reified T> Gson.fromJson(json: JsonObject): T =
    this.fromJson(json, object: TypeToken<T>() {}.type)

/**
 * The anonymous TypeToken subclass records the full generic type of T, for example
 * ArrayList<Banner>, which a plain Class argument would lose to erasure, so Gson builds real model
 * objects rather than generic maps.
 */
private inline fun <reified T> Gson.fromJson(json: JsonArray): T =
    this.fromJson(json, object: TypeToken<T>() {}.type)

/**
 * String overload of the same helper, for JSON text such as cached preference values.
 */
private inline fun <reified T> Gson.fromJson(json: String): T =
    this.fromJson(json, object: TypeToken<T>() {}.type)


// Global data and also handle preference storage
class DataCollectionHelper {
    companion object {
        private val TAG: String = DataCollectionHelper::class.simpleName!!
        /**
         * Prefix of the booking, queue and coupon-redeem tokens; if it is still null, the string
         * template writes the text "null" into the token.
         */
        var sId: String? = null
        /**
         * Set to true at the start of initContent.
         */
        var initialize: Boolean = false

        // Parses JSON into T using the reified generic type
        private inline fun <reified T> Gson.fromJson(json: JsonElement) = fromJson<T>(json, object : TypeToken<T>() {}.type)

        private inline fun <reified T> Gson.fromJson(json: String) = fromJson<T>(json, object : TypeToken<T>() {}.type)

        /**
         * No in-memory copy is kept: every read and write goes to the PREF_MID preference key.
         * isLoggedIn also depends on this value.
         */
        var mId: String?
            get() {
                return SharedPreferencesHelper.preference.getString(SharedPreferencesHelper.PREF_MID, null)
            }
            set(value) {
                SharedPreferencesHelper.prefEditor.putString(SharedPreferencesHelper.PREF_MID, value).apply()
            }

        /**
         * Set from a response by setProfile or from cached JSON by initContent. The stamp and
         * point getters dereference it with !!, so it must be non-null before they are called.
         */
        var profile: Profile? = null

        /**
         * Keyed by the language code taken from each list_label entry's "Key", with that
         * language's labels as the value; the membership map below has the same shape.
         */
        var goQueueLabelList: HashMap<String, ArrayList<Label>> = hashMapOf()
        var membershipLabelList: HashMap<String, ArrayList<Label>> = hashMapOf()
        /**
         * Merged label list for the current language only, filled lazily by getLabel and emptied
         * by setLang.
         */
        var fullLabelList: ArrayList<Label> = arrayListOf()

        /**
         * Lists with a private setter can only be replaced inside this object, but callers can
         * still change their contents.
         */
        var bannerList: ArrayList<Banner> = arrayListOf()
            private set

        var foodMenuList: ArrayList<FoodMenu> = arrayListOf()
            private set

        var newsList: ArrayList<News> = arrayListOf()
            private set

        /**
         * Holds only the most recently fetched page of news; setCurrentDisplayNewsList uses it to
         * decide whether anything new arrived.
         */
        var nextPeriodNews: ArrayList<News> = arrayListOf()

        /**
         * Collects every fetched page of news across calls to setNextPeriodNewsList.
         */
        var nextPeriodNewsList: ArrayList<News> = arrayListOf()
            private set

        /**
         * Combined display list of newsList plus any paged news, rebuilt by setOriginalNewsList
         * and setCurrentDisplayNewsList.
         */
        var tempNewsList: ArrayList<News> = arrayListOf()
            private set

        var newsCategoryList: ArrayList<NewsCategory> = arrayListOf()
            private set


        /**
         * Iterates keys from highest to lowest because of reverseOrder, so keys 3, 1, 2 come out
         * as 3, 2, 1; it starts empty.
         */
        var newsListHashMap: SortedMap<Int, ArrayList<News>> = LinkedHashMap<Int, ArrayList<News>>().toSortedMap(reverseOrder())

        var regionList: ArrayList<Region> = arrayListOf()
            private set

        var genderList: ArrayList<Gender> = arrayListOf()
            private set

        var generalPageList: ArrayList<GeneralPage> = arrayListOf()
            private set

        var couponFilterList: ArrayList<CouponFilter> = arrayListOf()
        var couponList: ArrayList<Coupon> = arrayListOf()
        var redeemPointsHistoryList: ArrayList<RedeemPointHistory> = arrayListOf()
        var reassignedCouponList: ArrayList<AccountReassignedCoupon> = arrayListOf()
        var shopList: ArrayList<Shop> = arrayListOf()
            private set
        var queueShopList: ArrayList<QueueAndBookAvailableShop> = arrayListOf()
            private set
        var queueSelectedShopInfoList: ArrayList<SelectedShopQueueInfo> = arrayListOf()
            private set
        var queueInfoList: ArrayList<QueueInfo> = arrayListOf()
        var queueHistoryList: ArrayList<Ticket> = arrayListOf()
        var queueHistoryStatusList: ArrayList<TicketStatus> = arrayListOf()
        var bookingAvailableDateList: ArrayList<BookingAvailableDate> = arrayListOf()
        var bookingShopInfoList: ArrayList<BookingShopInfo> = arrayListOf()
        var availableTimeList: ArrayList<AvailableTime> = arrayListOf()
        var bookingHistoryStatusList: ArrayList<BookingStatus> = arrayListOf()
        var bookingHistoryDataList: ArrayList<BookingHistoryData> = arrayListOf()
        var bookingHistoryList: ArrayList<BookingHistory> = arrayListOf()
        var bookingTitleList: ArrayList<BookingTitle> = arrayListOf()
        var notificationHistoryList: ArrayList<NotificationHistory> = arrayListOf()
        /**
         * Latest page of notifications only. nextPeriodNotificationList below collects every page.
         */
        var nextPeriodItem: ArrayList<NotificationHistory> = arrayListOf()
        var nextPeriodNotificationList: ArrayList<NotificationHistory> = arrayListOf()
            private set
        /**
         * The notification list for display: notificationHistoryList followed by any paged
         * notifications.
         */
        var currentDisplayNotificationList = arrayListOf<NotificationHistory>()
            private set
        // For stamp
        var tempCouponValueList: ArrayList<Coupon> = arrayListOf()
        var requiredStampPoint: Int? = null
        /**
         * One TempStamp per stamp position, built by setTempStampList.
         */
        var tempStampList: ArrayList<TempStamp> = arrayListOf()
        var specialRequestDisplayList: ArrayList<SpecialRequest> = arrayListOf()
        var selectedSpecialRequestIndexList: ArrayList<Int> = arrayListOf()
        var firstTimesInitIndexList: Boolean = true

        private var tempPointData: Points? = null
        private var tempStampData: Points? = null
        private var tempRegistrationData: Registration? = null
        var ticket: Ticket? = null
        var stampBookingData: BookingHistoryData? = null
        /**
         * Each of these timestamps is appended to sId to form the matching Base64 token below.
         */
        var bookingTimeStamp: String? = null
        var queueTimeStamp: String? = null
        var couponRedeemTimeStamp: String? = null
        var bookingReturnData: BookingHistoryData? = null
        private var newByGetNewsDetail: News? = null
        var notificationReturnUri: Uri? = null

        // For image cache
        val imageCacheList = arrayListOf<String>()

        /**
         * Requires both a profile in memory and a stored member id.
         */
        val isLoggedIn: Boolean
            get() {
                return profile != null && mId != null
            }

        /**
         * True only when all seven of these cached lists exist in preferences. The stored text is
         * not parsed, so an empty cached list still counts as present.
         */
        val accessOffline: Boolean
            get() {
                val pref = SharedPreferencesHelper.preference
                return pref.getString(SharedPreferencesHelper.PREF_BANNER_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_NEWS_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_REGION_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_GENDER_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_SHOP_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_GOQUEUE_LABEL_LIST, null) != null
                        && pref.getString(SharedPreferencesHelper.PREF_MEMBERSHIP_LABEL_LIST, null) != null
            }

        /**
         * Reads the same key as regID, so it becomes true once any token has been stored.
         */
        val regIDChecking: Boolean
            get() {
                val pref = SharedPreferencesHelper.preference
                return pref.getString(SharedPreferencesHelper.PREF_FIREBASE_REFRESH_TOKEN, null) != null
            }

        var regID: String?
            get() {
                return SharedPreferencesHelper.preference.getString(SharedPreferencesHelper.PREF_FIREBASE_REFRESH_TOKEN, null)

            }
            set(value) {
                SharedPreferencesHelper.prefEditor.putString(SharedPreferencesHelper.PREF_FIREBASE_REFRESH_TOKEN, value).apply()
            }

        // For add firebase token
        fun setFireBaseRefreshToken() {
            // When Firebase returns a null or empty token, the previously stored regID is kept, so
            // the log may still print "null".
            val firebaseToken = FirebaseInstanceId.getInstance().token

            if (!firebaseToken.isNullOrEmpty()) {
                regID = FirebaseInstanceId.getInstance().token
            }
            Log.i("FIREBASETOKEN", regID.toString())
        }

        /**
         * The profile is replaced only when "account" is a JSON object; a JSON null leaves the old
         * profile and its cached copy unchanged. A missing key makes jsonObject["account"] null in
         * Gson, and calling isJsonObject on it then throws. The parsed profile is also written to
         * PREF_PROFILE so that initContent can restore it.
         */
        fun setProfile(jsonObject: JsonObject) {
            if (jsonObject["account"].isJsonObject) {
                val memberJsonObject = jsonObject.getAsJsonObject("account")
                profile = Gson().fromJson(memberJsonObject)
                SharedPreferencesHelper.prefEditor.putString(SharedPreferencesHelper.PREF_PROFILE, if (profile == null) null else Gson().toJson(profile)).apply()
            }
        }

        /**
         * The device locale is used only the first time, and the choice is stored. A zh_CN device,
         * like zh_TW, reports language "zh", matches the first branch and gets "tc". Languages
         * that are not handled also get "tc".
         */
        val lang: String
            get() {
                var value = SharedPreferencesHelper.preference.getString(SharedPreferencesHelper.PREF_LANGUAGE, null)
                if (value == null) {
                    if (Locale.getDefault().language == Locale.CHINESE.language) {
                        setLang("tc").also { value = "tc" }
                    } else if (Locale.getDefault().language == Locale.ENGLISH.language) {
                        setLang("en").also { value = "en" }
                    } else if (Locale.getDefault().language == Locale.SIMPLIFIED_CHINESE.language) {
                        setLang("sc").also { value = "sc" }
                    } else {
                        setLang("tc").also { value = "tc" }
                    }
                }
                return value!!
            }

        /**
         * Clearing fullLabelList makes the next getLabel call rebuild it from the new language's
         * maps.
         */
        fun setLang(value: String) {
            fullLabelList.clear()
            SharedPreferencesHelper.prefEditor.putString(SharedPreferencesHelper.PREF_LANGUAGE, value).apply()
        }

        /**
         * Defaults to false when the key has never been written; hasQueueStatus below works the
         * same way.
         */
        var hasBookingStatus: Boolean
            get() {
                val pref = SharedPreferencesHelper.preference
                return pref.getBoolean(SharedPreferencesHelper.PREF_HAS_BOOKING_STATUS, false)
            }
            set(value) {
                SharedPreferencesHelper.prefEditor.putBoolean(SharedPreferencesHelper.PREF_HAS_BOOKING_STATUS, value).apply()
            }


        var hasQueueStatus: Boolean
            get() {
                val pref = SharedPreferencesHelper.preference
                return pref.getBoolean(SharedPreferencesHelper.PREF_HAS_QUEUE_STATUS, false)
            }
            set(value) {
                SharedPreferencesHelper.prefEditor.putBoolean(SharedPreferencesHelper.PREF_HAS_QUEUE_STATUS, value).apply()
            }

        /**
         * Each list_label entry has the form {Key: language, Value: [labels]} and replaces only
         * that language's entry in the chosen map. fullLabelList is not reset here, so labels
         * already merged for the current language stay in use until setLang clears them.
         */
        fun setLabelList(jsonObject: JsonObject, isGoQueue: Boolean) {
            val labelArray = jsonObject.getAsJsonArray("list_label")

            for (labelObject in labelArray) {
                val lang = (labelObject as JsonObject)["Key"].asString
                val labelJsonArray = labelObject.getAsJsonArray("Value")

                if (isGoQueue) {
                    goQueueLabelList[lang] = Gson().fromJson(labelJsonArray)
                } else {
                    membershipLabelList[lang] = Gson().fromJson(labelJsonArray)
                }
            }
        }

        fun getLabelList(isGoQueue: Boolean): HashMap<String, ArrayList<Label>> {
            return if (isGoQueue) goQueueLabelList else membershipLabelList
        }

        /**
         * Builds the merged list from the GoQueue labels first and then the membership labels, so
         * on a duplicate key the GoQueue value wins. An unknown key is returned unchanged, for
         * example getLabel("btn_ok") returns "btn_ok". If neither map has the current language,
         * the list stays empty and the rebuild is tried again on every call.
         */
        fun getLabel(key: String): String {
            if (fullLabelList.isEmpty()) {
                if (goQueueLabelList[lang] != null) {
                    fullLabelList.addAll(goQueueLabelList[lang]!!)
                }
                if (membershipLabelList[lang] != null) {
                    fullLabelList.addAll(membershipLabelList[lang]!!)
                }
            }

            //Find String resource by key
            var result = key
            for (label in fullLabelList) {
                if (label.labelKey == key) {
                    result = label.labelValue
                    break
                }
            }

            return result
        }

        /**
         * Each of these set methods assigns a freshly parsed list. References that callers took
         * earlier still point to the old list.
         */
        fun setBannerList(jsonObject: JsonObject) {
            val bannerJsonArray = jsonObject.getAsJsonArray("banners")
            bannerList = Gson().fromJson(bannerJsonArray)
        }

        fun setFoodMenuList(jsonObject: JsonObject) {
            val foodMenuJsonArray = jsonObject.getAsJsonArray("list_food_menus")
            foodMenuList = Gson().fromJson(foodMenuJsonArray)
        }

        fun setNewsList(jsonObject: JsonObject) {
            val newsJsonArray = jsonObject.getAsJsonArray("news_list")
            newsList = Gson().fromJson(newsJsonArray)
        }

        /**
         * nextPeriodNews is replaced by the new page, while nextPeriodNewsList has it appended.
         * For example, pages of 10 and then 5 leave 5 and 15. Parsing twice gives the two lists
         * separate News objects.
         */
        fun setNextPeriodNewsList(jsonObject: JsonObject) {
            val newsJsonArray = jsonObject.getAsJsonArray("news_list")
            nextPeriodNews = Gson().fromJson(newsJsonArray)
            nextPeriodNewsList.addAll(Gson().fromJson(newsJsonArray))
        }

        /**
         * Does nothing unless both newsList and newsCategoryList are non-empty. The display list
         * is rebuilt from newsList, plus the accumulated pages when status is true. Each news item
         * whose categoryId equals a category id then gets that category's title; the objects are
         * shared, so items in newsList get the title too. Unlike the notification version, status
         * false does not drop the accumulated pages.
         */
        fun setOriginalNewsList(status: Boolean) {
            Log.d("newsList", "" + newsList)
            Log.d("newsCategoryList", "" + newsCategoryList)
            if (newsList.isNotEmpty() && newsCategoryList.isNotEmpty()) {
                if (tempNewsList.isNotEmpty()) {
                    tempNewsList.clear()
                }
                tempNewsList.addAll(newsList)
                if (status) {
                    if (nextPeriodNewsList.isNotEmpty()) {
                        tempNewsList.addAll(nextPeriodNewsList)
                    }
                }
                Log.d("tempNewsList", "" + tempNewsList)
                for (i in newsCategoryList) {
                    for (r in tempNewsList) {
                        if (i.id == r.categoryId) {
                            r.categoryTitle = i.newsCategoryTitle
                        }
                    }
                }
            }
        }

        /**
         * Rebuilds only when the latest page had items, so an empty page leaves the display list
         * as it was. Category titles are copied only for categories already loaded.
         */
        fun setCurrentDisplayNewsList() {
            if (nextPeriodNews.isNotEmpty()) {
                if (nextPeriodNewsList.isNotEmpty()) {
                    if (tempNewsList.isNotEmpty()) {
                        tempNewsList.clear()
                    }
                    tempNewsList.addAll(newsList)
                    tempNewsList.addAll(nextPeriodNewsList)
                    for (i in newsCategoryList) {
                        for (r in tempNewsList) {
                            if (i.id == r.categoryId) {
                                r.categoryTitle = i.newsCategoryTitle
                            }

                        }
                    }
                }

            }
        }

        /**
         * Searches newsList only, not the paged news, and returns the first match or null.
         */
        fun getNewsByNewsID(newsID: Int): News? {
            for (news in newsList) {
                if (news.id == newsID) {
                    return news
                }
            }
            return null
        }

        /**
         * Stores the parsed "news" object for getNewByGetNewsDetail; a value that is not an object
         * keeps the previous one.
         */
        fun getNewsByGetNewsDetail(jsonObject: JsonObject) {
            if (jsonObject["news"].isJsonObject) {
                val newsJsonObject = jsonObject.getAsJsonObject("news")
                newByGetNewsDetail = Gson().fromJson(newsJsonObject)

            }
        }

        fun setNewByGetNewsDetail(news: News?) {
            newByGetNewsDetail = news
        }

        fun getNewByGetNewsDetail(): News? {
            return newByGetNewsDetail
        }

        fun setNewsCategoryList(jsonObject: JsonObject) {
            val newsCategoryJsonArray = jsonObject.getAsJsonArray("news_category_list")
            newsCategoryList = Gson().fromJson(newsCategoryJsonArray)
        }

        fun setRegionList(jsonObject: JsonObject) {
            val regionJsonArray = jsonObject.getAsJsonArray("list_region")
            regionList = Gson().fromJson(regionJsonArray)
        }

        /**
         * Returns the first region with that id, or null.
         */
        fun findRegion(regionId: Int): Region? {
            return regionList.find { it.id == regionId }
        }

        fun setGenderList(jsonObject: JsonObject) {
            val genderJsonArray = jsonObject.getAsJsonArray("list_gender")
            genderList = Gson().fromJson(genderJsonArray)
        }

        fun setGeneralPageList(jsonObject: JsonObject) {
            val generalPageArray = jsonObject.getAsJsonArray("list_general_page")
            generalPageList = Gson().fromJson(generalPageArray)
        }

        fun setCouponFilterList(jsonObject: JsonObject) {
            val couponFilterJsonArray = jsonObject.getAsJsonArray("list_coupon_filter")
            couponFilterList = Gson().fromJson(couponFilterJsonArray)
        }

        fun setCouponList(jsonObject: JsonObject) {
            val couponJsonArray = jsonObject.getAsJsonArray("list_coupon")
            couponList = Gson().fromJson(couponJsonArray)
        }

        /**
         * Builds a new list on each call containing only coupons with bolAvailable set, in their
         * original order.
         */
        fun getAvailableCouponList(): ArrayList<Coupon> {
            val returnList = arrayListOf<Coupon>()
            for (coupon in couponList) {
                if (coupon.bolAvailable) {
                    returnList.add(coupon)
                }
            }
            return returnList
        }

        /**
         * -1 keeps every coupon; any other value keeps coupons whose statusId equals it. For
         * example, 2 keeps only coupons with statusId 2.
         */
        fun getCouponListSortByFilter(couponFilterId: Int = -1): ArrayList<Coupon> {
            val returnList = arrayListOf<Coupon>()

            for (coupon in couponList) {
                if (couponFilterId != -1) { // do not display all
                    if (coupon.statusId != couponFilterId) continue
                }

                returnList.add(coupon)
            }

            return returnList
        }

        /**
         * Scans the point-type groups and keeps only the nested records of groups whose code is
         * "stamp". Without a stamp group the previous list stays; with several, the last one wins.
         */
        fun setRedeemPointsHistoryList(jsonObject: JsonObject) {
            val redeemPointHistoryJsonArray = jsonObject.getAsJsonArray("list_bonus_point_record")
            for (redeemPoints in redeemPointHistoryJsonArray) {
                val pointTypeJsonObject = redeemPoints as JsonObject
                if (pointTypeJsonObject["str_bonus_point_type_code"].asString == "stamp") {
                    val recordJsonArray = pointTypeJsonObject["list_bonus_point_record"].asJsonArray
                    redeemPointsHistoryList = Gson().fromJson(recordJsonArray)
                }
            }
        }

        fun setReassignedCouponList(jsonObject: JsonObject) {
            val reassignedCouponJsonArray = jsonObject.getAsJsonArray("list_gift_coupon")
            reassignedCouponList = Gson().fromJson(reassignedCouponJsonArray)
        }

        fun setTempPointData(points: Points?) {
            tempPointData = points
        }

        /**
         * Finds the "stamp" entry in the profile's points list and returns null when there is
         * none. A null profile or pointsList throws.
         */
        fun getTempPointData(): Points? {
            return profile!!.pointsList!!.firstOrNull { it.bonusPointTypeCode == "stamp" }
        }

        fun setShopList(jsonObject: JsonObject) {
            if (jsonObject.getAsJsonArray("list_shop").isJsonNull.not()) {
                val shopJsonArray = jsonObject.getAsJsonArray("list_shop")
                shopList = Gson().fromJson(shopJsonArray)
            }
        }

        /**
         * Inactive shops are always excluded. regionId -1 keeps every region; for example, 5 keeps
         * active shops whose regionId is 5.
         */
        fun getActiveShopList(regionId: Int = -1): ArrayList<Shop> {
            val returnList = arrayListOf<Shop>()

            for (shop in shopList) {
                if (!shop.active) continue
                if (regionId != -1) { // filter by region
                    if (shop.regionId != regionId) continue
                }

                returnList.add(shop)
            }

            return returnList
        }

        fun setQueueShopList(jsonObject: JsonObject) {
            val queueShopJsonArray = jsonObject.getAsJsonArray("list_shop_info")
            queueShopList = Gson().fromJson(queueShopJsonArray)
        }

        fun setQueueSelectedShopInfoList(jsonObject: JsonObject) {
            val queueShopJsonArray = jsonObject.getAsJsonArray("list_shop_queue_info")
            queueSelectedShopInfoList = Gson().fromJson(queueShopJsonArray)
        }

        /**
         * The ticket is replaced only when "ticket" is a JSON object.
         */
        fun setTicket(jsonObject: JsonObject) {
            if (jsonObject["ticket"].isJsonObject) {
                val ticketJsonObject = jsonObject.getAsJsonObject("ticket")
                ticket = Gson().fromJson(ticketJsonObject)
            }
        }

        fun setQueueHistoryList(jsonObject: JsonObject) {
            val queueHistoryJsonArray = jsonObject.getAsJsonArray("list_ticket")
            queueHistoryList = Gson().fromJson(queueHistoryJsonArray)
        }

        fun setQueueHistoryStatusList(jsonObject: JsonObject) {
            val queueStatusHistoryJsonArray = jsonObject.getAsJsonArray("list_ticket_status")
            queueHistoryStatusList = Gson().fromJson(queueStatusHistoryJsonArray)
        }

        fun setBookingAvailableDateList(jsonObject: JsonObject) {
            val bookingAvailableDateJsonArray = jsonObject.getAsJsonArray("list_available_dates")
            bookingAvailableDateList = Gson().fromJson(bookingAvailableDateJsonArray)
        }

        fun setBookingShopInfoList(jsonObject: JsonObject) {
            val bookingShopInfoJsonArray = jsonObject.getAsJsonArray("list_shops")
            bookingShopInfoList = Gson().fromJson(bookingShopInfoJsonArray)
        }

        /**
         * Reads the same "list_available_dates" key as setBookingAvailableDateList, but into
         * AvailableTime models.
         */
        fun setAvailableTimeList(jsonObject: JsonObject) {
            val availabletimeJsonArray = jsonObject.getAsJsonArray("list_available_dates")
            availableTimeList = Gson().fromJson(availabletimeJsonArray)
        }

        fun setBookingHistoryStatusList(jsonObject: JsonObject) {
            val bookingStatusHistoryJsonArray = jsonObject.getAsJsonArray("list_booking_status")
            bookingHistoryStatusList = Gson().fromJson(bookingStatusHistoryJsonArray)
        }

        fun setBookingHistoryDataList(jsonObject: JsonObject) {
            val bookingHistoryDataJsonArray = jsonObject.getAsJsonArray("list_booking")
            bookingHistoryDataList = Gson().fromJson(bookingHistoryDataJsonArray)
        }

        /**
         * Needs setBookingHistoryDataList and setBookingShopInfoList to have run first. Records
         * whose shopCode matches no shop info entry are dropped. The rest are grouped by shopName
         * in order of first appearance, with ids counting from 0. For example, records A1 (shop
         * A), B1 (shop B) and A2 (shop A) give BookingHistory(0, "A", [A1, A2]) and
         * BookingHistory(1, "B", [B1]).
         */
        fun setBookingHistoryList() {
            if (bookingHistoryList.isNotEmpty()) {
                bookingHistoryList.clear()
            }
            var id = 0
            val historyDataList = arrayListOf<BookingHistoryData>()
            // A record is added once for every shop info entry with the same shopCode.
            for ((i, _) in bookingHistoryDataList.withIndex()) {
                for ((r, _) in bookingShopInfoList.withIndex()) {
                    if (bookingShopInfoList[r].shopCode == bookingHistoryDataList[i].shopCode) {
                        historyDataList.add(bookingHistoryDataList[i])
                    }
                }
            }
            val histories = arrayListOf<BookingHistoryData>()
            // groupBy keeps keys in the order they first appear, which sets the id order below.
            val historyMap = historyDataList.groupBy { it.shopName }
            val keyList = arrayListOf<String>()
            keyList.addAll(historyMap.keys)
            for (item in historyMap.values) {
                val itemList = arrayListOf<BookingHistoryData>()
                itemList.addAll(item)
                histories.addAll(itemList)
            }
            if (histories.isNotEmpty()) {
                for (item in keyList.withIndex()) {
                    val tempKey = item.value.toString()
                    Log.i("keyList", tempKey)
                    val tempList = arrayListOf<BookingHistoryData>()
                    for (i in histories.withIndex()) {
                        if (i.value.shopName == tempKey) {
                            Log.i("aaa", i.value.shopCode)
                            tempList.add(i.value)
                        }
                    }
                    // id follows the position in keyList, so ids are 0, 1, 2 and so on without
                    // gaps.
                    bookingHistoryList.add(BookingHistory(id, tempKey, tempList))
                    id++
                }
            }


        }

        /**
         * When "list_title" is missing, getAsJsonArray returns null and the previous titles stay.
         */
        fun setBookingTitleList(jsonObject: JsonObject) {
            val bookingTitleJsonArray = jsonObject.getAsJsonArray("list_title")
            if (bookingTitleJsonArray != null) {
                bookingTitleList = Gson().fromJson(bookingTitleJsonArray)
            }
        }

        /**
         * Stores the booking returned by a request; a value that is not an object keeps the
         * previous one.
         */
        fun setBookingReturnData(jsonObject: JsonObject) {
            if (jsonObject["booking"].isJsonObject) {
                val bookingJsonObject = jsonObject.getAsJsonObject("booking")
                bookingReturnData = Gson().fromJson(bookingJsonObject)
            }
        }

        /**
         * A missing "list_notification" keeps the previous list; the size is logged either way.
         */
        fun setNotificationHistoryList(jsonObject: JsonObject) {
            val notificationHistoryJsonArray = jsonObject.getAsJsonArray("list_notification")
            if (notificationHistoryJsonArray != null) {
                notificationHistoryList = Gson().fromJson(notificationHistoryJsonArray)
            }
            Log.i("notificationHistoryList", Gson().toJson(notificationHistoryList.size))
        }

        /**
         * Same paging scheme as news: nextPeriodItem holds the latest page and
         * nextPeriodNotificationList collects all pages.
         */
        fun setNextPeriodNotificationList(jsonObject: JsonObject) {
            val notificationHistoryJsonArray = jsonObject.getAsJsonArray("list_notification")
            nextPeriodItem = Gson().fromJson(notificationHistoryJsonArray)
            nextPeriodNotificationList.addAll(Gson().fromJson(notificationHistoryJsonArray))
        }

        /**
         * With status false, only notificationHistoryList is shown and accumulated pages are
         * dropped, so paging starts again after its last item.
         */
        fun setOriginalNotificationList(status: Boolean) {
            if (currentDisplayNotificationList.isNotEmpty()) {
                currentDisplayNotificationList.clear()
            }
            // With status true the display list is the base list followed by every accumulated
            // page, for example 20 + 10 + 10 = 40 items.
            if (status) {
                currentDisplayNotificationList.addAll(notificationHistoryList)
                if (nextPeriodNotificationList.isNotEmpty()) {
                    currentDisplayNotificationList.addAll(nextPeriodNotificationList)
                }
            } else {
                nextPeriodNotificationList.clear()
                if (notificationHistoryList.isNotEmpty()) {
                    currentDisplayNotificationList.addAll(notificationHistoryList)
                }
            }
        }

        /**
         * Rebuilds only when the latest page had items, so an empty page leaves the display list
         * as it was.
         */
        fun setCurrentDisplayNotificationList() {
            if (nextPeriodItem.isNotEmpty()) {
                if (nextPeriodNotificationList.isNotEmpty()) {
                    if (currentDisplayNotificationList.isNotEmpty()) {
                        currentDisplayNotificationList.clear()
                    }
                    currentDisplayNotificationList.addAll(notificationHistoryList)
                    currentDisplayNotificationList.addAll(nextPeriodNotificationList)
                }
            }
        }

        /**
         * A null argument leaves the list empty. clear() empties the old list object, which
         * callers may still hold, before a new list replaces it.
         */
        fun setTempCouponValue(jsonObject: JsonObject?) {
            if (tempCouponValueList.isNotEmpty()) {
                tempCouponValueList.clear()
            }
            if (jsonObject != null) {
                val redeemableCouponsJsonArray = jsonObject.getAsJsonArray("list_coupon_type")
                tempCouponValueList = Gson().fromJson(redeemableCouponsJsonArray)
            }
            Log.i("tempCouponValueList", tempCouponValueList.size.toString())
        }

        fun setTempStampData(points: Points?) {
            tempStampData = points
        }

        /**
         * Same stamp lookup as getTempPointData, and it fails the same way.
         */
        fun getTempStampData(): Points? {
            return profile!!.pointsList!!.firstOrNull { it.bonusPointTypeCode == "stamp" }
        }

        fun setTempRegistrationData(registration: Registration?) {
            tempRegistrationData = registration
        }

        fun getTempRegistrationData(): Registration? {
            return tempRegistrationData
        }

        /**
         * Needs a profile with a stamp entry and setTempCouponValue to have run first. If any
         * coupon costs more than the member's stamp count, the number of slots is the highest
         * redeemCost; otherwise it is the stamp count. Slot i lists the names of coupons costing i
         * + 1. For example, 5 stamps with coupons costing 3 and 8 gives 8 slots, with names at
         * index 2 and index 7. BuildConfig.stamp_extra_init_number empty slots are then appended.
         */
        fun setTempStampList() {
            if (tempStampList.isNotEmpty()) {
                tempStampList.clear()
            }
            val listSizeTypeSwitch = tempCouponValueList.any {
                it.redeemCost!! > getTempStampData()!!.pointValue!!
            }
            Log.i("tempCouponValueList", tempCouponValueList.size.toString())
            var maxRedeemCost = 0
            for (i in tempCouponValueList) {
                if (i.redeemCost!! > maxRedeemCost) {
                    maxRedeemCost = i.redeemCost!!
                }
            }
            if (listSizeTypeSwitch) {
                for (i in 0 until maxRedeemCost) {
                    val tempStampValue = TempStamp(false, arrayListOf())
                    tempStampList.add(tempStampValue)
                    for (r in tempCouponValueList.filter { it.redeemCost == i + 1 }) {
                        // stampStatus takes the Boolean returned by ArrayList.add, which is true,
                        // so every slot holding a coupon name is marked true.
                        tempStampList[i].stampStatus = tempStampList[i].titleList.add(r.couponName!!)
                    }
                }
            } else {
                for (i in 0 until getTempStampData()!!.pointValue!!) {
                    val tempStampValue = TempStamp(false, arrayListOf())
                    tempStampList.add(tempStampValue)
                    for (r in tempCouponValueList.filter { it.redeemCost == i + 1 }) {
                        tempStampList[i].stampStatus = tempStampList[i].titleList.add(r.couponName!!)
                    }
                }
            }
            for (i in 0 until BuildConfig.stamp_extra_init_number) {
                val tempStampValue = TempStamp(false, arrayListOf())
                tempStampList.add(tempStampValue)
            }
            Log.i("tempStampList2", Gson().toJson(tempStampList))
        }

        /**
         * Joins sId and the timestamp, encodes them as UTF-8 and then as Base64 without line
         * breaks. For example, "ab" and "12" give "ab12", which encodes to "YWIxMg==". The queue
         * and coupon-redeem tokens below follow the same pattern.
         */
        fun getBookingToken(): String {
            val stringToken = "$sId$bookingTimeStamp"
            val data: ByteArray = stringToken.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }

        fun getQueueToken(): String {
            val stringToken = "$sId$queueTimeStamp"
            val data: ByteArray = stringToken.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }

        fun getCouponRedeemToken(): String {
            val stringToken = "$sId$couponRedeemTimeStamp"
            val data: ByteArray = stringToken.toByteArray(charset("UTF-8"))
            return Base64.encodeToString(data, Base64.NO_WRAP)
        }

        /**
         * Keeps notificationHistoryList but drops the paged and display lists and removes the
         * stored notification update-time key.
         */
        fun clearNotificationData() {
            currentDisplayNotificationList.clear()
            nextPeriodNotificationList.clear()
            SharedPreferencesHelper.prefEditor.remove(SharedPreferencesHelper.PREF_UPDATE_TIME_NOTIFICATION_HISTORY).apply()
        }

        /**
         * Collects the special requests of every shop info entry with the given shopCode. An
         * unknown code leaves the list empty, and a null indexId or label throws.
         */
        fun setSpecialRequestList(shopCode: String) {
            if (specialRequestDisplayList.isNotEmpty()) {
                specialRequestDisplayList.clear()
            }
            for (i in bookingShopInfoList) {
                if (i.shopCode == shopCode) {
                    for (r in i.specialRequestList) {
                        val specialRequestItem = SpecialRequest(r.indexId!!, r.specialRequestLabel!!)
                        specialRequestDisplayList.add(specialRequestItem)
                    }
                }
            }
        }

        /**
         * The existing list object is cleared and refilled rather than replaced, so references to
         * it see the new indexes.
         */
        fun setSelectedSpecialRequestIndexList(stampSelectedSpecialRequestIndexList: List<Int>) {
            if (selectedSpecialRequestIndexList.isNotEmpty()) {
                selectedSpecialRequestIndexList.clear()
            }
            selectedSpecialRequestIndexList.addAll(stampSelectedSpecialRequestIndexList)

            for (i in 0 until selectedSpecialRequestIndexList.size) {
                println("OK:: RequestList.get($i)==${selectedSpecialRequestIndexList[i]}")
            }
        }

        /**
         * Accepts a list of mixed types and queues image paths only from Banner, News,
         * GeneralPage, Coupon and AccountReassignedCoupon items. Null or empty paths, duplicates
         * and other types are skipped, and insertion order is kept.
         */
        fun addToImageCacheList(list: ArrayList<*>) {
            for (i in list) {
                when (i) {
                    is Banner -> {
                        val imagePath = i.imagePath
                        if (!imagePath.isNullOrEmpty()) {
                            if (!imageCacheList.contains(imagePath)) {
                                imageCacheList.add(imagePath)
                            }
                        }
                    }
                    is News -> {
                        val imagePath = i.imagePath
                        if (!imagePath.isNullOrEmpty()) {
                            if (!imageCacheList.contains(imagePath)) {
                                imageCacheList.add(imagePath)
                            }
                        }
                    }
                    is GeneralPage -> {
                        val imagePath = i.imagePath
                        if (!imagePath.isNullOrEmpty()) {
                            if (!imageCacheList.contains(imagePath)) {
                                imageCacheList.add(imagePath)
                            }
                        }
                    }
                    is Coupon -> {
                        val imagePath = i.imagePath
                        if (!imagePath.isNullOrEmpty()) {
                            if (!imageCacheList.contains(imagePath)) {
                                imageCacheList.add(imagePath)
                            }
                        }
                    }
                    is AccountReassignedCoupon -> {
                        val imagePath = i.imagePath
                        if (!imagePath.isNullOrEmpty()) {
                            if (!imageCacheList.contains(imagePath)) {
                                imageCacheList.add(imagePath)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Starts a load for every queued path with no listener, then empties the queue so the next
         * call loads only paths added since.
         */
        fun preloadImageCacheList() {
            val imageLoader = ImageLoader.getInstance()
            for (i in imageCacheList) {
                imageLoader.loadImage(i, null)
            }

            imageCacheList.clear()
        }

        /**
         * Restores cached lists from preferences, using DEF_EMPTY_LIST for any missing key; the
         * profile stays null when none was cached. newsCategoryList is loaded before the display
         * lists are built so that category titles can be applied.
         */
        fun initContent() {
            initialize = true
            val sharedPreferences = SharedPreferencesHelper.preference

            val tempProfile = sharedPreferences.getString(SharedPreferencesHelper.PREF_PROFILE, null)
            profile = if (tempProfile != null) Gson().fromJson(tempProfile) else null

            membershipLabelList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_MEMBERSHIP_LABEL_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            goQueueLabelList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_GOQUEUE_LABEL_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            redeemPointsHistoryList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_REDEEM_POINT_HISTORY_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            couponList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_ACCOUNT_COUPON_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            reassignedCouponList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_REASSIGNED_COUPON_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))

            couponFilterList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_COUPON_FILTER_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            shopList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_SHOP_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            regionList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_REGION_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            genderList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_GENDER_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))

            bannerList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_BANNER_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            newsList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_NEWS_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            foodMenuList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_FOODMENU_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))

            notificationHistoryList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_NOTIFICATION_HISTORY_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))
            newsCategoryList = Gson().fromJson(sharedPreferences.getString(SharedPreferencesHelper.PREF_NEWS_CATEGORY_LIST, SharedPreferencesHelper.DEF_EMPTY_LIST))

            // Passing false drops any accumulated notification pages. News titles are applied only
            // when both newsList and newsCategoryList came back non-empty.
            setOriginalNotificationList(false)
            setOriginalNewsList(false)
        }
    }

}
