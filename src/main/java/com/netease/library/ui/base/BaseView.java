package com.netease.library.ui.base;

/**
 * setLoading(true) is called on creation and after each retry.
 */
public interface BaseView<T extends BasePresenter> {

    void setLoading(boolean loading);
}
