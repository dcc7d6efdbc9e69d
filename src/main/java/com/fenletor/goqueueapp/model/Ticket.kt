/*
 * Carries one queue ticket as Gson reads it, with each property bound to a prefixed JSON key such
 * as int_pax or str_shop_code.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Dates and times stay raw strings, not parsed values. Gson fills fields by reflection, so a
 * missing key can leave a non-null String null at runtime.
 */
data class Ticket(

    @SerializedName("bol_is_fast_pass")
    var isFastPass: Boolean,

    @SerializedName("dat_create_date")
    var createDate: String,

    @SerializedName("int_id")
    var id: Int,

    @SerializedName("int_pax")
    var pax: Int,

    @SerializedName("int_queue_ticket_id")
    var queueTicketId: Int,

    @SerializedName("int_status_id")
    var statusId: Int,

    @SerializedName("int_ticket_no")
    var ticketNo: Int,

    @SerializedName("str_display_ticket_no")
    var displayTicketNo: String,

    @SerializedName("str_shop_code")
    var shopCode: String,

    @SerializedName("str_shop_name")
    var shopName: String,

    @SerializedName("str_status_name")
    var statusName: String,

    @SerializedName("str_ticket_prefix")
    var ticketPrefix: String,

    @SerializedName("tim_create_time")
    var createTime: String,

    @SerializedName("str_ticket_code")
    var ticketCode: String

) : Serializable
