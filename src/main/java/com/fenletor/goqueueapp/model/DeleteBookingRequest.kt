/*
 * Wraps the one booking id that Gson serializes under the int_id key.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class DeleteBookingRequest(
    @SerializedName("int_id")
    var bookingId: Int
)
