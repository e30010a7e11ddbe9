package com.netease.pris.book.manager;

import com.netease.bookparser.book.model.MimeType;

/**
 * One row of the reader module table: the launcher class for books of fromType/toType opened
 * with the given action (a BookExtType), and whether the module comes as a plug-in.
 */
public class ModuleInfo {
    public Class<? extends ILaunch> launchClass;
    public MimeType fromType;
    public MimeType toType;
    public String action;
    public boolean isPlugin;
    public String pluginName;

    public ModuleInfo(Class<? extends ILaunch> launchClass, MimeType fromType, MimeType toType, String action) {
        this(launchClass, fromType, toType, action, false, null);
    }

    public ModuleInfo(Class<? extends ILaunch> launchClass, MimeType fromType, MimeType toType, String action,
            boolean isPlugin, String pluginName) {
        this.launchClass = launchClass;
        this.fromType = fromType;
        this.toType = toType;
        this.action = action;
        this.isPlugin = isPlugin;
        this.pluginName = pluginName;
    }
}
