/*
 * Holds one banner entry, with Gson filling each field from the JSON key named in its annotation.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * newsId is read from the int_news_id key.
 */
data class Banner(
        @SerializedName("int_id")
        val id: Int,
        @SerializedName("str_title")
        val title: String,
        @SerializedName("str_pic_path")
        val imagePath: String,
        @SerializedName("int_news_id")
        val newsId: Int)
