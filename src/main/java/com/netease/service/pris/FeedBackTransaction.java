/*
 * Submits user feedback, optionally after uploading a log file, as a small state machine driven by
 * execute and onComplete. With withFile the state starts at 1: execute sends the log upload, and
 * onComplete reads fileId from the JSON reply, moves to 2 and resubmits this same object to the
 * engine. On that second run execute sends the feedback request carrying the fileId. Without a
 * file the state starts at 2 and a single feedback request is sent. Reaching state 3 means the
 * listener has been given a success or failed result and no more requests follow. logDeviceInfo is
 * a separate static helper that writes display, memory, DNS and Wi-Fi details to the log.
 */
package com.netease.service.pris;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.PRISProtocolAPI;
import com.netease.pris.util.DeviceLevelDef;
import com.netease.pris.util.MemoryCpuUtil;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackTransaction extends AsyncTransaction {
    private String content;
    private String title;
    private boolean withFile;
    private String fileId;
    private String category;
    private int state = 0; // 1:上传日志文件；2:提交反馈；3:完成
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;

    private long productId = 16029L;

    protected FeedBackTransaction(String title, String content,
            String category, boolean withFile) {
        super(2200);
        this.title = title;
        this.content = content;
        this.withFile = withFile;
        this.state = this.withFile ? stepOne : stepTwo; 
        this.category = category;
    }

    @Override
    public void onComplete(int responseCode, Object rsp) {
        // Every response is treated as a string. The upload reply is parsed as JSON, and the
        // feedback reply is compared with the literal "true".
        String respMsg = (String) rsp;
        if (withFile) {
            if (state == 1) {
                try {
                    JSONObject jsonObj = new JSONObject(respMsg);
                    // A reply without success true ends the flow at state 3 with a failed result,
                    // so no feedback request is sent.
                    if (jsonObj.optBoolean("success")) {
                        fileId = jsonObj.optString("fileId");
                        state = 2;
                    } else {
                        notifyListener(0, new PRISFbResultInfo(
                                "failed"));
                        state = 3;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyListener(0, new PRISFbResultInfo(
                            "failed"));
                    // Returns before the resubmit check, so a malformed upload reply ends the
                    // transaction with a failed result while the state stays 1.
                    return;
                }
            } else if (state == 2) {
                if (respMsg.equals("true")) {
                    notifyListener(0, new PRISFbResultInfo(
                            "success"));
                } else {
                    notifyListener(0, new PRISFbResultInfo(
                            "failed"));
                }
                state = 3;
            }
        } else if (state == stepTwo) {
            if (respMsg.equals("true")) {
                notifyListener(0, new PRISFbResultInfo(
                        "success"));
            } else {
                notifyListener(0, new PRISFbResultInfo(
                        "failed"));
            }
            state = 3;
        }
        // Only a successful upload leaves the state below 3. In that case this object is
        // resubmitted, so execute runs again and sends the feedback request.
        if (state != 3) {
            getEngine().submit(this);
        }
    }

    @Override
    protected void onEvent(int responseCode, Object error) {
        // Errors go straight to the listener and the state is not advanced, so no further step
        // runs.
        notifyError(responseCode, error);
    }
    
    private static String ipToString(int nIP)
    {
        StringBuilder build = new StringBuilder();
        int nIp = nIP & 0x000000ff;
        build.append(nIp).append(".");
        nIp = (nIP >> 8) & 0x000000ff;
        build.append(nIp).append(".");
        nIp = (nIP >> 16) & 0x000000ff;
        build.append(nIp).append(".");
        nIp = (nIP >> 24) & 0x000000ff;
        build.append(nIp);
        return build.toString();
    }

    @Override
    public void execute() {
        THttpRequest request = null;
        if (withFile) {
            if (state == stepOne) {
                request = PRISProtocolAPI.createLogUploadRequest();
            } else if (state == stepTwo) {
                request = PRISProtocolAPI.createFeedbackRequest(productId,
                        11001L, category,title,content, fileId);
            }
        } else {
            // On this path fileId was never assigned, so the feedback request carries no file
            // reference.
            request = PRISProtocolAPI.createFeedbackRequest(
                    productId, 11001L, category,
                    title, content, fileId);
        }
        sendResult(request);
    }
    
    /**
     * Every step sits inside one catch-all, so a failure at any point, such as the host lookup,
     * silently skips the remaining logging.
     */
    public static void logDeviceInfo(){
        try{
            Context context = ContextUtil.getContext();
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            NTLog.info("display", "w:"+dm.widthPixels+",h:"+dm.heightPixels+",d:"+dm.density
                    +",dpi:"+dm.densityDpi+",sd:"+dm.scaledDensity+",xd:"+dm.xdpi+",yd:"+dm.ydpi);
            MemoryCpuUtil.dumpSystemInfo(context);
            NTLog.warn("levelDef", "level: "+DeviceLevelDef.getDeviceLevel(context));
            // A blocking name lookup whose every returned address is logged. On Android this
            // throws on the main thread, and the catch-all then swallows the exception.
            InetAddress[] xx = InetAddress.getAllByName("cdn.reader.example");
            
            if(xx!=null){
                int len= xx.length;
                InetAddress address;
                for(int i=0; i<len;i++){
                    address = xx[i];
                    if(address!=null){
                        NTLog.debug("cdn ip", ""+address.getHostAddress());
                    }
                }
            }
            
            WifiManager wifiManager = (WifiManager) ContextUtil.getContext().getSystemService(Context.WIFI_SERVICE);
            if( wifiManager != null )
            {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                if( dhcpInfo != null )
                {
                    NTLog.debug("dns1", ipToString(dhcpInfo.dns1));
                    NTLog.debug("dns2", ipToString(dhcpInfo.dns2));
                    NTLog.debug("ipAddress", ipToString(dhcpInfo.ipAddress));
                    NTLog.debug("serverAddress", ipToString(dhcpInfo.serverAddress));
                    NTLog.debug("gateway", ipToString(dhcpInfo.gateway));
                }
            }
        }
        catch(Exception e){}
    }
    
}
