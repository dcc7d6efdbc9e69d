/*
 * Gson maps the JSON keys index and label onto these two read-only fields.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SpecialRequest (
    @SerializedName("index")
    val indexId: Int,

    @SerializedName("label")
    val specialRequestLabel: String
) : Serializable
