/*
 * Request body that carries an email address, which Gson serializes under the key str_email.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class VerifyEmail(@SerializedName("str_email") val email: String)
