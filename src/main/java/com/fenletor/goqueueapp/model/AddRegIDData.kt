/*
 * Holds a registration id, which may be null, and an account code that defaults to empty, under
 * Gson keys.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class AddRegIDData(
        @SerializedName("str_reg_id")
        val RegId:String?,
        @SerializedName("str_account_code")
        val accountCode:String="")
