/*
 * Gson-mapped key/value pair, read from the JSON fields "Key" and "Value".
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class Label(
    @SerializedName("Key")
    val labelKey: String,
    @SerializedName("Value")
    val labelValue: String
)
