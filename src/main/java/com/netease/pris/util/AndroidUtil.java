/*
 * Gathers static helpers that query the device and app: installed packages and SMS handlers,
 * version strings, display metrics, carrier type, ROM and brand checks, notification and overlay
 * permissions, and navigation-bar state. It also holds text patterns for URLs, sizes, tags, mail
 * addresses and phone numbers, plus stream reading, single-file zipping and HTML cleanup. Methods
 * that need a context take one as a parameter, except a few that use ContextUtil's global context.
 * Shared static state is limited to lazily filled caches and the navigation-bar settings key,
 * which isNavigationBarHidden must find before registerNavBarObserver will register anything.
 */
package com.netease.pris.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.DebugConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AndroidUtil {

    /**
     * Name of the Settings.Global key found by isNavigationBarHidden. It stays null until one of
     * the two probed keys exists, and registerNavBarObserver does nothing while it is null.
     */
    private static String navigationBarKey;

    /**
     * Null means not yet checked. After the first check, the stored answer is returned for the
     * rest of the process, even if the package is later installed or removed.
     */
    private static Boolean lofterInstalledCache = null;

    /**
     * Same caching rule as lofterInstalledCache, applied to hasSmsApp.
     */
    private static Boolean smsAppCache = null;

    public static boolean hasSmsApp(Context context) {

        if (smsAppCache != null) {
            return smsAppCache;
        }

        // Any activity that accepts a SENDTO intent on an smsto: URI as a default-category match
        // counts as an SMS app.
        Uri smsToUri = Uri.parse("smsto:");
        Intent i = new Intent(Intent.ACTION_SENDTO, smsToUri);
        i.putExtra("sms_body", " ");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> packages = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (packages != null && packages.size() > 0) {
            smsAppCache = true;
            return true;
        }
        smsAppCache = false;
        return false;
    }

    public static boolean isLofterInstalled(Context context) {
        if (lofterInstalledCache != null) {
            return lofterInstalledCache;
        }
        lofterInstalledCache = isPackageInstalled(context, "com.lofter.android");
        return lofterInstalledCache;
    }

    public static boolean isPackageInstalled(Context context, String pckName) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an unknown name, which is mapped to
            // not installed.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pckName, 0);
            if (packageInfo != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Reads the whole stream as text in 1024-char chunks, using the platform default charset. The
     * stream is not closed here, so the caller still owns it. An IOException ends reading and
     * returns whatever was read before it.
     */
    public static String readStream(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuffer sb = new StringBuffer();

        int appendLength;
        int bufferLength = 1024;
        char[] temp = new char[bufferLength];
        try {
            // read returns -1 at end of stream; a zero-length read adds nothing and the loop goes
            // on.
            while ((appendLength = reader.read(temp)) >= 0) {
                if (appendLength > 0) {
                    sb.append(temp, 0, appendLength);
                }
            }
        } catch (IOException e) {
        }
        return sb.toString();
    }

    public static List<String> getWritableMountPoints() {

        List<String> pointList = new LinkedList<String>();

        // Only direct children of /mnt are checked; an absent or unlistable /mnt yields an empty
        // list.
        File f = new File("/mnt");

        if (f.exists()) {
            File[] files = f.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory() && file.canWrite()) {
                        pointList.add(file.getPath());
                    }
                }
            }
        }
        return pointList;
    }

    /**
     * Writes srcFile as the only entry of a new zip archive, with the entry named after the source
     * file. Returns false when srcFile is missing or any step throws. zipFile must have a parent
     * path. mkdir creates just one missing level, so a deeper missing path makes the
     * FileOutputStream fail and the call return false.
     */
    public static boolean zipFile(File srcFile, File zipFile) {

        if (srcFile.exists()) {
            if (!zipFile.getParentFile().exists()) {
                zipFile.getParentFile().mkdir();
            }

            ZipOutputStream zos = null;

            FileOutputStream fos = null;
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(srcFile);
                fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(fos);

                ZipEntry ze = new ZipEntry(srcFile.getName());
                byte[] buffer = new byte[1024];

                zos.putNextEntry(ze);

                int r;
                while ((r = fin.read(buffer)) > 0) {
                    zos.write(buffer, 0, r);
                }
                zos.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (null != fin) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // zos is closed before fos so the zip's central directory is written through to
                // the file; closing fos afterwards then acts on an already closed stream.
                if (null != zos) {
                    try {
                        zos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Matches an optional scheme, then either a dotted host whose labels may include CJK
     * characters or a dotted IPv4 address, then an optional port of up to six digits, path
     * segments and an optional query.
     */
    static Pattern URL_PATTERN = Pattern
            .compile("(?i)((http|https|ftps|sftp|3g|wap)://)?((((3g|wap|www)\\.)?([a-zA-Z0-9\\u4e00-\\u9fa5\\._-]+\\.[a-zA-Z]{2,6}))|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,6})?(/[a-zA-Z0-9$-&(-/!:;=_\\u4e00-\\u9fa5]*)*(\\?([a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*(=[a-zA-Z0-9$-&(-/!:;_\\u4e00-\\u9fa5]*)*)?)?");

    /**
     * Matches size=W*H with optional quotes; groups 2 and 3 hold the numbers, e.g. size="640*480"
     * gives 640 and 480.
     */
    static Pattern SIZE_PATTERN = Pattern.compile("size=('|\")?(\\d+)\\*(\\d+)('|\")?");

    /**
     * Matches opening link, img and script tags that carry at least one attribute; the inline (?i)
     * makes the tag names case-insensitive.
     */
    static Pattern LINK_PATTERN = Pattern.compile("(<(?i)link\\s+[^>]+>|<(?i)img\\s+[^>]+>|<(?i)script\\s+[^>]+>)");

    /**
     * A local part of 1 to 256 allowed characters, then a domain label starting with a letter or
     * digit and at least one dotted label after it, so user@host without a dot fails.
     */
    public static final Pattern EMAIL_PATTERN = Pattern
            .compile("[a-zA-Z0-9\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Exactly eleven digits and nothing else, e.g. 12345678901; plus signs, spaces and dashes
     * fail.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("^\\d{11}$");

    /**
     * matches() requires the whole address to fit the pattern; a null address throws.
     */
    public static boolean isValidEmail(String address) {
        return EMAIL_PATTERN.matcher(address).matches();
    }

    /** A sign-in name is a mail address or a mobile number. */
    public static boolean isValidLoginName(String name) {
        return isValidEmail(name) || isValidPhone(name);
    }

    public static boolean isValidPhone(String mobiles) {
        return PHONE_PATTERN.matcher(mobiles).matches();
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getTrimmedVersionName(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = version.trim();
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (version != null) {
            if (version.length() > 0) {
                // Keeps the text before the first space, e.g. "5.2.1 beta" becomes "5.2.1".
                // Because of the earlier trim, a space is never at index 0.
                int idx = version.indexOf(' ');

                if (idx > 0) {
                    version = version.substring(0, idx);
                }
            }
        }

        return version;
    }

    public static int getBuildNumber(Context context) {
        int num = 0;
        try {
            num = DebugConstant.buildNumber;
        }
        catch (Exception e) {
        }

        return num;
    }

    /**
     * Formatted as width, "x", height in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return String.valueOf(dm.widthPixels) + "x" + String.valueOf(dm.heightPixels);
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The larger of width and height, so the result is the same in portrait and landscape;
     * 1080x1920 gives 1920.
     */
    public static int getLongerSide(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int w = dm.widthPixels;
        int h = dm.heightPixels;

        return h > w ? h : w;
    }

    /** Physical pixels per inch across the screen. */
    public static float getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static float getResourceDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static String getSimOperatorCode(Context context) {
        return PhoneUtil.getDeviceId2(context);
    }

    /**
     * Appends '.' and the build number, e.g. version 5.2.1 with build 123 gives 5.2.1.123. The
     * text of an int is never empty, so the check always passes and the suffix is always added.
     */
    public static String getAppVersionWithBuild(Context context) {

        String versionString = getVersionName(context);

        try {
            if (!TextUtils.isEmpty(String.valueOf(getDebugBuildNumber(context)))) {
                versionString += ("." + getDebugBuildNumber(context));
            }
        } catch (Exception exception) {

            exception.printStackTrace();
        }

        return versionString;
    }

    private static int getDebugBuildNumber(Context context) {
        int num = 0;

        try {
            num = DebugConstant.buildNumber;
        }
        catch (Exception e) {

        }

        return num;
    }

    /**
     * Returns 1, 2 or 3 for the three recognised carrier groups, and -1 when none matches or no
     * SIM is ready. The network operator name is tried first, with its spaces removed.
     */
    public static int getOperatorType(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String operatorName = null;
        boolean isSimCardReady = false;

        if (telephonyManager != null) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                isSimCardReady = true;
            }
        }

        int imsiStatus = isSimCardReady ? 0 : -1;
        if (imsiStatus == 0) {
            // If the name is empty, the numeric operator code takes its place. The lists below
            // also match codes such as 46001, which gives 2.
            operatorName = telephonyManager.getNetworkOperatorName();
            String operatorCode = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(operatorName)) {
                operatorName = operatorName.replaceAll(" ", "");
            } else {
                operatorName = operatorCode;
            }
        }

        // Placeholder only; every branch below assigns the result.
        int operatorType = 0xffffffff;
        if (TextUtils.isEmpty(operatorName)) {
            operatorType = -1;
        } else {
            if ((operatorName.compareToIgnoreCase("中国移动") == 0) || (operatorName.compareToIgnoreCase("CMCC") == 0)
                    || (operatorName.compareToIgnoreCase("ChinaMobile") == 0)
                    || (operatorName.compareToIgnoreCase("46000") == 0)) {
                operatorType = 1;
            } else if ((operatorName.compareToIgnoreCase("中国电信") == 0)
                    || (operatorName.compareToIgnoreCase("ChinaTelecom") == 0)
                    || (operatorName.compareToIgnoreCase("46003") == 0)
                    || (operatorName.compareToIgnoreCase("ChinaTelcom") == 0)
                    || (operatorName.compareToIgnoreCase("460003") == 0)) {
                operatorType = 3;
            } else if ((operatorName.compareToIgnoreCase("中国联通") == 0)
                    || (operatorName.compareToIgnoreCase("ChinaUnicom") == 0)
                    || (operatorName.compareToIgnoreCase("46001") == 0)
                    || (operatorName.compareToIgnoreCase("CU-GSM") == 0)
                    || (operatorName.compareToIgnoreCase("CHN-CUGSM") == 0)
                    || (operatorName.compareToIgnoreCase("CHNUnicom") == 0)) {
                operatorType = 2;
            } else {

                // Unrecognised names fall back to prefix checks on getSimOperatorCode, e.g. a
                // value starting with 46002 gives 1 and one starting with 46003 gives 3.
                String operatorCode = null;

                operatorCode = getSimOperatorCode(context);

                if (TextUtils.isEmpty(operatorCode)) {
                    operatorType = -1;

                } else if (operatorCode.startsWith("46000") || operatorCode.startsWith("46002") || operatorCode.startsWith("46007")) {
                    operatorType = 1;

                } else if (operatorCode.startsWith("46001")) {
                    operatorType = 2;
                } else if (operatorCode.startsWith("46003")) {
                    operatorType = 3;
                } else {
                    operatorType = -1;
                }
            }
        }

        return operatorType;
    }

    public static boolean isApplicationInstalled(Context context, String pkname) {

        // A null or empty name returns false without asking PackageManager.
        if ((pkname == null) || ("".equals(pkname))) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkname, 0);
            if (info != null) {
                return true;
            } else
                return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMeizu() {
        // Exact, case-sensitive match on Build.BRAND; isQiku and isM351 use the same rule on their
        // fields.
        String BRAND = Build.BRAND;
        return !TextUtils.isEmpty(BRAND) && BRAND.equals("Meizu");
    }

    public static boolean isQiku() {
        String BRAND = Build.BRAND;
        return !TextUtils.isEmpty(BRAND) && BRAND.equals("Qiku");
    }

    public static boolean isM351() {
        String MODEL = Build.MODEL;
        return !TextUtils.isEmpty(MODEL) && MODEL.equals("M351");
    }

    /** Without Google Play services GCM cannot register. */
    public static boolean isGcmUnsupportedRom() {
        return !isPackageInstalled(ContextUtil.getContext(), "com.google.android.gms");
    }

    /** Xiaomi phones and MIUI get their pushes through XiaoMiPush instead of GCM. */
    public static boolean isGcmDisabledRom() {
        return isXiaomi() || isMiui();
    }

    /** Meizu's ROM draws its own bounce at the list ends. */
    public static boolean shouldDisableOverScroll() {
        return isMeizu();
    }

    /** The user turned the app's notifications off in the system settings. */
    public static boolean isPopupBlocked() {
        return !androidx.core.app.NotificationManagerCompat.from(ContextUtil.getContext()).areNotificationsEnabled();
    }

    /** Windows over other apps need the overlay permission from Android 6.0 on. */
    public static boolean isOverlayBlocked() {
        // canDrawOverlays exists only from API 23 on, so the version check must come first; older
        // versions always report not blocked.
        return Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(ContextUtil.getContext());
    }

    public static boolean isTranslucentStatusEnabled(Activity activity) {
        // Reads the window's current layout flags, so it reflects only flags set before this call.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static boolean isFullScreenEnabled(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Lora is offered only when the build carries assets/fonts/Lora-Regular.ttf. */
    public static boolean isLoraFontHidden() {
        try {
            // Opening and closing the asset is enough to prove it exists; any IOException,
            // including a missing file, hides the font.
            ContextUtil.getContext().getAssets().open("fonts/Lora-Regular.ttf").close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * isMiui memoizes its answer in these two fields under the class lock, so the getprop process
     * runs at most once per process.
     */
    private static boolean miuiChecked = false;

    private static boolean miuiResult = false;

    // 是否是小米手机
    public static boolean isXiaomi() {
        String MODEL = Build.MODEL;
        // The model prefix match is case-sensitive; failing that, the manufacturer is compared
        // ignoring case.
        boolean isXiaomi = !TextUtils.isEmpty(MODEL) && MODEL.startsWith("Mi");
        if (!isXiaomi) {
            final String MANUFACTURER = Build.MANUFACTURER;
            if (!(MANUFACTURER == null)) {
                isXiaomi = "Xiaomi".equalsIgnoreCase(MANUFACTURER);
            }
        }
        return isXiaomi;
    }

    public static synchronized boolean isMiui() {
        if (!miuiChecked) {
            miuiResult = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
            miuiChecked = true;
        }
        return miuiResult;
    }

    /**
     * Runs the getprop shell command and returns its first output line, or null when the command
     * cannot start or prints nothing. The process is destroyed in finally whether or not reading
     * succeeded.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (p != null) {
                p.destroy();
            }
        }

        return line;
    }

    /**
     * Before API 17 Settings.Global does not exist, so false is returned. The first call probes
     * two vendor keys in order and caches whichever exists in navigationBarKey; a value of 1 means
     * hidden. When neither key exists the result is false, and the probe runs again on the next
     * call.
     */
    public static boolean isNavigationBarHidden(Activity activity) {
        boolean isHide = true;
        if (Build.VERSION.SDK_INT < 17) {
            isHide = false;
        } else if (!TextUtils.isEmpty(navigationBarKey)) {
            int value = getGlobalInt(activity.getContentResolver(), navigationBarKey);
            isHide = value == 1;
        } else {
            ContentResolver cr = activity.getContentResolver();
            int hide = getGlobalInt(cr, "navigationbar_hide_bar_enabled");
            if (hide != -1) {
                navigationBarKey = "navigationbar_hide_bar_enabled";
                isHide = hide == 1;
            } else {
                int min = getGlobalInt(cr, "navigationbar_is_min");
                if (min != -1) {
                    navigationBarKey = "navigationbar_is_min";
                    isHide = min == 1;
                } else {
                    isHide = false;
                }
            }
        }
        return isHide;
    }

    /**
     * -1 stands for both a missing setting and any failure, so a setting whose real value is -1
     * looks missing to callers.
     */
    private static int getGlobalInt(ContentResolver cr, String key) {
        int value = -1;
        try {
            value = Settings.Global.getInt(cr, key);
        } catch (Exception e) {
            e.printStackTrace();
            value = -1;
        }
        return value;
    }

    /**
     * Call isNavigationBarHidden first, since nothing is registered until it has found a key.
     * Descendant URIs are observed too, and failures are swallowed.
     */
    public static void registerNavBarObserver(Activity activity, ContentObserver observer) {
        try {
            if (!TextUtils.isEmpty(navigationBarKey)) {
                activity.getContentResolver().registerContentObserver(Settings.Global.getUriFor(navigationBarKey), true, observer);
            }
        } catch (Exception e) {
        }
    }

    public static void unregisterNavBarObserver(Activity activity, ContentObserver observer) {
        try {
            if (activity != null && observer != null) {
                activity.getContentResolver().unregisterContentObserver(observer);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Compares the full physical display size with the size available to apps, and counts a gap in
     * either dimension as a navigation bar. For example, real 1080x2340 against usable 1080x2210
     * gives true. getRealMetrics needs API 17.
     */
    public static boolean hasNavigationBar(WindowManager wm) {
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realDm = new DisplayMetrics();
        display.getRealMetrics(realDm);
        int realHeight = realDm.heightPixels;
        int realWidth = realDm.widthPixels;
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int displayHeight = dm.heightPixels;
        int displayWidth = dm.widthPixels;
        return realWidth - displayWidth > 0 || realHeight - displayHeight > 0;
    }

    /**
     * The three space entities become the backspace character \b, not a space. "&middo;" is mapped
     * along with "&middot;". A null origin throws.
     */
    /** Plain text of a chapter's HTML: tags dropped, entities decoded. */
    public static String formatContent(String content) {
        return Html.fromHtml(content).toString();
    }

    /**
     * The replaceAll patterns here contain no regex metacharacters, so they match literally. Other
     * entities pass through unchanged, e.g. "a&nbsp;&amp;b" becomes a, a backspace, then "&amp;b".
     */
    public static String unescapeHtml(String origin) {
        String converted = origin;
        converted = converted.replaceAll("&nbsp;", "\b");
        converted = converted.replaceAll("&ensp;", "\b");
        converted = converted.replaceAll("&emsp;", "\b");
        converted = converted.replaceAll("&middot;", "·");
        converted = converted.replaceAll("&middo;", "·");
        return converted;
    }

}
