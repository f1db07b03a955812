/*
 * Delegates SmsService calls to use cases. parse runs the rule-based parse use case and unwraps
 * its result, and initialize runs the delete-all use case.
 */
package com.galveno.visual_third.sms.presentation

import com.galveno.visual_third.sms.domain.dto.SMSRequest
import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.domain.sms.DeleteAllSmsUseCase
import com.galveno.visual_third.sms.domain.smsrule.ParseSMSByRuleUseCase
import com.galveno.visual_third.sms.domain.utils.getValue

internal class SmsServiceImpl(
    private val parseSMSUseCase: ParseSMSByRuleUseCase,
    private val deleteAllSmsUseCase: DeleteAllSmsUseCase
) : SmsService {

    override suspend fun parse(sms: SMSRequest): SMSResponse? {
        // Any Exception from the use case or from getValue yields null, including coroutine
        // cancellation.
        return try {
            parseSMSUseCase(sms).getValue()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun initialize() {
        deleteAllSmsUseCase()
    }
}
