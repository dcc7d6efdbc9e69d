/*
 * Holds the login id, password and registration id, which Gson maps to str_-prefixed JSON names;
 * all three may be null.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class LoginData(
    @SerializedName("str_login")
    val loginId: String?,
    @SerializedName("str_password")
    val password: String?,
    @SerializedName("str_reg_id")
    val regId: String?
)
