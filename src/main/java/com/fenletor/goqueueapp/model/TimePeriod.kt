/*
 * Holds a coded, labelled time period whose start and end stay raw strings from the JSON keys
 * tim_from and tim_to.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class TimePeriod(

    @SerializedName("str_code")
    var timeCode: String,

    @SerializedName("str_label")
    var label: String,

    @SerializedName("tim_from")
    var startTime: String,

    @SerializedName("tim_to")
    var endTime: String
)
