package com.netease.pris.communication.service.app;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.SubActionUtils;

/**
 * The app's AppService, found by ARouter under /module_app/service.
 */
@Route(path = "/module_app/service")
public class AppServiceImpl implements AppService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void doAction(Activity activity, SubCenterCategory category) {
        SubActionUtils.openCategory(activity, category);
    }
}
