/*
 * Removes stored messages older than seven calendar days before now, and returns the repository's
 * Result as it is.
 */
package com.galveno.visual_third.sms.domain.sms

import com.galveno.visual_third.sms.domain.utils.Result

import java.util.Calendar

internal class DeleteSmsByDateUseCase(private val smsRepository: SmsRepository) {
    suspend operator fun invoke(): Result<Unit> {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -7) // 7일 이전 문서 삭제
        // The cutoff is passed as epoch milliseconds.
        return smsRepository.deleteByDate(calendar.timeInMillis)
    }
}
