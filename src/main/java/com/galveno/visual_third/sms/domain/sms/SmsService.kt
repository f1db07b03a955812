/*
 * Contract for converting raw text into the message body and sender strings.
 */
package com.galveno.visual_third.sms.domain.sms

internal interface SmsService {
    fun toMsg(ori: String): String
    fun toSender(ori: String): String
}
