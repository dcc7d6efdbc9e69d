/*
 * Pairs a conversion id, held as a string, with an account code that defaults to empty, under Gson
 * keys.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class AppCouponAssignData(
    @SerializedName("int_conversion_id")
    val conversionId:String,
    @SerializedName("str_account_code")
    val accountCode:String="")
