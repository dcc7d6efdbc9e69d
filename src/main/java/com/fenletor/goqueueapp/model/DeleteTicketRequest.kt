/*
 * Wraps one ticket id that Gson serializes as the int_ticket_id key.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class DeleteTicketRequest(
    @SerializedName("int_ticket_id")
    var ticketId: Int
)
