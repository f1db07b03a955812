/*
 * Converts an SMSRequest into the Sms entity the repository stores, filling the arguments that do
 * not come from the request with null or 1.
 */
package com.galveno.visual_third.sms.domain.mapper

import com.galveno.visual_third.sms.domain.dto.SMSRequest
import com.galveno.visual_third.sms.domain.sms.Sms

internal object DomainMapper {

    fun toEntity(smsRequest: SMSRequest) = Sms(
        null,
        smsRequest.title,
        smsRequest.sender,
        smsRequest.date,
        smsRequest.msg,
        1,
        null
    )
}
