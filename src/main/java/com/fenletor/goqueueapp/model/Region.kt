/*
 * Maps a country or region entry from JSON, pairing its numeric id with a code and name.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_country_region_code")
    val code: String,
    @SerializedName("str_country_region_name")
    val name: String
)
