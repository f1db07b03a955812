/*
 * Storage contract for messages: a duplicate check, saving, and deletion either before a cutoff
 * date or of everything, each wrapped in Result.
 */
package com.galveno.visual_third.sms.domain.sms

import com.galveno.visual_third.sms.domain.utils.Result

internal interface SmsRepository {
    suspend fun isExist(sms: Sms): Result<Boolean>
    suspend fun save(sms: Sms): Result<Unit>
    suspend fun deleteByDate(date: Long): Result<Unit>
    suspend fun deleteAll(): Result<Unit>
}
