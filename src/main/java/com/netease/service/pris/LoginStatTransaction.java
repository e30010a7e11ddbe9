/*
 * Posts a login statistics report as XML to the configured statistics URL. When countLogin is set,
 * a report already counted today in this process is skipped unless forceSend is given. That check
 * uses the static lastLoginTime, which onComplete updates after a counting send completes. The
 * body lists the account, two device ids, OS and app versions, and a login element with SDK level,
 * channel, model and a flag that is 1 for counted logins.
 */
package com.netease.service.pris;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.config.PRISConfig;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.VersionUtils;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import org.apache.http.entity.ByteArrayEntity;

public class LoginStatTransaction extends AsyncTransaction
{
    /**
     * Shared across instances but held only in memory, so the once-per-day limit starts over when
     * the process restarts. A value of 0 means no counted login has completed yet.
     */
    private static long lastLoginTime = 0;

    boolean countLogin = false;
    boolean forceSend  = false;
    
    public LoginStatTransaction(boolean countLogin, boolean forceSend)
    {
        super(0);
        this.countLogin = countLogin;
        this.forceSend  = forceSend;
    }

    @Override
    protected void onEvent(int responseCode, Object error)
    {
    }

    @Override
    protected void onComplete(int responseCode, Object rsp)
    {
        if (countLogin)
            lastLoginTime = System.currentTimeMillis();
    }

    @Override
    public void execute()
    {
        boolean needSend = true;
        if (countLogin)
        {
            if (lastLoginTime != 0 && !forceSend)
            {
                Calendar c = Calendar.getInstance();
                // year*1000 plus day-of-year gives a distinct number per calendar day, because the
                // day never exceeds 366. For day 45 of year Y the key is Y*1000+45, and a last
                // send on day 44 gives Y*1000+44, so the report goes out.
                int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
                c.setTimeInMillis(lastLoginTime);
                int last = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
                needSend = today != last;
            }
        }
        
        Context context = ContextUtil.getContext();
        String url = PRISConfig.getStatisticsReportUrl();
        // A skipped report, a missing context or an unset URL releases the transaction without
        // sending anything.
        if (!needSend || context == null || url == null)
        {
            this.release();
            return;
        }

        THttpRequest request = new PrisHttpRequest(url, THttpMethod.POST);

        request.addUrlParam("method", "login");

        String deviceId = PhoneUtil.getDeviceId2(context);
        String deviceIdLower = PhoneUtil.getDeviceIdLower(context);
        String walleChannel = Util.getWalleChannel(context);

        // Null ids and a null channel become empty strings, so every XML child is written and
        // encrypt never receives null.
        if( deviceId == null ) deviceId = "";
        if( walleChannel == null ) walleChannel = "";
        if( deviceIdLower == null ) deviceIdLower = "";
        
        String newId = EnctryUtil.encrypt(deviceIdLower);
                
        XMLTag reports = new XMLTag("reports");
        reports.addChild("account", PRISService.getInstance().getAccountId());
        reports.addChild("id", deviceId);
        reports.addChild("newId", newId);
        reports.addChild("os", "Android");
        reports.addChild("os_version", VersionUtils.getSystemVersion());
        reports.addChild("ver", VersionUtils.getVersionName(context));
        
        XMLTag login = reports.addChild("login");
        login.addChild("sdk", String.valueOf(VersionUtils.getSdkVersion()));
        login.addChild("mid", walleChannel);
        login.addChild("model", PhoneUtil.getModel());
        login.addChild("flag", String.valueOf(countLogin ? 1 : 0));
        
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        XMLWriteAdapter writer = new XMLWriteAdapter(bout);
        
        writer.write(reports);
        writer.finish();

        request.setEntity(new ByteArrayEntity(bout.toByteArray()));
        this.sendResult(request);
    }

}
