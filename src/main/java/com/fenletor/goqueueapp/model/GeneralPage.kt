/*
 * Holds one general page for Gson mapping: a description, a page code, a picture path and a title.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is non-null, so code reading these values does not check for null.
 */
data class GeneralPage(
    @SerializedName("str_desc")
    val description: String,
    @SerializedName("str_page_code")
    val code: String,
    @SerializedName("str_pic_path")
    val imagePath: String,
    @SerializedName("str_title")
    val title: String
)
