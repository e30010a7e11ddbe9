/*
 * Drives a STOMP websocket client for the push service and turns its callbacks into broadcasts
 * through NotifyManager. Public send methods pack their arguments into a Bundle and post it to a
 * private HandlerThread, where MessageCallback makes the client calls one at a time in the order
 * they were posted. Listener callbacks record the connection state under this object's lock, and
 * onConnected replays the commandQueue as subscribe and unsubscribe requests. userIdMap carries
 * the user id from the bind and unbind calls to the later subscription callbacks. Incoming pushes
 * are checked for duplicates by pushId before delivery, and SocketCommand and CommandBean can be
 * converted into each other.
 */
package com.netease.wenman.pushservice.service.socket

import android.app.Service
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.netease.wenman.pushservice.db.command.CommandBean
import com.netease.wenman.pushservice.db.message.id.MessageIdBean
import com.netease.wenman.pushservice.db.message.id.MessageIdDaoImpl
import com.netease.wenman.pushservice.db.message.id.MessageIdDaoService
import com.netease.wenman.pushservice.service.NotifyManager
import com.netease.wenman.pushservice.service.ProtocolConstant
import com.netease.wenman.pushservice.service.SocketCommand
import com.netease.wenman.pushservice.service.cache.ServiceCache
import com.netease.wenman.pushservice.util.SdkLog
import com.netease.wm.websocket.client.OnMessageListener
import com.netease.wm.websocket.client.OnStatusChangeListener
import com.netease.wm.websocket.protocol.stomp.StompHeader
import com.netease.wm.websocket.protocol.stomp.StompMessage
import com.netease.wm.websocket.protocol.stomp.StompSocketClient
import org.json.JSONObject
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * 类描述: Socket控制器
 */

class SocketController(private val service: Service) : OnMessageListener, OnStatusChangeListener {
    /**
     * Captures the word characters after the prefix, so "/user/topic/news" yields "news"; the
     * anchor keeps it from matching "/topic/..." destinations.
     */
    private val userTopicPattern = Pattern.compile("^/user/topic/(\\w*)")
    private val topicPattern = Pattern.compile("^/topic/(\\w*)")
    /**
     * Every socketClient call made from a posted message runs on this thread.
     */
    private val handlerThread = HandlerThread(tag)
    private val handler: Handler
    /**
     * Guarded by its own monitor, which is separate from the lock on this object that guards
     * socketState.
     */
    private val commandQueue = LinkedList<SocketCommand>()
    /**
     * Maps product to user id; bind and unbind write it, and the subscription callbacks read it.
     */
    private val userIdMap = ConcurrentHashMap<String, String>()
    private val messageIdService: MessageIdDaoService
    /**
     * Created with an empty URL; connect(url) must set the real one before sendConnect is posted.
     */
    private val socketClient = StompSocketClient(service.applicationContext, "")
    private var socketState = SocketState.DISCONNECTED

    /**
     * The thread must be started before its looper is read, because HandlerThread gives no looper
     * until the thread is running.
     */
    init {
        handlerThread.start()
        handler = Handler(handlerThread.looper, MessageCallback())
        socketClient.setStatusChangeListener(this)
        messageIdService = MessageIdDaoService(MessageIdDaoImpl(service))
    }

    enum class SocketState {
        OPEND, CONNECTED, DISCONNECTING, DISCONNECTED, FAILURE
    }

    /**
     * Only stores the URL; the connection is opened later by sendConnect on the handler thread.
     */
    fun connect(url: String) {
        socketClient.setUrl(url)
    }

    /**
     * True only after the STOMP CONNECTED callback; an open socket in OPEND still counts as not
     * connected.
     */
    val isConnected: Boolean
        get() {
            synchronized(this) { return socketState == SocketState.CONNECTED }
        }

    fun setSocketState(socketState: SocketState) {
        synchronized(this) { this.socketState = socketState }
    }

    fun sendConnect(deviceId: String) {
        val msg = Bundle()
        msg.putString(ProtocolConstant.keyDeviceId, deviceId)
        sendMessage(msgConnect, msg)
    }

    fun sendSubscribe(id: String, destination: String) {
        val msg = Bundle()
        msg.putString(ProtocolConstant.keyId, id)
        msg.putString(ProtocolConstant.keyDestination, destination)
        sendMessage(msgSubscribe, msg)
    }

    fun sendUnsubscribe(id: String) {
        val msg = Bundle()
        msg.putString(ProtocolConstant.keyId, id)
        sendMessage(msgUnsubscribe, msg)
    }

    fun sendReconnect() {
        val msg = Bundle()
        sendMessage(msgReconnect, msg)
    }

