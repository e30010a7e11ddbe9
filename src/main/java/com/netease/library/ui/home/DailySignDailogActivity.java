/*
 * Shows the daily sign-in result as a dialog-style activity in one of three layouts: a promoted
 * picture, a row of three recommended books, or a plain prompt. The static start methods pack the
 * sign-in data into intent extras. onCreate reads them back, or reads the saved state that
 * onSaveInstanceState writes under the same keys, then binds the views and picks the layout.
 * Clicks and the back key end in finish, whose exit transition depends on slideOnExit. The book
 * grid opens titles through openBookTools, which onDestroy releases.
 */
package com.netease.library.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ad.document.AdItem;
import com.netease.framework.ActivityEx;
import com.netease.library.net.model.DailySignIn;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.transformation.TransformHelper;
import imageloader.core.transformation.TransformationHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DailySignDailogActivity extends ActivityEx implements View.OnClickListener {

    private RelativeLayout mainLayout;
    private String prompt;
    private ImageView signResultIcon;
    private ImageView closeIcon;
    private LinearLayout signContent;
    private ImageView activityPicView;
    private LinearLayout defaultSignContainer;
    private LinearLayout activitySignContainer;
    private LinearLayout recomBookSignContainer;
    private String activityPicUrl;
    private RecyclerView recomBookRecycler;
    private ArrayList<Subscribe> subscribes;
    private Context context;
    private BookRecommendAdapter bookAdapter;
    private OpenBookTools openBookTools;
    private TextView recomBookPrompt;
    private LinearLayout signTipsContainer;
    private TextView signTips;
    private String tips;
    private Button defaultCloseButton;
    private int action;
    private String actionUrl;
    private TextView defaultPrompt;
    private TextView activityPromptCount;
    /**
     * Read by finish to choose the exit transition; only closeWithoutAnimation sets it to false.
     */
    private boolean slideOnExit = true;
    /**
     * Ad item looked up from PrisAdManager; when present it takes priority over the module type
     * and supplies the picture, the subtitle and the click target.
     */
    private AdItem adItem;
    private String iconUrl;
    /**
     * Module type taken from the sign-in data: 59 selects the book grid, 60 the activity picture,
     * and anything else (including the 0 default) the plain layout. It also selects the close
     * statistic in trackClose.
     */
    private int moduleId;

    /**
     * Launches nothing when data is null or when its module type is neither 59 nor 60. Without a
     * module it falls back to the icon-URL launch. The sign-in count is passed as a string and
     * shown as the prompt.
     */
    public static void start(Context context, DailySignIn data) {
        if(data != null){
            DailySignIn.Module module = data.getModule();
            if(module != null){
                if(module.getModuleType() == 59){
                    startWithSubscribes(context, String.valueOf(data.getCount()), module.getHint(), module.getSubscribes(), module.getModuleType());
                }else if(module.getModuleType() == 60){
                    startWithActivity(context, String.valueOf(data.getCount()), module.getCategory().getCoverUrl(), module.getModuleType(), module.getCategory().getPAction(), module.getCategory().getUrl());
                }
            }else {
                startWithIconUrl(context, String.valueOf(data.getCount()), data.getAdvertUrl());
            }
        }
    }

    /**
     * Leaves the module id extra unset, so onCreate reads 0 and shows the default layout unless an
     * ad item exists.
     */
    public static void startWithIconUrl(Context context, String prompt, String iconUrl) {
        Intent intent = new Intent(context, DailySignDailogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_prompt", prompt);
        intent.putExtra("extra_icon_url", iconUrl);
        context.startActivity(intent);
    }

    /**
     * The list travels as a parcelable extra and must hold exactly three items for the grid to
     * show; any other count makes showRecommendBooks fall back to the default layout.
     */
    private static void startWithSubscribes(Context context, String prompt, String tips, ArrayList<Subscribe> subscribes, int moduleId) {
        Intent intent = new Intent(context, DailySignDailogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_module_id", moduleId);
        intent.putExtra("extra_prompt", prompt);
        intent.putExtra("extra_tips", tips);
        intent.putParcelableArrayListExtra("extra_subscribe_list", subscribes);
        context.startActivity(intent);
    }

    /**
     * The action and action URL become the picture's click target when no ad item is present.
     */
    private static void startWithActivity(Context context, String prompt, String pic, int module, int action, String actionUrl){
        Intent intent = new Intent(context, DailySignDailogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("extra_module_id", module);
        intent.putExtra("extra_prompt", prompt);
        intent.putExtra("extra_activity_pic_url", pic);
        intent.putExtra("extra_action", action);
        intent.putExtra("extra_action_url", actionUrl);
        intent.putExtras(new Bundle());
        context.startActivity(intent);
    }

    /**
     * onCreate looks up adItem before the first onResume, so x-31 is sent with the ad id on each
     * resume while an ad with an image exists. x-32 is sent on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.trackPoint("x-32", new String[0]);
        if(adItem != null && !TextUtils.isEmpty(adItem.getImgURL())){
            MAStatistic.trackPoint("x-31", new String[]{adItem.getId(), "1"});
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        // Restored state takes priority over the intent so that a recreated activity shows the
        // same content. A missing action reads as 0 here but as -1 from the intent.
        if(savedInstanceState != null){
            prompt = savedInstanceState.getString("extra_prompt");
            iconUrl = savedInstanceState.getString("extra_icon_url");
            moduleId = savedInstanceState.getInt("extra_module_id", 0);
            tips = savedInstanceState.getString("extra_tips");
            subscribes = savedInstanceState.getParcelableArrayList("extra_subscribe_list");
            activityPicUrl = savedInstanceState.getString("extra_activity_pic_url");
            action = savedInstanceState.getInt("extra_action");
            actionUrl = savedInstanceState.getString("extra_action_url");
        }else {
            Intent intent = getIntent();
            if(intent != null){
                prompt = intent.getStringExtra("extra_prompt");
                iconUrl = intent.getStringExtra("extra_icon_url");
                moduleId = intent.getIntExtra("extra_module_id", 0);
                tips = intent.getStringExtra("extra_tips");
                subscribes = intent.getParcelableArrayListExtra("extra_subscribe_list");
                activityPicUrl = intent.getStringExtra("extra_activity_pic_url");
                action = intent.getIntExtra("extra_action", -1);
                actionUrl = intent.getStringExtra("extra_action_url");
            }
        }
        // Must be set before initViews, which passes context to the screen-size lookup.
        context = this;
        slideOnExit = true;
        setContentView(R.layout.activity_layout_sign_result_new);
        initViews();
        // An available ad item overrides the module type and always leads to the picture layout.
        adItem = PrisAdManager.getAdItemByCategory(53);
        if(adItem != null){
            showActivityPic();
        }else {
            if(moduleId == 59){ // recom
                showRecommendBooks();
            }else if(moduleId == 60){ // activity
                showActivityPic();
            }else {
                showDefault();
            }
        }
        // Created after setContentView and initViews because it is handed mainLayout.
        openBookTools = new OpenBookTools(this, mainLayout);
    }

    /**
     * The card and the background both use this activity as click listener. The card consumes its
     * own taps, which onClick ignores, so only taps outside the card close the dialog.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_sign_layout);
        mainLayout.setOnClickListener(this);
        signContent = (LinearLayout) findViewById(R.id.ll_sign_content);
        signContent.setOnClickListener(this);
        // The card width is 538/750 of the screen width. For example, a 1080 px screen gives 1080
        // * 538 / 750 = 774 px after integer division.
        int width = PhoneUtil.getScreenSize(context)[0];
        width = width * 538 / 750;
        signContent.getLayoutParams().width = width;
        defaultSignContainer = (LinearLayout) findViewById(R.id.ll_default_sign_container);
        signResultIcon = (ImageView) findViewById(R.id.iv_sign_result_icon);
        closeIcon = (ImageView) findViewById(R.id.iv_close_icon);
        closeIcon.setOnClickListener(this);
        signResultIcon.setOnClickListener(this);
        signResultIcon.getLayoutParams().width = width;
        defaultPrompt = (TextView) findViewById(R.id.tv_default_prompt);
        defaultCloseButton = (Button) findViewById(R.id.bt_default_close);
        defaultCloseButton.setOnClickListener(this);
        activitySignContainer = (LinearLayout) findViewById(R.id.ll_activity_sign_container);
        activityPromptCount = (TextView) findViewById(R.id.tv_activity_prompt_count);
        activityPicView = (ImageView) findViewById(R.id.iv_activity_pic);
        activityPicView.setOnClickListener(this);
        activityPicView.getLayoutParams().width = width;
        // The picture keeps a 538:565 width-to-height ratio; for a width of 774 the height is 774
        // * 565 / 538 = 812.
        activityPicView.getLayoutParams().height = width * 565 / 538;
        recomBookSignContainer = (LinearLayout) findViewById(R.id.ll_recom_book_sign_container);
        recomBookPrompt = (TextView) findViewById(R.id.tv_recom_book_prompt);
        signTips = (TextView) findViewById(R.id.tv_sign_tips);
        recomBookRecycler = (RecyclerView) findViewById(R.id.recycler_recom_book);
        signTipsContainer = (LinearLayout) findViewById(R.id.ll_sign_tips_container);
    }

    /**
     * Requires exactly three subscriptions, which fill one row of the three-column grid; any other
     * count shows the default layout instead. Empty tips fall back to a string resource.
     */
    private void showRecommendBooks() {
        if(subscribes.size() != 3){
            showDefault();
            return;
        }
        signResultIcon.setVisibility(View.VISIBLE);
        recomBookSignContainer.setVisibility(View.VISIBLE);
        activitySignContainer.setVisibility(View.GONE);
        defaultSignContainer.setVisibility(View.GONE);
        recomBookPrompt.setText(prompt);
        if(TextUtils.isEmpty(tips)){
            signTips.setText(R.string.recom_book_sign_tips);
        }else {
            signTips.setText(tips);
        }
        bookAdapter = new BookRecommendAdapter(subscribes);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recomBookRecycler.setLayoutManager(layoutManager);
        recomBookRecycler.setAdapter(bookAdapter);
    }

    /**
     * Prefers the ad image and falls back to activityPicUrl; when both are empty, no image load is
     * started. Only the ad branch reports an exposure and can show the ad subtitle in the
     * tv_tuiguang label.
     */
    private void showActivityPic() {
        int placeHolderId = R.drawable.sign_activity_placeholder;
        adItem = PrisAdManager.getAdItemByCategory(53);
        String picUrl = null;
        if(adItem != null){
            picUrl = adItem.getImgURL();
        }
        activitySignContainer.setVisibility(View.VISIBLE);
        defaultSignContainer.setVisibility(View.GONE);
        signResultIcon.setVisibility(View.GONE);
        recomBookSignContainer.setVisibility(View.GONE);
        activityPromptCount.setText(prompt);
        if(!TextUtils.isEmpty(picUrl)){
            PrisAdUtil.reportAdExposure(adItem);
            // A true isDefaultSkin selects the _black placeholder, otherwise the plain one. The
            // image corners are rounded by 3 dp converted to pixels.
            int defaultPic = PRISActivitySetting.isDefaultSkin(context) ? R.drawable.sign_activity_placeholder_black : placeHolderId;
            Map<TransformHelper.Param, Object> params = new HashMap<>();
            params.put(TransformHelper.Param.CornerType, Util.dpToPx(context, 3.0F));
            TransformationHolder roundedCornersTransform = new TransformationHolder(TransformHelper.Func.RoundedCorners, params);
            ImageUtilNew.loadImage(context, activityPicView, picUrl, defaultPic, new TransformationHolder[]{roundedCornersTransform});
            TextView tuiguangText = (TextView) findViewById(R.id.tv_tuiguang);
            if(TextUtils.isEmpty(adItem.getSubTitle())){
                tuiguangText.setVisibility(View.GONE);
            }else {
                tuiguangText.setText(adItem.getSubTitle());
                tuiguangText.setVisibility(View.VISIBLE);
            }
        }else if(!TextUtils.isEmpty(activityPicUrl)){
            int defaultPic = PRISActivitySetting.isDefaultSkin(context) ? R.drawable.sign_activity_placeholder_black : placeHolderId;
            Map<TransformHelper.Param, Object> params = new HashMap<>();
            params.put(TransformHelper.Param.CornerType, Util.dpToPx(context, 3.0F));
            TransformationHolder roundedCornersTransform = new TransformationHolder(TransformHelper.Func.RoundedCorners, params);
            ImageUtilNew.loadImage(context, activityPicView, activityPicUrl, defaultPic, new TransformationHolder[]{roundedCornersTransform});
            View tuiguangText = (TextView) findViewById(R.id.tv_tuiguang);
            tuiguangText.setVisibility(View.GONE);
        }
        activityPicView.setOnClickListener(this);
    }

    /**
     * Shows the result icon with the plain prompt and hides the picture and book containers.
     */
    private void showDefault(){
        defaultSignContainer.setVisibility(View.VISIBLE);
        signResultIcon.setVisibility(View.VISIBLE);
        recomBookSignContainer.setVisibility(View.GONE);
        activitySignContainer.setVisibility(View.GONE);
        defaultPrompt.setText(prompt);
    }

    /**
     * The background, the default close button and the close icon all close without animation and
     * log z-5. Taps on the card or the result icon reach the default case and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_main_sign_layout:
            case R.id.bt_default_close:
            case R.id.iv_close_icon:
                closeWithoutAnimation();
                MAStatistic.trackPoint("z-5", new String[0]);
                break;
            case R.id.iv_activity_pic:{
                String clickId = "";
                int clickType = 0;
                SubCenterCategory category;
                // With an ad, the click point carries the ad id and type 1, and the category is
                // built from the ad. Otherwise the id is empty, the type is 0, and the category
                // comes from action and actionUrl.
                if(adItem != null){
                    clickId = adItem.getId();
                    category = new SubCenterCategory(adItem);
                    clickType = 1;
                    SubActionUtils.openCategory(this, category);
                }else {
                    category = new SubCenterCategory("sign", actionUrl, action,null, null);
                    // An unsupported action only logs and breaks out, so the dialog stays open and
                    // no click point is recorded.
                    if(!SubActionUtils.isSupportedAction(action)){
                        Log.d("DailySignDailogActivity", "unsupport action!");
                        break;
                    }
                    SubActionUtils.openCategory(this, category);
                }
                MAStatistic.trackPoint("z-48", new String[]{clickId, String.valueOf(clickType)});
                // Uses the animated exit, because slideOnExit is still true here.
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only modules 59 and 60 have a close statistic; the default layout records none here.
     */
    private void trackClose() {
        if(moduleId == 59){
            MAStatistic.trackPoint("z-51", new String[0]);
        }else if(moduleId == 60){
            MAStatistic.trackPoint("z-49", new String[0]);
        }
    }

    /**
     * Writes the same keys that onCreate reads on recreation. adItem is not saved because onCreate
     * looks it up again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("extra_prompt", prompt);
        outState.putString("extra_icon_url", iconUrl);
        outState.putInt("extra_module_id", moduleId);
        outState.putString("extra_tips", tips);
        outState.putParcelableArrayList("extra_subscribe_list", subscribes);
        outState.putString("extra_activity_pic_url", activityPicUrl);
        outState.putInt("extra_action", action);
        outState.putString("extra_action_url", actionUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back closes without animation and consumes the event; every other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean needSuper = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                closeWithoutAnimation();
                needSuper = false;
                break;
        }
        if(needSuper) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    /**
     * openBookTools is nulled after release, and the book grid's click listener checks for null
     * before using it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(openBookTools != null){
            openBookTools.release();
        }
        openBookTools = null;
    }

    /**
     * The flag must be cleared before finish, which reads it to pick the transition. The
     * module-specific close statistic is logged afterwards.
     */
    private void closeWithoutAnimation() {
        slideOnExit = false;
        finish();
        trackClose();
    }

    /**
     * Calling overridePendingTransition after super.finish sets the exit transition: a left slide
     * by default, or none (0, 0) after closeWithoutAnimation.
     */
    @Override
    public void finish() {
        super.finish();
        if(slideOnExit){
            overridePendingTransition(R.anim.activity_open_left_in, R.anim.activity_close_left_out);
        }else {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Holds the cover, title and play-icon views of one inflated book_recommend_layout item.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder{

        ImageView cover;
        TextView nameView;
        ImageView playIcon;

        BookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_book);
            nameView = (TextView) itemView.findViewById(R.id.tv_book_name);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        }
    }

    /**
     * Declared as an inner class so it can use the activity's context and openBookTools. It has a
     * single view type and one item per subscription.
     */
    public class BookRecommendAdapter extends RecyclerView.Adapter{

        ArrayList<Subscribe> subscribes;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createBookViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindBookViewHolder((BookViewHolder) holder, position);
        }

        public BookRecommendAdapter(ArrayList<Subscribe> subscribes){
            this.subscribes = subscribes;
        }

        public BookViewHolder createBookViewHolder(ViewGroup viewGroup, int viewType){
            final LayoutInflater layoutInflater = LayoutInflater.from(DailySignDailogActivity.this);
            final View itemView = layoutInflater.inflate(R.layout.book_recommend_layout, viewGroup, false);
            return new BookViewHolder(itemView);
        }

        /**
         * Loads the cover only when the thumbnail link is non-empty, using a skin-dependent
         * default image. The play icon is shown only for audio books. A tap logs z-50 with the
         * subscription id, then opens the book through openBookTools with the audio flag and 6.
         */
        public void bindBookViewHolder(BookViewHolder holder, int position){
            final Subscribe subscribe = subscribes.get(position);
            holder.nameView.setText(subscribe.getTitle());
            if(!TextUtils.isEmpty(subscribe.getLink_ConverThumbnail())){
                int defaultResId = PRISActivitySetting.isDefaultSkin(context) ? R.drawable.book_cover_default_black : R.drawable.book_cover_default;
                ImageUtilNew.loadImage(context, holder.cover, subscribe.getLink_ConverThumbnail(), defaultResId);
            }
            if(subscribe.isAudioBook()){
                holder.playIcon.setVisibility(View.VISIBLE);
            }else{
                holder.playIcon.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MAStatistic.trackPoint("z-50", new String[]{subscribe.getId()});
                    if(openBookTools != null){
                        openBookTools.openBook(subscribe.getId(), subscribe.isAudioBook(), 6);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return subscribes.size();
        }
    }
}
