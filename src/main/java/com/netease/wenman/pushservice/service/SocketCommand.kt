/*
 * Queued socket request: its kind and a Bundle of values keyed by ProtocolConstant names.
 */
package com.netease.wenman.pushservice.service

import android.os.Bundle

data class SocketCommand(internal val type: Type, internal val content: Bundle) {

    enum class Type {
        TYPE_REGISTER_PRODUCT,
        TYPE_UNREGISTER_PRODUCT,
        TYPE_BIND_PRODUCT_USER,
        TYPE_UNBIND_PRODUCT_USER
    }
}
