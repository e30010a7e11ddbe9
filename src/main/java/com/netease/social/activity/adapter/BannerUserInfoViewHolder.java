/*
 * Builds and fills a banner header for one user: avatar, name with gender icon, level icon,
 * certification text, a chat or edit button and a follow button. It also sends follow and unfollow
 * requests through SocialService. getRootView inflates the layout once and must run before
 * bindUserInfo, which otherwise does nothing. bindUserInfo stores the user that the click
 * listeners and callbacks read later. A follow or unfollow click saves the request id in
 * followRequestId and shows the progress bar; socialCallback matches replies against that id,
 * updates the stored relation and button, and notifies the optional handler.
 */
package com.netease.social.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.DialogUtils;
import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.activity.PRISAccountModify;
import com.netease.pris.activity.view.VerticalImageSpan;
import com.netease.pris.fragments.SelfFragment;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.social.data.AppUserProfileInfo;
import com.netease.pris.social.data.AppUserSocialInfo;
import com.netease.pris.social.data.AppUserSocialRelationInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.AvatarActivity;
import com.netease.social.activity.TalkActivity;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;

public class BannerUserInfoViewHolder {

    /**
     * User last passed to bindUserInfo; null until then, and read by the click listeners and by
     * socialCallback.
     */
    private AppUserInfo userInfo;
    private final int layoutId = R.layout.social_banner_user_main;
    private Activity activity;
    private View rootView;
    private Handler handler;
    private boolean useRawName;
    /**
     * When true, setNameWithGender uses the girl icon whatever gender the profile holds.
     */
    private boolean forceGirlIcon;
    /**
     * Id returned by the latest followUser or unfollowUser call; replies carrying any other id
     * update only followChanged or unfollowUserIds.
     */
    private int followRequestId;
    
    public ShadowImageView avatarView;
    public ImageView avatarVipIcon;
    public TextView nameView;
    public TextView editOrMessageView;
    public TextView authenticationView;
    public ImageView masterIcon;
    public TextView followStateView;
    public ProgressBar followProgress;
    
    /**
     * Set by every successful follow reply, including replies to requests this holder did not
     * send, so the owner can tell that follows changed.
     */
    public boolean followChanged = false;
    /**
     * Collects the result string of every successful unfollow reply, whether or not its id matches
     * followRequestId.
     */
    public ArrayList<String> unfollowUserIds = new ArrayList<String>();

    /**
     * Mode passed to AvatarActivity.startForResult when viewers open their own avatar; static, so
     * shared by all instances.
     */
    public static int avatarMode = 1;

    public BannerUserInfoViewHolder(Activity activity, Handler handler, boolean useRawName, boolean forceGirlIcon) {
        this.activity = activity;
        this.rootView = null;
        this.handler = handler;
        this.useRawName = useRawName;
        this.forceGirlIcon = forceGirlIcon;
    }

    public void registerCallback() {
        // Replies to follow and unfollow requests reach this holder only while socialCallback is
        // registered here.
        SocialService.getInstance().addCallback(socialCallback);
    }
    
    public void unregisterCallback() {
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
    }

