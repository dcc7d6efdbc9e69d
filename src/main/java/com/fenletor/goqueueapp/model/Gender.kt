/*
 * Gson maps one gender entry to a numeric id and two separate strings, value and gender.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class Gender(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_value")
    val value: String,
    @SerializedName("str_gender")
    val gender: String
)
