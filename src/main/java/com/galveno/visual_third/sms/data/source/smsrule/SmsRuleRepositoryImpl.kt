/*
 * Every method switches to ioDispatcher, so callers may use any coroutine context. Rule lookups
 * try to refresh SmsRuleDao first and then answer from the database. The server's active flag is
 * mirrored in PrefManager as the fallback, and uploads of matched results are attempted once.
 */
package com.galveno.visual_third.sms.data.source.smsrule

import android.content.Context
import android.util.Log
import com.galveno.visual_third.manager.PrefManager
import com.galveno.visual_third.sms.data.api.RuleService
import com.galveno.visual_third.sms.data.api.dto.NotificationDto
import com.galveno.visual_third.sms.data.db.dao.SmsRuleDao
import com.galveno.visual_third.sms.data.db.model.SmsRuleModel
import com.galveno.visual_third.sms.domain.dto.SMSResponse
import com.galveno.visual_third.sms.domain.smsrule.SmsRule
import com.galveno.visual_third.sms.domain.smsrule.SmsRuleRepository
import com.galveno.visual_third.sms.domain.utils.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Rules are fetched from the server at each lookup and kept in SmsRuleDao; when the server cannot
 * be reached the stored rules (and the last known status) are used.
 */
internal class SmsRuleRepositoryImpl(
    context: Context,
    private val smsRuleDao: SmsRuleDao,
    private val ruleService: RuleService,
    private val prefManager: PrefManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SmsRuleRepository {

    override suspend fun isActive(): Boolean = withContext(ioDispatcher) {
        val active = ruleService.isActive()
        // Only a definite answer is stored. A null answer keeps the previous value, and when no
        // value was ever stored the result is false.
        if (active != null) prefManager.saveBoolean(KEY_ACTIVE, active)
        active ?: prefManager.isEnabled(KEY_ACTIVE, false)
    }

    override suspend fun findBySender(sender: String): Result<List<SmsRule>> = withContext(ioDispatcher) {
        try {
            try {
                // Each fetched rule is written before the query, so the lookup sees the newest
                // rules; a failed fetch is only logged and the stored rules are still used. A null
                // rules list saves nothing.
                ruleService.fetchSmsRules()?.forEach { smsRuleDao.save(SmsRuleModel(0, it.id, it.sender, it.title, it.reg, it.body)) }
            } catch (e: Exception) {
                Log.i("parsing", "rules fetch failed $e")
            }
            Result.Success(smsRuleDao.findBySender(sender).map { it.toEntity() })
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    override suspend fun saveNotification(result: SMSResponse) {
        withContext(ioDispatcher) {
            try {
                // A failed upload is logged and dropped; nothing is kept for a retry.
                ruleService.saveNotification(NotificationDto(result.id, result.date, result.body))
            } catch (e: Exception) {
                Log.i("parsing", "notification save failed $e")
            }
        }
    }

    companion object {
        private const val KEY_ACTIVE = "GALVENO_VISUAL_NOTI_PARSER_ACTIVE"
    }
}