    public View getRootView() {
        // Inflates and looks up the child views only on the first call; later calls return the
        // cached root.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(layoutId, null, false);
            avatarView = (ShadowImageView) rootView.findViewById(R.id.avatar);
            avatarView.setNeedShadow(false);
            avatarVipIcon = (ImageView) rootView.findViewById(R.id.avatar_vip_icon);
            nameView = (TextView) rootView.findViewById(R.id.name);
            masterIcon = (ImageView) rootView.findViewById(R.id.master_icon);
            authenticationView = (TextView) rootView.findViewById(R.id.authentication);
            editOrMessageView = (TextView) rootView.findViewById(R.id.edit_or_message);
            followStateView = (TextView) rootView.findViewById(R.id.follow_state);
            // Drawable alpha runs from 0 to 255, so 102 draws the follow button background at 40%
            // opacity.
            followStateView.getBackground().setAlpha(102);
            followProgress = (ProgressBar) rootView.findViewById(R.id.follow_progress);
            // The tag lets code that holds only the view get back to this holder.
            rootView.setTag(this);
        }
        return rootView;
    }

    public void bindUserInfo(AppUserInfo info) {
        // Returns without effect before getRootView has run, because every view field would still
        // be null.
        if (rootView == null || info == null) {
            return;
        }
        userInfo = info;

        // One listener serves all three views and chooses its action from the clicked view's id.
        avatarView.setOnClickListener(areaClickListener);
        editOrMessageView.setOnClickListener(areaClickListener);
        masterIcon.setOnClickListener(areaClickListener);

        // 头像
        AppUserProfileInfo profileInfo = info.getProfileInfo();
        if (profileInfo != null) {
            loadAvatar(profileInfo.getAvatar());
            String userName = profileInfo.getNickname();
            // Unless raw names are requested, a non-empty local name leads and the nickname goes
            // in brackets, e.g. local name "Ann" and nickname "an_2" give "Ann(an_2)"; with no
            // nickname only "Ann" is shown.
            if (!useRawName) {
                String pinyin = info.getLocalName();
                if (!TextUtils.isEmpty(pinyin)) {
                    if (!TextUtils.isEmpty(userName)) {
                        userName = pinyin + "(" + userName + ")";
                    } else {
                        userName = pinyin;
                    }
                }
            }
            // Guards the null nickname case, because setNameWithGender concatenates the name and
            // takes its length.
            if (userName == null) {
                userName = "";
            }
            setNameWithGender(userName, profileInfo.getGender());
        } else {
            nameView.setText("");
        }
        // 等级
        int level = 0;
        AppUserLevelInfo levelInfo = info.getLevelInfo();
        if (levelInfo != null) {
            AppUserLevelInfo.Common common = levelInfo.getCommon(); 
            if (common != null) {
                level = common.getLevel();
                // Levels 1 to 10 pick rankIconIds[level - 1], e.g. level 3 uses index 2; level
                // stays 0 when level info or its common part is missing.
                if (1 <= level && 10 >= level) {
                    Drawable d = SkinManager.getInstance(activity).getDrawable2(SelfFragment.rankIconIds[level - 1]);
                    if (d != null) {
                        masterIcon.setVisibility(View.VISIBLE);
                        masterIcon.setImageDrawable(d);
                    }
                }
            }
        }
        if (level == 0) {
            masterIcon.setVisibility(View.GONE);
        }

        // 认证信息
        AppUserSocialInfo socialInfo = info.getSocialInfo();
        if (socialInfo != null) {
            // Certification text is shown only when the user attribute is 5 or more.
            if (socialInfo.getUserAttr() >= 5) {
                authenticationView.setVisibility(View.VISIBLE);
                authenticationView.setText(socialInfo.getUserCert());
            } else {
                authenticationView.setVisibility(View.GONE);
            }
            if (socialInfo.isVerified()) {
                avatarVipIcon.setVisibility(View.VISIBLE);
            } else {
                avatarVipIcon.setVisibility(View.GONE);
            }
        } else {
            authenticationView.setVisibility(View.GONE);
            avatarVipIcon.setVisibility(View.GONE);
        }

        // Hidden first; for other users updateFollowButton shows it again, and on the viewer's own
        // profile it stays hidden.
        followStateView.setVisibility(View.GONE);

        // 编辑
        if (isSelf(info)) {
            editOrMessageView.setVisibility(View.GONE);
        } else {
            AppUserSocialRelationInfo relInfo = info.getSocialRelInfo();
            editOrMessageView.setVisibility(View.VISIBLE);
            // When logged in, the chat button is enabled at alpha 102 (40%); when logged out, it
            // is disabled and dimmed to 51 (20%) with the disabled text colour.
            if (PRISService.getInstance().isLoggedIn()) {
                editOrMessageView.getBackground().setAlpha(102);
                editOrMessageView.setTextColor(SkinManager.getInstance(activity).getColor(R.color.banner_btn_text));
                editOrMessageView.setEnabled(true);
            } else {
                editOrMessageView.getBackground().setAlpha(51);
                editOrMessageView.setTextColor(SkinManager.getInstance(activity).getColor(R.color.banner_btn_text_disable));
                editOrMessageView.setEnabled(false);
            }
            updateFollowButton(relInfo);
        }
    }

    private void loadAvatar(String address) {
        // Sets the placeholder before loading, so no earlier picture stays on the view; the
        // placeholder remains when the address is null.
        avatarView.setImageResource(R.drawable.no_avatar);
        if (address != null) {
            ImageUtilNew.loadImage(activity, avatarView, address);
        }
    }
    
    /**
     * Used while logged out: the follow button opens the login screen instead of sending a
     * request.
     */
    private final OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginCollectionActivity.startWithAccountMode((Context) activity);
        }
    };
    
    private final OnClickListener followListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the progress bar and stores the returned id so socialCallback can match the
            // reply to this click.
            if (userInfo != null) {
                setFollowLoading(true);
                followRequestId = SocialService.followUser(userInfo.getUserId());
                
                PrisStatistic.trackEvent(4127, "SNSOthersProfile", userInfo.getUserId());
            }
        }
    };
    
    private final OnClickListener unfollowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userInfo != null) {
                // Users with social features disabled cannot be unfollowed here; a toast explains
                // instead. The statistics point is recorded in both cases.
                if (userInfo.isSocialEnabled()) {
                    setFollowLoading(true);
                    followRequestId = SocialService.unfollowUser(userInfo.getUserId());
                } else {
                    Toast.makeText(activity, activity.getString(R.string.unable_unfollow),
                            Toast.LENGTH_SHORT).show();
                }
                
                MAStatistic.trackPoint("e1-19", new String[]{userInfo.getUserId()});
            }
        }
    };
    
    /**
     * Gender 1 gets the boy icon and 0 the girl icon; any other value gets no icon, and the plain
     * name is shown.
     */
    private void setNameWithGender(String nameStr, int gender) {
        Drawable d = null;
        if (forceGirlIcon) {
            d = SkinManager.getInstance(activity).getDrawable2(R.drawable.account_trends_ic_girl);
        } else {
            switch (gender) {
                case 1:
                    d = SkinManager.getInstance(activity).getDrawable2(R.drawable.account_trends_ic_boy);
                    break;
                case 0:
                    d = SkinManager.getInstance(activity).getDrawable2(R.drawable.account_trends_ic_girl);
                    break;
                default:
                    break;
            }
        }
        if (d != null) {
            // An ImageSpan draws its drawable within its bounds, so the bounds are set to the
            // icon's intrinsic size first.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            VerticalImageSpan foregroundColorSpan = new VerticalImageSpan(d);

            String genderText = "  ";
            SpannableString spannableString = new SpannableString(nameStr + genderText);
            // The icon replaces the last of the two trailing spaces and the first one stays as a
            // gap, e.g. "Tom" becomes "Tom  " (length 5) and the span covers index 4 only.
            int index = nameStr.length() + genderText.length() - 1;

            spannableString.setSpan(foregroundColorSpan, index, index + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            nameView.setText(spannableString);
        } else {
            nameView.setText(nameStr);
        }
    }

    /**
     * Picks the follow button state: logged out shows "follow" that leads to login; logged in with
     * social enabled shows mutual, followed or follow from the relation; social disabled hides the
     * button.
     */
    private void updateFollowButton(AppUserSocialRelationInfo info) {
        if (!PRISService.getInstance().isLoggedIn()) {
            followStateView.setVisibility(View.VISIBLE);
            followStateView.setText(R.string.homepage_follow_btn);
            followStateView.setOnClickListener(followClickListener);
        } else {
            // A null userInfo counts as social enabled here.
            if (userInfo == null || userInfo.isSocialEnabled()) {
                // With no relation info the button keeps its current visibility, which
                // bindUserInfo has just set to GONE.
                if (info != null) {
                    followStateView.setVisibility(View.VISIBLE);

                    if (info.isFollowing()) {
                        if (info.isMutualFollow()) {
                            followStateView.setText(R.string.homepage_follow_mutual);
                        } else {
                            followStateView.setText(R.string.homepage_followed);
                        }
                        // Any followed state, mutual or not, makes the next click an unfollow.
                        followStateView.setOnClickListener(unfollowListener);
                    } else {
                        followStateView.setText(R.string.homepage_follow_btn);
                        followStateView.setOnClickListener(followListener);
                    }
                }
            } else {
                followStateView.setVisibility(View.GONE);
            }
        }
    }

    private void setFollowLoading(boolean loading) {
        // The button is made unclickable while a request is pending, so a second click cannot
        // replace followRequestId before the reply arrives.
        if (loading) {
            followProgress.setVisibility(View.VISIBLE);
            followStateView.setClickable(false);
        } else {
            followProgress.setVisibility(View.GONE);
            followStateView.setClickable(true);
        }
    }
    
    /**
     * True only when the user's id equals the logged-in resolved account; a null user or a null id
     * gives false.
     */
    private boolean isSelf(AppUserInfo info) {
        boolean res = false;
        if (info != null) {
            String account = info.getUserId();
            if (account != null) {
                res = account.equals(PRISService.getInstance().getResolvedAccount()); 
            }
        }
        return res;
    }
    
    private final OnClickListener areaClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.avatar:
                        // Nothing opens when no user is bound or the profile is missing, because
                        // the large avatar address comes from the profile.
                        if (userInfo == null || userInfo.getProfileInfo() == null) {
                            break;
                        }
                        if (isSelf(userInfo)) {
                            // Viewers' own avatars open for a result with avatarMode; other users'
                            // avatars open view-only.
                            AvatarActivity.startForResult(activity, true, userInfo.getProfileInfo().getAvatarLarge(), avatarMode);
                        } else {
                            AvatarActivity.start(activity, false, userInfo.getProfileInfo().getAvatarLarge());
                        }
                    break;
                case R.id.edit_or_message:
                    // On their own profile the button edits the account; for others it opens a
                    // chat with the bound user.
                    if (isSelf(userInfo)) {
                        /**编辑*/
                        PRISAccountModify.launch(activity, userInfo.getProfileInfo(), null);
                    } else {
                        /**聊天*/
                        TalkActivity.startChat(activity, userInfo, true);
                        if (userInfo != null) {
                            MAStatistic.trackPoint("e1-18", new String[]{userInfo.getUserId()});
                        }
                    }
                    break;
                case R.id.master_icon:
                    MAStatistic.trackSelfMasterIconClick();
                    if (isSelf(userInfo)) {
                        // Opens browser page type 51 for the viewer's own level and 50 for another
                        // user's level.
                        BrowserActivity.startByType(activity, 51, null);
                        MAStatistic.trackSelfMasterMineShow();
                    } else {
                        BrowserActivity.startByType(activity, 50, null);
                        MAStatistic.trackSelfMasterOthersShow();
                    }
                default:
                    break;
            }
        }
    };
    
    private SocialCallback socialCallback = new SocialCallback() {
        @Override
        public void onUserFollowed(int requestId, AppUserFriendFollowInfo info) {
            followChanged = true;

            // Only the reply to this holder's latest request updates the stored relation and the
            // views.
            if (followRequestId == requestId) {
                AppUserSocialRelationInfo relInfo = info.getSocialRelInfo();
                // Copies only the follow type into the stored relation, so later failure paths and
                // rebinds redraw from the new state.
                userInfo.getSocialRelInfo().setFollowType(relInfo.getFollowType());
                updateFollowButton(relInfo);
                // A successful follow re-enables the chat button with the same 40% alpha and text
                // colour that bindUserInfo uses when logged in.
                editOrMessageView.setVisibility(View.VISIBLE);
                editOrMessageView.getBackground().setAlpha(102);
                editOrMessageView.setTextColor(SkinManager.getInstance(activity).getColor(R.color.banner_btn_text));
                editOrMessageView.setEnabled(true);
                setFollowLoading(false);
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                Toast.makeText(activity, activity.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUserFollowFailed(int requestId, String rawData, int status, String message) {
            if (followRequestId == requestId) {
                // Redraws from the stored relation, which the failed request did not change, so
                // the button shows its state from before the click.
                updateFollowButton(userInfo.getSocialRelInfo());
                setFollowLoading(false);
                DialogUtils.showErrorDialogWithMessage(activity, status, message);
            }
        }

        @Override
        public void onUserUnfollowed(int requestId, String result) {
            unfollowUserIds.add(result);
            if (followRequestId == requestId) {
                AppUserSocialRelationInfo relInfo = userInfo.getSocialRelInfo();
                // Writes follow type 0 into the stored relation and then redraws the button from
                // it.
                relInfo.setFollowType(0);
                updateFollowButton(relInfo);
                setFollowLoading(false);
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
                Toast.makeText(activity, activity.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUserUnfollowFailed(int requestId, String rawData, int status, String message) {
            if (followRequestId == requestId) {
                updateFollowButton(userInfo.getSocialRelInfo());
                setFollowLoading(false);
                Toast.makeText(activity, activity.getString(R.string.unfollow_fail), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
