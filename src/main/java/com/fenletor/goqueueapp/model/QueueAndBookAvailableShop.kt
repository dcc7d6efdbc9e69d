/*
 * Pairs a shop code with its display name, both decoded by Gson from prefixed JSON keys.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class QueueAndBookAvailableShop(
    @SerializedName("str_shop_code")
    val shopCode: String,
    @SerializedName("str_shop_name")
    val shopName: String
)
