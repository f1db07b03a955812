/*
 * Reads the asset whose name is the receiver string and decodes it as UTF-8. It returns null and
 * prints the stack trace when opening or reading throws an IOException.
 */
package com.galveno.visual_third.sms.domain.utils

import android.content.res.AssetManager
import java.io.IOException

/**
 * json문서를 읽어서 string을 출력하는 method
 */
fun String.loadJSONFromAsset(am: AssetManager): String? {
    var json: String? = null
    try {
        val `is` = am.open(this)

        val size = `is`.available()

        val buffer = ByteArray(size)

        `is`.read(buffer)

        `is`.close()

        json = String(buffer, Charsets.UTF_8)
    } catch (ex: IOException) {
        ex.printStackTrace()
        return null
    }
    return json
}
