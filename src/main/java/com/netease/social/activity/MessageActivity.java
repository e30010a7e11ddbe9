package com.netease.social.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.ui.widget.CustomRadioGroup;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.PullDataAlarmManager;
import com.netease.pris.activity.view.SourceListLinearlayout;
import com.netease.pris.msgcenter.MsgCenter;
import com.netease.pris.msgcenter.PushMsgParse;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppNewMessage;
import com.netease.pris.statistic.MAStatistic;
import com.netease.social.widget.AbstractChooseView;
import com.netease.social.widget.MessageCommentView;
import com.netease.social.widget.MessageTypeRadioButton;
import com.netease.social.widget.PrivateMessageView;
import com.netease.social.widget.SocialInformView;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;
import java.util.Vector;

/**
 * Screen with three tabs (private letters, comments, inform). A tab's index picks its button in
 * typeButtons and its page in chooseViews, so the index constants, button order and view order
 * must agree.
 */
public class MessageActivity extends ActivityEx implements CustomRadioGroup.OnChangeCheckListener
{

    public static void start(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        context.startActivity(intent);
    }

    public static void startPrivateMessage(Context context)
    {
        context.startActivity(createPrivateMessageIntent(context));
    }

    public static void startCommentMessage(Context context)
    {
        context.startActivity(createCommentIntent(context));
    }

