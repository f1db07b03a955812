/*
 * Models an operation as loading, success with data, or failure with an exception, and toString
 * gives a short readable tag for each state.
 */
package com.galveno.visual_third.sms.domain.utils

sealed class Result<out R> {

    object Loading : Result<Nothing>()

    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success -> "Success[data=${data}]"
            is Error -> "Error[exception=$exception]"
            Loading -> "Loading"
        }
    }
}
