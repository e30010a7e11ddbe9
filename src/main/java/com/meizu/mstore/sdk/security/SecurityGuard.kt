/*
 * Builds a boarding-pass string from two strings and the Android context through a native routine.
 */
package com.meizu.mstore.sdk.security

import android.content.Context

class SecurityGuard(private val context: Context) {

    fun createBoardingPass(first: String, second: String): String {
        return getBoardingPass(first, second, context)
    }

    // Implemented in the native mstore_security-lib library.
    private external fun getBoardingPass(first: String, second: String, contex: Context): String

    init {
        // Loads the native library during construction, before any createBoardingPass call reaches
        // it.
        System.loadLibrary("mstore_security-lib")
    }
}
