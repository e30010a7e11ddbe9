package com.netease.pris.activity.view.newListStyle;

/**
 * The list that owns a SubRefreshableHeaderView: the header hands the list's pull state back
 * (0 = idle) once its collapse has ended.
 */
public interface RefreshStateHolder {
    void setState(int state);
}
