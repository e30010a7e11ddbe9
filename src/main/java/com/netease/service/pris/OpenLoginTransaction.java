/*
 * Sends an "openmid" report once per combination of app version and channel. PrefConfig's stored
 * app mid holds the version name plus the channel. When it matches the current pair, or the
 * network is down, nothing is sent. If server configuration cannot be loaded from the database,
 * the transaction is handed to submitAsyncServiceUrl instead. Every other path asks PRISService to
 * load login statistics. onComplete stores the current pair, so later runs skip the report.
 */
package com.netease.service.pris;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.util.Base64;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.entity.ByteArrayEntity;

public class OpenLoginTransaction extends AsyncTransaction
{
    BoundApk boundApk;

    protected OpenLoginTransaction(BoundApk apk)
    {
        super(0);
        this.boundApk = apk;
    }

    @Override
    public void execute()
    {
        requestOpenMid();
    }

    private void requestOpenMid()
    {
        Context context = ContextUtil.getContext();

        if (PhoneUtil.isNetConnected(context)) {
            // Kept in a field because onComplete rebuilds the same version-plus-channel string
            // from it.
            midValue = Util.getChannelName(context);
            if(null ==midValue){
                midValue = "";
            }
            String nowVersion = Util.getVersionName(context)+midValue;
            String oldMid = PrefConfig.getAppMid();
            if (nowVersion.equals(oldMid)) {
                this.release();
                PRISService.getInstance().loadLoginStat();
                return;
            }
        }
        else
        {
            this.release();
            PRISService.getInstance().loadLoginStat();
            return;
        }
        
        // Without configuration loaded from the database, the transaction is handed to
        // submitAsyncServiceUrl and returns before building a request or calling loadLoginStat.
        if (!PRISConfig.loadConfigFromDb())
        {
            PRISService.getInstance().submitAsyncServiceUrl(this);
            return;
        }
        
        PrisStatistic.updateAccount(PRISService.getInstance().getAccountId());
        
        THttpRequest request = new PrisHttpRequest(PRISConfig.getStatisticsReportUrl(),
                THttpMethod.POST);
        request.addUrlParam("method", "openmid");
        
        String deviceId = PhoneUtil.getDeviceId2(context);
        
        XMLTag reports = new XMLTag("reports");
        
        reports.addChild("account", PRISService.getInstance().getAccountId());
        reports.addChild("id", deviceId);
        reports.addChild("os", "Android");
        reports.addChild("os_version", VersionUtils.getSystemVersion());
        reports.addChild("ver", VersionUtils.getVersionName(context));
        reports.addChild("product", "PRIS");
        reports.addChild("client", PhoneUtil.getModel());
        
        XMLTag openmid = reports.addChild("openmid");
        // nextInt(65000) yields 0 to 64999, so the nonce runs from 152435 to 217434. It is sent in
        // the report next to the identity it helped key.
        String nonce = String.valueOf(new SecureRandom().nextInt(65000) + 152435);
        // The AES key is fixed text plus the first 8 characters of EnctryUtil.encrypt(nonce), so
        // each report's key depends on its own nonce.
        StringBuffer sb = new StringBuffer();
        sb.append("K1!").append("").append("KEY2@")
                .append(EnctryUtil.encrypt(nonce).substring(0, 8));
        // Stays empty if encryption throws, and the report is then still sent with an empty
        // identity.
        String identity = "";
        try {
            // 偏移量
            byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            // 密钥
            byte[] k = sb.toString().getBytes();
            
            IvParameterSpec ivs = new IvParameterSpec(iv);
            SecretKeySpec sks = new SecretKeySpec(k, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sks, ivs);
            // The plaintext is "id=" followed by the device id. The AES/CBC ciphertext is
            // Base64-encoded into the identity element.
            byte[] idBuf = ("id=" + deviceId).getBytes();
            identity = new String(Base64.encode(cipher.doFinal(idBuf)));;

        } catch (Exception e) {
            e.printStackTrace();
        }
        
        openmid.addChild("nonce", nonce);
        openmid.addChild("identity", identity);
        openmid.addChild("xmid", midValue);
        // For a bound APK with this fixed package name, the report adds whether that package is
        // installed, as 1 or 0.
        if(null != boundApk && boundApk.getPackageName().equals("com.netease.caipiao")){
            boolean isCpInstalled = AndroidUtil.isPackageInstalled(context, "com.netease.caipiao");
            openmid.addChild("caipiao", isCpInstalled?"1":"0");
        }
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        XMLWriteAdapter writer = new XMLWriteAdapter(bout);
        
        writer.write(reports);
        writer.finish();

        request.setEntity(new ByteArrayEntity(bout.toByteArray()));
        this.sendResult(request);

        // Runs right after sendResult, without waiting for onComplete.
        PRISService.getInstance().loadLoginStat();
    }
    
    String midValue;

    @Override
    protected void onEvent(int responseCode, Object error)
    {
    }

    @Override
    protected void onComplete(int responseCode, Object rsp)
    {
        // Runs only on completion, since onEvent is empty. After a failed send the old mid stays,
        // so the report is tried again on a later run.
        PrefConfig.setAppMid(Util.getVersionName(ContextUtil.getContext())+midValue);
    }
}
