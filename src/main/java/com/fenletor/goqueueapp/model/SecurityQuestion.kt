/*
 * Holds one stored security answer for Gson, linking a record id to the id of its question.
 */
package com.fenletor.goqueueapp.model

import com.google.gson.annotations.SerializedName

/**
 * Each key string must match the JSON exactly as written, or Gson leaves that field at its
 * default.
 */
data class SecurityQuestion(
    @SerializedName("int_id")
    val securityId: Int,
    @SerializedName("int_seciroty_question_id")
    val securityQuestionId: Int,
    @SerializedName("str_answer")
    val securityAnswer: String
)
