/*
 * Bridges the host app to a separately loaded plugin package through a lazily created
 * DexClassLoader and reflection. Each public request method first calls reloadPlugin(false) so the
 * shared loader exists, loads a plugin class by its fully qualified name, gets that class's
 * singleton through a static getInstance, and invokes a named method with an exact parameter type
 * list. A result is returned only when it has the expected type (Bundle or String); otherwise, or
 * on any exception, the caller gets null. A ClassNotFoundException also clears the loader, so the
 * next request builds a new one.
 */
package com.netease.pris.plgin.cmcc;

import android.content.Context;
import android.os.Bundle;

import com.netease.activity.util.ContextUtil;
import com.netease.pms.PluginUtil;
import com.netease.pris.util.Util;

import dalvik.system.DexClassLoader;

public class CmccPluginImpl {

    private Context context;
    /**
     * Shared by every request method. It is null until reloadPlugin(false) creates it, and goes
     * back to null after reloadPlugin(true) or a ClassNotFoundException.
     */
    private DexClassLoader pluginClassLoader;
    
    private static CmccPluginImpl instance;
    
    /**
     * Double-checked locking on the class object makes sure only one instance is created; later
     * calls return it whatever context they pass.
     */
    public static CmccPluginImpl getInstance(Context context){
        if(instance == null){
           synchronized (CmccPluginImpl.class) {
              if(instance == null){
                  instance = new CmccPluginImpl(context);
              }
            }
        }
        return instance;
    }
    
    private CmccPluginImpl(Context context){
        this.context = ContextUtil.getContext();
    }

    public void release(){
        
    }

    @SuppressWarnings({ "unused" })
    public void reloadPlugin(boolean forceLoad){
        if(forceLoad){
            pluginClassLoader = null;
        }else{
            if(pluginClassLoader == null){
                try {
                    pluginClassLoader = PluginUtil.createClassLoader("plugin_cmcc", "Pris");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    @SuppressWarnings("unused")
    public Bundle requestDownloadNextChapter(Object client, String bookId,
            String chapterId, int epubWidth, String encoding, String format,
            String button) {
        reloadPlugin(false);
        Bundle result = null;
        try {
            // getInstance is static, so the Class object passed as the invoke target is ignored by
            // reflection.
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.CMRead");
            Object cmReadInstance = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz); 
            // The Class array must match the plugin method's declared signature exactly, or
            // getDeclaredMethod throws NoSuchMethodException and this returns null. The user agent
            // goes in as the eighth argument, after the seven caller values.
            Object object = cmReadClazz.getDeclaredMethod("doRequestDownloadNextChapter",Object.class, String.class, String.class, int.class, String.class, String.class, String.class,String.class).invoke(cmReadInstance, client, bookId, chapterId, epubWidth, encoding, format, button,Util.buildUserAgent());
            if(object != null && object instanceof Bundle){
                result = (Bundle) object;
            }
        } catch (ClassNotFoundException e){
            pluginClassLoader = null;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public Bundle requestDownloadChapter(Object client, String bookId,
            String chapterId, int epubWidth, String encoding, String format,
            String userReceipt, String button) {
        reloadPlugin(false);
        Bundle result = null;
        try {
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.CMRead");
            Object cmReadInstance = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz); 
            // Same call as the next-chapter request, with userReceipt inserted before button,
            // which makes nine parameters.
            Object object = cmReadClazz.getDeclaredMethod("doRequestDownloadChapter",Object.class, String.class, String.class, int.class, String.class, String.class, String.class,String.class,String.class).invoke(cmReadInstance, client, bookId, chapterId, epubWidth, encoding, format, userReceipt,button,Util.buildUserAgent());
            if(object != null && object instanceof Bundle){
                result = (Bundle) object;
            }
        } catch (ClassNotFoundException e){
            pluginClassLoader = null;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public String getZipFilePassword(String bookId, String bookLocation){
        String password = null;
        reloadPlugin(false);
        try {
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.CMRead");
            Object cmReadInstance = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz);
            // The returned password is used only if it is a String; any other result leaves null.
            Object object = cmReadClazz.getDeclaredMethod("doGetZipFilePassword", String.class, String.class).invoke(cmReadInstance, bookId, bookLocation);
            if(object != null && object instanceof String){
                password = (String) object;
            }
        } catch (ClassNotFoundException e){
            e.printStackTrace();
            pluginClassLoader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return password;
    }
    
    public String getJsInterfaceName(){
        reloadPlugin(false);
        String jsInterfaceName = null;
        try {
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.CMRead");
            Object cmReadInstance = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz);
            // Takes no arguments; the name is whatever the plugin reports, or null on failure.
            Object object = cmReadClazz.getDeclaredMethod("getJavascriptInterfaceName").invoke(cmReadInstance);
            if(object != null && object instanceof String){
                jsInterfaceName = (String) object;
            }
        } catch (ClassNotFoundException e){
            e.printStackTrace();
            pluginClassLoader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsInterfaceName;
    }
    
    public Object getJsInterface(){
        reloadPlugin(false);
        Object callback = null;
        try {
            // A different plugin class from the other methods: its singleton is returned as-is,
            // without a type check, as the object behind the JavaScript interface.
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.ClientCallbackImpl");
            callback = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz);
        } catch (ClassNotFoundException e){
            e.printStackTrace();
            pluginClassLoader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return callback;
    }
    
    public String filterSummaryInfo(String summaryInfo){
        String summary = null;
        reloadPlugin(false);
        try {
            Class<?> cmReadClazz = pluginClassLoader.loadClass("com.netease.plugin.cmread.CMRead");
            Object cmReadInstance = cmReadClazz.getDeclaredMethod("getInstance").invoke(cmReadClazz);
            // Returns the plugin's filtered text, or null on failure, rather than the input
            // unchanged.
            Object object = cmReadClazz.getDeclaredMethod("doFilterSummaryInfo", String.class).invoke(cmReadInstance, summaryInfo);
            if(object != null && object instanceof String){
                summary = (String) object;
            }
        } catch (ClassNotFoundException e){
            e.printStackTrace();
            pluginClassLoader = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return summary;
    }
}
