/*
 * Gson target holding the optional message text of a reply.
 */
package com.dallalin.app.network.model

import com.google.gson.annotations.SerializedName

data class EnterpriseWSModel(
@SerializedName("message")
        val message: String?
)
