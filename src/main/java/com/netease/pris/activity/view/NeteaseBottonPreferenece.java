package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A settings entry shown as a button (e.g. switching the account off): its title is centred
 * and the click goes to the preference's click listener.
 */
public class NeteaseBottonPreferenece extends NeteasePreference {

    public NeteaseBottonPreferenece(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NeteaseBottonPreferenece(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeteaseBottonPreferenece(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        View title = view.findViewById(android.R.id.title);
        if (title instanceof TextView) {
            ((TextView) title).setGravity(Gravity.CENTER);
        }
        return view;
    }
}
