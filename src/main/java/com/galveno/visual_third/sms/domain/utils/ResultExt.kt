/*
 * Helpers for unwrapping a Result: getValue returns the Success data or rethrows the Error's
 * exception.
 */
package com.galveno.visual_third.sms.domain.utils

fun <T> Result<T>.getValue(): T {
        if (this is Result.Success) {
            return data
        } else {
            throw (this as Result.Error).exception
        }
    }

val Result<*>.succeeded
    get() = this is Result.Success && data != null
