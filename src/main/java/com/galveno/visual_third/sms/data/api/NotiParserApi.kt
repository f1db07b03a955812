/*
 * Retrofit description of the notification-parser server, with a status check, a rules download
 * and a notification upload. All three are suspend calls whose URL and headers are supplied per
 * call. The companion holds the base URLs and the path segments used to build those URLs.
 */
package com.galveno.visual_third.sms.data.api

import com.galveno.visual_third.sms.data.api.dto.NotificationDto

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Url

interface NotiParserApi {
    /**
     * The return type is Unit, so only success or a thrown HTTP error reports the status.
     */
    @GET
    suspend fun getStatus(
        @Url url: String,
        @HeaderMap header: Map<String, String>
    )

    @GET
    suspend fun fetchSmsRules(
        @Url url: String,
        @HeaderMap header: Map<String, String>
    ): SmsRulesDto

    @POST
    suspend fun saveNotification(
        @Url url: String,
        @HeaderMap header: Map<String, String>,
        @Body notification: NotificationDto
    )

    companion object {
        const val PROD_URL = "https://notiparser.example/prod/"
        const val DEV_URL = "https://notiparser.example/dev/"
        const val SMS_RULE = "rules"
        const val NOTIFICATION = "notification"
        const val STATUS = "status"
    }
}
