/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text. If any step throws, it logs the exception and returns a fixed marker string.
 */
package com.netease.wenman.pushservice.util

import java.nio.charset.Charset

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {

    fun encrypt(str: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            val skeySpec = SecretKeySpec("YOUR_16_BYTE_KEY".toByteArray(), "AES")
            val iv = IvParameterSpec("1362938427561139".toByteArray())
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv)
            // The input is encoded as UTF-8 before encryption, and the encoded bytes are read back
            // as a UTF-8 String.
            val encrypted = cipher.doFinal(str.toByteArray(charset("utf-8")))
            Base64.encode(encrypted).toString(charset("utf-8"))
        } catch (ex: Exception) {
            SdkLog.error("AESUtil", "encrypt device: $ex")
            "error1"
        }
    }
}
