/*
 * Adapts a list of AppUserFriends to rows with a group header, avatar, verified badge, name,
 * gender icon and check mark. Friends are expected in group order: a row shows its header only
 * when its group name differs from the row above, and getPositionForSection finds the first friend
 * of a group by its initial. listType 1 uses the screen name and gender code and hides the check
 * mark; any other value uses the display name and gender. Night mode is read once in the
 * constructor and only changes the unchecked check image.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class GuysPickAdapter extends BaseAdapter implements SectionIndexer {

    Context context;

    List<AppUserFriends> friends;

    boolean nightMode;

    private int avatarSize;

    private int avatarSizeCopy;

    private LayoutInflater inflater;

    int listType;

    /**
     * c is the context, l the friends list kept by reference, and s the list type.
     */
    public GuysPickAdapter(Context c, List<AppUserFriends> l, int s) {
        context = c;
        friends = l;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        avatarSize = context.getResources()
                .getDimensionPixelSize(R.dimen.article_comment_icon_image_width_size);

        avatarSizeCopy = avatarSize;
        listType = s;
        if (PRISActivitySetting.isNightModeEnabled(context)) {
            nightMode = true;
        }
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    /**
     * Returns null for a null list or an index outside 0..size-1 instead of throwing.
     */
    public AppUserFriends getFriend(int position) {
        return friends != null && position >= 0 && position < friends.size() ? friends
                .get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup paraent) {
        MyViewHolder tag = null;
        if (view == null) {
            view = inflater.inflate(R.layout.guys_item_view, null);
            tag = new MyViewHolder();
            tag.sectionHeader = (TextView) view
                    .findViewById(R.id.category_info);
            tag.avatar = (ImageView) view
                    .findViewById(androidx.core.R.id.icon);
            tag.vipIcon = (ImageView) view.findViewById(R.id.icon_vip_icon);
            tag.nameText = (TextView) view.findViewById(R.id.name);
            tag.genderIcon = (ImageView) view.findViewById(R.id.gender);
            tag.checkBox = (TextView) view.findViewById(R.id.check);

            view.setTag(tag);
        } else {
            tag = (MyViewHolder) view.getTag();
        }

        AppUserFriends user = getFriend(position);
        tag.sectionHeader.setText(user.getGroupName());
        // The avatar is reset to the default image before loading, so a recycled row does not show
        // the previous friend's picture while the new one loads.
        tag.avatar.setImageResource(R.drawable.no_avatar);
        tag.avatar.setTag(new StringBuilder());
        if (user.getSocialInfo() != null && user.getSocialInfo().isVerified()) {
            tag.vipIcon.setVisibility(View.VISIBLE);
        } else {
            tag.vipIcon.setVisibility(View.GONE);
        }

        if (listType == 1) {
            tag.checkBox.setVisibility(View.GONE);
            tag.nameText.setText(user.getScreenName());
            if (user.getGenderCode() == 0) {
                tag.genderIcon.setImageResource(R.drawable.mypro_icon_female);
            } else if (user.getGenderCode() == 1) {
                tag.genderIcon.setImageResource(R.drawable.mypro_icon_male);
            } else {
                tag.genderIcon.setImageDrawable(null);
            }

            ImageUtilNew.loadAvatar(context, tag.avatar, user.getAvatarUrl());
        } else {
            tag.nameText.setText(user.getDisplayName());
            if (user.getGender() == 0) {
                tag.genderIcon.setImageResource(R.drawable.mypro_icon_female);
            } else if (user.getGender() == 1) {
                tag.genderIcon.setImageResource(R.drawable.mypro_icon_male);
            } else {
                tag.genderIcon.setImageDrawable(null);
            }
            ImageUtilNew.loadAvatar(context, tag.avatar, user.getAvatarUrl());
        }

        if (user.isMarked()) {
            tag.checkBox.setBackgroundResource(R.drawable.logon_btn_checked_icon);
        } else {
            if (nightMode) {
                tag.checkBox
                        .setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon_black);
            } else {
                tag.checkBox
                        .setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon);
            }
        }

        // Row 0 always shows the header. A later row hides it when its group equals the previous
        // row's, shows it when they differ, and hides it when either name is null. With groups A,
        // A, B the headers show on rows 0 and 2.
        if (position == 0) {
            tag.sectionHeader.setVisibility(View.VISIBLE);
        } else {
            String last = getFriend(position - 1).getGroupName();
            if (user.getGroupName() != null && last != null) {
                if (user.getGroupName().equals(last)) {
                    tag.sectionHeader.setVisibility(View.GONE);
                } else {
                    tag.sectionHeader.setVisibility(View.VISIBLE);
                }
            } else {
                tag.sectionHeader.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Replaces the list reference and redraws the rows.
     */
    public void setFriends(List<AppUserFriends> friends) {
        this.friends = friends;
        notifyDataSetChanged();
    }

    /**
     * Compares the upper-cased first character of each group name with section as a char code. So
     * section 66 ('B') returns the first friend whose group starts with b or B, and -1 if there is
     * none.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getGroupName().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Clears the list object handed in, so the caller's list is emptied too, then drops the list
     * and context; getCount then returns 0.
     */
    public void releaseData() {
        if (friends != null) {
            friends.clear();
            friends = null;
            context = null;
        }
    }

    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    public class MyViewHolder {

        TextView sectionHeader;

        ImageView avatar;

        ImageView vipIcon;

        TextView nameText;

        ImageView genderIcon;

        public TextView checkBox;
    }

}
