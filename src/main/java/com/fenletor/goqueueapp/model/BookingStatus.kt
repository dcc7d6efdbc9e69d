/*
 * Holds a booking status id and name that Gson reads from JSON.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Both properties are val, so they can't be reassigned after creation.
 */
data class BookingStatus(
        @SerializedName("int_status_id")
        val statusId: Int,
        @SerializedName("int_status_name")
        val statusName: String)
