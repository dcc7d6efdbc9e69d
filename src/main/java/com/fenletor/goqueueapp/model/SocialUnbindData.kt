/*
 * Gson-mapped social type with an account code whose constructor default is an empty string.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class SocialUnbindData(
    @SerializedName("str_social_type")
    val socialType: String,

    @SerializedName("str_account_code")
    val accountCode: String = ""
)
