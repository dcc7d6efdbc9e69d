/*
 * Describes one selected shop's queue options for Gson: the pass types it offers, the allowed
 * party-size range and its QueueInfo entries.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * The two pass flags are separate Booleans, so a shop may report both, either or neither.
 */
data class SelectedShopQueueInfo(
    @SerializedName("str_shop_code")
    val shopCode: String,
    @SerializedName("str_shop_name")
    val shopName: String,
    @SerializedName("bol_is_fast_pass")
    val isFastPass: Boolean,
    @SerializedName("bol_is_normal_pass")
    val isNormalPass: Boolean,
    @SerializedName("int_selection_max_pax")
    val selectionMaxPax: Int,
    @SerializedName("int_selection_min_pax")
    val selectionMinPax: Int,
    @SerializedName("list_queue_info")
    val queueInfo: ArrayList<QueueInfo>
)
