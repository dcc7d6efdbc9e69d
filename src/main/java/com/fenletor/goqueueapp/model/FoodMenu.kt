/*
 * Pairs a menu item's picture path with its title for Gson mapping.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable lets instances also go through Java serialization.
 */
data class FoodMenu(
    @SerializedName("str_pic_path")
    val image: String,
    @SerializedName("str_title")
    val title: String
) : Serializable
