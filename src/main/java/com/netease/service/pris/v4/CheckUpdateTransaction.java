/*
 * Runs one of three update jobs, chosen by the transaction type that the factory methods set. Type
 * 1625 asks CommonUpgradeImpl synchronously inside execute. Type 1624 requests and parses an
 * update description, and type 1006 downloads an APK; for these two, execute sends an HTTP request
 * and onComplete dispatches on the same type to handleUpdateDesc or handleDownloadComplete.
 * Download progress arrives through the NioListener callbacks. These share downloadedBytes,
 * totalBytes and lastPercent, so a percentage event is posted only when the whole-number value
 * changes.
 */
package com.netease.service.pris.v4;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.commonupgrade.CommonUpgradeImpl;
import com.netease.commonupgrade.CommonUpgradeInfo;
import com.netease.commonupgrade.CommonUpgradeResponse;
import com.netease.file.StoreFile;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.library.net.ProtocolConstant;
import com.netease.nio.NioListener;
import com.netease.pris.notification.eventbus.NotifyAppUpdateEvent;
import com.netease.pris.notification.eventbus.ShowDownloadApkNotificationEvent;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.Util;
import com.netease.update.Helpers;
import com.netease.update.UpdateDesc;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.File;

public class CheckUpdateTransaction extends AsyncTransaction implements NioListener {

    /**
     * A null or empty productId means the description check covers all updates, which is the only
     * case that posts an app-wide NotifyAppUpdateEvent.
     */
    private String productId;
    private int channelId;
    /**
     * Holds the "location" download URL, which execute requests and handleDownloadComplete uses
     * both as the cache key and to derive the destination path.
     */
    private Bundle downloadParams;
    /**
     * Running byte counts for progress; only onProgress sets totalBytes.
     */
    private long downloadedBytes = 0;
    private long totalBytes = 0;
    private String source;
    private boolean forceRefresh;
    /**
     * The last posted percentage, kept so that onTransfer posts only when the value changes.
     */
    private int lastPercent = 0;

    public CheckUpdateTransaction(int id) {
        super(id);
    }

    /**
     * Type 1625 needs no fields, because execute does all of its work synchronously.
     */
    public static CheckUpdateTransaction createCommonUpgradeCheck() {
        return new CheckUpdateTransaction(1625);
    }

    public static CheckUpdateTransaction forUpdateDesc(String productId, int channelId) {
        CheckUpdateTransaction transaction = new CheckUpdateTransaction(1624);
        transaction.productId = productId;
        transaction.channelId = channelId;
        return transaction;
    }

    /**
     * Type 1006; downloadParams must carry "location", because execute builds the request from it.
     */
    public static CheckUpdateTransaction forDownload(String source, Bundle downloadParams, boolean refresh) {
        CheckUpdateTransaction transaction = new CheckUpdateTransaction(1006);
        transaction.downloadParams = downloadParams;
        transaction.source = source;
        transaction.forceRefresh = true;
        return transaction;
    }

    @Override
    protected void onEvent(int event, Object data) {
        // Download failures pass the download's source to the listener instead of the raw event
        // data.
        switch (getType()) {
            case 1006:
                notifyError(event, source);
                break;
            default:
                notifyError(event, data);
        }
    }

    @Override
    protected void onComplete(int id, Object result) {
        // Type 1625 never reaches here, because execute returns before sending any request.
        switch (getType()) {
            case 1624:
                handleUpdateDesc(result);
                break;
            case 1006:// download apk
                handleDownloadComplete();
                break;
            default:
                break;
        }

    }

