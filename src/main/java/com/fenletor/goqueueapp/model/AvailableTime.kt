/*
 * Gson maps one time-slot string and its availability flag, and both fields stay mutable after
 * parsing.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class AvailableTime(
    @SerializedName("bol_is_available")
    var isAvailable: Boolean,
    @SerializedName("str_time")
    var time: String)
