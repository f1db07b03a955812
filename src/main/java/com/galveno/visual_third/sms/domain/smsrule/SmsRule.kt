/*
 * One parsing rule tied to a sender, with a regular expression and a JSON body.
 */
package com.galveno.visual_third.sms.domain.smsrule

import com.google.gson.JsonObject

data class SmsRule(
    val id: String,
    val sender: String,
    val title: String,
    val regExp: String,
    val body: JsonObject
)
