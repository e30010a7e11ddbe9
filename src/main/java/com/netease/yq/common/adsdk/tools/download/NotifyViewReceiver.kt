/*
 * Handles taps on an ad APK download notification and picks an action from the state stored in the
 * matching NotifyView. A finished download has its notification dismissed and its record removed
 * from NotifyViewManager. Its APK is then reported as already installed, handed to the installer,
 * or deleted if no package name can be read from it. A paused download is resumed and any other
 * state is paused, each after a 100 ms delay on the main thread. Resume and pause write the new
 * state into NotifyViewManager, and the next tap reads that state to choose its branch.
 */
package com.netease.yq.common.adsdk.tools.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools
import com.netease.yq.common.adsdk.ad.document.MMATracking
import com.netease.yq.common.adsdk.tools.AndroidHelper
import com.netease.yq.common.adsdk.tools.LofterHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.system.AppChangeManager

class NotifyViewReceiver: BroadcastReceiver() {
    /**
     * Shared by all taps this receiver instance handles; clearing its queue before each post means
     * only the latest pending resume or pause runs.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "NotifyViewReceiver"

        // Marks the URL resumed in the manager first, then starts the download again with the
        // stored apkUrl and adInfo.
        private fun resumeDownload(url: String, context: Context, notifyView: NotifyView) {
            AdLog.debug(TAG, "onReceive confirm resume download url:$url")
            NotifyViewManager.resume(url)
            NotifyViewManager.updateState(url, NotifyView.State.RESUMED)
            LofterHelper.startApkDownload(
                context,
                notifyView.apkUrl, notifyView.adInfo
            )
        }

        // Changes only the manager's record for this URL; no download call is made here.
        private fun pauseDownload(url: String) {
            AdLog.debug(TAG, "onReceive confirm pause download url:$url")
            NotifyViewManager.pause(url)
            NotifyViewManager.updateState(url, NotifyView.State.PAUSED)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        AdLog.info(TAG, "onReceive action:${intent.action}")
        // Any other action is ignored; the url extra is the key NotifyViewManager uses to find the
        // notification.
        if ("com.lofter.android.ad.remoteViews.resume_pause_install" == intent.action) {
            val url = intent.getStringExtra("url")
            AdLog.info(TAG, "onReceive url:$url")
            val notifyView = url?.let { NotifyViewManager.findNotifyView(it) }
            if (notifyView != null && url != null) {
                val visible = ApkDownloadHelper.isNotificationVisible(notifyView.notifyId)
                AdLog.info(TAG, "onReceive find view state:${notifyView.state} notifyId:${notifyView.notifyId} visible:$visible url:$url")
                // The notification is dismissed and removed before the file is checked, so it goes
                // away even when the file is null or unreadable.
                if (notifyView.state == NotifyView.State.FINISHED) {
                    NotifyViewManager.dismiss(url)
                    NotifyViewManager.remove(url)
                    notifyView.file?.also { file ->
                        val pkgName = AndroidHelper.getApkPackageName(context, file)
                        AdLog.debug(TAG, "onReceive file:$file pkgName:$pkgName url:$url")
                        // A null package name means the file could not be read as an APK, so it is
                        // deleted instead of installed.
                        if (pkgName != null) {
                            // The ad's vendor data is updated from its tracking URL before the
                            // install step runs.
                            notifyView.adInfo?.also {
                                val vendorData = MMATracking.getVendorName(it.trackingUrl)
                                AdInfoConvertTools.updateVendor(
                                    notifyView.adInfo,
                                    vendorData
                                )
                            }
                            // An already installed package is only reported to AppChangeManager,
                            // without opening the installer again.
                            if (AndroidHelper.isPackageInstalled(context, pkgName)) {
                                AppChangeManager.onAppInstalled(pkgName)
                            } else {
                                AndroidHelper.installApk(context, file)
                            }
                        } else {
                            file.delete()
                        }
                    }
                } else if (notifyView.state == NotifyView.State.PAUSED) {
                    // 点击了断点续传
                    mainHandler.removeCallbacksAndMessages(null)
                    // The 100 ms delay after clearing earlier posts makes rapid repeated taps
                    // collapse into the last one.
                    mainHandler.postDelayed({
                        resumeDownload(
                            url,
                            context,
                            notifyView
                        )
                    }, 100)
                } else {
                    // Every state other than FINISHED and PAUSED, RESUMED included, leads to a
                    // pause.
                    mainHandler.removeCallbacksAndMessages(null)
                    mainHandler.postDelayed({ pauseDownload(url) }, 100)
                }
            }
        }
    }
}
