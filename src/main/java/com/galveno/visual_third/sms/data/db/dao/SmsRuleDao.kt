/*
 * Room data access for SMS rules: it inserts or replaces single rules and reads them all or
 * filtered by sender.
 */
package com.galveno.visual_third.sms.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galveno.visual_third.sms.data.db.model.SmsRuleModel

@Dao
interface SmsRuleDao {
    /**
     * REPLACE means a rule whose _id or unique reg matches an existing row overwrites that row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(rule: SmsRuleModel)

    /**
     * SQLite table names ignore case, so this reaches the smsRules table.
     */
    @Query("SELECT * FROM smsrules")
    suspend fun findAll(): List<SmsRuleModel>

    @Query("SELECT * FROM smsrules WHERE sender = :sender")
    suspend fun findBySender(sender: String): List<SmsRuleModel>
}