    /**
     * MessageCallback discards any message whose obj is null, so every caller passes a Bundle,
     * even an empty one as in sendReconnect.
     */
    private fun sendMessage(what: Int, obj: Bundle) {
        val msg = Message.obtain()
        msg.what = what
        msg.obj = obj
        handler.sendMessage(msg)
    }

    /**
     * Commands with null content never match, because content?.getString gives null and a non-null
     * product is never equal to null.
     */
    fun removeCommands(product: String) {
        synchronized(commandQueue) {
            val it = commandQueue.iterator()
            while (it.hasNext()) {
                val command = it.next()
                val content = command.content
                if (product == content?.getString(ProtocolConstant.keyProduct)) {
                    it.remove()
                }
            }
        }
    }

    /**
     * After the looper quits, later posts from the send methods are not delivered, so this
     * controller cannot reconnect through them.
     */
    fun disconnect() {
        socketClient.disconnect()
        val looper = handlerThread.looper
        looper?.quit()
    }

    /**
     * The state codes broadcast are 1 open, 2 connected, 3 closing, 4 closed and 5 failure.
     */
    override fun onOpen() {
        SdkLog.d(tag, "onOpen")
        setSocketState(SocketState.OPEND)
        NotifyManager.broadcastSocketState(service, 1, "")
    }

    override fun onMessageHandled(destination: String) {
        SdkLog.d(tag, "onReceive")
    }

    /**
     * The queue is not emptied here, so each later onConnected replays the same commands until
     * removeCommands drops them. A missing product or user id key throws at the !! operator.
     */
    override fun onConnected() {
        SdkLog.d(tag, "onConnected")
        setSocketState(SocketState.CONNECTED)
        NotifyManager.broadcastSocketState(service, 2, "")
        // Holding the queue lock is enough here, because the called methods only post to the
        // handler and touch userIdMap.
        synchronized(commandQueue) {
            for (command in commandQueue) {
                when (command.type) {
                    SocketCommand.Type.TYPE_REGISTER_PRODUCT ->                         // 订阅产品逻辑
                        command.content?.let {
                            val product = it.getString(ProtocolConstant.keyProduct)!!
                            registerProduct(product)
                        }
                    SocketCommand.Type.TYPE_UNREGISTER_PRODUCT ->                         // 取消订阅产品逻辑
                        command.content?.let {
                            val product = it.getString(ProtocolConstant.keyProduct)!!
                            unregisterProduct(product)
                        }
                    SocketCommand.Type.TYPE_BIND_PRODUCT_USER ->                         // 订阅用户消息逻辑
                        command.content?.let {
                            val product = it.getString(ProtocolConstant.keyProduct)!!
                            val userId = it.getString(ProtocolConstant.keyUserId)!!
                            bindProductUser(product, userId)
                        }
                    SocketCommand.Type.TYPE_UNBIND_PRODUCT_USER ->                         // 取消用户订阅逻辑
                        command.content?.let {
                            val product = it.getString(ProtocolConstant.keyProduct)!!
                            val userId = it.getString(ProtocolConstant.keyUserId)!!
                            unbindProductUser(product, userId)
                        }
                }
            }
        }
    }

    /**
     * For example, code 1000 with reason "bye" broadcasts {"code":1000,"reason":"bye"}, and a null
     * reason leaves that key out.
     */
    override fun onClosing(code: Int, reason: String?) {
        SdkLog.d(tag, "onDisconnecting")
        setSocketState(SocketState.DISCONNECTING)
        val json = JSONObject()
        json.put("code", code)
        reason?.let {
            json.put("reason", it)
        }
        NotifyManager.broadcastSocketState(service, 3, json.toString())
    }

    override fun onClosed(code: Int, reason: String?) {
        SdkLog.d(tag, "onDisconnected")
        setSocketState(SocketState.DISCONNECTED)
        val json = JSONObject()
        json.put("code", code)
        reason?.let {
            json.put("reason", it)
        }
        NotifyManager.broadcastSocketState(service, 4, json.toString())
    }

    override fun onFailure(throwable: Throwable?) {
        SdkLog.d(tag, "onFailure")
        setSocketState(SocketState.FAILURE)
        NotifyManager.broadcastSocketState(service, 5, throwable?.toString() ?: "")
    }

    /**
     * A user subscription reports "set_user_id" with a product and userId JSON, falling back to an
     * empty userId if none is mapped; a topic subscription reports "register" with the product as
     * its payload.
     */
    override fun onSubscribed(id: String?) {
        id?.let {
            val resp = SubscribeResp.parse(it)
            val userId = userIdMap[resp.product] ?: ""

            if (resp.isSubscribeUser) {
                val json = JSONObject().apply {
                    put("product", resp.product)
                    put("userId", userId)
                }
                NotifyManager.sendCommandBroadcast(service, resp.product, "set_user_id", 0, "", json.toString())
            } else {
                NotifyManager.sendCommandBroadcast(service, resp.product, "register", 0, "", resp.product)
            }
        }
    }

