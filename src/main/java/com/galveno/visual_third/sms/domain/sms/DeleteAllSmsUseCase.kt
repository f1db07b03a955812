/*
 * Use case that clears every stored message through the repository.
 */
package com.galveno.visual_third.sms.domain.sms

internal class DeleteAllSmsUseCase(private val smsRepository: SmsRepository) {
    suspend operator fun invoke() = smsRepository.deleteAll()
}
