/*
 * Gson request body that pairs str_email with str_account_code, which defaults to an empty string.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class VerifyEmailForEditProfileData(@SerializedName("str_email") val email: String, @SerializedName("str_account_code") val accountCode : String = "")
