package com.fenletor.goqueueapp.core

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

// ===========================================================
// Helper function (reified)
// ===========================================================

private inline fun <reified T> Gson.fromJson(json: JsonObject): T =
    this.fromJson(json as JsonElement, object: TypeToken<T>() {}.type)

/**
 * Reified T lets each call site capture its full generic type, element types included.
 */
private inline fun <reified T> Gson.fromJson(json: JsonArray): T =
    this.fromJson(json as JsonElement, object: TypeToken<T>() {}.type)

/**
 * Malformed JSON text makes Gson throw JsonSyntaxException, which this wrapper does not catch.
 */
private inline fun <reified T> Gson.fromJson(json: String): T =
    this.fromJson(json, object: TypeToken<T>() {}.type)
