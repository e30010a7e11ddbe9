/*
 * Sends a crash report as a feedback request, but only when the persisted "control" switch allows
 * it. The report is kept in the "crash_report" preferences until a send completes. When built with
 * a Throwable, execute turns it into a stack trace plus a channel line and stores it before
 * sending. When built with a null Throwable, it resends whatever report is still stored.
 * onComplete deletes the stored report, so a report survives an unfinished send and can be sent
 * again later.
 */
package com.netease.service.pris;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.DebugConstant;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashFeedBackTransaction extends AsyncTransaction {

    Throwable crash;
    private static SharedPreferences getCrashPrefs()
    {
        return ContextUtil.getContext().getSharedPreferences("crash_report", Context.MODE_PRIVATE);
    }
    public static void setControl(boolean bControl)
    {
        getCrashPrefs().edit().putBoolean("control", bControl).commit();
    }
    /**
     * Defaults to DebugConstant.DEBUG when setControl has never written the switch.
     */
    public static boolean getControl()
    {
        return getCrashPrefs().getBoolean("control", DebugConstant.DEBUG);
    }
    protected CrashFeedBackTransaction(Throwable crash) {
        super(2200);
        this.crash = crash;
    }
    
    @Override
    protected void onEvent(int arg0, Object arg1) {
        
    }
    
    @Override
    protected void onComplete(int arg0, Object arg1) {
        // Only a completed send clears the stored report. onEvent leaves it in place, so a later
        // transaction with a null crash can send it again.
        getCrashPrefs().edit().remove("report").commit();
    }

    @Override
    public void execute() {
        if( !getControl() ){
            release();            
        }
        else {
            String title = "android "+Util.getVersionName(ContextUtil.getContext())+" Crash_R1";
            String category = PRISService.getInstance().getCachedUserName()+"-"+PRISService.getInstance().getAccountId()+"-"+PRISService.getInstance().getLoginType();
            String content = null;
            if( crash != null )
            {
                StringWriter w = new StringWriter();
                crash.printStackTrace(new PrintWriter(w));
                content = w.toString() + "\r\nManuID: " + Util.getWalleChannel(ContextUtil.getContext());
                // Written before the request goes out, so the report outlives a failed send or a
                // process exit.
                getCrashPrefs().edit().putString("report", content).commit();
            }
            else
            {
                content = getCrashPrefs().getString("report", null);
            }
            
            // An empty or missing report means there is nothing to send, so the transaction is
            // released without a request.
            if( !TextUtils.isEmpty(content) ){
                THttpRequest req = PRISProtocolAPI.createFeedbackRequest(41002L, 
                        31001L, category, title, content, null);
                sendResult(req);
            }
            else
            {
                release();
            }
            
        }
    }
    
}