    override fun onUnsubscribed(id: String?) {
        id?.let {
            val resp = SubscribeResp.parse(it)
            val userId = userIdMap[resp.product] ?: ""

            if (resp.isSubscribeUser) {
                val json = JSONObject().apply {
                    put("product", resp.product)
                    put("userId", userId)
                }
                NotifyManager.sendCommandBroadcast(service, resp.product, "unset_user_id", 0, "", json.toString())
                // The two-argument remove drops the entry only while it still holds this userId,
                // so a newer binding for the product is kept.
                userIdMap.remove(resp.product, userId)
            } else {
                NotifyManager.sendCommandBroadcast(service, resp.product, "unregister", 0, "", resp.product)
            }
        }
    }

    /**
     * A queued command is only sent on the next onConnected, not at the moment it is queued.
     */
    fun enqueueCommand(command: SocketCommand) {
        synchronized(commandQueue) { commandQueue.add(command) }
    }

    /**
     * Runs on handlerThread, which keeps connect, subscribe and unsubscribe calls in the order
     * they were posted.
     */
    private inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean
        {
            if (msg == null || msg.obj == null) return true
            val bundle = msg.obj as Bundle
            if (msg.what == msgConnect) {
                SdkLog.i(tag, "handleMessage MSG_CONNECT");
                val deviceId = bundle.getString(ProtocolConstant.keyDeviceId)
                socketClient.setDeviceId(deviceId)
                socketClient.connect(false)
            } else if (msg.what == msgSubscribe) {
                SdkLog.i(tag, "handleMessage MSG_SUBSCRIBE");
                val id = bundle.getString(ProtocolConstant.keyId)
                val destination = bundle.getString(ProtocolConstant.keyDestination)
                // The same id is used as the subscription header and as the message-listener key,
                // and the listener is added only once per id.
                socketClient.subscribe(StompMessage.Builder()
                        .addHeader(StompHeader.create(ProtocolConstant.keyId, id))
                        .addHeader(StompHeader.create(ProtocolConstant.keyDestination, destination))
                        .subscribe())
                if (!socketClient.hasMessageListener(id)) {
                    socketClient.addMessageListener(id, this@SocketController)
                }
            } else if (msg.what == msgUnsubscribe) {
                SdkLog.i(tag, "handleMessage MSG_UNSUBSCRIBE");
                val id = bundle.getString(ProtocolConstant.keyId)
                socketClient.unsubscribe(StompMessage.Builder().addHeader(StompHeader.create(ProtocolConstant.keyId, id)).unsubscribe())
                socketClient.removeMessageListener(id)
            } else if (msg.what == msgReconnect) {
                SdkLog.i(tag, "handleMessage MSG_MSG_RECONNECT");
                // Reconnection is started through the client's simulateFailure rather than by a
                // direct connect call.
                socketClient.simulateFailure();
            }
            SdkLog.d(tag, "handleMessage: "
                        + msg.what
                        + " "
                        + bundle)
            return true
        }
    }

    /**
     * The formatted topic serves as both subscription id and destination, so unregisterProduct can
     * unsubscribe with the topic alone.
     */
    fun registerProduct(product: String) {
        val format = String.format(ProtocolConstant.topicFormat, product)
        sendSubscribe(format, format)
    }

    fun unregisterProduct(product: String) {
        val format = String.format(ProtocolConstant.topicFormat, product)
        sendUnsubscribe(format)
    }

    fun bindProductUser(product: String, userId: String) {
        val format = String.format(ProtocolConstant.userTopicFormat, product)
        sendSubscribe(format, format)
        // This is written on the calling thread before the posted subscribe runs, so the entry is
        // already there when onSubscribed reads it.
        userIdMap.put(product, userId)
    }

    fun unbindProductUser(product: String, userId: String) {
        val format = String.format(ProtocolConstant.userTopicFormat, product)
        sendUnsubscribe(format)
        // This writes rather than removes, so onUnsubscribed can report the userId and then clear
        // this exact pair.
        userIdMap.put(product, userId)
    }

    /**
     * Only a push whose pushId has not been seen before reaches NotifyManager, with the product
     * taken from the destination.
     */
    override fun onMessage(destination: String, messageId: String, pushId: String, message: String) {
        SdkLog.d(tag,
                "onMessage: product(" + destination + "), messageId(" + messageId + "), pushId(" + pushId + "), message(" + message + ")")
        if (!filterMessage(messageId, pushId)) {
            val product = parseProductName(destination)
            SdkLog.d(tag, "extract productName: $product")
            NotifyManager.notifyPushMessage(service, product, pushId, message)
        }
    }

    /**
     * "/user/topic/news" gives "news", "/topic/sports" gives "sports", and any other destination
     * comes back unchanged. Because of \w*, "/topic/" gives an empty string.
     */
    fun parseProductName(destination: String): String {
        var product = destination
        try {
            val m = userTopicPattern.matcher(destination)
            if (m.find()) {
                product = m.group(1)
            } else {
                val m2 = topicPattern.matcher(destination)
                if (m2.find()) {
                    product = m2.group(1)
                }
            }
        } catch (e: Exception) {
            SdkLog.w(tag, "extract productName error: $e")
        }
        return product
    }

    /**
     * The lookup runs before the new record is added, so the first arrival of a pushId returns
     * false and repeats return true. Only pushId is checked, while messageId is just stored with
     * the current time in milliseconds.
     */
    fun filterMessage(messageId: String, pushId: String): Boolean {
        val filter = messageIdService.containsPushId(pushId)
        messageIdService.addWithLimit(MessageIdBean(messageId, pushId, "" + System.currentTimeMillis()))
        SdkLog.w(tag, "doFilterMessage: messageId($messageId), pushId($pushId), filter($filter)")
        return filter
    }

    /**
     * The when has no else, so it must cover every SocketCommand.Type. Only bind and unbind put a
     * userId into extra, and the other types store "{}". A command with no product gives null.
     */
    fun toCommandBean(command: SocketCommand): CommandBean? {
        val json = JSONObject()
        val cmd: String = when (command.type) {
            SocketCommand.Type.TYPE_REGISTER_PRODUCT -> CommandBean.typeRegisterProduct.toString()
            SocketCommand.Type.TYPE_UNREGISTER_PRODUCT -> CommandBean.typeUnregisterProduct.toString()
            SocketCommand.Type.TYPE_BIND_PRODUCT_USER -> {
                // Content is assumed non-null for user commands, and the !! throws if it is not.
                val userId = command.content!!.get(ProtocolConstant.keyUserId)
                json.put(ProtocolConstant.keyUserId, userId)
                CommandBean.typeBindProductUser.toString()
            }
            SocketCommand.Type.TYPE_UNBIND_PRODUCT_USER -> {
                val userId = command.content!!.get(ProtocolConstant.keyUserId)
                json.put(ProtocolConstant.keyUserId, userId)
                CommandBean.typeUnbindProductUser.toString()
            }
        }
        val content = command.content
        val product = content?.getString(ProtocolConstant.keyProduct)
        if (product == null) return null

        // Looks up the product's package name in ServiceCache so the bean keeps it beside the
        // command.
        val packageName = ServiceCache.getInstance().getPackageName(product)
        val extra = json.toString()
        return CommandBean(product, cmd, packageName, extra)
    }

    /**
     * Reverses toCommandBean, and an unknown cmdType gives null. Only register copies packageName
     * into the bundle.
     */
    fun toSocketCommand(bean: CommandBean): SocketCommand? {
        var command: SocketCommand? = null
        val cmd = bean.cmdType
        if (cmd == CommandBean.typeRegisterProduct.toString()) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, bean.product)
            content.putString(ProtocolConstant.keyPackageName, bean.packageName)
            command = SocketCommand(SocketCommand.Type.TYPE_REGISTER_PRODUCT, content)
        } else if (cmd == CommandBean.typeUnregisterProduct.toString()) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, bean.product)
            command = SocketCommand(SocketCommand.Type.TYPE_UNREGISTER_PRODUCT, content)
        } else if (cmd == CommandBean.typeBindProductUser.toString()) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, bean.product)
            try {
                // If extra is not valid JSON, the exception is swallowed and the bundle has no
                // userId; a missing key gives an empty string through optString.
                val json = JSONObject(bean.extra)
                val userId = json.optString(ProtocolConstant.keyUserId)
                content.putString(ProtocolConstant.keyUserId, userId)
            } catch (e: Exception) {
            }
            command = SocketCommand(SocketCommand.Type.TYPE_BIND_PRODUCT_USER, content)
        } else if (cmd == CommandBean.typeUnbindProductUser.toString()) {
            val content = Bundle()
            content.putString(ProtocolConstant.keyProduct, bean.product)
            try {
                val json = JSONObject(bean.extra)
                val userId = json.optString(ProtocolConstant.keyUserId)
                content.putString(ProtocolConstant.keyUserId, userId)
            } catch (e: Exception) {
            }
            command = SocketCommand(SocketCommand.Type.TYPE_UNBIND_PRODUCT_USER, content)
        }
        return command
    }

    /**
     * These what codes route posted messages to the matching branch in MessageCallback.
     */
    companion object {

        private var tag = "SocketController"
        private val msgConnect = 1
        private val msgSubscribe = 2
        private val msgUnsubscribe = 3
        private val msgReconnect = 4
    }
}
