/*
 * Parses a string as a Long, giving 0 for empty or non-numeric text such as "12a".
 */
@file:JvmName("MainActivityViewModelKt")

package com.intuit.mobile.taxcaster.viewModel

fun String.convertToLong(): Long {
    try {
        return if (this.isNotEmpty()) {
            this.toLong()
        } else { 0L }
    } catch (e: NumberFormatException) {
        return 0L
    }
}
