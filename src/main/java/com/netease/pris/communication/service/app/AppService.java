package com.netease.pris.communication.service.app;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.netease.pris.atom.SubCenterCategory;

/**
 * 应用服务: what the modules ask of the app.
 */
public interface AppService extends IProvider {

    //打开一个分类/广告/横幅所指的页面
    void doAction(Activity activity, SubCenterCategory category);
}
