/*
 * Holds one table booking request that Gson turns into JSON, and back, under the prefixed
 * snake-case keys given by each @SerializedName, such as "int_pax" for pax.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Only category has a default, so Kotlin callers may leave it out and send an empty string.
 * specialRequest is nullable and holds integer indexes rather than request text.
 */
data class ReserveBookingData(@SerializedName("str_shop_code") val shopCode: String,
                              @SerializedName("str_name")      val name: String,
                              @SerializedName("str_title")     val title: String,
                              @SerializedName("str_tel")       val tel: String,
                              @SerializedName("str_booking_date")  val bookingDate: String,
                              @SerializedName("int_pax") val pax: Int,
                              @SerializedName("str_category") val category: String = "",
                              @SerializedName("str_period_code") val timePeriodCode: String,
                              @SerializedName("list_special_request_index") val specialRequest: ArrayList<Int>?
)
