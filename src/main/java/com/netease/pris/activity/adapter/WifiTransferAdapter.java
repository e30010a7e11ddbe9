/*
 * Lists PrisHTTPD upload files, one WifiTransferItemView per entry of the vector given to
 * setUploadFiles. The vector is held by reference, so getCount reads its current size on each
 * call.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.httpd.PrisHTTPD;
import com.netease.pris.activity.view.WifiTransferItemView;

import java.util.Vector;

public class WifiTransferAdapter extends BaseAdapter {
    
    Context context;
    Vector<PrisHTTPD.UploadFile> uploadFiles;
    
    public WifiTransferAdapter(Context context) {
        this.context = context;
    }
    
    public void setUploadFiles(Vector<PrisHTTPD.UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
    }
    
    @Override
    public int getCount() {
        return uploadFiles == null? 0 : uploadFiles.size();
    }

    /**
     * Fixed null and 0 for every position; getView reads the vector directly.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WifiTransferItemView view = null;
        // A new item view is built only when none is passed for reuse; either way it is bound to
        // the file at this position.
        if (convertView == null) {
            view = new WifiTransferItemView(context);
        }else{
            view = (WifiTransferItemView) convertView;
        }
        
        view.setUploadFile(uploadFiles.get(position));
        return view;
    }

}
