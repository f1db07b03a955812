/*
 * Contract for SMS handling: a suspending parse of one request to a nullable response, plus
 * initialize.
 */
package com.galveno.visual_third.sms.presentation

import com.galveno.visual_third.sms.domain.dto.SMSRequest
import com.galveno.visual_third.sms.domain.dto.SMSResponse

interface SmsService {
    suspend fun parse(sms: SMSRequest): SMSResponse?

    suspend fun initialize()
}
