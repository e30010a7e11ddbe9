/*
 * Inflates forum_get_gold_view into this layout with a cancel button and a get-gold button, and
 * handles both clicks itself. Either button hides the panel. Get-gold then opens MessageDetails
 * for the id set through setMessageId, so setMessageId must be called before that button is
 * tapped, or a null id is passed on.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.pris.R;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.msgcenter.MsgCenter;

public class GetGoldView extends LinearLayout implements View.OnClickListener {

    Context context;

    String messageId;

    public GetGoldView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public GetGoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this, so the inflated content and click wiring exist whichever one
     * the inflater uses.
     */
    private void initView() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.forum_get_gold_view, null);
        this.addView(view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        Button cancel = (Button) view.findViewById(R.id.getgold_cancel);
        cancel.setOnClickListener(this);

        Button getGold = (Button) view.findViewById(R.id.getgold_getgold);
        getGold.setOnClickListener(this);

    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getgold_cancel:
                hide();
                break;
            case R.id.getgold_getgold:
                hide();
                // Hides first, then starts MessageDetails with the stored id and the fixed value
                // 5.
                MessageDetails.start(context, messageId, 5);
                break;
        }
    }

    /**
     * Besides removing the panel from layout, posts (0, 2) to MsgCenter each time it runs, from
     * either button.
     */
    public void hide() {
        this.setVisibility(View.GONE);
        MsgCenter.getInstance().postInfo(0, 2);
    }

}
