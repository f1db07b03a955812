/*
 * Result of a matched rule: an identifier, a timestamp and a JSON body.
 */
package com.galveno.visual_third.sms.domain.dto

import com.google.gson.JsonObject

data class SMSResponse(
    val id: String,
    val date: Long,
    val body: JsonObject
)
