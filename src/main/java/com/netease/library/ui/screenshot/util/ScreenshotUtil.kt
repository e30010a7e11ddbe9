/*
 * Detects new screenshots by watching the MediaStore internal and external image tables with
 * content observers whose callbacks run on a background HandlerThread. On each change it reads the
 * newest image row and accepts it only if it was added within the last 3 seconds and its path
 * contains a screenshot keyword. It then posts the path to the callback on the main thread. init
 * must be called before register, and lastReportedPath stops the same file from being reported
 * twice.
 */
package com.netease.library.ui.screenshot.util

import android.content.ContentResolver
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore

import com.netease.Log.NTLog
import com.netease.library.ui.screenshot.callback.IScreenshotCallBack

class ScreenshotUtil {

    private var contentResolver: ContentResolver? = null
    private var callback: IScreenshotCallBack? = null

    // 内部存储器内容观察者
    private var imageObserver: ContentObserver? = null

    // 外部储存器内容观察者
    private var externalImageObserver: ContentObserver? = null

    // 运行在主线程的Handler
    private val mainHandler = Handler(Looper.getMainLooper())
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Holds the most recently reported path, so repeated change notifications for the same image
     * produce one callback.
     */
    private var lastReportedPath: String? = null

    /**
     * 启动监听
     */
    fun register() {
        NTLog.warn("WSB", "register")
        // Before init has run the resolver is null and nothing is registered.
        if (contentResolver != null) {
            // unregister quits and clears the thread, so a later register rebuilds the thread,
            // handler and observers from the stored resolver and callback.
            if (handlerThread == null) init(contentResolver!!, callback!!)
            contentResolver!!.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    false, imageObserver!!)
            contentResolver!!.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                    externalImageObserver!!)
        }
    }

    /**
     * 取消监听
     */
    fun unregister() {
        NTLog.warn("WSB", "unregister")
        if (contentResolver != null) {
            contentResolver!!.unregisterContentObserver(imageObserver!!)
            contentResolver!!.unregisterContentObserver(externalImageObserver!!)
            // The observers are kept but the thread is quit, which is why register checks
            // handlerThread rather than the observers.
            handlerThread?.quit()
            handlerThread = null
        }
    }

    /**
     * 初始化
     */
    fun init(contentResolver: ContentResolver, screenshotCallBack: IScreenshotCallBack) {
        // An OutOfMemoryError here is swallowed, which can leave the observers unset.
        try {
            this.contentResolver = contentResolver
            this.callback = screenshotCallBack
            handlerThread = HandlerThread("Screenshot_Observer") //内部类监听截屏放在子线程中运行
            handlerThread?.start()
            // Observers built on this handler deliver onChange on the background looper, so the
            // query and sleeps below do not block the UI thread.
            handler = Handler(handlerThread?.getLooper())
            imageObserver = MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler!!)
            externalImageObserver = MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler!!)
        } catch (e: OutOfMemoryError) {

        }

    }

    private inner class MediaContentObserver(// 内容地址
            private val contentUri: Uri, handler: Handler) : ContentObserver(handler) {

        init {
            NTLog.warn("WSB", "contentUri " + contentUri)
        }


        /**
         * Each observer queries only its own table, internal or external.
         */
        public override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            NTLog.warn("WSB", "selfChange2 " + selfChange)
            queryLatestImage(contentUri)
        }
    }

    /**
     * 得到最近的截屏图片的路径和时间（通过内容观察者监听数据库变化）
     */
    private fun queryLatestImage(contentUri: Uri) {
        var cursor: Cursor? = null
        try {
            // Sorting by date_added descending makes the first row the newest image.
            cursor = contentResolver?.query(contentUri, PROJECTION, null, null, "date_added desc")
            if (cursor != null && cursor.moveToFirst()) {
                val dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA) // 路径
                val datetakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN) // 拍摄时间

                val dataaddeddIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED) // 添加时间
                val data = cursor.getString(dateIndex)
                val datetaken = cursor.getLong(datetakenIndex)
                val dataadded = cursor.getLong(dataaddeddIndex)
                onScreenshotDetected(data, datetaken, dataadded)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close()
            }
        }
    }

    /**
     * 判断是否是截屏
     */
    private fun onScreenshotDetected(path: String, dateTaken: Long, dateAdded: Long) {
        // Only images added within the last 3 seconds are considered; older rows are ignored.
        var duration: Long = 0
        if (isRecent(dateAdded)) {
            // While the path does not match, the loop sleeps in 100ms steps with duration at 0,
            // 100, …, 500, so a non-matching path costs six sleeps, about 600ms, on the background
            // thread.
            while (!isScreenshotPath(path) && duration <= 500) {
                NTLog.warn("WSB", " duration  " + duration)
                duration += 100
                try {
                    Thread.sleep(100)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (isScreenshotPath(path)) {
                if (path == lastReportedPath) return
                lastReportedPath = path
                NTLog.warn("WSB", "screenshot event" + path + " " + dateTaken)
                // The callback field is read when the posted task runs on the main thread, not
                // when it is posted.
                mainHandler.post {
                    NTLog.warn("WSB", "已在主线程中，可以更新UI")
                    if (callback != null) {
                        callback!!.onScreenshot(path)
                    }
                }
            } else {
                NTLog.warn("WSB", "Not screenshot event")
            }

        }
    }

    /**
     * 判断照片添加时间
     */
    private fun isRecent(dataAdded: Long): Boolean {
        val interval = 3//截屏的时间差
        // DATE_ADDED is in seconds, so the current time is converted to match; with now at 1000
        // and dataAdded at 998 the gap is 2, below 3, so the image counts as recent.
        return Math.abs(System.currentTimeMillis() / 1000 - dataAdded) < interval
    }

    /**
     * 判断路径
     */
    private fun isScreenshotPath(data: String?): Boolean {
        //所有数据转小写后再匹配
        if (data != null) {
            // Lowercasing lets one lowercase keyword list match, for example, "Screenshot_1.png"
            // through "screenshot"; a null path is never a screenshot.
            val path = data.lowercase()
            for (keyWorld in SCREENSHOT_KEYWORDS) {
                if (path.contains(keyWorld)) {
                    return true
                }
            }
            return false
        }
        return false
    }

    companion object {
        /**
         * Keywords are matched as substrings anywhere in the full file path, including folder
         * names.
         */
        private val SCREENSHOT_KEYWORDS = arrayOf(
                "screenshot", "screen_shot", "screen-shot", "screen shot",
                "screencapture", "screen_capture", "screen-capture", "screen capture",
                "screencap", "screen_cap", "screen-cap", "screen cap"
        )
        // 截图查询结果字段
        private val PROJECTION = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATE_ADDED)
    }
}
