/*
 * Feeds a list of private messages into recycled TalkItemView rows. Each row is bound to its
 * message and to the message before it, and gets the click and long-click listeners given to
 * setItemListeners.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.social.widget.TalkItemView;

import java.util.Vector;

public class TalkAdapter extends BaseAdapter {

    private Context context;
    View.OnClickListener itemClickListener;
    View.OnLongClickListener itemLongClickListener;
    Vector<PrivateMessageInfo> messages;

    public TalkAdapter(Context context) {
        this.context = context;
    }

    public void setItemListeners(View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Keeps the caller's Vector reference as given.
     */
    public void setMessages(Vector<PrivateMessageInfo> msgList) {
        this.messages = msgList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for rows before setMessages.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
       return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TalkItemView itemView = null;
        // A recycled view is cast straight to TalkItemView, since this adapter only ever creates
        // that type.
        if(convertView != null) {
            itemView = (TalkItemView)convertView;
        } else
            itemView = new TalkItemView(context);
        // The first row gets null as its previous message and every other row gets position-1,
        // e.g. row 3 is bound with messages 3 and 2.
        itemView.bindMessage(messages.get(position),position>0?messages.get(position-1):null, position);
        // Listeners are set again on every bind, so they stay null until setItemListeners has been
        // called.
        itemView.setOnClickListener(itemClickListener);
        itemView.setOnLongClickListener(itemLongClickListener);
        return itemView;
    }
}
