/*
 * Shows third-party accounts in one list, bound accounts first and then the rest, with getItem
 * mapping a row to whichever list holds it. setAccounts replaces both lists and picks the bound
 * section's title from the type of the first bound account. When sections are shown, the first
 * bound row and the first unbound row carry a divider title. Each row's name and icon come from
 * the account type, and its texts and colours from the status. Clicking a bound row's unbind text
 * hands that account to the callback.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.service.mblog.base.LoginResult;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class WBListAdapter extends BaseAdapter {

    /**
     * Receives the account whose unbind text was clicked; only bound accounts are passed.
     */
    public interface iUnboundAccountCb {
        void onUnbind(WBAccount id);
    }

    public static class ViewHolder {
        ImageView portrait;
        TextView thirdPartName;
        TextView userName;
        TextView boundText;
        ImageView boundImage;
        View weiboInfo;
        TextView dividerTitle;
    }

    /**
     * Compares by status alone, so two accounts with the same status are equal whatever their
     * names or ids. Ascending order puts bound first, then expired, then unbound.
     */
    public static class WBAccount implements Comparable {
        public LoginResult.ACCOUNT_STATUS status = LoginResult.ACCOUNT_STATUS.STATUS_UNBOUND;
        public String uid;
        public long id;
        public String name;
        public String avatarUrl;
        public int type;
        public boolean disabled = false;

        public int compareTo(Object o) {
            WBAccount account = (WBAccount) o;
            return compareStatus(account);
        }

        public int compareStatus(WBAccount account) {
            int a = statusRank();
            int b = account.statusRank();
            return a > b ? 1 : (a < b ? -1 : 0 );
        }

        /**
         * A lower rank sorts first: bound is 0, expired 1 and unbound 2, and any other status also
         * ranks 2.
         */
        private int statusRank() {
            int rank = 2;
            switch (status) {
                case STATUS_BOUND:
                    rank = 0;
                    break;
                case STATUS_EXPIRED:
                    rank = 1;
                    break;
                case STATUS_UNBOUND:
                    rank = 2;
                    break;
            }
            return rank;
        }
    }

    /**
     * Maps an ordinal back to the enum constant; a key outside 0 to values().length - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static LoginResult.ACCOUNT_STATUS statusOf(int key) {
        return LoginResult.ACCOUNT_STATUS.values()[key];
    }

    private List<WBAccount> boundAccounts = new ArrayList<WBAccount>();
    private List<WBAccount> unboundAccounts = new ArrayList<WBAccount>();
    private iUnboundAccountCb unboundCallback;
    private Context context;

    /**
     * Header text for the bound section; setAccounts sets it from the first bound account's type.
     */
    private String sectionTitle;

    private boolean showSections;

    public WBListAdapter(Context context, boolean showSections) {
        this.context = context;
        this.showSections = showSections;
    }

    public void setAccounts(List<WBAccount> bound, List<WBAccount> unbound) {
        // Both lists are emptied first, so each call replaces rather than adds. bound may be null
        // or empty, but unbound must not be null.
        unboundAccounts.clear();

        boundAccounts.clear();
        if (null != bound && bound.size() > 0) {
            WBAccount account = bound.get(0);

            // Types 3, 2 and -5 each pick a section title; for any other type the previous title
            // stays.
            if (account.type == 3) {
                sectionTitle = context.getResources().getString(
                        R.string.already_bound_weibo_account_section_title_format,
                        context.getResources().getString(R.string.weibo_type_sina_name_text));
            } else if (account.type == 2) {
                sectionTitle = context.getResources().getString(
                        R.string.already_bound_weibo_account_section_title_format,
                        context.getResources().getString(R.string.weibo_type_tencent_name_text));
            } else if(account.type == -5) {
                sectionTitle = context.getResources().getString(
                        R.string.already_bound_phone_account_section_title_format);
            }

            boundAccounts.addAll(bound);
        }

        unboundAccounts.addAll(unbound);
    }

    /**
     * Sets both lists and the callback to null, so getCount and getView must not be called
     * afterwards.
     */
    public void clear() {
        if (null != unboundAccounts) {
            unboundAccounts.clear();
            unboundAccounts = null;
        }
        if (null != boundAccounts) {
            boundAccounts.clear();
            boundAccounts = null;
        }
        if (null != unboundCallback) {
            unboundCallback = null;
        }
    }

    public void setUnboundCallback(iUnboundAccountCb cb) {
        unboundCallback = cb;
    }

    @Override
    public int getCount() {
        // The row count covers both lists; divider titles are drawn inside rows, not as extra
        // rows.
        return boundAccounts.size() + unboundAccounts.size();
    }

    private boolean isBoundHeader(int pos) {
        final int boundSize = boundAccounts.size();
        return pos == 0 && boundSize > 0;
    }
    
    private boolean isUnboundHeader(int pos) {
        final int boundSize = boundAccounts.size();
        // True on the first unbound row. For example, 2 bound and 3 unbound accounts make rows 0
        // and 1 bound and row 2 the unbound header; with no bound accounts it is row 0.
        return pos - boundSize == 0;
    }

    @Override
    public Object getItem(int position) {
        final int boundSize = boundAccounts.size();
        final int unboundSize = unboundAccounts.size();
        // Rows below boundSize are bound accounts, and rows from boundSize up map to unbound index
        // position - boundSize. Anything out of range gives null.
        if (position >= 0 && position < boundSize) {
            return boundAccounts.get(position);
        }

        if (position >= boundSize) {
            int unboundPos = position - boundSize;
            if (unboundPos >= 0 && unboundPos < unboundSize) {
                return unboundAccounts.get(unboundPos);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        // Child views are looked up once per inflated row and kept in a ViewHolder tag, which
        // recycled rows reuse.
        if (null == convertView) {
            v = LayoutInflater.from(context).inflate(R.layout.ui_wb_preference, null);
            ViewHolder holder = new ViewHolder();
            holder.boundText = (TextView) v.findViewById(R.id.bound);
            holder.portrait = (ImageView) v.findViewById(R.id.header_portrait);
            holder.thirdPartName = (TextView) v.findViewById(R.id.third_part_name);
            holder.userName = (TextView) v.findViewById(R.id.user_name);
            holder.boundImage = (ImageView) v.findViewById(R.id.bound_image);
            holder.weiboInfo = v.findViewById(R.id.weibo_info);
            holder.dividerTitle = (TextView) v.findViewById(R.id.divider_title);

            v.setTag(holder);
        } else {
            v = convertView;
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        final WBAccount account = (WBAccount) getItem(position);

        if (showSections) {
            if (isBoundHeader(position)) {
                holder.dividerTitle.setVisibility(View.VISIBLE);
                holder.dividerTitle.setText(sectionTitle);
            } else if (isUnboundHeader(position)) {
                holder.dividerTitle.setVisibility(View.VISIBLE);
                holder.dividerTitle.setText(R.string.bound_account_section_title);
            } else {
                holder.dividerTitle.setVisibility(View.GONE);
            }
        } else {
        	holder.dividerTitle.setVisibility(View.GONE);
        }
        
        int loginTypeId = -1;
        int portraitId = -1;
        // Each known type sets both a name string and an icon; an unmatched type leaves both at
        // -1.
        switch (account.type) {
            case 3:
                loginTypeId = R.string.weibo_type_sina_name_text;
                portraitId  = R.drawable.rss_share_icon_sina;
                break;
            case 2:
                loginTypeId = R.string.weibo_type_tencent_name_text;
                portraitId  = R.drawable.rss_share_icon_tengxun;
                break;
            case -1:
            	loginTypeId = R.string.youdao_note_name_text;
            	portraitId = R.drawable.rss_share_icon_youdao;
            	break;
        	case -3:
        	    loginTypeId = R.string.youdao_reader_name_text;
        	    portraitId = R.drawable.zixun_share_icon_youdaoyuedu;
        	    break;
            case 15:
                loginTypeId = R.string.weibo_type_weixin_name_text;
                portraitId = R.drawable.rss_share_icon_weixin;
                break;
            case -5:
                loginTypeId = R.string.phone_contact_name_text;
                portraitId = R.drawable.zixun_share_icon_tongxunlu;
                break;
        }

        holder.thirdPartName.setText(loginTypeId);
        holder.portrait.setImageResource(portraitId);

        // A bound row shows the unbind text and the account's avatar and name. Other rows show the
        // bind image and a status message in place of the name.
        if (account.status == LoginResult.ACCOUNT_STATUS.STATUS_BOUND) {
            holder.boundText.setText(R.string.weibo_unbound_text);
            holder.boundText.setVisibility(View.VISIBLE);
            holder.boundImage.setVisibility(View.GONE);
            holder.thirdPartName.setTextColor(SkinManager.getInstance(context).getColor(R.color.weibo_setting_item_thirdpart_text_color));
            StringBuilder reqId = new StringBuilder();
            holder.portrait.setTag(reqId);
            ImageUtilNew.loadAvatar(context, holder.portrait, account.avatarUrl);
            holder.userName.setText(account.name);
            holder.userName.setTextColor(SkinManager.getInstance(context).getColor(
                    R.color.weibo_setting_item_username_bound_text_color));
        } else {
            holder.boundImage.setVisibility(View.VISIBLE);
            holder.boundText.setVisibility(View.GONE);
            
            // Expired accounts keep the normal service-name colour but show the expired message in
            // the expire colour. Unbound ones use the unbound colour for both texts.
            if (account.status == LoginResult.ACCOUNT_STATUS.STATUS_EXPIRED) {
                holder.thirdPartName.setTextColor(SkinManager.getInstance(context).getColor(R.color.weibo_setting_item_thirdpart_text_color));
                holder.userName.setTextColor(SkinManager.getInstance(context).getColor(
                        R.color.weibo_setting_expire_item_color));
                holder.userName.setText(R.string.weibo_token_expired);
            } else if (account.status == LoginResult.ACCOUNT_STATUS.STATUS_UNBOUND) {
                holder.thirdPartName.setTextColor(SkinManager.getInstance(context).getColor(
                        R.color.weibo_setting_item_username_unbound_text_color));
                holder.userName.setTextColor(SkinManager.getInstance(context).getColor(
                        R.color.weibo_setting_item_username_unbound_text_color));
            	holder.userName.setText(R.string.weibo_un_setting_text);
            }
        }
        
        // Disabled accounts hide both controls, which also stops the click listener below from
        // being set.
        if (account.disabled) {
            holder.boundImage.setVisibility(View.GONE);
            holder.boundText.setVisibility(View.GONE);
        }

        // The listener is added only when the unbind text is visible and a callback exists.
        if (holder.boundText.getVisibility() == View.VISIBLE && unboundCallback != null) {
            holder.boundText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The status is read again at click time, since it is checked when the click
                    // happens rather than when the row was bound.
                    if (account.status == LoginResult.ACCOUNT_STATUS.STATUS_BOUND) {
                        unboundCallback.onUnbind(account);
                    }
                }
            });
        }

        return v;
    }

}
