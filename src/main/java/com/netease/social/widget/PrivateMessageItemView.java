/*
 * A list row for one private-message conversation, filled by setPrivateMessageUser from a
 * PrivateMessageUser. Ready entries show only a set-all-read row. Other entries show avatar,
 * premium icon, name, unread badge, time and last message, and a tap on the avatar opens that
 * user's home page. hideCount hides the badge without changing the stored user.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.TransactionEngine;
import com.netease.pris.R;
import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.social.utils.Utils;
import com.netease.util.ImageUtilNew;

public class PrivateMessageItemView extends LinearLayout implements View.OnClickListener {

    ShadowImageView avatarView;
    
    ImageView vipIcon;
    
    TextView nameText;
    
    TextView countText;
    
    TextView timeText;
    
    TextView lastMessageText;
    
    /**
     * Set only for non-ready entries and read by onClick; a ready entry leaves the previous value
     * in place.
     */
    PrivateMessageUser user;
    
    private View setAllReadRow;
    
    private View userInfoRow;
    
    private int engineId = TransactionEngine.nextId();
    
    private StringBuilder textBuffer = new StringBuilder();
    
    private Context context;
    
    public PrivateMessageItemView(Context context) {
        super(context);
        
        this.context = context;
        
        initViews();
    }
    
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentLayout = (LinearLayout) inflater.inflate(R.layout.social_message_private_message_item, null);
        addView(contentLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        
        setAllReadRow = contentLayout.findViewById(R.id.row_set_all_read);
        userInfoRow = contentLayout.findViewById(R.id.row_user_info);
        avatarView = (ShadowImageView) contentLayout.findViewById(R.id.imageView_head_icon);
        avatarView.setOnClickListener(this);
        vipIcon = (ImageView) contentLayout.findViewById(R.id.imageVIew_vip_user);
        nameText = (TextView) contentLayout.findViewById(R.id.textView_username);
        countText = (TextView) contentLayout.findViewById(R.id.textView_message_count);
        timeText = (TextView) contentLayout.findViewById(R.id.textView_time);
        lastMessageText = (TextView) contentLayout.findViewById(R.id.textView_last_message);
    }
    
    public void setPrivateMessageUser(PrivateMessageUser newUser) {
        // A ready entry only swaps which row is visible, so the fields in the user row keep their
        // earlier content.
        if (newUser.isReady()) {
            setAllReadRow.setVisibility(View.VISIBLE);
            userInfoRow.setVisibility(View.GONE);
        } else {
            setAllReadRow.setVisibility(View.GONE);
            userInfoRow.setVisibility(View.VISIBLE);

            user = newUser;
            String path = user.getAvatarUrl();
            // The placeholder is set first, so a blank or missing URL leaves it showing instead of
            // the previous avatar; a non-blank URL is loaded over it.
            avatarView.setImageResource(R.drawable.no_avatar);
            textBuffer.delete(0, textBuffer.length());
            if (path != null && path.trim().length() > 0) {
                ImageUtilNew.loadImage(getContext(), avatarView, path);
            }
            
            // The premium icon and the badge are set or cleared on every call, so nothing from an
            // earlier entry carries over.
            if (user.isPremium()) {
                vipIcon.setVisibility(View.VISIBLE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }
            
            nameText.setText(user.getDisplayName());
            
            int newCount = user.getNewCount();
            // Zero or negative counts hide the badge; a count of 5 shows the formatted count.
            if (newCount > 0) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(Utils.formatCount(newCount));
            } else {
                countText.setVisibility(View.GONE);
            }
            timeText.setText(TimeUtil.formatTimeAgo(context, Long.valueOf(user.getTime())));
            lastMessageText.setText(user.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_head_icon:
                // Opens the home page of the user stored by the last non-ready
                // setPrivateMessageUser call.
                UserHomePageActivity.startWithUserInfo(context, user.toUserInfo());
                break;
            default:break;
        }
    }
    
    /**
     * Hides only the view; the next setPrivateMessageUser call shows the badge again if the count
     * is still positive.
     */
    public void hideCount() {
        countText.setVisibility(View.GONE);
    }
}
