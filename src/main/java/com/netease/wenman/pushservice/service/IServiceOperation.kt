/*
 * Operations PushServiceImpl delegates to: queueing socket commands, the device token, product and
 * user bookkeeping, connection state and closing.
 */
package com.netease.wenman.pushservice.service

interface IServiceOperation {
    fun addServiceCommand(command: SocketCommand, addToQueue: Boolean = true)

    fun setToken(token: String)

    fun addUserId(product: String, userId: String)

    fun isConnected(): Boolean

    fun close()

    fun setProduct(product: String)

    fun removeUserId(product: String, userId: String)

    fun removeProduct(product: String)

    fun resetProduct(product: String)

}
