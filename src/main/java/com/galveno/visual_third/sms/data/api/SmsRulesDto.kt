package com.galveno.visual_third.sms.data.api

import com.galveno.visual_third.sms.data.api.dto.SmsRuleDto

/**
 * Answer of NotiParserApi.fetchSmsRules: {"rules":[...]}.
 */
data class SmsRulesDto(
    val rules: List<SmsRuleDto>
)
