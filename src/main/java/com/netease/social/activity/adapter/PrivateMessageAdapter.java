/*
 * Shows one PrivateMessageItemView per PrivateMessageUser from the vector set by setUsers. A
 * recycled row is reused by casting it back and rebinding it to the user.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.social.widget.PrivateMessageItemView;

import java.util.Vector;

public class PrivateMessageAdapter extends BaseAdapter {

    private Context context;

    Vector<PrivateMessageUser> users;

    public PrivateMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the list view updates after notifyDataSetChanged is called.
     */
    public void setUsers(Vector<PrivateMessageUser> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null vector counts as empty.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * The recycled view is cast directly, so every row handed back must be a
     * PrivateMessageItemView from this adapter.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        
        PrivateMessageUser privateMessageUser = users.get(position);
        PrivateMessageItemView piv = null;
        
        if (null != view) {
          piv =   (PrivateMessageItemView) view;          
        }else{
            piv = new PrivateMessageItemView(context);
        }
        
        piv.setPrivateMessageUser(privateMessageUser);
        
        return piv;
    }

}
