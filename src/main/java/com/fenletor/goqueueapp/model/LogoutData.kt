/*
 * Holds only the nullable registration id, which Gson maps as str_reg_id.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class LogoutData(
    @SerializedName("str_reg_id")
    val regId: String?
)
