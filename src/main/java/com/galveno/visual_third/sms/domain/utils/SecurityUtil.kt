/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as lowercase hex, two
 * characters per byte, which gives 64 characters.
 */
package com.galveno.visual_third.sms.domain.utils

import java.security.MessageDigest

object SecurityUtil {
    fun sha256(msg: String): String {
        return hashString(msg, "SHA-256")
    }

    private fun hashString(input: String, algorithm: String): String {
        return MessageDigest
                .getInstance(algorithm)
                .digest(input.toByteArray())
                .fold("", { str, it -> str + "%02x".format(it) })
    }
}
