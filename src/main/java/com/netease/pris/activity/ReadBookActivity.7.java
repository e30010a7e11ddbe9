package com.netease.pris.activity;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.netease.common.util.TimeFormatter;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.library.ui.readbook.view.SlideSelectView;
import com.netease.pris.R;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.CustomSeekBar;
import com.netease.pris.activity.view.NeteaseRadioButton;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReadSettingOption;
import com.netease.pris.msgcenter.MsgCenter;

import java.lang.reflect.Field;

/**
 * This is the reading screen. This part holds the menu views it re-skins for day and night, and
 * the timer that stops speech when the sleep countdown ends.
 */
public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
        BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
        MsgCenter.MsgCenterListener {

    private View speechPanel;
    private View moreFirstItem;
    private TextView moreFirstText;
    private ImageView moreFirstArrow;
    private View moreSecondDivider;
    private View moreSecondItem;
    private TextView moreSecondText;
    private ImageView moreSecondArrow;
    private View moreThirdDivider;
    private View moreThirdItem;
    private TextView moreThirdText;
    private ImageView moreThirdArrow;
    private View moreFourthDivider;
    private View moreFourthItem;
    private TextView moreFourthText;
    private ImageView moreFourthArrow;
    private View downloadItem;
    private TextView downloadPercentText;
    private ImageView downloadCloseImage;
    private View moreFifthDivider;
    private View moreFifthItem;
    private TextView moreFifthText;
    private View moreSixthDivider;
    private View moreSixthItem;
    private TextView moreSixthText;
    private View speechPanelDivider;
    private View fontSizePanel;
    private Button fontSizeMinusButton;
    private Button fontSizePlusButton;
    private TextView fontSizeLabel;
    private View tabPanel;
    private TextView tabLabel;
    private Button tabLeftButton;
    private Button tabMiddleButton;
    private Button tabRightButton;
    private CustomSeekBar progressSeekBar;
    private View cmccTipsPanel;
    private View cmccTipsIcon;
    private TextView cmccTipsSourceText;
    private TextView cmccTipsBodyText;
    private Button cmccTipsButton;
    private View moreSeventhDivider;
    private View moreSeventhItem;
    private TextView moreSeventhText;
    private View moreEighthDivider;
    private View moreEighthItem;
    private TextView moreEighthText;
    private View eyeCareDivider;
    private View eyeCareItem;
    private TextView eyeCareText;
    private ImageView eyeCareCheckBox;
    private Button eyeCareInstallButton;
    private View brightnessPanel;
    private TextView brightnessLabel;
    private SeekBar brightnessSeekBar;
    /**
     * This is the ring drawable last installed as brightnessSeekBar's thumb. applyNightTheme
     * replaces it on every theme switch.
     */
    private Drawable brightness_ring;
    private Button brightnessSystemButton;
    private View themePanel;
    private TextView themeLabel;
    private TextView themeFirstText;
    private TextView themeSecondText;
    private TextView themeThirdText;
    private TextView themeFourthText;
    private ImageView bookmarkImage;
    private ImageView bookmarkAddImage;
    private TextView remindText;
    private View menuPanel;
    private GridView menuGrid;
    private TextView navigationTipText;
    private TextView addShelfButton;
    private TextView cloudSyncButton;
    private View topBar;
    private ImageView backImage;
    private ImageView listenImage;
    private ImageView closeToneImage;
    private TextView topTagText;
    private NeteaseRadioButton speechRadioFirst;
    private NeteaseRadioButton speechRadioSecond;
    private NeteaseRadioButton speechRadioThird;
    private NeteaseRadioButton speechRadioFourth;
    private View highlightPanel;
    private TextView highlightText;
    private TextView highlightSubText;
    private SlideSelectView slideSelectView;
    private TextView speechCatalogText;
    private TextView speechVoiceText;
    private TextView countdownText;
    private View speechOptionsPanel;
    ReadSettingOption eyeCareOption;
    // Menu grid icons, swapped between day and night variants
    private int[] menuIcons = {R.drawable.book_setup_ic_catalog,
            R.drawable.book_setup_ic_setup, R.drawable.book_setup_ic_night,
            R.drawable.book_setup_ic_more};

    /**
     * Re-skins every reading-menu view for night (true) or day (false). Every view field and
     * eyeCareOption must already be assigned, since each one is dereferenced without a null check.
     * Both branches touch the same views, with the night branch using the _black variant of each
     * resource. A view set in only one branch would keep the other theme's look after a switch.
     * Calling this again with the same flag only reloads the same resources.
     */
    private void applyNightTheme(boolean night) {
    	if (night) {
    		menuPanel.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color_black));
    		topBar.setBackgroundColor(getResources().getColor(R.color.color_ededed_black));
    		backImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_back_black));
    		topTagText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_solid_stroke_666461_radius_3_black));
    		topTagText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		listenImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_normal_black));
            closeToneImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_tone_normal_black));
    		bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_black));
    		bookmarkAddImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_add_black));
    		remindText.setBackgroundColor(getResources().getColor(R.color.book_remind_font_bg_color_black));
    		remindText.setTextColor(getResources().getColor(R.color.book_remind_font_text_color_black));
    		// setCompoundDrawablesWithIntrinsicBounds sizes the icon from its own dimensions, so
    		// no bounds are set by hand. The icon sits to the left of the text.
    		Drawable top_add =  getResources().getDrawable(R.drawable.book_ic_addshelf_add_black);
    		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(top_add, null, null, null);
    		addShelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector_black));
    		addShelfButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color_black));
    		Drawable cloud = getResources().getDrawable(R.drawable.book_setup_cloud_black);
    		cloudSyncButton.setCompoundDrawablesWithIntrinsicBounds(cloud, null, null, null);
    		cloudSyncButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector_black));
    		cloudSyncButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color_black));
    		menuGrid.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color_black));
    		// Only entries 0, 1 and 3 are replaced. Entry 2 is not touched by either branch, so it
    		// keeps whatever value it already has. This changes the array alone; nothing in this
    		// method pushes it into menuGrid.
    		menuIcons[0] = R.drawable.book_setup_ic_catalog_black;
    		menuIcons[1] = R.drawable.book_setup_ic_setup_black;
    		menuIcons[3] = R.drawable.book_setup_ic_more_black;
    		// These are the bounds of the current track, kept so the replacement below can take
    		// over the same rect. A freshly loaded drawable starts with empty bounds.
    		Rect bounds=progressSeekBar.getProgressDrawable().getBounds();
    		progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_seek_bar_black));
    		// This must follow setProgressDrawable, because only then does getProgressDrawable
    		// return the new drawable that should receive the saved rect.
    		progressSeekBar.getProgressDrawable().setBounds(bounds);
    		progressSeekBar.setSliderDrawalbe(getResources().getDrawable(R.drawable.book_text_progressbar_black));
    		progressSeekBar.setTextColor(getResources().getColor(R.color.color_aba59a_black));
    		navigationTipText.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor_black));
    		moreFirstItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreFirstArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreSecondItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSecondDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSecondArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreThirdItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreThirdDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreThirdArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		moreFourthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreFourthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreFourthArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow_black));
    		downloadItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		downloadPercentText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_download_percent_color_black));
    		downloadCloseImage.setImageDrawable(getResources().getDrawable(R.drawable.login_ic_close_black));
    		moreFifthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		// This item's background is loaded through ResourceHelper rather than getResources().
    		// The day branch does the same for the day drawable, so both lines should change
    		// together.
    		moreFifthItem.setBackgroundDrawable(ResourceHelper.getInstance(this)
                    .getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreFifthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSixthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSixthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSixthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		moreSeventhDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreSeventhItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreSeventhText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		eyeCareDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		eyeCareItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		eyeCareText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		eyeCareInstallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_catalog_top_bg_black));
    		eyeCareInstallButton.setTextColor(getResources().getColor(R.color.book_easyeye_install_button_word_color_black));
    		// The checkbox image reflects both the theme and eyeCareOption's checked state at this
    		// moment. A switch of theme therefore picks the select or normal image from the
    		// option's current state.
    		if(eyeCareOption.isChecked()) {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_select_black);
    		}else {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_normal_black);
    		}
    		moreEighthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color_black));
    		moreEighthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg_black));
    		moreEighthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		brightnessPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		brightnessLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		highlightPanel.setBackgroundColor(getResources().getColor(R.color.color_ededed_black));
    		highlightText.setTextColor(getResources().getColor(R.color.color_ed6460_black));
    		highlightSubText.setTextColor(getResources().getColor(R.color.color_ed6460_black));
    		speechPanel.setBackgroundColor(getResources().getColor(R.color.color_ffffff_3_black));
    		speechPanelDivider.setBackgroundColor(getResources().getColor(R.color.color_ededed_3_black));
    		// updateTheme is passed no flag. It is called at the same point in both branches,
    		// after the speech panel colors are set.
    		slideSelectView.updateTheme();
    		// Each speech menu icon goes in the top slot. The other three slots are cleared with
    		// null, and intrinsic size is used as for the shelf button.
    		speechCatalogText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.book_speech_menu_catalog_normal_black), null,  null);
        	speechCatalogText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		speechVoiceText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_voice_normal_black), null,  null);
    		speechVoiceText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		countdownText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_clock_normal_black), null,  null);
    		countdownText.setTextColor(getResources().getColor(R.color.color_666461_black));
    		speechOptionsPanel.setBackgroundColor(getResources().getColor(R.color.color_fafafa_2_black));
    		speechRadioFirst.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioFirst.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioSecond.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioSecond.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioThird.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioThird.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);
    		speechRadioFourth.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector_black));
    		speechRadioFourth.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector_black);

            // Old platforms lose the thumb bounds on replacement, so they are copied over via reflection
            if (android.os.Build.VERSION.SDK_INT <= 10) {
            	// A drawable freshly loaded from resources starts with empty bounds. The rect of
            	// the outgoing track is copied onto it so the bar keeps its size and position
            	// until the next layout.
            	Rect  temp=brightnessSeekBar.getProgressDrawable().getBounds();
            	brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar_black));
            	brightnessSeekBar.getProgressDrawable().setBounds(temp);
                Field resourceSeekBar;
                try {
                    // mThumb is looked up on AbsSeekBar.class itself because getDeclaredField only
                    // finds fields declared by that exact class, not inherited ones.
                    // setAccessible(true) lifts the access check, so get() can read the field from
                    // brightnessSeekBar.
                    resourceSeekBar = AbsSeekBar.class
                            .getDeclaredField("mThumb");
                    resourceSeekBar.setAccessible(true);
                    // The outgoing thumb's bounds have to be read before setThumb runs, because
                    // after that call mThumb refers to the new ring drawable.
                    Rect r = ((Drawable) resourceSeekBar.get(brightnessSeekBar)).getBounds();
                    brightness_ring = getResources().getDrawable(R.drawable.book_setup_ic_brightness_ring_black);
                    brightnessSeekBar.setThumb(brightness_ring);
                    // The saved rect goes onto the new ring once it is installed, so the thumb is
                    // drawn at the old position straight away instead of waiting for the next
                    // layout pass.
                    brightness_ring.setBounds(r);
                } catch (IllegalArgumentException e1) {
                    // Every exception caught here is thrown by getDeclaredField or get(), which
                    // both run before brightness_ring is reassigned. On any of them the bar keeps
                    // its previous thumb and brightness_ring keeps its earlier value. The new
                    // progress drawable above is already in place, so only the ring stays in the
                    // old theme.
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                }
            } else {
                // From API level 11 on, the drawables are swapped directly. No bounds are copied
                // and no reflection is used, so setProgressDrawable and setThumb alone have to
                // leave both parts sized correctly.
                brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(
                        R.drawable.book_setting_brightness_seek_bar_black));
                Drawable thumb = getResources().getDrawable(
                        R.drawable.book_setup_ic_brightness_ring_black);
                // brightness_ring is reassigned wherever a new ring is installed, in both API
                // branches. It therefore tracks the thumb set on brightnessSeekBar, except when
                // the reflection path fails.
                brightness_ring = thumb;
                brightnessSeekBar.setThumb(thumb);
            }
            brightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
            brightnessSystemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
            themePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
            themeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
            themeFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
            themeFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color_black));
    		fontSizePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		fontSizeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizeMinusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizeMinusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
    		fontSizePlusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		fontSizePlusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg_black));
    		tabPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color_black));
    		tabLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabLeftButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_left_bg_black));
    		tabMiddleButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabMiddleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_middle_bg_black));
    		tabRightButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color_black));
    		tabRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_right_bg_black));
    		cmccTipsPanel.setBackgroundColor(getResources().getColor(R.color.book_cmcc_tips_content_bg_black));
    		cmccTipsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rss_ic_mobile_black));
    		cmccTipsSourceText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_src_txt_color_black));
    		cmccTipsBodyText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_txt_color_black));
    		cmccTipsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_cmcc_tips_content_btn_selector_black));
    		cmccTipsButton.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_btn_txt_color_black));
    	} else {
    		menuPanel.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color));
    		topBar.setBackgroundColor(getResources().getColor(R.color.color_ededed));
    		backImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_back));
    		topTagText.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.bg_solid_stroke_666461_radius_3));
    		topTagText.setTextColor(getResources().getColor(R.color.color_666461));
            listenImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_listen_normal));
            closeToneImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_close_tone_normal));
    		bookmarkImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark));
    		bookmarkAddImage.setImageDrawable(getResources().getDrawable(R.drawable.book_setup_ic_bookmark_add));
    		remindText.setBackgroundColor(getResources().getColor(R.color.book_remind_font_bg_color));
    		remindText.setTextColor(getResources().getColor(R.color.book_remind_font_text_color));
    		Drawable drawable =  getResources().getDrawable(R.drawable.book_ic_addshelf_add);
    		addShelfButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    		addShelfButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector));
    		addShelfButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color));
    		Drawable cloud = getResources().getDrawable(R.drawable.book_setup_cloud);
    		cloudSyncButton.setCompoundDrawablesWithIntrinsicBounds(cloud, null, null, null);
    		cloudSyncButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_buy_selector));
    		cloudSyncButton.setTextColor(getResources().getColor(R.color.book_top_buy_button_word_color));
    		menuGrid.setBackgroundColor(getResources().getColor(R.color.book_menu_bg_color));
    		// These are the same three indexes as the night branch, set back to the day icons.
    		// Entry 2 is again left unchanged.
    		menuIcons[0] = R.drawable.book_setup_ic_catalog;
    		menuIcons[1] = R.drawable.book_setup_ic_setup;
    		menuIcons[3] = R.drawable.book_setup_ic_more;
    		Rect bounds=progressSeekBar.getProgressDrawable().getBounds();
    		progressSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.book_seek_bar));
    		progressSeekBar.getProgressDrawable().setBounds(bounds);
    		progressSeekBar.setSliderDrawalbe(getResources().getDrawable(R.drawable.book_text_progressbar));
    		progressSeekBar.setTextColor(getResources().getColor(R.color.color_aba59a));
    		navigationTipText.setTextColor(getResources().getColor(R.color.book_navigation_setting_tip_textcolor));
    		moreFirstItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreFirstArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreSecondItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSecondDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSecondArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreThirdItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreThirdDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreThirdArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		moreFourthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreFourthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreFourthArrow.setImageDrawable(getResources().getDrawable(R.drawable.account_ic_right_arrow));
    		downloadItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		downloadPercentText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_download_percent_color));
    		downloadCloseImage.setImageDrawable(getResources().getDrawable(R.drawable.login_ic_close));
    		moreFifthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreFifthItem.setBackgroundDrawable(ResourceHelper.getInstance(this)
                    .getDrawable(R.drawable.book_setting_more_item_bg));
    		moreFifthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSixthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSixthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSixthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		moreSeventhDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreSeventhItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreSeventhText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		eyeCareDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		eyeCareItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		eyeCareText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		eyeCareInstallButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_catalog_top_bg));
    		eyeCareInstallButton.setTextColor(getResources().getColor(R.color.book_easyeye_install_button_word_color));
    		// The day variant of the same choice uses the option's current checked state to pick
    		// the select or normal image.
    		if(eyeCareOption.isChecked()) {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_select);
    		}else {
    			eyeCareCheckBox.setImageResource(R.drawable.book_text_checkbox_normal);
    		}
    		moreEighthDivider.setBackgroundColor(getResources().getColor(R.color.book_menu_split_line_color));
    		moreEighthItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_setting_more_item_bg));
    		moreEighthText.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		brightnessPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		brightnessLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		highlightPanel.setBackgroundColor(getResources().getColor(R.color.color_ededed));
    		highlightText.setTextColor(getResources().getColor(R.color.color_ed6460));
    		highlightSubText.setTextColor(getResources().getColor(R.color.color_ed6460));
    		speechPanel.setBackgroundColor(getResources().getColor(R.color.color_ffffff_3));
    		speechPanelDivider.setBackgroundColor(getResources().getColor(R.color.color_ededed_3));
    		slideSelectView.updateTheme();
    		speechCatalogText.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.book_speech_menu_catalog_normal), null,  null);
    		speechCatalogText.setTextColor(getResources().getColor(R.color.color_666461));
    		speechVoiceText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_voice_normal), null,  null);
    		speechVoiceText.setTextColor(getResources().getColor(R.color.color_666461));
    		countdownText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.book_speech_menu_clock_normal), null,  null);
    		countdownText.setTextColor(getResources().getColor(R.color.color_666461));
    		speechOptionsPanel.setBackgroundColor(getResources().getColor(R.color.color_fafafa_2));
    		speechRadioFirst.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioFirst.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioSecond.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioSecond.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioThird.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioThird.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);
    		speechRadioFourth.setTextColor(getResources().getColor(R.color.color_666461_ed6460_selector));
    		speechRadioFourth.setBackgroundResource(R.drawable.bg_solid_stroke_ed6460_radius_3_selector);

            // This is the same API-level split as the night branch, here with the day track and
            // ring. Below 11 the bounds are carried over by hand and through mThumb.
            if (android.os.Build.VERSION.SDK_INT <= 10) {
            	Rect  temp=brightnessSeekBar.getProgressDrawable().getBounds();
            	brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.book_setting_brightness_seek_bar));
            	brightnessSeekBar.getProgressDrawable().setBounds(temp);
                Field resourceSeekBar;
                try {
                    resourceSeekBar = AbsSeekBar.class
                            .getDeclaredField("mThumb");
                    resourceSeekBar.setAccessible(true);
                    // The bounds are taken from the thumb still installed, before setThumb swaps
                    // mThumb for the day ring.
                    Rect r = ((Drawable) resourceSeekBar.get(brightnessSeekBar)).getBounds();
                    brightness_ring = getResources().getDrawable(R.drawable.book_setup_ic_brightness_ring);
                    brightnessSeekBar.setThumb(brightness_ring);
                    brightness_ring.setBounds(r);
                } catch (IllegalArgumentException e1) {
                    // A failed lookup or read is only logged. The previously installed thumb stays
                    // on the bar even though the day track has already been applied.
                    e1.printStackTrace();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (NoSuchFieldException e1) {
                    e1.printStackTrace();
                }
            } else {
                brightnessSeekBar.setProgressDrawable(this.getResources().getDrawable(
                        R.drawable.book_setting_brightness_seek_bar));
                Drawable thumb = getResources().getDrawable(
                        R.drawable.book_setup_ic_brightness_ring);
                brightness_ring = thumb;
                brightnessSeekBar.setThumb(thumb);
            }
            brightnessSystemButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
            brightnessSystemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
            themePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
            themeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
            themeFirstText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeSecondText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeThirdText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
            themeFourthText.setTextColor(getResources().getColor(R.color.book_sub_menu_theme_txt_color));
    		fontSizePanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		fontSizeLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizeMinusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizeMinusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
    		fontSizePlusButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		fontSizePlusButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_sub_menu_fontsize_bg));
    		tabPanel.setBackgroundColor(getResources().getColor(R.color.book_sub_menu_selector_color));
    		tabLabel.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabLeftButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabLeftButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_left_bg));
    		tabMiddleButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabMiddleButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_middle_bg));
    		tabRightButton.setTextColor(getResources().getColor(R.color.book_sub_menu_txt_color));
    		tabRightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_tab_btn_right_bg));
    		cmccTipsPanel.setBackgroundColor(getResources().getColor(R.color.book_cmcc_tips_content_bg));
    		cmccTipsIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.rss_ic_mobile));
    		cmccTipsSourceText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_src_txt_color));
    		cmccTipsBodyText.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_txt_color));
    		cmccTipsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.book_cmcc_tips_content_btn_selector));
    		cmccTipsButton.setTextColor(getResources().getColor(R.color.book_cmcc_tips_content_body_btn_txt_color));
    	}
    }

    /**
     * Sleep countdown for speech playback. Each tick writes the remaining time into countdownText,
     * and at zero speech is paused and the sleep timer is reset. CountDownTimer creates its
     * Handler when constructed, so an instance must be built on a thread with a Looper. Its
     * callbacks run on that thread, and the setText in onTick needs it to be the UI thread.
     */
    class ReadTimer extends CountDownTimer {
        /**
         * millisInFuture is the total length and countDownInterval the tick period, both in
         * milliseconds. For example, new ReadTimer(30 * 60 * 1000, 1000) runs for 1,800,000 ms and
         * ticks roughly once a second, up to 1800 times.
         */
        public ReadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Speech is paused before the sleep timer is reset, so playback has already stopped by
            // the time the timer state is cleared.
            ReadBookActivity.this.pauseSpeech();
            ReadBookActivity.this.resetSleepTimer();
        }

        @Override
        // millisUntilFinished The amount of time until finished.
        public void onTick(long millisUntilFinished) {
            // The null check lets a tick that arrives while countdownText is unassigned pass
            // without a NullPointerException. A later tick writes the text once the view is set.
            if (ReadBookActivity.this.countdownText != null) {
                // Prefixing "" turns the formatter's result into a String before it goes to
                // setText.
                ReadBookActivity.this.countdownText.setText("" + TimeFormatter.formatTime(millisUntilFinished));
            }
        }

    }

}
