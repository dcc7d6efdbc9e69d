/*
 * Models a coupon as Gson reads it from JSON, covering type, status, group, redeem cost,
 * availability and several dates. The four effective and redemption dates are kept private and
 * raw, and public getters hand them out through Utils.formatDate. Implementing Serializable lets a
 * Coupon be written in Java serialized form.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import com.fenletor.goqueueapp.utils.Utils

/**
 * Only couponTypeCode and couponCode are nullable; assignDate, expiryDate and redeenDate stay raw
 * strings, unlike the four formatted dates below.
 */
data class Coupon(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_coupon_type_code")
    val couponTypeCode: String?,
    @SerializedName("str_coupon_code")
    val couponCode: String?,
    @SerializedName("str_coupon_type_name")
    val couponName: String,
    @SerializedName("str_desc")
    val couponDescription: String,
    @SerializedName("str_pic_path")
    val imagePath: String,
    @SerializedName("int_coupon_type_id")
    val couponTypeId: Int,
    @SerializedName("int_status_id")
    val statusId: Int,
    @SerializedName("str_status_name")
    val statusName: String,
    @SerializedName("int_group_id")
    val groupId: Int,
    @SerializedName("str_group_name")
    val groupName: String,
    @SerializedName("dat_effective_start_date")
    private val _effectiveStartDate: String,
    @SerializedName("dat_effective_end_date")
    private val _effectiveEndDate: String,
    @SerializedName("dat_redem_start_date")
    private val _redemptionStartDate: String,
    @SerializedName("dat_redem_end_date")
    private val _redemptionEndDate: String,
    @SerializedName("int_convert_from_qty")
    val redeemCost: Int,
    @SerializedName("str_is_active")
    val active: Boolean,
    @SerializedName("bol_is_available")
    val bolAvailable: Boolean,
    @SerializedName("dat_assign_date")
    val assignDate: String,
    @SerializedName("dat_expiry_date")
    val expiryDate: String,
    @SerializedName("dat_redem_date")
    val redeenDate: String
) : Serializable {

    // Formatted on every access from the raw date fields
    val redemptionStartDate: String
        get() = Utils.formatDate(_redemptionStartDate)
    // Same formatting applied to the raw redemption end date.
    val redemptionEndDate: String
        get() = Utils.formatDate(_redemptionEndDate)
    // Formats the raw effective start date.
    val effectiveStartDate: String
        get() = Utils.formatDate(_effectiveStartDate)
    // Formats the raw effective end date.
    val effectiveEndDate: String
        get() = Utils.formatDate(_effectiveEndDate)
}
