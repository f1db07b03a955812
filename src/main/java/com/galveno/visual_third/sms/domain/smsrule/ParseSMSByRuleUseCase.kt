/*
 * Turns an incoming message into a rule-based response. It returns Success(null) early when rules
 * are inactive, when the message is already stored, when the sender has no rules, or when no rule
 * matches. Only a matched message is saved, and its response is then stored as a notification.
 */
package com.galveno.visual_third.sms.domain.smsrule

import com.galveno.visual_third.sms.domain.dto.SMSRequest
import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.domain.mapper.DomainMapper
import com.galveno.visual_third.sms.domain.sms.SmsRepository
import com.galveno.visual_third.sms.domain.utils.RegUtil
import com.galveno.visual_third.sms.domain.utils.Result
import com.galveno.visual_third.sms.domain.utils.getValue

internal class ParseSMSByRuleUseCase(
    private val smsRuleRepository: SmsRuleRepository,
    private val smsRepository: SmsRepository
) {
    suspend operator fun invoke(smsRequest: SMSRequest): Result<SMSResponse?> {
        return try {
            if (!smsRuleRepository.isActive()) return Result.Success(null)

            val sms = DomainMapper.toEntity(smsRequest)
            if ((smsRepository.isExist(sms).getValue())) {
                return Result.Success(null)
            }

            val rules = smsRuleRepository.findBySender(sms.sender).getValue()
            if (rules.isEmpty())
                return Result.Success(null)

            // A null from matchByRules means no rule matched, so nothing is saved or stored as a
            // notification.
            val response = RegUtil.matchByRules(sms, rules) ?: return Result.Success(null)

            smsRepository.save(sms).getValue()
            smsRuleRepository.saveNotification(response)
            return Result.Success(response)
        } catch (e: Exception) {
            Result.Error(e)
        }

    }
}
