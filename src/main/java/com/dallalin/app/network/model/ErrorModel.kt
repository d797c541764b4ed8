/*
 * Gson target for an error reply: its text and numeric status.
 */
package com.dallalin.app.network.model

import com.google.gson.annotations.SerializedName

data class ErrorModel(
    @SerializedName("error")
    val error: String, @SerializedName("status")
    val status: Int
)
