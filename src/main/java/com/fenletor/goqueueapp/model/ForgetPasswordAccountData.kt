/*
 * Carries the login identifier that Gson sends under the str_login key.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class ForgetPasswordAccountData(
    @SerializedName("str_login")
    val loginId: String
)
