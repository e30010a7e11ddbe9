/*
 * Checkbox preference whose row takes the app's current typeface from PrisFontManager before the
 * base class binds it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;

public class NeteaseCheckBoxPreference extends CheckBoxPreference {

    public NeteaseCheckBoxPreference (Context context , AttributeSet attrs , int defStyle) {
        super(context , attrs , defStyle);
    }

    public NeteaseCheckBoxPreference (Context context , AttributeSet attrs) {
        super(context , attrs);
    }

    public NeteaseCheckBoxPreference (Context context) {
        super(context);
    }

    @Override
    public View getView (View convertView , ViewGroup parent) {
        // Only a recycled row is restyled here. A row created by super.getView on a null
        // convertView does not receive the typeface in this method.
        if (convertView != null) {
            PrisFonts.applyTypeface(convertView, PrisFontManager.getInstance().getTypeface());
        }
        return super.getView(convertView , parent);
    }
}
