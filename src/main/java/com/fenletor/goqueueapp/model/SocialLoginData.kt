/*
 * Gson-mapped social login id and type, plus a registration id that may be null.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class SocialLoginData(
    @SerializedName("str_social_login_id")
    val socialLoginId: String,

    @SerializedName("str_social_type")
    val socialType: String,

    @SerializedName("str_reg_id")
    val regId: String?
)
