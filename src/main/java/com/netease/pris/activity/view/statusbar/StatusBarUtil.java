/*
 * Switches the status bar icons and text between dark and light and paints a background color,
 * using a different method for each vendor. setStatusBarMode does the dispatch: below Android 4.4
 * it does nothing; MIUI or Xiaomi devices use reflective MIUI window flags, Meizu devices use a
 * reflective Meizu layout-param bit, and other devices use the standard light-status-bar flag. The
 * color is applied only when that dark-mode step succeeds. It is painted either by inserting a
 * colored view above the content on pre-6.0 MIUI, or through Window.setStatusBarColor. The boolean
 * result reports only whether the dark-mode step succeeded.
 */
package com.netease.pris.activity.view.statusbar;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;
import com.netease.pris.util.AndroidUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置状态栏颜色
 */
public class StatusBarUtil {
    /**
     * 让状态栏字体颜色变深或变浅，状态栏底色使用白色。
     *
     * @param context 当前Context
     * @param window  当前Window
     * @param dark    到底是设置状态栏字体颜色深色还是浅色，true-深色，false-浅色
     */
    public static boolean setLightStatusBar(Context context, Window window, boolean dark) {
        // Resolves the background color through SkinManager instead of plain Resources, then hands
        // off to setStatusBarMode, whose result is returned unchanged.
        SkinManager skinManager = SkinManager.getInstance(context);
        int color = skinManager.getColor(R.color.color_ffffff);
        return setStatusBarMode(context, window, color, dark);
    }

