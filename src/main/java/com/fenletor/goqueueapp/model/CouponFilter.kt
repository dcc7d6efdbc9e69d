/*
 * Gson maps each coupon filter JSON object onto these fields: a numeric id, a status name and a
 * color code.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class CouponFilter(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_status_name")
    val couponTypeName: String,
    @SerializedName("str_color_code")
    val couponColorCode: String
)
