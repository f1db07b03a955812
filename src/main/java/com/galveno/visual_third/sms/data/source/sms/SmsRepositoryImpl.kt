/*
 * Stores and queries SMS records through SmsDao, running each DAO call on the injected dispatcher.
 * Every outcome is wrapped in Result, so a thrown Exception comes back as Result.Error rather than
 * propagating to the caller. Existence is checked by id alone.
 */
package com.galveno.visual_third.sms.data.source.sms

import android.util.Log
import com.galveno.visual_third.sms.data.db.dao.SmsDao
import com.galveno.visual_third.sms.data.db.model.SmsModel
import com.galveno.visual_third.sms.domain.sms.Sms
import com.galveno.visual_third.sms.domain.sms.SmsRepository
import com.galveno.visual_third.sms.domain.utils.Result
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SmsRepositoryImpl(
    val smsDao: SmsDao,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SmsRepository {
    override suspend fun isExist(sms: Sms): Result<Boolean> = withContext(ioDispatcher) {
        try {
            Log.i("parsing", "sms isExist")
            // The answer is true whenever findById returns any non-null model for this id.
            val result = smsDao.findById(sms.id) != null
            Log.i("parsing", "sms isExist" + result)
            Result.Success(result)
        } catch (e: Exception) {
            Log.i("parsing", "sms isExist" + e)
            Result.Error(e)
        }
    }

    override suspend fun save(sms: Sms): Result<Unit> = withContext(ioDispatcher) {
        try {
            // Only the id and the save time are persisted, and the time comes from the clock
            // rather than the Sms.
            val model = SmsModel(sms.id, System.currentTimeMillis())
            smsDao.save(model)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    override suspend fun deleteByDate(date: Long): Result<Unit> = withContext(ioDispatcher) {
        try {
            // The date is passed unchanged, so the DAO decides which rows match it.
            smsDao.deleteByDate(date)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    override suspend fun deleteAll(): Result<Unit> = withContext(ioDispatcher) {
        try {
            smsDao.deleteAll()
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
}
