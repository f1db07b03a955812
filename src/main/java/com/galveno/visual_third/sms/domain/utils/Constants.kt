/*
 * Enumerates SMS body kinds, each holding a string id such as "baeminOrder".
 */
package com.galveno.visual_third.sms.domain.utils

object Constants {
    enum class SmsBody(val id: String) {
        BAEMIN_ORDER("baeminOrder"),
        YOGIYO_ORDER("yogiyoOrder")
    }
}
