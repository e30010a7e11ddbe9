/*
 * Home grid fragment whose push info is read from the MsgCenter singleton at construction and can
 * be replaced later through setPushInfo.
 */
package com.netease.fragment;

import com.netease.pris.msgcenter.MsgCenter;

public class MainGridFragment extends HomeBaseFragment {

    public boolean pushUpdated = false;
    public MsgCenter.PushInfo pushInfo = MsgCenter.getInstance().getPushInfo();

    public MainGridFragment()
    {
        super();
    }

    public void refreshData()
    {
    }

    public void setPushInfo(MsgCenter.PushInfo pushInfo){
        this.pushInfo = pushInfo;
    }
}
