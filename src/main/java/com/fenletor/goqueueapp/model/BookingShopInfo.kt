/*
 * Carries a shop's booking settings as Gson reads them from JSON: maximum pax, shop code and name,
 * the current time period, every time period and the special requests.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches AllTimePeriodList through its list_time_period key, not by its name. Non-null types
 * alone don't stop Gson from leaving a missing field null.
 */
data class BookingShopInfo(
        @SerializedName("int_booking_max_pax")
        var bookingMaxPax: Int,
        @SerializedName("str_shop_code")
        var shopCode: String,
        @SerializedName("str_shop_name")
        var shopName: String,
        @SerializedName("current_time_period")
        var currentTimePeriod: TimePeriod,
        @SerializedName("list_time_period")
        var AllTimePeriodList: ArrayList<TimePeriod>,
        @SerializedName("list_special_request")
        var specialRequestList: ArrayList<SpecialRequest>
)
