/*
 * Chooses once, at class load, a WebViewAdapter subclass that matches the running SDK level, and
 * caches that subclass's single-Context constructor; newWebView then builds instances through
 * reflection. The isSDK helpers expose the same detected level, so callers such as WebViewAdapter
 * can branch on it.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;

import com.netease.pris.util.VersionUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class WebViewFactory {

    /**
     * Replaced in the static block by the detected version, which the class choice and every isSDK
     * check read.
     */
    private static int mSDKVersion = 4;
    private static Constructor mWebViewContructor;
    static {
        mSDKVersion = VersionUtils.getSdkVersion();
        try
        {
            Class[] arg = new Class[1];
            arg[0] = Context.class;
            // The ranges below 8, exactly 8, 9 to 13, 14 to 15, and 16 and up cover every level,
            // so each level maps to one class name; for example, level 11 loads WebViewV9_V13.
            if (mSDKVersion < 8)
                mWebViewContructor =
                Class.forName("com.netease.pris.activity.view.WebViews.WebViewV8Early").getConstructor(arg);
            else if (mSDKVersion == 8)
                mWebViewContructor =
                Class.forName("com.netease.pris.activity.view.WebViews.WebViewV8").getConstructor(arg);
            else if ((mSDKVersion >= 9) && (mSDKVersion <= 13))
                mWebViewContructor =
                Class.forName("com.netease.pris.activity.view.WebViews.WebViewV9_V13").getConstructor(arg);
            else if ((mSDKVersion >= 14) && (mSDKVersion < 16))
                mWebViewContructor =
                Class.forName("com.netease.pris.activity.view.WebViews.WebViewV14_V15").getConstructor(arg);
            else if (mSDKVersion >= 16)
                mWebViewContructor =
                Class.forName("com.netease.pris.activity.view.WebViews.WebViewV16").getConstructor(arg);
        }
        catch (ClassNotFoundException e)
        {
            // On any lookup failure the constructor stays null.
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }
    
    public static boolean isSDK8Early() {
        return mSDKVersion < 8;
    }
    
    public static boolean isSDK16Above() {
        return mSDKVersion >= 16;
    }
    
    public static boolean isSDK14Above() {
        return mSDKVersion >= 14;
    }
    
    
	/**
	 * Returns null when construction throws one of the caught reflective exceptions, so callers
	 * must check the result.
	 */
	public static WebViewAdapter newWebView(Context context){
		WebViewAdapter adapter = null;
		try
		{
		
		    Object arglist[] = new Object[1];
            arglist[0] = context; 
            adapter =  (WebViewAdapter) mWebViewContructor.newInstance(arglist);
		}
    
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
		return adapter;
	}
}
