package com.netease.library.ui.base;

/**
 * loadData(true) is called on creation and after each retry.
 */
public interface BaseView<T extends BasePresenter> {

    void loadData(boolean loading);
}
