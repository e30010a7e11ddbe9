/*
 * A radio button whose content is an inflated layout holding a type label, a count badge and a
 * dot, where selection only changes the label's skin color. The badge and the dot are used one at
 * a time: showing either hides the other, while a value of zero or less hides only the one being
 * set.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.CustomRadioButton;
import com.netease.pris.R;
import com.netease.social.utils.Utils;

public class MessageTypeRadioButton extends CustomRadioButton {
    
    private Context context;
    
    TextView typeText;
    
    private TextView numText;
    
    private ImageView dotView;
    
    RelativeLayout contentLayout;

    /**
     * Mirrors the last value passed to setSelected.
     */
    private boolean selected = false;
    
    public MessageTypeRadioButton(Context context, String text) {
        super(context);
        
        this.context = context;
        
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        contentLayout = (RelativeLayout) inflater.inflate(R.layout.social_message_type, null);
        typeText = (TextView) contentLayout.findViewById(R.id.textView_type);
        typeText.setText(text);
        typeText.setTextColor(SkinManager.getInstance(this.context).getColor(R.color.color_aba59a));
        numText = (TextView) contentLayout.findViewById(R.id.textView_num);
        numText.setVisibility(View.GONE);
        dotView = (ImageView) contentLayout.findViewById(R.id.imageViewDot);
        dotView.setVisibility(View.GONE);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT);
        addView(contentLayout, params);
    }

    /* (non-Javadoc)
     * @see android.view.View#setSelected(boolean)
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // Colors are fetched from SkinManager on each call; the unselected color matches the one
        // the constructor sets.
        if (selected) {
            typeText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_6c6358));
        } else {
            typeText.setTextColor(SkinManager.getInstance(context).getColor(R.color.color_aba59a));
        }
    }
    
    /**
     * A positive count shows the formatted number and hides the dot; for example, setNum(3) after
     * setDot(1) leaves only the badge. Zero or less hides the number and leaves the dot as it was.
     */
    public void setNum(int num) {
        if (num <= 0) {
            numText.setVisibility(View.GONE);
        } else {
            dotView.setVisibility(View.GONE);
            numText.setVisibility(View.VISIBLE);
            numText.setText(Utils.formatCount(num));
        }
    }

    /**
     * Only whether count is positive matters, since the dot shows no number.
     */
    public void setDot(int count) {
        if (count <= 0) {
            dotView.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.GONE);
            dotView.setVisibility(View.VISIBLE);
        }
    }
}
