/*
 * Pairs a NewUserWelfareReceiveModel with an int position. Both are set at construction and
 * exposed only through getters, since the class has no setters.
 */
package com.netease.library.ui.home.event;

import com.netease.library.net.model.NewUserWelfareReceiveModel;

public class FetchNewUserWelfareEvent {
    private NewUserWelfareReceiveModel welfareModel;
    private int position;

    public FetchNewUserWelfareEvent(NewUserWelfareReceiveModel welfareModel, int position) {
        this.welfareModel = welfareModel;
        this.position = position;
    }

    public NewUserWelfareReceiveModel getWelfareModel() {
        return welfareModel;
    }

    public int getPosition() {
        return position;
    }
}
