/*
 * Carries one coupon reassignment request as Gson-mapped fields: the coupon id, the target and the
 * source of the reassignment.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Only ressignFrom has a default (empty), so callers must always supply couponId and ressginTo.
 */
data class CouponReassignData(
    @SerializedName("int_coupon_id")
    val couponId: String,
    @SerializedName("str_ressign_to")
    val ressginTo: String,
    @SerializedName("str_ressign_from")
    val ressignFrom: String = ""
)
