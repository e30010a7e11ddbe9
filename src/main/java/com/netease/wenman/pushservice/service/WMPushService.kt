/*
 * Runs the push connection as an Android service. onCreate sets up the shared cache context, the
 * socket controller, a command store and the lock-screen handlers. Each start command opens the
 * socket to a chosen URL and moves the start-source state forward, in one direction only. Bound
 * clients use the binder returned by onBind, while the IServiceOperation overrides pass product,
 * user and command requests to SocketController and can also save commands through
 * CommandDaoService. A restart start replays the cached commands and resends the stored device id,
 * so the socket must be set up before that replay.
 */
package com.netease.wenman.pushservice.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.netease.wenman.guarder.GuardManager
import com.netease.wenman.guarder.LockScreenReceiver
import com.netease.wenman.pushservice.core.WMPushConfig
import com.netease.wenman.pushservice.db.command.CommandDaoImpl
import com.netease.wenman.pushservice.db.command.CommandDaoService
import com.netease.wenman.pushservice.service.cache.ServiceCache
import com.netease.wenman.pushservice.service.socket.SocketController
import com.netease.wenman.pushservice.util.SdkLog
import netease.wm.log.WMLog

class WMPushService : Service(), IServiceOperation {

    private val tag = "WMPushService"

    enum class ServiceSource {
        NONE, START, RESTART
    }

    private lateinit var socketController: SocketController
    private lateinit var pushService: PushServiceImpl
    private lateinit var cmdService: CommandDaoService

    /**
     * Starts at NONE and changes at most once, to START or RESTART, in dispatchServiceSource;
     * later start commands never change it again.
     */
    private var serviceSource = ServiceSource.NONE


    override fun onCreate() {
        super.onCreate()
        WMLog.setMainProcessName(WMPushConfig.serviceName)
        WMLog.setModuleLogDirName(WMPushConfig.tag)

        WMLog.init(application)

        // Set before the controllers and the restore path run, because ServiceCache reads
        // preferences through this context and fails while it is unset.
        ServiceCache.getInstance()
            .context = this

        pushService = PushServiceImpl(this)
        socketController = SocketController(this)
        cmdService = CommandDaoService(CommandDaoImpl(this))

        GuardManager.instance
            .registerLockScreenReceiver(this)
        LockScreenReceiver.setScreenOffHandler {
            SdkLog.info(tag, "screenOffHandler called")
        }
        LockScreenReceiver.setScreenOnHandler {
            SdkLog.info(tag, "screenOnHandler called")

            // Turning the screen on asks the socket layer to reconnect, while turning it off only
            // logs.
            socketController.sendReconnect()
        }


        SdkLog.info(tag, "onCreate end")
    }

    private val wsUrl = "ws://203.0.113.56/push/ws"
    private val wssUrl = "wss://ws.pushservice.example/ws"
    private var useWsUrl = false

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent opens no connection and returns the non-sticky result, so the system does
        // not restart the service for it.
        if (intent == null) {
            return Service.START_NOT_STICKY
        }

        try {
            super.onStartCommand(intent, flags, startId)

            useWsUrl = intent.getBooleanExtra(WMPushConfig.isTest, false)
            // A configured serverUrl takes priority; otherwise the isTest extra picks the plain ws
            // endpoint when true and the wss endpoint when false or absent.
            val url = WMPushConfig.serverUrl ?: if (useWsUrl) wsUrl
            else wssUrl
            SdkLog.info(tag, "onStartCommand: $useWsUrl, $url")
            socketController.connect(url)

            // 状态迁移
            val sourceType =
                intent.getIntExtra(
                    "key_push_service_source",
                    1
                )
            // A missing source extra defaults to 1, which from NONE means a fresh START that
            // replays no commands.
            dispatchServiceSource(sourceType)

            GuardManager.instance
                .startForegroundCompat(this)

        } catch (e : Exception){
            SdkLog.error(tag, "onStartCommand: $e")
        }

        // Returned even when a step above threw, because the catch only logs the exception.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        SdkLog.info(tag, "onBind")
        return pushService
    }

    override fun onUnbind(intent: Intent?): Boolean {
        SdkLog.info(tag, "onUnbind")
        // Returning false means onRebind will not be called for later binds.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.info(tag, "onDestroy")
        socketController.disconnect()
        GuardManager.instance
            .unregisterLockScreenReceiver(this)

        WMLog.flush()
    }


    override fun setToken(deviceId: String) {
        SdkLog.debug(tag, "connect: $deviceId")
        socketController.sendConnect(deviceId)
    }

    override fun isConnected(): Boolean {
        return socketController.isConnected
    }

    override fun setProduct(product: String) {
        SdkLog.debug(tag, "register: $product")
        socketController.registerProduct(product)
    }

    override fun addUserId(product: String, userId: String) {
        SdkLog.debug(tag, "bindUser: $product, $userId")
        socketController.bindProductUser(product, userId)
    }

    override fun removeProduct(product: String) {
        SdkLog.debug(tag, "unRegister: $product")
        socketController.unregisterProduct(product)
    }

    override fun removeUserId(product: String, userId: String) {
        SdkLog.debug(tag, "unBindUser: $product, $userId")
        socketController.unbindProductUser(product, userId)
    }

    override fun addServiceCommand(socketCommand: SocketCommand, save: Boolean) {
        SdkLog.debug(tag, "addServiceCommand: $socketCommand")
        socketController.enqueueCommand(socketCommand)

        if (save) {
            val cacheCmd = socketController.toCommandBean(socketCommand)
            // Saved only when requested; the !! throws if toCommandBean yields null, and by then
            // the command is already enqueued.
            cmdService.insert(cacheCmd!!)
        }

    }

    override fun resetProduct(product: String) {
        SdkLog.debug(tag, "reset: $product")
        socketController.removeCommands(product)
    }

    override fun close() {
        SdkLog.debug(tag, "close")
        socketController.disconnect()
        stopSelf()
    }


    private fun dispatchServiceSource(serviceSourceOutter: Int) {
        SdkLog.info(
            tag,
            "dispatchCommand currentServiceSource($serviceSource) serviceSourceOutter($serviceSourceOutter)"
        )
        when (serviceSource) {
            // Values other than 1 or 2 leave the state at NONE, so a later start command can still
            // make the transition.
            ServiceSource.NONE -> when (serviceSourceOutter) {
                1 -> {
                    serviceSource = ServiceSource.START
                }
                2 -> {
                    restoreCommands()
                    serviceSource = ServiceSource.RESTART
                }
            }
            else -> {}
        }
    }

    /**
     * Only logs unless a device id is stored; otherwise the saved commands are enqueued before
     * setToken sends the connect request.
     */
    private fun restoreCommands() {
        val deviceId = ServiceCache.getInstance().getDeviceId()
        if (deviceId != null) {
            SdkLog.info(tag, "restore NOT null")
            val preCommands = cmdService.filterCommands()
            if (preCommands != null) {
                preCommands.forEach {
                    val tmp = socketController.toSocketCommand(it)
                    if (tmp != null) {
                        // save is false so that replaying a command does not store a second row
                        // for it.
                        addServiceCommand(tmp, false)
                    }
                }
                // 先删除全部缓存命令，再按原顺序依次插入
                cmdService.deleteAll()
                // Every filtered row is inserted again, including rows that toSocketCommand could
                // not convert and so did not replay.
                preCommands.forEach {
                    cmdService.insert(it)
                }
            }

            setToken(deviceId)
        } else {
            SdkLog.info(tag, "restore null")
        }
    }

}
