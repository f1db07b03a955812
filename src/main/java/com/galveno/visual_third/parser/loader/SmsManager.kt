/*
 * Turns an SMS request into a parse response synchronously, blocking the caller on a coroutine and
 * lazily building one shared SmsService on the first call. Any exception from building or parsing
 * is logged and yields null.
 */
package com.galveno.visual_third.parser.loader

import android.content.Context

import com.galveno.visual_third.sms.domain.dto.SMSRequest
import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.presentation.SmsService
import com.galveno.visual_third.sms.presentation.SmsServiceBuilder

import kotlinx.coroutines.runBlocking

import timber.log.Timber

object SmsManager {

    private var smsService: SmsService? = null

    fun parsing(context: Context, smsRequest: SMSRequest): SMSResponse? {
        return runBlocking {
            try {
                createSmsService(context)
                // If smsService is still null, the response is null and is logged as the text
                // null.
                val response = smsService?.parse(smsRequest)
                Timber.i(response.toString())
                response
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
        }
    }

    private fun createSmsService(context: Context) {
        if (smsService == null) {
            smsService = SmsServiceBuilder().with(context).build()
        }
    }
}
