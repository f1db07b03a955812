/*
 * Row of the smses table, keyed by a caller-supplied string id, with createdAt defaulting to
 * construction time in milliseconds.
 */
package com.galveno.visual_third.sms.data.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "smses")
data class SmsModel(
        @PrimaryKey
        @ColumnInfo(name = "id")
        val id: String,

        @ColumnInfo(name = "createdAt", defaultValue = "CURRENT_TIMESTAMP")
        val createdAt: Long = System.currentTimeMillis(),
)
