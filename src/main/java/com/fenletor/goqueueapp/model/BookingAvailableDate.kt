/*
 * Describes one date's availability as Gson reads it from JSON.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is var, so code may change it after parsing; date stays a String.
 */
data class BookingAvailableDate(
        @SerializedName("bol_is_available")
        var isAvailable:Boolean,
        @SerializedName("str_date")
        var date: String,
        @SerializedName("str_date_of_week")
        var dateOfWeek: String
)