    /**
     * 设置状态栏自定义颜色，解决版本兼容问题
     */
    public static boolean setStatusBarMode(Context context, Window window, int color, boolean dark) {
        // A null context or window returns false without touching any window flags.
        if (context == null || window == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //Android 4.4以前的版本，不处理。
            return false;
        }
        // res records only whether the vendor dark-mode step succeeded; the background color is
        // applied only when it is true, and it becomes the return value.
        boolean res = false;
        // MIUI is tested first, so a device matching both vendor checks takes this branch; if the
        // reflection fails here, no other path is tried and false is returned.
        if (AndroidUtil.isMiui() || AndroidUtil.isXiaomi()) {
            res = setMiuiStatusBarDarkMode(window, dark);
            if (res) {
                // With dark false only the MIUI dark flag is cleared; the bar color and system UI
                // flags are left as they were.
                if (dark) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        //Android 6.0以前的版本，在状态栏底层添加颜色View实现状态栏颜色。
                        addColorStatusBarView(context, window, color);
                    } else {
                        //Android 6.0及以上，直接设置底色为color。
                        ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
                        if (contentView != null) {
                            View rootView = contentView.getChildAt(0);
                            if (rootView != null) {
                                // Letting the first content child fit system windows makes it take
                                // the status bar inset as padding, so content stays below the bar
                                // once the translucent flag is cleared.
                                ViewCompat.setFitsSystemWindows(rootView, true);
                            }
                        }
                        // setStatusBarColor has no visible effect while FLAG_TRANSLUCENT_STATUS is
                        // set or FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is missing, so both flags are
                        // adjusted before the color is set.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                        // This replaces every system UI flag with LIGHT_STATUS_BAR alone, so flags
                        // set earlier on the decor view, such as fullscreen or layout flags, are
                        // dropped; setMarshmallowStatusBarDarkMode ORs the flag in instead.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        
                        window.setStatusBarColor(color);//直接设置颜色
                    }
                }
            }
        } else if (AndroidUtil.isMeizu() || AndroidUtil.isMeizu()) {
            //魅族
            res = setMeizuStatusBarDarkMode(window, dark);
            if (res) {
                //Android 5.0以后直接设置底色为color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (dark) {
                        // Dark mode clears both translucent status and translucent navigation and
                        // resets visibility to LAYOUT_STABLE only, so the solid color set next
                        // fills the bar.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        window.getDecorView().setSystemUiVisibility(vis);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(color);//直接设置颜色
                    } else {
                        // Light mode stops the window drawing bar backgrounds and resets all
                        // system UI flags to zero; the color argument is not applied.
                        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    //Android4.4通过设置透明状态栏实现状态栏颜色
                    window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } else {
            //系统6.0以后直接设置底色为color和状态栏字体颜色
            res = setMarshmallowStatusBarDarkMode(window, dark);
            // setMarshmallowStatusBarDarkMode returns false below Android 6.0, so on other devices
            // from 4.4 to 5.x nothing changes and false is returned.
            if (res) {
                if (dark) {
                    setMarshmallowStatusBarColor(context, window, color);
                }
            }
        }
        return res;
    }

    /**
     * 添加一个状态栏颜色底色View，实际效果就相当于修改了状态栏的颜色。比较适合6.0以前的版本。
     *
     * @param context
     * @param window
     * @param color
     */
    private static void addColorStatusBarView(Context context, Window window, int color) {
        // Relies on the decor view's first child being a LinearLayout. With two children, a view
        // of status bar height is inserted at index 0. With three, index 0 is taken to be that
        // inserted view and is only recolored, so repeated calls do not stack views. Any other
        // layout or child count leaves the window unchanged.
        try {
            ViewGroup mDecorView = (ViewGroup) window.getDecorView();
            if (mDecorView.getChildCount() > 0 && mDecorView.getChildAt(0) instanceof LinearLayout) {
                LinearLayout mLinearLayout = (LinearLayout) mDecorView.getChildAt(0);
                if (mLinearLayout.getChildCount() == 2) {
                    View mStatusView = new View(context);
                    FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(context, window));
                    mStatusView.setLayoutParams(statusParams);
                    mStatusView.setBackgroundColor(color);
                    //添加到顶部
                    mLinearLayout.addView(mStatusView, 0);

                } else if (mLinearLayout.getChildCount() == 3) {
                    //如果已经有一个颜色底色view则直接改变底色
                    View statusView = mLinearLayout.getChildAt(0);
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setBackgroundColor(color);
                    }
                }
            }

        } catch (Exception e) {
            // Layout or height lookup failures are only printed; the caller's result from the MIUI
            // step stays true.
            e.printStackTrace();
        }

    }

    /**
     * 把MIUI的状态栏字体变成黑色。
     */
    private static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        // Returns true only when every reflective lookup and the setExtraFlags call succeed; on
        // builds without the MIUI class the lookup throws and false is returned.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
                // These fields are static, so the object passed to getInt is ignored.
                int transparentFlag = field.getInt(layoutParams);
                field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method method = clazz.getMethod("setExtraFlags", int.class, int.class);
                // Dark passes the combined transparent and dark bits as both arguments; light
                // passes zero with only the dark bit as the second argument.
                if (darkmode) {
                    method.invoke(window, transparentFlag | darkModeFlag, darkModeFlag | transparentFlag);
                } else {
                    method.invoke(window, 0, darkModeFlag);
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 把魅族的状态栏字体变成黑色。
     */
    private static boolean setMeizuStatusBarDarkMode(Window window, boolean darkmode) {
        // Reflects into Meizu-only fields of WindowManager.LayoutParams; on other builds
        // getDeclaredField throws and false is returned.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams params = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(params);
                // Only the dark-icon bit changes: dark ORs it in, light ANDs with its complement,
                // and the other meizuFlags bits are kept.
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(params, value);
                // The edited params must be passed back through setAttributes for the window to
                // apply the change.
                window.setAttributes(params);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 把Android版本6.0以上状态栏改成亮色，也就是字体和icon变成深色。
     */
    private static boolean setMarshmallowStatusBarDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark ORs the light-status-bar flag into the current flags and keeps the others;
            // light replaces all flags with SYSTEM_UI_FLAG_VISIBLE, which is zero, so the other
            // flags are cleared too.
            if (dark) {
                //设置白底黑字和icon
                int vis = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                window.getDecorView().setSystemUiVisibility(vis);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            result = true;
        }
        return result;

    }

    /**
     * 直接用Android 6.0的system api设置状态栏底色。
     *
     * @param context
     * @param window
     * @param color
     */
    private static void setMarshmallowStatusBarColor(Context context, Window window, int color) {
        // Same steps as the MIUI 6.0 branch of setStatusBarMode, but without changing system UI
        // visibility; below 6.0 it does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                ViewCompat.setFitsSystemWindows(rootView, true);
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @param window
     * @return
     */
    public static int getStatusBarHeight(Context context, Window window) {
        int statusBarHeight1;
        // The internal dimension's resource id is read by reflection and converted to pixels with
        // this context's resources; the field is static, so the created instance only supplies an
        // argument to get.
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = (Integer) clazz.getField("status_bar_height").get(object);
            statusBarHeight1 = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback is the top of the window's visible display frame, which sits below the
            // status bar when the bar is shown, so this result depends on the window's current
            // layout.
            Rect rectangle = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBarHeight1 = rectangle.top;
        }
        return statusBarHeight1;
    }
}
