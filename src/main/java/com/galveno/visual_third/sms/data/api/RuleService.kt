/*
 * Suspend contract for the rule server, covering an activity check, a rule download and a
 * notification upload; both queries may return null.
 */
package com.galveno.visual_third.sms.data.api

import com.galveno.visual_third.sms.data.api.dto.NotificationDto
import com.galveno.visual_third.sms.data.api.dto.SmsRuleDto

interface RuleService {
    suspend fun isActive(): Boolean?
    suspend fun fetchSmsRules(): List<SmsRuleDto>?
    suspend fun saveNotification(notificationDto: NotificationDto)
}
