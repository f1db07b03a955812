/*
 * Room access to the smses table of SmsModel rows: lookup by id, replace-on-conflict saves, and
 * deletion by creation time or all at once.
 */
package com.galveno.visual_third.sms.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galveno.visual_third.sms.data.db.model.SmsModel

@Dao
interface SmsDao {
    @Query("SELECT * FROM smses WHERE id = :id")
    suspend fun findById(id: String): SmsModel?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(model: SmsModel)

    /**
     * Removes only rows strictly older than date; a row created exactly at date is kept.
     */
    @Query("DELETE FROM smses WHERE createdAt < :date")
    suspend fun deleteByDate(date: Long)

    @Query("DELETE FROM smses")
    suspend fun deleteAll()
}
