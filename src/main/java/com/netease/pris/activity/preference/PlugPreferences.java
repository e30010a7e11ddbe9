/*
 * A settings entry that shows a status string in its layout's stat_img TextView. setStatString
 * stores the text and calls notifyChanged so the preference is bound again, and onBindView then
 * writes the stored text into the bound view.
 */
package com.netease.pris.activity.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.view.NeteasePreference;

public class PlugPreferences extends  NeteasePreference{

    /**
     * Held across rebinds; a null value is passed to setText as is.
     */
    private String mStatString;
    private TextView mStatImage;

    public PlugPreferences(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_plug);
    }

    public PlugPreferences(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_plug);
    }

    public PlugPreferences(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_plug);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Looked up once per created view; onBindView looks it up again on the view it is given.
        mStatImage = (TextView) view.findViewById(R.id.stat_img);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The text is set on each bind because the preference can be bound to a different view
        // than the one onCreateView returned.
        mStatImage = (TextView) view.findViewById(R.id.stat_img);
        mStatImage.setText(mStatString);
    }
    
    /**
     * Only stores the text; the visible TextView changes on the rebind that notifyChanged
     * triggers.
     */
    public void setStatString(String stat) {
        mStatString = stat;
        notifyChanged();
    }

}
