package com.galveno.visual_third.sms.data.api.dto

import com.google.gson.JsonObject

/**
 * One rule as the server sends it; body values are RegUtil rule strings such as "2,-,1".
 */
data class SmsRuleDto(
    val id: String,
    val sender: String,
    val title: String,
    val reg: String,
    val body: JsonObject
)
