package com.netease.pris.communication.service.boolShelf.callback;

import java.util.List;

/**
 * 加入书架的结果, told to every listener registered with the shelf service.
 */
public interface AddShelfBookCallBack {

    void onShelfAddSuccess(List<String> bookIds);

    /**
     * The ids that could not be added; listeners that only follow successes leave this as it is.
     */
    default void onShelfAddFailed(List<String> bookIds) {
    }
}
