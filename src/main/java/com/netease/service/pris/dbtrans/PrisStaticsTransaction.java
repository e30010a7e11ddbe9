/*
 * Builds and sends statistics POST requests for promoted-app events (guide, install, not-install,
 * complete-install) and for eyead and eyebi events. A static factory creates an instance with a
 * type code and sets either boundApk or bookReader. execute() reads that code through getType()
 * and picks a builder. The package-based builders fill one URL template, chosen by the app's
 * package name, with four URL-encoded device values. When no template applies, the builder returns
 * null and execute() calls release() instead of sending.
 */
package com.netease.service.pris.dbtrans;

import android.os.Build;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;

import java.net.URLEncoder;

public class PrisStaticsTransaction extends AsyncTransaction {

    /**
     * Only the guide, install and not-install factories set this field; its package name picks the
     * URL template. When it is null, the package-based builders return null and no request is
     * sent.
     */
    BoundApk boundApk;
    /**
     * Fills the category in the eyead URLs: true gives "bookreader", false gives "newsreader".
     * Factories that do not set it leave it at the boolean default, false.
     */
    boolean bookReader;

    /**
     * Each act-based template takes four %s values in this order: device id, OS release, screen
     * resolution and device model. Templates sharing an act value differ only in the trailing op
     * value.
     */
    private final String yueduInappV1GuideUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String yueduInappV1InstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String yueduInappV1NotInstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20131029_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String yueduInappV2GuideUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String yueduInappV2InstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String yueduInappV2NotInstallUrl = "http://stats.example/log.html?act=rdyueduinapp_20130823_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String musicGuideUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String musicInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String musicNotInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String musicCompleteInstallUrl = "http://stats.example/log.html?act=rdmusic163inapp_20131018_1&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=completeinstall";
    private final String openCourseGuideUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String openCourseInstallUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String openCourseNotInstallUrl = "http://stats.example/log.html?act=rdgongkaikeinapp_20141126_02&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String lofterGuideUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String lofterInstallUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String lofterNotInstallUrl = "http://stats.example/log.html?act=rdlofterinapp_20141126_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String mailGuideUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String mailInstallUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String mailNotInstallUrl = "http://stats.example/log.html?act=rd163mailapp_20150609_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String kaolaGuideUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String kaolaInstallUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String kaolaNotInstallUrl = "http://stats.example/log.html?act=rdkaola_20150710_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String comicGuideUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String comicInstallUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String comicNotInstallUrl = "http://stats.example/log.html?act=rdmanhua_20151015_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    private final String studyGuideUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=guide";
    private final String studyInstallUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=install";
    private final String studyNotInstallUrl = "http://stats.example/log.html?act=rdstudy_20151207_01&udid=%s&os=android&ver=%s&resolution=%s&deviceName=%s&op=notinstall";
    /**
     * The eyead templates take a single %s, the category. Only the label parameter differs between
     * show, install and close.
     */
    private final String eyeadShowUrl = "http://stats.example/log.html?category=%s&action=eyead&label=show";
    private final String eyeadInstallUrl = "http://stats.example/log.html?category=%s&action=eyead&label=install";
    private final String eyeadCloseUrl = "http://stats.example/log.html?category=%s&action=eyead&label=close";

    /**
     * The eyebi URLs have no placeholders and are sent exactly as written.
     */
    private final String eyebiInstallUrl = "http://stats.example/log.html?category=eyebi&action=install";
    private final String eyebiOpenUrl = "http://stats.example/log.html?category=eyebi&action=open";

