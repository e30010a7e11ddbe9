/*
 * Holds the process-wide Application and whether the current process is the app's main process.
 * init stores both once and the static getters read them, so they return null or throw until init
 * has run.
 */
package com.netease.yq.common.adsdk.tools;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;

public class ContextHelper {
  /**
   * Set only by init and false until then.
   */
  private static boolean mainProcess;
  private static String processName;

  public static String getProcessName() {
    // Application.getProcessName exists from API 28; older releases call the hidden
    // ActivityThread.currentProcessName by reflection, and any reflection failure gives null.
    if (Build.VERSION.SDK_INT >= 28) {
      return Application.getProcessName();
    } else {
      try {
        @SuppressLint({"PrivateApi"}) Class<?> activityThread = Class.forName("android.app.ActivityThread");
        return (String)activityThread.getDeclaredMethod("currentProcessName", new Class[0]).invoke(null);
      } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        return null;
      }
    }
  }

  @Nullable
  public static Resources getResources() {
    Context context = getApplication();
    return context != null ? context.getResources() : null;
  }

  public static void init(@NonNull Application application) {
    // Only the first call takes effect, and later calls with another Application are ignored.
    if (ContextHelper.application == null) {
      ContextHelper.application = application;
      processName = getProcessName();
      if (processName == null) {
        // An unknown process name is treated as the main process.
        mainProcess = true;
      } else {
        // The main process is the one named exactly like the package; a secondary process such as
        // "pkg:remote" compares false.
        mainProcess = TextUtils.equals(processName, application.getPackageName());
      }
    }
  }
  private static Application application;
  public static Application getApplication() {
    return application;
  }



  public static Context getApplicationContext() {
    return application.getApplicationContext();
  }


  public static int getColor(@ColorRes int id) {
    return ContextCompat.getColor(getApplication(), id);
  }

  public static String getString(int id) {
    return getApplication().getString(id);
  }
  public static boolean isMainProcess() {
    return mainProcess;
  }
}
