/*
 * Wraps a Gson-mapped response: status code, message, typed payload and redirect.
 */
package com.meizu.mstore.sdk.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultModel<T>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("value")
    val value: T,
    @SerializedName("redirect")
    val redirect: String = ""
) {
    /**
     * Only exactly 200 counts as success.
     */
    fun isSuccess(): Boolean {
        return 200 == code
    }
}
