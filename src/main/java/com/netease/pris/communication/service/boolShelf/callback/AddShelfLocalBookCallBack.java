package com.netease.pris.communication.service.boolShelf.callback;

import com.netease.pris.communication.model.bookShelf.LocalBook;

/**
 * 本地书加入书架的结果.
 */
public interface AddShelfLocalBookCallBack {

    void onAddSuccess(LocalBook book);

    void onAddFailed(LocalBook book);
}
