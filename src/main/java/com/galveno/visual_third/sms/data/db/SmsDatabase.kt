/*
 * Room database holding SMS records and SMS rules, handed out as one process-wide instance that is
 * built on the first call to get and reused afterwards. Callers reach the tables through smsDao
 * and smsRuleDao, and JsonObject columns are stored through Converters.
 */
package com.galveno.visual_third.sms.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galveno.visual_third.sms.data.db.converter.Converters
import com.galveno.visual_third.sms.data.db.dao.SmsDao
import com.galveno.visual_third.sms.data.db.dao.SmsRuleDao
import com.galveno.visual_third.sms.data.db.model.SmsModel
import com.galveno.visual_third.sms.data.db.model.SmsRuleModel

@Database(entities = [SmsModel::class, SmsRuleModel::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class SmsDatabase : RoomDatabase() {
    abstract fun smsDao(): SmsDao
    abstract fun smsRuleDao(): SmsRuleDao

    companion object {
        private const val databaseName = "visual_clip_sms.db"

        /**
         * Cached singleton; it is only read and written inside the synchronized get, so concurrent
         * first calls build a single database.
         */
        private var instance: SmsDatabase? = null

        @Synchronized
        fun get(context: Context): SmsDatabase {
            if (instance == null) {
                // The application context is used so the cached instance does not keep the
                // caller's activity or service alive.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    SmsDatabase::class.java,
                    databaseName
                )
                    .addCallback(object : RoomDatabase.Callback() {
                        override fun onCreate(db: SupportSQLiteDatabase) {
                        }
                    })
                    .build()
            }
            return instance!!
        }
    }
}