    private void handleUpdateDesc(Object result) {
        if (result == null) {
            onEvent(0, null);
        } else {

            String content = String.valueOf(result);
            ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes());
            UpdateDesc desc = new UpdateDesc();
            try {
                desc.parse(stream);
            } catch (Exception e) {
                // parse errors are ignored
            }
            // Only an available update yields a bundle; otherwise listeners get null, so a null
            // payload means there is no update.
            if (desc.isUpdateAvailable()) {
                Bundle bundle = Helpers.toBundle(desc);
                // notify only when check all update
                if (TextUtils.isEmpty(productId)) {
                    EventBus.getDefault().post(new NotifyAppUpdateEvent(bundle));
                }
                notifyListener(1, bundle);
            } else {
                notifyListener(1, null);
            }
        }
    }

    private void handleDownloadComplete() {

        String destPath = null;
        String srcPath = null;

        destPath = CacheManagerEx.getApkPathFromBundle(downloadParams);
        // The "easyeye" source is written to its own fixed download path. Every other source is
        // written to the path taken from downloadParams.
        srcPath = (source != null && (source.equals("easyeye"))) ? CacheManagerEx.getApkDownloadPath("easyeye") : destPath;

        File f = new File(srcPath);
        // An existing file is deleted first so the copy starts fresh. Otherwise the missing parent
        // folders are created so the copy has a target directory.
        if (f.exists()) {
            if (!f.delete()) {
                NTLog.e("CheckUpdateTransaction", "delete file fail in onTransactionSucessDownloadApk");
            }
        } else {
            File parentFolder = f.getParentFile();
            if (!parentFolder.exists()) {
                parentFolder.mkdirs();
            }
        }

        // The downloaded content is looked up in the cache under the encrypted "location" key, the
        // same URL the request fetched.
        StoreFile file = CacheManagerEx.getCachedFile(EnctryUtil.encrypt(downloadParams.getString("location")), false);
        if (file != null && file.exists()) {
            file.copyTo(f);
            // The app's own update (PRISActivityUpdate's background download) goes on to its install.
            if ("PRIS".equals(source)) {
                NotifyUtils.showUpdateDownloaded(downloadParams);
            }
            // On success listeners get back the same downloadParams bundle. If the cache entry is
            // missing, error 0 is reported with the source.
            notifyListener(0, downloadParams);
        } else {
            notifyError(0, source);
        }

    }

    @Override
    public void execute() {
        THttpRequest request = null;
        switch (getType()) {
            case 1625: {
                Context context = ContextUtil.getContext();

                // The debug switch chooses the test server before the check runs.
                CommonUpgradeImpl.setUseTestServer(Util.isDebugSwitchOne());
                final CommonUpgradeResponse response = CommonUpgradeImpl.checkUpgrade(context, ProtocolConstant.packageName, Util.getWalleChannel(context), 0);
                if (response != null) {
                    final CommonUpgradeInfo info = response.getInfo();
                    // Both "name" and "version" carry the version string. Listeners and
                    // NotifyAppUpdateEvent subscribers receive the same bundle. A null response or
                    // no new version posts and notifies nothing.
                    if (info != null && info.isNewVersion()) {
                        Bundle data = new Bundle();
                        data.putString("name", info.getVersion());
                        data.putString("version", info.getVersion());
                        data.putString("location", info.getUrl());
                        data.putString("function", info.getDesc());
                        notifyListener(0, data);
                        EventBus.getDefault().post(new NotifyAppUpdateEvent(data));
                    }
                }

                // No HTTP request is sent for this type, so the transaction must release itself
                // here.
                release();
                return;
            }
            case 1624:
                request = Helpers.createUpdateRequest(ContextUtil.getContext(), productId, channelId);
                break;
            case 1006:
                String location = downloadParams.getString("location");
                request = new THttpRequest(location);
                request.addHeader("Content-Type", "application/zip");
                request.addHeader("Accept-Encoding", "deflate");
                request.setRedirectable(true);
                request.setVerbose(true);
                request.setSigned(true);
                request.setSync(true);
                // The cacheable flag comes from forceRefresh, which forDownload sets to true.
                // handleDownloadComplete later reads the file back from that cache.
                request.setCacheable(forceRefresh);
                // Progress callbacks are wired only when source is "PRIS", so only that download
                // posts notification percentages.
                if ("PRIS".equals(source)) {
                    request.setNioListener(this);
                }
                break;
        }

        // An unrecognised type leaves request null; the error is reported and the transaction
        // released.
        if (request == null) {
            notifyError(0, null);
            release();
        } else {
            sendResult(request);
        }
    }

    @Override
    public void onTransfer(byte flags, int size) {
        // Callbacks after cancellation are ignored. Only flag 5 adds to the byte count. The
        // percentage is computed against totalBytes from the last onProgress: 512000 of 2048000
        // bytes gives 25, posted only if lastPercent was not already 25.
        if (!isCancelled()) {
            if (flags == 5) {
                downloadedBytes += size;
            }

            int currentPrecent = (int) (downloadedBytes * 100 / totalBytes);

            if (currentPrecent != lastPercent) {
                lastPercent = currentPrecent;
                EventBus.getDefault().post(new ShowDownloadApkNotificationEvent(currentPrecent));
            }
        }
    }

    @Override
    public void onProgress(byte flags, long bytesHandled, long bytesTotal) {
        // Overwrites both counters with absolute values and posts unconditionally; for example,
        // 1024000 of 4096000 posts 25.
        downloadedBytes = bytesHandled;
        totalBytes = bytesTotal;

        lastPercent = (int) (downloadedBytes * 100 / totalBytes);
        EventBus.getDefault().post(new ShowDownloadApkNotificationEvent(lastPercent));
    }

}
