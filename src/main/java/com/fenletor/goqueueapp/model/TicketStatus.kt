/*
 * Pairs a ticket status id with its name, both read from JSON by Gson.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class TicketStatus(

    @SerializedName("int_status_id")
    val statusId: Int,

    @SerializedName("int_status_name")
    val statusName: String
)
