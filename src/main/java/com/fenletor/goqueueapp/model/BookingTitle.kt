/*
 * Holds a booking title and its code, mapped by Gson from JSON.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class BookingTitle(
    @SerializedName("str_title")
    val title: String,
    @SerializedName("str_title_code")
    val titleCode: String
)
