/*
 * Describes one bonus-point record that Gson maps from prefixed JSON keys. It keeps numeric point
 * counts and also a preformatted string of the adjusted points.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * createDate stays the raw dat_ string, and nothing here checks finalPoints against originalPoints
 * and adjustedPoint.
 */
data class RedeemPointHistory(
    @SerializedName("dat_create_date")
    val createDate : String,
    @SerializedName("int_adjusted_points")
    val adjustedPoint : Int,
    @SerializedName("int_bonus_point_type_id")
    val typeId : Int,
    @SerializedName("int_final_points")
    val finalPoints : Int,
    @SerializedName("int_original_points")
    val originalPoints : Int,
    @SerializedName("str_bonus_point_record_code")
    val bonusPointRecordCode : String,
    @SerializedName("str_bonus_point_type_name")
    val bonusPointTypeName : String,
    @SerializedName("str_display_adjusted_points")
    val displayAdjustedPoint : String,
    @SerializedName("str_usage")
    val usageName : String
)
