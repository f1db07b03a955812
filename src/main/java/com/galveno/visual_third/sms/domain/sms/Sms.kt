package com.galveno.visual_third.sms.domain.sms

import com.galveno.visual_third.sms.domain.utils.SecurityUtil

/**
 * A message to match. Without an id, the id is the hash of its content, so the same message
 * always gets the same id (the duplicate check relies on it).
 */
class Sms(
    id: String?,
    val title: String,
    val sender: String,
    val date: Long,
    val msg: String,
    val type: Int,
    val extra: String?
) {
    val id: String = id ?: SecurityUtil.sha256(sender + title + msg + date)
}