    /**
     * Type 2303 routes execute() to buildGuideRequest. Nothing is sent unless boundApk is non-null
     * and its package name is one of the recognised ones.
     */
    public static PrisStaticsTransaction newGuideTransaction(BoundApk boundApk) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2303);
        prisStaticsTransaction.boundApk = boundApk;
        return prisStaticsTransaction;
    }

    /**
     * Type 2304 routes execute() to buildInstallRequest, under the same boundApk conditions as the
     * guide factory.
     */
    public static PrisStaticsTransaction newInstallTransaction(BoundApk boundApk) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2304);
        prisStaticsTransaction.boundApk = boundApk;
        return prisStaticsTransaction;
    }

    /**
     * Type 2305 routes execute() to buildNotInstallRequest, under the same boundApk conditions as
     * the guide factory.
     */
    public static PrisStaticsTransaction newNotInstallTransaction(BoundApk boundApk) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2305);
        prisStaticsTransaction.boundApk = boundApk;
        return prisStaticsTransaction;
    }

    /**
     * Type 2308 routes execute() to buildShowRequest. bookReader picks the category.
     */
    public static PrisStaticsTransaction newShowTransaction(boolean bookReader) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2308);
        prisStaticsTransaction.bookReader = bookReader;
        return prisStaticsTransaction;
    }

    /**
     * Type 2309 routes execute() to buildEyeadInstallRequest.
     */
    public static PrisStaticsTransaction newEyeadInstallTransaction(boolean bookReader) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2309);
        prisStaticsTransaction.bookReader = bookReader;
        return prisStaticsTransaction;
    }

    /**
     * Type 2310 routes execute() to buildEyeadCloseRequest.
     */
    public static PrisStaticsTransaction newEyeadCloseTransaction(boolean bookReader) {
        PrisStaticsTransaction prisStaticsTransaction = new PrisStaticsTransaction(2310);
        prisStaticsTransaction.bookReader = bookReader;
        return prisStaticsTransaction;
    }

    /**
     * The type code stored by the superclass is read back with getType() in execute() to choose
     * the builder.
     */
    protected PrisStaticsTransaction(int type) {
        super(type);
    }

    @Override
    protected void onEvent(int event, Object e) {

    }

    @Override
    public void execute() {
        // Codes 2303–2306 are matched by the if chain and 2308–2312 by the switch. Any other code,
        // for example 2307, leaves request null.
        THttpRequest request = null;
        if (getType() == 2303) {
            request = buildGuideRequest();
        } else if (getType() == 2304) {
            request = buildInstallRequest();
        } else if (getType() == 2305) {
            request = buildNotInstallRequest();
        } else if (getType() == 2306) {
            request = buildCompleteInstallRequest();
        } else {
            switch (getType()) {
                case 2308:
                    request = buildShowRequest();
                    break;
                case 2309:
                    request = buildEyeadInstallRequest();
                    break;
                case 2310:
                    request = buildEyeadCloseRequest();
                    break;
                case 2311:
                    request = buildEyebiInstallRequest();
                    break;
                case 2312:
                    request = buildEyebiOpenRequest();
                    break;
            }
        }
        // A null request comes from an unmatched type, a null boundApk or an unrecognised package.
        // In that case release() is called instead of sendResult.
        if (request != null) {
            sendResult(request);
        } else {
            release();
        }
    }

    @Override
    protected void onComplete(int event, Object e) {

    }

    private THttpRequest buildShowRequest() {
        // Example: with bookReader true the URL ends up with
        // category=bookreader&action=eyead&label=show.
        String url = String.format(eyeadShowUrl, bookReader ? "bookreader" : "newsreader");
        return new PrisHttpRequest(url, THttpMethod.POST);
    }

    private THttpRequest buildEyeadInstallRequest() {
        String url = String.format(eyeadInstallUrl, bookReader ? "bookreader" : "newsreader");
        return new PrisHttpRequest(url, THttpMethod.POST);
    }

    private THttpRequest buildEyeadCloseRequest() {
        String url = String.format(eyeadCloseUrl, bookReader ? "bookreader" : "newsreader");
        return new PrisHttpRequest(url, THttpMethod.POST);
    }

    private THttpRequest buildEyebiInstallRequest(){
        // No device data is attached; the fixed URL is the whole request.
        return new PrisHttpRequest(eyebiInstallUrl, THttpMethod.POST);
    }

    private THttpRequest buildEyebiOpenRequest(){
        return new PrisHttpRequest(eyebiOpenUrl, THttpMethod.POST);
    }


    private THttpRequest buildGuideRequest() {
        // The device values are read before the boundApk check, so these lookups run even when the
        // method goes on to return null.
        String udid = PhoneUtil.getDeviceId2(ContextUtil.getContext());
        String ver = Build.VERSION.RELEASE;
        String screenResolution = PhoneUtil.getScreenResolution(ContextUtil.getContext());
        String deviceName = Build.MODEL;
        THttpRequest request = null;
        if (boundApk == null) {
            return null;
        }

        // URLEncoder.encode throws NullPointerException on null, so a missing device id is
        // replaced before encoding.
        if (udid == null) {
            udid = "";
        }

        String urlFormatter = null;
        // Matching uses case-sensitive equals, and the first match wins. Nine package names have
        // guide templates; any other leaves urlFormatter null.
        String packageName = boundApk.getPackageName();
        if (packageName.equals("com.netease.caipiao")) {
            urlFormatter = yueduInappV1GuideUrl;
        } else if (packageName.equals("com.youdao.note")) {
            urlFormatter = yueduInappV2GuideUrl;
        } else if (packageName.equals("com.netease.cloudmusic")) {
            urlFormatter = musicGuideUrl;
        } else if(packageName.equals("com.netease.vopen")){
            urlFormatter = openCourseGuideUrl;
        } else if(packageName.equals("com.lofter.android")){
            urlFormatter = lofterGuideUrl;
        } else if(packageName.equals("com.netease.mail")){
            urlFormatter = mailGuideUrl;
        } else if(packageName.equals("com.kaola")){
            urlFormatter = kaolaGuideUrl;
        } else if(packageName.equals("com.netease.cartoonreader")){
            urlFormatter = comicGuideUrl;
        } else if(packageName.equals("com.netease.edu.study")){
            urlFormatter = studyGuideUrl;
        }

        // An unrecognised package ends here with null, which makes execute() call release().
        if (urlFormatter == null) {
            return null;
        }

        // Each value is form-encoded before substitution, so spaces become '+'. For example, model
        // "Pixel 3" appears as deviceName=Pixel+3, and the four values fill the %s slots in order.
        String url = String.format(urlFormatter, URLEncoder.encode(udid), URLEncoder.encode(ver), URLEncoder.encode(screenResolution), URLEncoder.encode(deviceName));
        request = new THttpRequest(url, THttpMethod.POST);
        return request;
    }

    /**
     * Follows the same steps as buildGuideRequest, with the same nine package names, but selects
     * the install templates.
     */
    private THttpRequest buildInstallRequest() {
        String udid = PhoneUtil.getDeviceId2(ContextUtil.getContext());
        String ver = Build.VERSION.RELEASE;
        String screenResolution = PhoneUtil.getScreenResolution(ContextUtil.getContext());
        String deviceName = Build.MODEL;
        THttpRequest request = null;
        if (boundApk == null) {
            return null;
        }

        if (udid == null) {
            udid = "";
        }
        String urlFormatter = null;
        String packageName = boundApk.getPackageName();
        if (packageName.equals("com.netease.caipiao")) {
            urlFormatter = yueduInappV1InstallUrl;
        } else if (packageName.equals("com.youdao.note")) {
            urlFormatter = yueduInappV2InstallUrl;
        } else if (packageName.equals("com.netease.cloudmusic")) {
            urlFormatter = musicInstallUrl;
        } else if(packageName.equals("com.netease.vopen")){
            urlFormatter = openCourseInstallUrl;
        } else if(packageName.equals("com.lofter.android")){
            urlFormatter = lofterInstallUrl;
        } else if(packageName.equals("com.netease.mail")){
            urlFormatter = mailInstallUrl;
        } else if(packageName.equals("com.kaola")){
            urlFormatter = kaolaInstallUrl;
        } else if(packageName.equals("com.netease.cartoonreader")){
            urlFormatter = comicInstallUrl;
        } else if(packageName.equals("com.netease.edu.study")){
            urlFormatter = studyInstallUrl;
        }
        if (urlFormatter == null) {
            return null;
        }

        String url = String.format(urlFormatter, URLEncoder.encode(udid), URLEncoder.encode(ver), URLEncoder.encode(screenResolution), URLEncoder.encode(deviceName));
        request = new THttpRequest(url, THttpMethod.POST);
        return request;
    }

    /**
     * Follows the same steps as buildGuideRequest, with the same nine package names, but selects
     * the not-install templates.
     */
    private THttpRequest buildNotInstallRequest() {
        String udid = PhoneUtil.getDeviceId2(ContextUtil.getContext());
        String ver = Build.VERSION.RELEASE;
        String screenResolution = PhoneUtil.getScreenResolution(ContextUtil.getContext());
        String deviceName = Build.MODEL;
        THttpRequest request = null;
        if (boundApk == null) {
            return null;
        }

        if (udid == null) {
            udid = "";
        }
        String urlFormatter = null;
        String packageName = boundApk.getPackageName();
        if (packageName.equals("com.netease.caipiao")) {
            urlFormatter = yueduInappV1NotInstallUrl;
        } else if (packageName.equals("com.youdao.note")) {
            urlFormatter = yueduInappV2NotInstallUrl;
        } else if (packageName.equals("com.netease.cloudmusic")) {
            urlFormatter = musicNotInstallUrl;
        } else if(packageName.equals("com.netease.vopen")){
            urlFormatter = openCourseNotInstallUrl;
        } else if(packageName.equals("com.lofter.android")){
            urlFormatter = lofterNotInstallUrl;
        } else if(packageName.equals("com.netease.mail")){
            urlFormatter = mailNotInstallUrl;
        } else if(packageName.equals("com.kaola")){
            urlFormatter = kaolaNotInstallUrl;
        } else if(packageName.equals("com.netease.cartoonreader")){
            urlFormatter = comicNotInstallUrl;
        } else if(packageName.equals("com.netease.edu.study")){
            urlFormatter = studyNotInstallUrl;
        }
        if (urlFormatter == null) {
            return null;
        }

        String url = String.format(urlFormatter, URLEncoder.encode(udid), URLEncoder.encode(ver), URLEncoder.encode(screenResolution), URLEncoder.encode(deviceName));
        request = new THttpRequest(url, THttpMethod.POST);
        return request;
    }

    /**
     * Only one package name has a complete-install template, so every other boundApk yields null.
     * This builder also logs the final URL before building the request.
     */
    private THttpRequest buildCompleteInstallRequest() {
        String udid = PhoneUtil.getDeviceId2(ContextUtil.getContext());
        String ver = Build.VERSION.RELEASE;
        String screenResolution = PhoneUtil.getScreenResolution(ContextUtil.getContext());
        String deviceName = Build.MODEL;
        THttpRequest request = null;
        if (boundApk == null) {
            return null;
        }

        if (udid == null) {
            udid = "";
        }
        String urlFormatter = null;
        String packageName = boundApk.getPackageName();
        // This single comparison is the only way urlFormatter becomes non-null here.
        if (packageName.equals("com.netease.cloudmusic")) {
            urlFormatter = musicCompleteInstallUrl;
        }
        if (urlFormatter == null) {
            return null;
        }

        String url = String.format(urlFormatter, URLEncoder.encode(udid), URLEncoder.encode(ver), URLEncoder.encode(screenResolution), URLEncoder.encode(deviceName));
        NTLog.d("staticTransaction", "statistic install complete url: " + url);
        request = new THttpRequest(url, THttpMethod.POST);
        return request;
    }
}
