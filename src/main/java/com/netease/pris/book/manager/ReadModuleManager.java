/*
 * Routes a launch request to a module. It scans the module table from ModuleInfos for the first
 * entry whose source type, target type and action all equal the request. It then creates that
 * entry's ILaunch class by reflection and passes it the context and intent. The shared instance is
 * created lazily without synchronization, and construction throws NullPointerException when the
 * table is null.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pal.pris.book.ModuleInfos;

import java.util.ArrayList;

public  class ReadModuleManager {
    private static ReadModuleManager instance;
    private ArrayList<ModuleInfo> moduleInfos = ModuleInfos.moduleInfos;

    public static ReadModuleManager getInstance() {
        if (instance == null) {
            instance = new ReadModuleManager();
        }
        return instance;
    }

    public ReadModuleManager() {
        checkModuleInfos();
    }

    private void checkModuleInfos() {
        if(moduleInfos == null) {
            throw new NullPointerException("Please check ModuleInfos");
        }
    }

    /**
     * Returns false when no entry matches or the module class cannot be instantiated. True means
     * launch was called without a reflection error.
     */
    public boolean launch(Context fromContext, MimeType fromType, MimeType toType, String targetAction, Intent intent){
        if(moduleInfos == null) {
            throw new NullPointerException("Please check ModuleInfos");
        }

        for(ModuleInfo info : moduleInfos){
            if(info.fromType.equals(fromType) && info.toType.equals(toType) && info.action.equals(targetAction)) {
                return startModule(fromContext, info.launchClass, fromType, toType, targetAction, intent);
            }
        }
        return false;
    }

    private boolean startModule(Context fromContext, Class<? extends ILaunch> clazz, MimeType fromType, MimeType toType, String targetAction, Intent intent) {
        try {
            // A fresh module object is created for every launch, which needs an accessible
            // no-argument constructor.
            clazz.newInstance().launch(fromContext, fromType, toType, targetAction, intent);
            return true;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return false;
    }
}
