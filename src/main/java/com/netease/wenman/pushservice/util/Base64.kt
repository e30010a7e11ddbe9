package com.netease.wenman.pushservice.util

/**
 * Base64 without line breaks, as bytes.
 */
object Base64 {
    fun encode(data: ByteArray): ByteArray = android.util.Base64.encode(data, android.util.Base64.NO_WRAP)
}