    public static void startInformMessage(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_INFORM);
        context.startActivity(intent);
    }

    public static Intent createPrivateMessageIntent(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_PRIVATE_LETTERS);
        return intent;
    }

    public static Intent createCommentIntent(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_COMMENTS);
        return intent;
    }

    public static Intent createSingleMessageIntent(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_INFORM);
        intent.putExtra(EXTRA_SINGLE_MESSAGE, true);

        intent.putExtra("from_widget", true);
        return intent;
    }

    public static Intent createPushIntent(Context context, String pushId, int clickFrom)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_INFORM);
        intent.putExtra(EXTRA_SINGLE_MESSAGE, false);
        intent.putExtra("push_id", pushId);
        intent.putExtra("click_from", clickFrom);

        return intent;
    }

    public static Intent createClearTopIntent(Context context)
    {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(EXTRA_SWITCH_INDEX, IDX_INFORM);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Intent and saved-state key for the tab to open. It is also the key for the tab index that
     * onSaveInstanceState writes and onCreate reads back.
     */
    private static final String EXTRA_SWITCH_INDEX = "switch_index";
    private static final String EXTRA_SINGLE_MESSAGE = "single_message";
    /**
     * These values are positions in typeButtons and chooseViews, so they must stay 0, 1, 2 in the
     * order the buttons and views are added.
     */
    private static final int IDX_PRIVATE_LETTERS = 0; // 私信
    private static final int IDX_COMMENTS = 1; // 评论
    private static final int IDX_INFORM = 2; // 通知
    CustomRadioGroup radioGroup;
    Vector<AbstractChooseView> chooseViews;

    /**
     * -1 means no tab has been shown yet. detachCurrentPage then has nothing to detach.
     */
    int currentIndex = -1;
    LinearLayout contentLayout;
    MessageTypeRadioButton[] typeButtons;
    Intent intent;

    SocialCallback socialCallback = new SocialCallback()
    {
        @Override
        public void onNewMessageFailed(int requestId, int resultCode, String errrInfo)
        {
            // 忽略
        }

        @Override
        public void onNewMessage(int requestId, AppNewMessage appNewMessage, boolean has)
        {

            // The message is stored here only while MainGridActivity is not in the stack.
            // onChecked reads this stored message back to refresh the counters when tabs switch.
            if (!MessageActivity.this.isActivityInStack(MainGridActivity.class))
            {
                PullDataAlarmManager.getInstance().setNewMessage(appNewMessage);
            }
            updateMessageCounts(appNewMessage);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no saved state, no intent and no push payload, the private letters tab opens.
        int index = IDX_PRIVATE_LETTERS;
        setThemeEnabled(true);
        try
        {
            if (savedInstanceState != null)
            {
                index = savedInstanceState.getInt(EXTRA_SWITCH_INDEX);
            }
            else
            {
                intent = getIntent();
                if (intent != null)
                {
                    // A pushed message's type wins over the explicit switch_index extra. The extra
                    // is used only when parsing returns -1.
                    int tmpIdx = parseSwitchIndex(intent);

                    if (tmpIdx == -1)
                    {
                        index = intent.getIntExtra(EXTRA_SWITCH_INDEX, IDX_PRIVATE_LETTERS);
                    }
                    else
                    {
                        index = tmpIdx;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Bad intent data closes the screen, and index keeps its default.
            finish();
        }
        // Clears the stored unread count and the notification of the tab being opened. onChecked
        // clears it again on every tab change.
        resetUnreadCount(index);
        setContentView(R.layout.social_message);
        setTitleBarEnabled(false);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MAStatistic.trackPoint("d5-5");
                finish();
            }
        });

        ((SourceListLinearlayout) findViewById(R.id.top_layout)).setRightDirectionListener(new SourceListLinearlayout.IRightDirectionListener()
        {
            @Override
            public void onRightSwipe()
            {
                finish();
            }
        });
        RelativeLayout radioGroupLayout = (RelativeLayout) findViewById(R.id.message_type_layout);
        radioGroup = createRadioGroup();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        radioGroupLayout.addView(radioGroup, layoutParams);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout_content);
        chooseViews = new Vector<AbstractChooseView>();
        chooseViews.add(new PrivateMessageView(this));
        chooseViews.add(new MessageCommentView(this));
        chooseViews.add(new SocialInformView(this, savedInstanceState));
        // chooseViews must already hold all three views, because onChecked looks the page up by
        // index.
        radioGroup.setChecked(index);
        // The callback is registered before the sync starts, so the result can reach onNewMessage.
        SocialService.getInstance().addCallback(socialCallback);
        SocialService.syncNewMessages();
    }

    // Maps the type of a pushed MiPush message to a tab index, or -1 if there is none
    private int parseSwitchIndex(Intent intent)
    {
        Serializable obj = intent.getSerializableExtra("key_message");
        // instanceof is false for null too. Any extra that is not a MiPushMessage counts as no
        // push.
        if (obj == null || !(obj instanceof MiPushMessage))
        {
            return -1;
        }
        MiPushMessage message = (MiPushMessage) obj;
        String content = message.c();
        // An empty payload gives -1, so the caller falls back to the switch_index extra.
        if (TextUtils.isEmpty(content))
        {
            return -1;
        }

        switch (PushMsgParse.parse(content).type)
        {
            case 3:
                return IDX_PRIVATE_LETTERS;

            case 4:
                return IDX_COMMENTS;

            // Type 1 and every unrecognised type open the inform tab.
            case 1:
            default:
                return IDX_INFORM;
        }

    }

    @Override
    public void finish()
    {
        ActivityUtil.onActivityFinish(this, MessageActivity.class);
        super.finish();
    }

    private void updateMessageCounts(AppNewMessage appNewMessage)
    {
        if (appNewMessage != null)
        {
            typeButtons[0].setNum(appNewMessage.getPrivateMessageCount());
            typeButtons[1].setNum(appNewMessage.getCommentCount());
        }
        typeButtons[2].setNum(PrefConfig.getNewPushCount());
    }

    public CustomRadioGroup createRadioGroup()
    {
        int height = this.getResources().getDimensionPixelSize(R.dimen.message_type_height);
        int width = this.getResources().getDimensionPixelSize(R.dimen.message_type_width);
        // Button positions 0, 1, 2 match the IDX_* constants and the views in chooseViews.
        typeButtons = new MessageTypeRadioButton[3];
        typeButtons[0] = new MessageTypeRadioButton(this, getString(R.string.private_message));
        typeButtons[1] = new MessageTypeRadioButton(this, getString(R.string.book_comment_title));
        typeButtons[2] = new MessageTypeRadioButton(this, getString(R.string.inform));

        CustomRadioGroup group = new CustomRadioGroup(this);
        if (PRISActivitySetting.isDefaultSkin(this))
        {
            group.setBackgroundResource(R.drawable.top_nav_ground_floor_black);
        }
        else
        {
            group.setBackgroundResource(R.drawable.top_nav_ground_floor);
        }
        group.setPadding(2, 2, 2, 2);

        group.setItemSize(width, height);

        group.setDivider(0, -1);

        // One pair of backgrounds per button, three pairs for three buttons.
        group.setItemBackgrounds(android.R.color.transparent, R.drawable.top_nav_top_floor
                , android.R.color.transparent, R.drawable.top_nav_top_floor
                , android.R.color.transparent, R.drawable.top_nav_top_floor);

        group.setButtons(typeButtons);

        group.setOnCheckedChangeListener(this);

        group.setOnBottomClickListener(bottomClickListener);

        return group;
    }

    CustomRadioGroup.OnChangeCheckListener bottomClickListener = new CustomRadioGroup.OnChangeCheckListener()
    {
        @Override
        public void onChecked(int index)
        {
            chooseViews.get(currentIndex).clearSelection();

        }
    };

    @Override
    public void onChecked(int index)
    {
        resetUnreadCount(index);
        // Refreshes the counters from the last stored message, which can be null. In that case
        // only the inform counter changes.
        updateMessageCounts(PullDataAlarmManager.getInstance().getNewMessage());
        // Order matters here. The old page is detached while currentIndex still points at it, and
        // the new page is attached only after the update. Swapping these would detach the new page
        // and leave the old one on screen.
        detachCurrentPage();
        currentIndex = index;
        attachCurrentPage();
        switch (index)
        {
            case IDX_PRIVATE_LETTERS:
                MAStatistic.trackPoint("d5-1");
                break;
            case IDX_COMMENTS:
                MAStatistic.trackPoint("d5-2");
                break;
            case IDX_INFORM:
                MAStatistic.trackPoint("d5-3");
                break;
            default:
                break;
        }
    }

    private void resetUnreadCount(int index)
    {
        switch (index)
        {
            case IDX_PRIVATE_LETTERS:
                PrefConfig.setMsgNewPushCount(0);
                NotifyUtils.cancelNotification(this, 261);
                break;
            case IDX_COMMENTS:
                PrefConfig.setCmtNewPushCount(0);
                NotifyUtils.cancelNotification(this, 262);
                break;
            case IDX_INFORM:
                PrefConfig.setNewPushCount(0);
                NotifyUtils.cancelNotification(this, 259);
                break;
            default:
                break;
        }
        MsgCenter.getInstance().postInfo(0);
    }

    /**
     * Detaches the page being left. This is skipped on the first selection, while currentIndex is
     * still -1.
     */
    private void detachCurrentPage()
    {
        if (currentIndex != -1)
        {
            AbstractChooseView trackView = chooseViews.get(currentIndex);
            trackView.setupViews();
            contentLayout.removeView(trackView);
        }
    }

    private void attachCurrentPage()
    {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        AbstractChooseView trackView = chooseViews.get(currentIndex);
        contentLayout.addView(trackView, layoutParams);
        // intent is set only on a fresh start. After a restore from saved state the page receives
        // null here.
        trackView.bindIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the visible tab so that onCreate reopens the same one.
        outState.putInt(EXTRA_SWITCH_INDEX, currentIndex);
        for (int i = 0; i < chooseViews.size(); i++)
        {
            AbstractChooseView view = chooseViews.get(i);
            // Every page writes its own state, not just the visible one. SocialInformView gets
            // this bundle back through its constructor.
            view.restoreState(outState);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        for (int i = 0; i < chooseViews.size(); i++)
        {
            chooseViews.get(i).refreshView();
        }
        // The callback is removed so the service stops calling into this destroyed screen.
        SocialService.getInstance().removeCallback(socialCallback);
        socialCallback = null;
        bottomClickListener = null;

    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);

        try
        {
            // A new intent goes only to the visible page. The screen does not switch tabs even if
            // the intent names another tab. Any failure closes the screen.
            chooseViews.get(currentIndex).handleIntent(newIntent);
        }
        catch (Exception e)
        {
            finish();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Expects a tab to have been checked during onCreate. With currentIndex still -1, this
        // lookup throws.
        chooseViews.get(currentIndex).startLoading();
    }

    @Override
    public void onSkinChanged()
    {
        super.onSkinChanged();
        for (int i = 0; i < chooseViews.size(); i++)
        {
            // Every page is released, not just the visible one, before the tab backgrounds are
            // redrawn for the new skin.
            chooseViews.get(i).release();
        }
        radioGroup.refreshBackgrounds();
    }

}
