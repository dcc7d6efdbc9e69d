/*
 * Holds one queue's state, which Gson fills from JSON keys that carry type prefixes such as int_
 * and str_. Implementing Serializable allows Java serialization, which works because every
 * property is a Boolean, Int or String.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson sets these properties by reflection, so a JSON key that is missing can leave a non-null
 * String property holding null.
 */
data class QueueInfo(
    @SerializedName("bol_is_fast_pass")
    val isFastPass: Boolean,
    @SerializedName("int_max_pax")
    val MaxPax: Int,
    @SerializedName("int_min_pax")
    val MinPax: Int,
    @SerializedName("int_queue_current_no")
    val queueCurrentNo: Int,
    @SerializedName("int_queue_group")
    val QueueGroup: Int,
    @SerializedName("int_queue_no")
    val QueueNo: Int,
    @SerializedName("str_perfix")
    val perfix: String,
    @SerializedName("str_queue_current_display_no")
    val queueCurrentDisplayNo: String,
    @SerializedName("str_queue_label")
    val queueLabel: String,
    @SerializedName("str_queue_next_display_no")
    val queueNextDisplayNo: String
) : Serializable
