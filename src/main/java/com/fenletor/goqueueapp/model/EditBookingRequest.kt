/*
 * Holds a booking edit for Gson: the phone number, the chosen special requests and the booking id.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EditBookingRequest(
    @SerializedName("str_tel")
    var tel: String,
    @SerializedName("list_special_request_index")
    var specialRequest: ArrayList<Int>,
    @SerializedName("int_id")
    var id: Int
)
