/*
 * Wraps NotiParserApi calls with the server address choice and the x-api-key header, both read
 * from PrefManager on every call. isActive turns the outcome of its call into three states. The
 * other two methods let their exceptions reach the caller.
 */
package com.galveno.visual_third.sms.data.api

import com.galveno.visual_third.manager.PrefManager
import com.galveno.visual_third.sms.data.api.dto.NotificationDto
import com.galveno.visual_third.sms.data.api.dto.SmsRuleDto
import com.galveno.visual_third.util.ServerUrl
import retrofit2.HttpException
import java.io.IOException

/**
 * Relative paths resolve against the Retrofit base (PROD_URL); the "dev" qualifier uses DEV_URL.
 */
class RuleServiceImpl(
    private val api: NotiParserApi,
    private val prefManager: PrefManager
) : RuleService {

    override suspend fun isActive(): Boolean? {
        return try {
            // Any successful answer means active and an HTTP error answer means inactive; an
            // IOException means the state is unknown and is returned as null.
            api.getStatus(url(NotiParserApi.STATUS), header())
            true
        } catch (e: HttpException) {
            false
        } catch (e: IOException) {
            null
        }
    }

    override suspend fun fetchSmsRules(): List<SmsRuleDto>? =
        api.fetchSmsRules(url(NotiParserApi.SMS_RULE), header()).rules

    override suspend fun saveNotification(notificationDto: NotificationDto) =
        api.saveNotification(url(NotiParserApi.NOTIFICATION), header(), notificationDto)

    private fun url(path: String): String =
        if (prefManager.loadStringValue("GALVENO_VISUAL_QUALIFIER", "dev") == "dev") ServerUrl.of(NotiParserApi.DEV_URL) + path
        else path

    /**
     * The key is read for each request; when none is stored, the header carries an empty value.
     */
    private fun header(): Map<String, String> =
        mapOf("x-api-key" to prefManager.loadStringValue("GALVENO_VISUAL_API_KEY", ""))
}
