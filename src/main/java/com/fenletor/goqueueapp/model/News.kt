/*
 * Gson-mapped news item that implements Serializable; categoryTitle is mutable and has no
 * SerializedName, unlike the other fields.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import com.fenletor.goqueueapp.utils.Utils

data class News(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_pic")
    val imagePath: String,
    @SerializedName("str_news_title")
    val title: String,
    var categoryTitle: String = "",
    @SerializedName("str_news_content")
    val description: String,
    @SerializedName("dat_display_date")
    val _date: String,
    @SerializedName("int_news_category_id")
    val categoryId: Int
) : Serializable {
    /**
     * Recomputed through Utils.formatDate on each read, so the raw dat_display_date text stays
     * unchanged in _date.
     */
    val date: String
        get() = Utils.formatDate(_date)
}
