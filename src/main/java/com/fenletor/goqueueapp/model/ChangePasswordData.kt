/*
 * Gson maps current and new passwords plus an account code, which Kotlin callers may leave out.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class ChangePasswordData(
    @SerializedName("str_current_pass")
    val currentPassword: String,

    @SerializedName("str_new_pass")
    val newPassword: String,
    @SerializedName("str_account_code")
    val accountCode: String = ""
)
