/*
 * Groups booking records under one shop id and name.
 */
package com.fenletor.goqueueapp.model

/**
 * Without SerializedName, Gson matches these fields by their property names.
 */
data class BookingHistory(
        var id: Int,
        var shopName: String,
        var bookingRecord: ArrayList<BookingHistoryData>)
