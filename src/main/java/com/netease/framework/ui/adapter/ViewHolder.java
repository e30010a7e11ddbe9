/*
 * Plain holder for a row's position, a free-form tag and its BuckedEntryLayout; bindView is empty.
 */
package com.netease.framework.ui.adapter;

import android.view.View;

public class ViewHolder {
    public int position;
    public Object tag;
    public BuckedEntryLayout layout;

    public void bindView(View view)
    {

    }
}
