/*
 * Static helpers shared across the app: the app version and distribution channel, Chinese-unit
 * formatting of counts, word counts and file sizes, directory deletion through a rename followed
 * by shell commands, MD5 checking, and small view, process and task utilities. getVersionName
 * caches its result in the static versionName field, and every channel check goes through
 * getWalleChannel. The two debug switches read a stored preference when its key is present and
 * fall back to DebugConstant defaults otherwise. All methods are static and stateless apart from
 * that cached version name.
 */
package com.netease.pris.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meituan.android.walle.WalleChannelReader;
import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.pris.DebugConstant;
import com.netease.util.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

    /**
     * The context argument is not read; the level comes straight from DebugConstant.
     */
    public static int getDebugLevel(Context context) {
        try {
            return DebugConstant.debugLevel;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     *
     * @param first first version to be compared
     * @param second the other version
     * @return -1 if first < second, 0 if first == second, 1 if first > second
     */
    public static int compareVersion(String first, String second) {
        // Only the first x.y.z run in each string counts, so "v1.2.3-beta" compares as 1.2.3. If
        // either string has no such run, the result is 0, as if the versions were equal.
        Pattern pattern = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)");
        int compare = 0;
        Matcher firstMatcher = pattern.matcher(first);
        Matcher secondMatcher = pattern.matcher(second);
        if (firstMatcher.find() && secondMatcher.find()) {
            // Packs the three parts into one int with 10 bits for minor and patch, so "1.2.3"
            // scores (1<<20)|(2<<10)|3 = 1050627.
            int firstScore = (Integer.parseInt(firstMatcher.group(1)) << 20) |
                    (Integer.parseInt(firstMatcher.group(2)) << 10) | (Integer.parseInt(firstMatcher.group(3)));
            int secondScore = (Integer.parseInt(secondMatcher.group(1)) << 20) |
                    (Integer.parseInt(secondMatcher.group(2)) << 10) | (Integer.parseInt(secondMatcher.group(3)));
            compare = firstScore < secondScore ? -1 : (firstScore == secondScore ? 0 : 1);
        }
        return compare;
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<String, String>();
        StringTokenizer tokenizer = new StringTokenizer(query, "&");
        while (tokenizer.hasMoreTokens()) {
            String pair = tokenizer.nextToken();
            int eq = pair.indexOf('=');
            // Drops pairs with no '=' or an empty key, so "a=1&=2&b" yields only {a=1}. A repeated
            // key keeps its last value.
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                result.put(URLDecoder.decode(pair.substring(0, eq)), URLDecoder.decode(value));
            }
        }
        return result;
    }
    public static boolean isValidStep(int step, int base, int increment) {
        // True only when all three inputs are positive and step lies on base, base+increment, and
        // so on. With base 10 and increment 5, 20 passes, 22 fails, and 5 fails.
        return !(step <= 0 || base <= 0 || increment <= 0 || step < base) && (step - base) % increment == 0;
    }
    /**
     * Null and non-numeric input both raise NumberFormatException in Integer.parseInt, so both
     * give 0. Values that overflow int also give 0.
     */
    public static int toIntOrZero(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }
    public static long toLongOrZero(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }
    /**
     * Two nulls count as equal. A null s2 against a non-null s1 gives false through
     * equalsIgnoreCase.
     */
    public static boolean equalsIgnoreCaseNullable(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        }
        return s1.equalsIgnoreCase(s2);
    }

    static byte[] keyBytes = new byte[16]; // 填入实际密钥

    /**
     * Public cache filled lazily by getVersionName.
     */
    public static String versionName = null;

    public static String getVersionName(Context ctx) {
        // An empty string counts as unloaded, so a failed lookup, which returns "", is retried on
        // the next call.
        if (versionName == null || versionName.length() == 0) {
            versionName = loadVersionName(ctx);
        }

        return versionName;
    }

    public static String loadVersionName(Context ctx) {
        String verName = "";
        try {
            verName = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String formatCount(long count) {
        if (count <= 10000) {
            return String.format("%d", count);
        } else if (count <= 1000000) {
            // Exact multiples of 10000 print as whole 万 units, for example 30000 gives "3万".
            if (count % 10000 == 0) {
                return String.format("%d万", count / 10000);
            } else {
                // Otherwise the count is rounded up to thousands and shown in tenths of 万. For
                // 12345, ceil(12.345) is 13, giving "1.3万". For 19001 the value is 20, and since
                // 20 % 10 is 0 the output is "2万".
                double c = Math.ceil(count / 1000.0);
                if (NumberUtils.isZero(c % 10)) {
                    return String.format("%.0f万", c / 10);
                } else {
                    return String.format("%.1f万", c / 10);
                }
            }
        } else if (count < 100000000) {
            // From above 1,000,000 up to 100,000,000 the count is rounded up to whole 万, so
            // 1234567 gives "124万".
            return String.format("%.0f万", Math.ceil(count / 10000.0));
        } else {
            // Looks at the millions and ten-millions digits to choose the precision. 120,000,000
            // has a millions digit of 0 and a ten-millions digit of 2, so it prints "1.2亿".
            // 123,000,000 has a millions digit of 3 and prints "1.23亿". The format rounds here
            // rather than rounding up.
            if ((int) (count / 1E06) % 10 == 0) {
                if ((int) (count / 1E07) % 10 == 0) {
                    return String.format("%.0f亿", count / 100000000.0);
                } else {
                    return String.format("%.1f亿", count / 100000000.0);
                }
            } else {
                return String.format("%.2f亿", count / 100000000.0);
            }
        }
    }


    public static String formatCountShort(long count) {
        // Unlike formatCount, plain digits are kept up to 999,999.
        if (count < 1000000) {
            return String.valueOf(count);
        }

        if (count < 100000000) {
            if (count % 10000 == 0) {
                return String.format("%d万", count / 10000);
            }

            double c = Math.ceil(count / 1000.0);
            if (NumberUtils.isZero(c % 10)) {
                return String.format("%.0f万", c / 10);
            }
            return String.format("%.1f万", c / 10);
        }

        // At or above 100,000,000, exact multiples print as whole 亿. Other values are rounded up
        // to tenths of 亿, so 123,000,000 gives ceil(12.3) = 13, which prints "1.3亿".
        if (count % 100000000 == 0) {
            return String.format("%d亿", count / 100000000);
        }

        double c = Math.ceil(count / 10000000.0);
        if (NumberUtils.isZero(c % 10)) {
            return String.format("%.0f亿", c / 10);
        }

        return String.format("%.1f亿", c / 10);
    }

    public static String formatApproxCount(long count) {
        if (count <= 10000) {
            // Rounds up to the next thousand with an "约" prefix, so 1234 gives "约2000" and 0 gives
            // "约0".
            double ceil = 1000 * Math.ceil(count / 1000.0);
            return String.format("约%.0f", ceil);
        } else if (count <= 1000000) {
            if (count % 10000 == 0) {
                return String.format("%d万", count / 10000);
            } else {
                double c = Math.ceil(count / 1000.0);
                if (NumberUtils.isZero(c % 10)) {
                    return String.format("%.0f万", c / 10);
                } else {
                    return String.format("%.1f万", c / 10);
                }
            }
        } else {
            // There is no 亿 tier; large counts stay in whole 万, rounded up.
            return String.format("%.0f万", Math.ceil(count / 10000.0));
        }
    }

    public static String formatWordCount(long count) {
        if (count <= 10000) {
            // Rounds up to thousands, so 1500 gives "2000字".
            return String.format("%d字", (int) Math.ceil(count / 1000.0) * 1000);
        } else {
            if (count % 10000 == 0) {
                return String.format("%d万字", count / 10000);
            } else {
                // Above 10000 uses tenths of 万 with no upper unit. For 123456, ceil(123.456) is
                // 124, giving "12.4万字".
                double c = Math.ceil(count / 1000.0);
                if (NumberUtils.isZero(c % 10)) {
                    return String.format("%.0f万字", c / 10);
                } else {
                    return String.format("%.1f万字", c / 10);
                }
            }
        }
    }

    public static String formatFileSize(long bytes) {
        long kilo = 1024;
        long mega = kilo * kilo;

        if (bytes < mega) {
            // Below 1 MiB the size is whole KiB rounded up, so 1500 bytes gives "2K" and 0 gives
            // "0K".
            return String.format("%.0fK", Math.ceil(bytes / 1024.0));
        } else if (bytes % mega == 0) {
            return String.format("%dM", (bytes / mega));
        } else {
            // Rounds up to whole KiB, then prints MiB to one decimal. For 1,600,000 bytes,
            // 1563/1024 ≈ 1.53, which prints "1.5M".
            return String.format("%.1fM", Math.ceil(bytes / 1024.0) / 1024);
        }
    }

    public static int msToDays(long ms) {
        // Any partial day counts as a full day: 1 ms gives 1, and 86,400,001 ms gives 2.
        return (int)Math.ceil(ms * 1.0 / (24 * 60 * 60 * 1000));
    }

    /**
     * Returns true when the path does not exist. It returns false only when starting or waiting on
     * a shell command throws. A failed rename is logged but does not change the result.
     */
    public static boolean deleteAllFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            String oldPath = file.getPath();
            if (oldPath.endsWith("/")) {
                oldPath = oldPath.substring(0, oldPath.length() - 1);
            }
            // Moving the directory aside first frees the original path at once, for example
            // "/sdcard/x" becomes "/sdcard/x_tmp".
            String newPath = oldPath + "_tmp";
            try {
                File newFile = new File(newPath);
                if (!newFile.exists()) {//临时路径尚不存在时直接重命名
                    if (!file.renameTo(new File(newPath))) {
                        NTLog.e("Util", "rename file fail in delAllFiles");
                    }
                } else {
                    // When the temp directory already exists, mv moves the old directory inside
                    // it, so the later rm -r removes both.
                    Process process = Runtime.getRuntime().exec(new String[] {
                            "mv", oldPath, newPath
                    });
                    process.waitFor();
                }

                // The rm process is not waited on, so the method can return before the files are
                // gone.
                Runtime.getRuntime().exec(new String[] {
                        "rm", "-r", newPath
                });
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

   /**
    * 是否主渠道
    **/
    public static boolean isPrimaryChannel() {
        // The channel is read twice, and each read queries WalleChannelReader again.
        return !TextUtils.isEmpty(getChannel())
                && getChannel().equals("131217002");
    }
    
    /**
     * 是否第二渠道
     **/
    public static boolean isSecondaryChannel() {
        return !TextUtils.isEmpty(getChannel())
                && getChannel().equals("111215001");
    }
    /**
     * 是否第三渠道
     */
    public static boolean isTertiaryChannel() {
        return !TextUtils.isEmpty(getChannel())
                && getChannel().equals("140922001");
    }

    /**
     * 获取渠道
     */
    public static String getWalleChannel(Context context) {
        // Falls back to DebugConstant.defaultChannel when the package carries no channel, so a
        // non-empty result depends on that default.
        return TextUtils.isEmpty(WalleChannelReader.getChannel(context)) ? DebugConstant.defaultChannel
                : WalleChannelReader.getChannel(context);
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName(Context context) {
        return getWalleChannel(context);
    }

    /**
     * 获取渠道编号
     */
    public static String getChannel() {
        // Uses the application-wide context from ContextUtil, so callers need no context of their
        // own.
        return getWalleChannel(ContextUtil.getContext());
    }

    /**
     * check MD5.
     */
    public static boolean checkMd5(InputStream in, String checkSum) {
        boolean b = false;

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[4096];
            int byteCount;
            // Reading stops on a count of 0 or -1. The stream is closed whether or not hashing
            // completes.
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            in.close();
            // BigInteger drops leading zero bytes, so the hex string is left-padded to the full 32
            // characters before comparison.
            String s = new BigInteger(1, digester.digest()).toString(16);
            while (s.length() < 32) {
                s = "0" + s;
            }
            // The comparison is case-sensitive against lowercase hex. Any exception, including a
            // null checkSum, leaves the result false.
            b = checkSum.equals(s);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }

        return b;
    }

    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. At density
        // 2.0, 10.3dp gives (int)21.1 = 21.
        return (int) (r.getDisplayMetrics().density * dp + 0.5f);
    }

    public static boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The application's processName is the name of the default process. A service running in a
        // ":suffix" process has a different name and yields false.
        String mainProcess = context.getApplicationInfo().processName;
        List<ActivityManager.RunningAppProcessInfo> processes = am
                .getRunningAppProcesses();
        if (processes != null && processes.size() > 0) {
            for (ActivityManager.RunningAppProcessInfo rprocess : processes) {
                // A null or empty process list also ends in false.
                if (rprocess.pid == pid
                        && rprocess.processName.equalsIgnoreCase(mainProcess)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        cancelTask(task, true);
    }

    /**
     * Null and finished tasks are ignored. The single-argument overload interrupts a running task.
     */
    public static void cancelTask(AsyncTask<?, ?, ?> task, boolean interrupt) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(interrupt);
        }
    }

    public static String getSystemProperty(String key) {
        Process getprop = null;
        BufferedReader reader = null;
        try {
            getprop = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(getprop
                    .getInputStream()), 1024);
            // Returns only the first line of getprop output, which is null if the command prints
            // nothing. The process is destroyed in finally in every case.
            return reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (getprop != null) {
                getprop.destroy();
            }
        }
    }

    public static boolean isSameDay(long time1, long time2) {
        // One Calendar in the default time zone is reused for both instants, so "same day" means
        // the same local calendar date.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        int day1 = cal1.get(Calendar.DAY_OF_MONTH);
        cal1.setTimeInMillis(time2);
        int year2 = cal1.get(Calendar.YEAR);
        int month2 = cal1.get(Calendar.MONTH);
        int day2 = cal1.get(Calendar.DAY_OF_MONTH);

        return year1 == year2 && month1 == month2 && day1 == day2;
    }
    
    public static void setListViewHeightByChildren(ListView listView) { 
        ListAdapter listAdapter= listView.getAdapter();  
        if (listAdapter== null) {  
            // pre-condition  
            return;  
        }  

        int totalHeight = 0;  
        // Each item view is built fresh with no convertView and measured with an unspecified spec,
        // because a measure spec of 0 is UNSPECIFIED mode.
        for (int i = 0; i < listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0);  // 计算子项view 的宽高 
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度 
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
        // Dividers sit only between items, so n items add n-1 divider heights, and an empty
        // adapter sets the height to 0. The list's layout params must already exist.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  

        listView.setLayoutParams(params); 
    }  

    public static String highlightText(String content, String highlightText, boolean isred) {
        if(isred) {
            return highlightTextWithColor(content, highlightText, "#99331F");
        }
        return highlightTextWithColor(content, highlightText, "#1885F2");
    }

    public static String highlightTextWithColor(String content, String highlightText, String htmlColorString) {
        if(TextUtils.isEmpty(content)) {
            return "";
        }

        // Only the first occurrence is wrapped. Content "abcb" with highlight "b" becomes "a<font
        // color='…'>b</font>cb".
        if(!TextUtils.isEmpty(highlightText) && content.contains(highlightText)) {
            int index = content.indexOf(highlightText);
            String list = content.substring(0, index);
            list = list + "<font color='"+htmlColorString+"'>" + content.substring(index, index + highlightText.length())
                    + "</font>" + content.substring(index + highlightText.length());

            return list;
        }

        return content;
    }


    public static  String getCurrentTimestamp() {
        // A new formatter is created on each call. Milliseconds follow a colon rather than a dot.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return sdf.format(new Date());
    }
    public static String buildUserAgent() {
    	Context context = ContextUtil.getContext();

    	return String.format("PRIS/%s (%s; android; %s; %s; android) 1.4.1", 
    			AndroidUtil.getVersionName(context),
    			PhoneUtil.getScreenSizeText(context),
    			VersionUtils.getSystemVersion(),
    			PhoneUtil.getLocaleTag(context)
    			);
    }
    public static String getLastSegment(String value) {
        if(TextUtils.isEmpty(value)) {
            return null;
        }
        // Returns the text after the last dot: "a.b.c" gives "c", "abc" gives "abc", "abc." gives
        // "", and null or empty gives null.
        int index = value.lastIndexOf(".");
        if(index < 0) {
            return value;
        }
        return value.substring(index + 1);
    }

    /** The test host to use: the address set with PrefConfig.setTestServerUrl, else testHost. */
    public static String testServerUrl(String testHost) {
        String url = PrefConfig.getTestServerUrl();
        return TextUtils.isEmpty(url) ? testHost : url;
    }

    public static boolean isDebugSwitchOne() {
        if(!PrefConfig.hasTestServerKey()){//用户未手动设置
            return DebugConstant.isTestServerByDefault();//使用默认设置
        } else {
            return PrefConfig.isTestServer();//用户已手动设置
        }
    }

    /**
     * Uses its own preference key and default, so this switch is set independently of
     * isDebugSwitchOne.
     */
    public static boolean isDebugSwitchTwo() {
        if(!PrefConfig.hasDaTestServerKey()){//用户未手动设置
            return DebugConstant.isDaTestServerByDefault();//使用默认设置
        } else {
            return PrefConfig.isDaTestServer();//用户已手动设置
        }
    }
}
