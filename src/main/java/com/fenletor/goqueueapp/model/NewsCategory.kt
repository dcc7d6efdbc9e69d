/*
 * Gson-mapped news category holding its numeric id, code and title from str_-prefixed JSON fields.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

data class NewsCategory(
    @SerializedName("int_id")
    val id: Int,
    @SerializedName("str_news_category_code")
    val newsCategoryCode: String,
    @SerializedName("str_news_category_title")
    val newsCategoryTitle: String
)
