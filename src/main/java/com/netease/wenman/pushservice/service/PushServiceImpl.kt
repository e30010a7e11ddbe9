/*
 * Binder implementation of IPushService that turns client calls into SocketCommands for an
 * IServiceOperation. Each registration or binding call skips null arguments, builds a Bundle keyed
 * by ProtocolConstant names and queues the command. When a connection is already up, it first
 * updates the operation's local product or user state. removeAlias, stopPush and startPush act
 * directly and queue no command.
 */
package com.netease.wenman.pushservice.service

import android.os.Bundle
import com.netease.wenman.pushservice.IPushService
import com.netease.wenman.pushservice.PushManager
import com.netease.wenman.pushservice.service.cache.ServiceCache
import com.netease.wenman.pushservice.util.SdkLog
import netease.wm.log.WMLog

class PushServiceImpl : IPushService.Stub {

    companion object {
        private var TAG = "PushServiceImpl"
    }

    /**
     * Set only by the one-argument constructor; on an instance built with the no-argument one, any
     * method that reaches it throws UninitializedPropertyAccessException.
     */
    private lateinit var serviceOperation: IServiceOperation

    constructor() : super()

    constructor(serviceOperation: IServiceOperation) : super() {
        this.serviceOperation = serviceOperation
    }

    /**
     * Registers a product and needs both product and deviceId. It stores the package mapping, when
     * one is given, and the device id in ServiceCache, then uses deviceId as the token before
     * queueing TYPE_REGISTER_PRODUCT.
     */
    override fun bindTagWithValue(product: String?, packageName: String?, deviceId: String?) {
        SdkLog.info(TAG, "register: $product" + ", $packageName")
        if (product != null && deviceId != null) {

            if (packageName != null)
                ServiceCache.getInstance().bindPackage(product, packageName)

            ServiceCache.getInstance().setDeviceId(deviceId)
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, product)
            // A null packageName is still put into the bundle, as a null value.
            content.putString(ProtocolConstant.keyPackageName, packageName)
            val command = SocketCommand(SocketCommand.Type.TYPE_REGISTER_PRODUCT, content)

            serviceOperation.setToken(deviceId)
            // Both branches queue the command; only a live connection also records the product
            // right away.
            if (serviceOperation.isConnected()) {
                serviceOperation.setProduct(product)
                serviceOperation.addServiceCommand(command)
            } else {
                serviceOperation.addServiceCommand(command)
            }
        }
    }

    /**
     * Queues TYPE_BIND_PRODUCT_USER for a product and user; both must be non-null.
     */
    override fun bindTag(product: String?, userId: String?) {
        SdkLog.info(PushManager.TAG, "addUserId: $product, $userId")
        if (product != null && userId != null) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, product)
            content.putString(ProtocolConstant.keyUserId, userId)
            val command = SocketCommand(SocketCommand.Type.TYPE_BIND_PRODUCT_USER, content)

            if (serviceOperation.isConnected()) {
                serviceOperation.addUserId(product, userId)
                serviceOperation.addServiceCommand(command)
            } else {
                serviceOperation.addServiceCommand(command)
            }
        }
    }

    /**
     * Queues TYPE_UNREGISTER_PRODUCT for the product, removing it locally first when connected.
     */
    override fun setAlias(product: String?) {
        SdkLog.info(PushManager.TAG, "unRegister: $product")
        if (product != null) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, product)
            val command = SocketCommand(SocketCommand.Type.TYPE_UNREGISTER_PRODUCT, content)

            if (serviceOperation.isConnected()) {
                serviceOperation.removeProduct(product)
                serviceOperation.addServiceCommand(command)
            } else {
                serviceOperation.addServiceCommand(command)
            }
        }
    }

    /**
     * Queues TYPE_UNBIND_PRODUCT_USER; both product and userId must be non-null.
     */
    override fun unbindTag(product: String?, userId: String?) {
        SdkLog.info(PushManager.TAG, "removeUserId: $product, $userId")
        if (product != null && userId != null) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, product)
            content.putString(ProtocolConstant.keyUserId, userId)
            val command = SocketCommand(SocketCommand.Type.TYPE_UNBIND_PRODUCT_USER, content)

            if (serviceOperation.isConnected()) {
                serviceOperation.removeUserId(product, userId)
                serviceOperation.addServiceCommand(command)
            } else {
                serviceOperation.addServiceCommand(command)
            }
        }
    }

    /**
     * Only flushes WMLog; it does not touch the connection.
     */
    override fun startPush() {
        WMLog.flush()
    }

    /**
     * Calls resetProduct directly, with no socket command queued.
     */
    override fun removeAlias(product: String?) {
        SdkLog.info(PushManager.TAG, "reset: $product")
        if (product != null) {
            serviceOperation.resetProduct(product)
        }
    }

    override fun stopPush() {
        SdkLog.info(PushManager.TAG, "close")
        serviceOperation.close()
    }
}
