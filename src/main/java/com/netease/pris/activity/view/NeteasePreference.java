/*
 * Preference row that takes the app typeface and shows an extra description in a custom_title
 * TextView when the layout has one.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

public class NeteasePreference extends Preference {

    public NeteasePreference (Context context , AttributeSet attrs , int defStyle) {
        super(context , attrs , defStyle);
    }

    public NeteasePreference (Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    public NeteasePreference (Context context) {
        super(context);
    }

    @Override
    public View getView (View convertView , ViewGroup parent) {
        // The typeface is applied only to recycled rows, before the base class binds them.
        if (convertView != null) {
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
        }
        View view = super.getView(convertView , parent);
        TextView customTitle = (TextView) view.findViewById(R.id.custom_title);
        if (customTitle != null) {
            // Applied after binding on every getView, so the description survives row recycling.
            customTitle.setText(mDesc);
        }
        return view;
    }

    /**
     * notifyChanged asks the preference hierarchy to rebind the row, so the new text appears
     * through getView.
     */
    public void setDesc (String desc) {
        mDesc = desc;
        notifyChanged();
    }

    private String mDesc;
}
