/*
 * Rule source: an on/off switch, rule lookup by sender, and storage for matched responses.
 */
package com.galveno.visual_third.sms.domain.smsrule

import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.domain.utils.Result

internal interface SmsRuleRepository {
    suspend fun isActive(): Boolean
    suspend fun findBySender(sender: String): Result<List<SmsRule>>
    suspend fun saveNotification(result: SMSResponse)
}
