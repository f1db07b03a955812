/*
 * Holds the fields of an incoming text message that the rule-parsing use case takes as input.
 */
package com.galveno.visual_third.sms.domain.dto

data class SMSRequest(
    val sender: String,
    val msg: String,
    val title: String,
    val date: Long,
)
