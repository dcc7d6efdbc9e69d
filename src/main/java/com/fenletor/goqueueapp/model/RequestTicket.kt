/*
 * Holds the JSON body for a ticket request at a shop, with Gson keys set by @SerializedName and
 * the expected shape shown in the trailing comment.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * shopCode, pax and isFastPass have no defaults and must always be given; the three other strings
 * default to empty.
 */
data class RequestTicket(
    @SerializedName("str_shop_code")
    var shopCode: String,
    @SerializedName("int_pax")
    var pax: Int,
    @SerializedName("str_special_request")
    var specialRequest:String = "",
    @SerializedName("str_tel")
    var tel:String = "",
    @SerializedName("str_category")
    var category: String = "",
    @SerializedName("bol_is_fast_pass")
    var isFastPass:Boolean
){

    //  Fields should be
    //    "str_shop_code":"shop_code",
    //    "int_pax": 2,
    //    "str_special_request": "请备注....",
    //    "str_tel": "...",
    //    "str_category": "today72387238823"
    //    "bol_is_fast_pass":false
    //  })
}
