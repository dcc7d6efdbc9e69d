/*
 * Gson-mapped pair of a social login id and its social type.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class SocialLogin(
    @SerializedName("str_social_login_id")
    val id: String,

    @SerializedName("str_social_type")
    val type: String
)
