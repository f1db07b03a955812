package com.galveno.visual_third.sms.data.api.dto

import com.google.gson.JsonObject

/**
 * A matched message as sent to the server: the rule id, the message date and the parsed body.
 */
data class NotificationDto(
    val id: String,
    val date: Long,
    val body: JsonObject
)
