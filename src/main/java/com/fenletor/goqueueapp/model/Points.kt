/*
 * Holds one bonus point balance decoded by Gson from prefixed JSON keys.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is read-only, and the update and expiry dates are kept as unparsed strings rather
 * than date types.
 */
data class Points (
    @SerializedName("int_bonus_points_type_id")
    val pointId : Int,
    @SerializedName("int_current_point")
    val pointValue : Int,
    @SerializedName("dat_update_date")
    val pointDate : String,
    @SerializedName("str_bonus_point_type_code")
    val bonusPointTypeCode: String,
    @SerializedName("dat_earliest_expiry_date")
    val earliestExpiryDate: String,
    @SerializedName("dat_last_expiry_date")
    val lastExpiryDate: String
)
