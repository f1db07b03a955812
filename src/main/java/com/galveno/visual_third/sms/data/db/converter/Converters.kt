/*
 * Lets Room store Gson JsonObject columns as JSON text and parse them back on read.
 */
package com.galveno.visual_third.sms.data.db.converter

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.JsonObject

class Converters {
    @TypeConverter
    fun stringToJson(body: String): JsonObject = Gson().fromJson(body, JsonObject::class.java)

    @TypeConverter
    fun jsonToString(body: JsonObject): String = "$body"
}
