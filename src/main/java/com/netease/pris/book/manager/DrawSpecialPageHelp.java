/*
 * Draws the reader's special pages straight onto a Canvas: the charge page, download error,
 * download progress, no network, loading, missing chapter and add-to-bookshelf pages. It also
 * builds a standalone share image from a book's cover and a quoted passage. Most page methods read
 * sizes and colors from resources (mostly through SkinManager), split the title into at most two
 * lines, sum the heights of their parts to center the block vertically, then draw top to bottom
 * while advancing a running startY. Interactive pages write their button hit areas into
 * caller-supplied RectF objects and take pressed flags that pick the pressed background, so the
 * rects hold valid values only after a draw. createShareBitmap relies on layoutParagraph, which
 * groups characters into unbreakable blocks, packs them into justified lines with English
 * hyphenation, and stores spacing on each word for the renderer.
 */
package com.netease.pris.book.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.framework.SkinManager;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.base.R;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordBlock;
import com.netease.pris.book.model.WordUnit;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenationInfo;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenator;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.social.data.AppActivitiesInfo;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds only static helpers and no fields; every method builds its own Paint, so calls share no
 * drawing state with one another.
 */
public class DrawSpecialPageHelp {
    /**
     * Draws the purchase page and fills buyBtnRect on every call. subOptionRect is filled only
     * when the auto-subscribe tip is shown, subBtnRect only for charged chapters without a
     * free-read offer, and baoyueRect only when the package offer is shown, so callers must not
     * trust a rect whose section was skipped. bitmaps may be null, which turns both ads off.
     * adSignTexts is read whenever an ad is drawn, so it must be non-null then. adRects, when
     * given, is rebuilt so it holds only the ad areas drawn by this call.
     */
    public static void drawChargePage(Context context, Canvas canvas, String text, int width, int height, boolean buyBtnPressed,
            RectF buyBtnRect, boolean subBtnPressed, RectF subBtnRect, boolean subOptionSelected, RectF subOptionRect, String price,
            boolean releaseAll, RectF baoyueRect, HashMap<Integer, Bitmap> bitmaps, HashMap<Integer, String> adSignTexts,
            HashMap<Integer, RectF> adRects, boolean clipAd) {
        // ad position 44: login ad at the bottom of the page, 42: full page ad behind the page
        boolean isLoginAd = false;
        // These two flags are decided from the bitmaps alone, before any layout, because the
        // full-page ad changes both the color source and the vertical layout used below.
        boolean isFullAd = false;
        // Clearing first means a login ad area stored by an earlier call disappears when that ad
        // is not drawn this time; the full-page entry is put back or removed at the end.
        if (null != adRects) {
            adRects.clear();
        }
        if (null != bitmaps) {
            // The login ad needs a logged-out user and a non-null bitmap. The full-page ad is
            // considered only when the login ad was not chosen, so at most one of the two is ever
            // drawn.
            if (!PRISService.getInstance().isLoggedIn() && bitmaps.containsKey(44)
                    && null != bitmaps.get(44)) {
                isLoginAd = true;
            }
            if (!isLoginAd && bitmaps.containsKey(42)
                    && null != bitmaps.get(42)) {
                isFullAd = true;
            }
        }

        // freeReadInfo keeps the default free-read prompt unless a matching free-read record
        // supplies its own text; it is drawn only when isFreeRead ends up true.
        boolean isFreeRead = false;
        String freeReadInfo = context.getString(R.string.book_special_page_get_free_read_info);
        // First source of a free-read offer: a valid package record for the book's free id. An
        // empty prompt falls back to the default string.
        if (BookModel.getInstance().hasBaoyueFreeId()) {
            BookBaoYue baoyueInfo = ManagerBook.getBaoYue(context, PRISService.getInstance()
                    .getAccountId(), BookModel.getInstance().getBaoyueFreeId());

            if (baoyueInfo != null && baoyueInfo.isValid()) {
                isFreeRead = true;
                freeReadInfo = baoyueInfo.getPrompt();
                if (TextUtils.isEmpty(freeReadInfo)) {
                    freeReadInfo = context.getString(R.string.book_special_page_get_free_read_info);
                }
                // The offer is withdrawn again for logged-in users and for isCmRead books. In
                // effect, the free-read layout appears only for logged-out users outside isCmRead,
                // even though the prompt text has already been replaced.
                if (PRISService.getInstance().isLoggedIn() || BookModel.getInstance().isCmRead()) {
                    isFreeRead = false;
                }
            }
        }

        // Second source, consulted only when the package record did not turn free reading on: a
        // single-book free record that is not exhausted. It uses its own fixed prompt and the same
        // login and isCmRead rule.
        if (!isFreeRead && BookModel.getInstance().hasFreeReadId()) {
            BookBaoYue freeInfo = ManagerBook.getBaoYue(context, PRISService.getInstance()
                    .getAccountId(), BookModel.getInstance().getFreeReadId());
            if (null != freeInfo) {
                if (!freeInfo.isExhausted()) {
                    isFreeRead = true;
                    freeReadInfo = context.getString(R.string.book_special_page_get_single_free_read_info);
                    if (PRISService.getInstance().isLoggedIn() || BookModel.getInstance().isCmRead()) {
                        isFreeRead = false;
                    }
                }
            }
        }

        // The auto-subscribe tip uses the same charged-book test as isCharge below, but also
        // requires a logged-in user and a book that is not isCmRead. Example: an unfinished book
        // with vip 0, opened while logged in, shows the tip.
        boolean showSubTip = false;
        if ((BookModel.getInstance().getBookVip() == 1
                || (!BookModel.getInstance().isFinished() && BookModel.getInstance().getBookVip() == 0))
                && !BookModel.getInstance().isCmRead() && PRISService.getInstance().isLoggedIn()) {
            showSubTip = true;
        }

        // The activity line comes from the global app info object. It stays hidden when that
        // object is missing, its text is empty, or the book is isCmRead.
        boolean showActivity = false;
        String activityInfo = "";
        AppActivitiesInfo appActivitiesInfo = GlobalValueManager.getInstance().getAppActivitiesInfo();
        if (null != appActivitiesInfo) {
            activityInfo = appActivitiesInfo.getActivityText();
        }
        if (!TextUtils.isEmpty(activityInfo) && !BookModel.getInstance().isCmRead()) {
            showActivity = true;
        }

        // The package offer depends only on a valid package record for the book's package id, not
        // on login state. An empty prompt falls back to the default package text.
        boolean showBaoyue = false;
        String baoyueInfo = context.getString(R.string.book_special_page_get_baoyue_info);
        if (BookModel.getInstance().hasBaoyueId()) {
            BookBaoYue baoyueInfo2 = ManagerBook.getBaoYue(context, PRISService.getInstance()
                    .getAccountId(), BookModel.getInstance().getBaoyueId());
            if (baoyueInfo2 != null && baoyueInfo2.isValid()) {
                baoyueInfo = baoyueInfo2.getPrompt();
                if (TextUtils.isEmpty(baoyueInfo)) {
                    baoyueInfo = context.getString(R.string.book_special_page_get_baoyue_info);
                }
                showBaoyue = true;
            }
        }

        // Charged means vip 1, or vip 0 on a book that is not finished. Example: a finished vip-0
        // book is not charged, so the page switches to the buy-all title and hides the second
        // button.
        boolean isCharge = false;
        if (BookModel.getInstance().getBookVip() == 1
                || (!BookModel.getInstance().isFinished() && BookModel.getInstance().getBookVip() == 0)) {
            isCharge = true;
        }

        // priceText starts as the placeholder string and is replaced by the caller's price
        // whenever that is non-empty.
        Resources res = context.getResources();
        String priceText = res.getString(R.string.book_special_page_get_price_ing);
        String buyAllText = res.getString(R.string.book_special_page_buy_some_chapter);
        if (!TextUtils.isEmpty(price)) {
            priceText = price;
        }

        // Scans priceText for ASCII digits. hasNum turns true on the first one, and numIndexStart
        // and numIndexEnd track the first and last digit positions. Example: "a12b" gives hasNum
        // true, start 1, end 2. Only hasNum is read later.
        int numIndexStart = priceText.length();
        int numIndexEnd = 0;
        boolean hasNum = false;
        for (int i = 0; i < priceText.length(); i++) {
            char ch = priceText.charAt(i);
            if (ch >= '0' && ch <= '9') {
                hasNum = true;
                if (i <= numIndexStart) {
                    numIndexStart = i;
                }
                if (i >= numIndexEnd) {
                    numIndexEnd = i;
                }
            }
        }

        // Free read wins over charged, and charged wins over buy-all, so a charged book with an
        // active free-read offer gets the free-read label.
        String buyButtonText = "";
        if (isFreeRead) {
            buyButtonText = res.getString(R.string.book_special_page_login_free);
        } else if (isCharge) {
            buyButtonText = res.getString(R.string.book_special_page_buy_chapter);
        } else {
            buyButtonText = res.getString(R.string.book_buy_all);
        }

        // When a digit was found and no free-read offer applies, the caller's raw price string is
        // appended directly to the button label, with no separator added.
        if (hasNum && !isFreeRead) {
            buyButtonText = buyButtonText + price;
        }

        String autoBuyTip = res.getString(R.string.auto_subscribe_when_vip_chapter);

        // This start position is kept only on the full-page ad layout; every other layout replaces
        // startY with a vertically centered value. Example: height 805 gives 200.
        float titleTopGap = height / 4.025f;
        // All sizes come from getDimension in pixels. Several values named as gaps (infoWordGap,
        // buyBtnWordGap, buySomeBtnWordGap, baoYueTipWordGap, baoyueContentWordGap) are used as
        // text sizes where they are read below.
        float statusWordSize = res.getDimension(R.dimen.book_status_textsize);
        float pageViewLeftMargin = res.getDimension(R.dimen.book_pageview_leftpadding);
        float distance = res.getDimension(R.dimen.book_pageview_toppadding);
        float titleWordSize = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleDownGap = res.getDimension(R.dimen.book_special_page_charge_title_down_gap);
        float buyTipWordSize = res.getDimension(R.dimen.book_special_page_charge_buy_tip_word_size);
        float buyTipInfoDownGap = res.getDimension(R.dimen.book_special_page_charge_buy_tip_down_gap);
        float infoWordGap = res.getDimension(R.dimen.book_special_page_charge_free_read_word_size);
        float infoDownGap = res.getDimension(R.dimen.book_special_page_charge_free_read_down_gap);
        float subAutoBuyDownGap = res.getDimension(R.dimen.book_special_page_auto_buy_down_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_charge_buy_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_charge_buy_btn_height);
        float buyBtnWordGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_word_size);
        float buySomeBtnWordGap = res.getDimension(R.dimen.book_special_page_charge_buy_some_btn_word_size);
        float buySomeBtnDownGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_gap);
        float buyBtnDownBaoyueGap = res.getDimension(R.dimen.book_special_page_charge_buy_btn_down_baoyue_gap);
        float activitiesWordSize = res.getDimension(R.dimen.book_special_page_charge_activities_word_size);
        float activitiesDownGap = res.getDimension(R.dimen.book_special_page_charge_activities_dowm_gap);
        float subTipWordSize = res.getDimension(R.dimen.book_special_page_charge_sub_tip_word_size);
        float subTipLeftMagrin = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_left_margin);
        float subTipRightMagrin = res.getDimension(R.dimen.book_special_page_charge_sub_tip_btn_right_margin);
        float subTipBtnDownGap = res.getDimension(R.dimen.book_special_page_charge_sub_tip_down_gap);
        float baoYueTipWordGap = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_word_size);
        float baoYueTipLineWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_line_width);
        float baoYueTipDownGap = res.getDimension(R.dimen.book_special_page_charge_baoyue_tip_down_gap);
        float baoyueContentWordGap = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_width);
        float baoyueContentWordHeight = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_height);
        float baoyueWordWidth = res.getDimension(R.dimen.book_special_page_charge_baoyue_word_width);
        float baoyueWordMargin = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_margin);
        float baoyueInfoWordSize = res.getDimension(R.dimen.book_special_page_charge_baoyue_content_word_size);

        // Position and text size of the label drawn on the bottom login ad; the top margin is
        // measured from the top edge of the ad picture.
        float loginAdTitleTopMarginInPic = res.getDimension(
                R.dimen.book_special_page_charge_login_ad_title_in_picture_top_margin);
        float loginAdTitleLeftAndRightPadding = res.getDimension(
                R.dimen.book_special_page_charge_login_ad_title_left_and_right_padding);
        float loginAdTitleWordSize = res.getDimension(R.dimen.book_special_page_charge_login_ad_title_word_size);

        // The full-page ad label sits at these fixed margins from the page's top-left corner,
        // independent of the scaled ad image.
        float tuiguangTopMargin = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_top_margin);
        float tuiguangLeftMargin = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_bg_left_margin);
        float fullPageAdTitleLeftAndRightPadding = res.getDimension(
                R.dimen.book_special_page_charge_full_page_ad_title_left_and_right_padding);
        float fullPageAdTitleWordSize = res.getDimension(R.dimen.book_special_page_charge_full_page_ad_title_word_size);
        // The cover color is painted over the whole page at the very end, but only when clipAd is
        // set together with the full-page ad.
        int clipAdFullPageColor = res.getColor(R.color.book_special_page_charge_buy_ad_cover_color);

        // The colors start at 0 only so every variable has a value; both branches below assign
        // each one.
        int buyTipWordColor = 0;
        int buyTipInfoWordColor = 0;
        int freeReadTextColor = 0;
        int activitiesTextColor = 0;
        int buyBtnWordColor = 0;
        int subAutoBuyTipWordColor = 0;
        int subAutoBtnWordColor = 0;
        int buySomeBtnWordColor = 0;
        int orWordColor = 0;
        int orLineColor = 0;
        int titleWordColor = 0;
        int activitiesBgColor = 0;
        int baoyueTipWordColor = 0;
        int baoyueInfoWordColor = 0;
        int loginAdTitleWordColor = 0;
        int fullPageAdTitleWordColor = 0;

        Drawable buyBtnNormalBg;
        Drawable buyBtnPressedBg;
        Drawable buySomeBtnNormalBg;
        Drawable buySomeBtnPressedBg;
        Drawable subOptionSelectedBg;
        Drawable subOptionNormalBg;
        Drawable baoyueTipLine;
        Drawable baoyueCornerBg;
        Drawable baoyueBottomBg;
        Drawable tuiguangBg;
        Drawable tuiguangTitleBg;
        // Over a full-page ad, colors and drawables come straight from Resources and skip the
        // skin. Without the ad, they come from SkinManager, except subAutoBtnWordColor, which
        // always comes from Resources.
        if (isFullAd) {
            buyTipWordColor = res.getColor(R.color.book_special_page_charge_buy_tip_word_color);
            titleWordColor = res.getColor(R.color.book_special_page_title_word_color);
            freeReadTextColor = res.getColor(R.color.book_special_page_charge_free_read_text_color);
            activitiesTextColor = res.getColor(R.color.book_special_page_charge_activities_text_color);
            buyTipInfoWordColor = res.getColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            buyBtnWordColor = res.getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            buySomeBtnWordColor = res.getColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            orWordColor = res.getColor(R.color.book_special_page_charge_or_word_color);
            orLineColor = res.getColor(R.color.book_special_page_charge_or_line_color);
            subAutoBuyTipWordColor = res.getColor(R.color.book_special_page_charge_sub_tip_word_color);
            subAutoBtnWordColor = res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            activitiesBgColor = res.getColor(R.color.book_special_page_charge_activities_bg_color);
            baoyueTipWordColor = res.getColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            baoyueInfoWordColor = res.getColor(R.color.book_special_page_charge_baoyue_content_word_color);
            loginAdTitleWordColor = res.getColor(R.color.book_special_page_charge_login_ad_title_word_color);
            fullPageAdTitleWordColor = res.getColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            buyBtnNormalBg = res.getDrawable(R.drawable.book_recommend_btn_normal);
            buyBtnPressedBg = res.getDrawable(R.drawable.book_recommend_btn_press);
            buySomeBtnNormalBg = res.getDrawable(R.drawable.book_details_empty_btn_line_normal);
            buySomeBtnPressedBg = res.getDrawable(R.drawable.book_details_empty_btn_line_press);
            subOptionSelectedBg = res.getDrawable(R.drawable.book_text_checkbox_select);
            subOptionNormalBg = res.getDrawable(R.drawable.book_text_checkbox_normal);
            baoyueTipLine = res.getDrawable(R.drawable.book_special_baoyue_tip_line);
            baoyueCornerBg = res.getDrawable(R.drawable.book_special_baoyue_bg);
            baoyueBottomBg = res.getDrawable(R.drawable.book_special_baoyue_bg);
            tuiguangBg = res.getDrawable(R.drawable.tuiguang_sign_bg);
            tuiguangTitleBg = res.getDrawable(R.drawable.tuiguang_label);
        } else {
            // Each call goes through SkinManager.getInstance(context), so the active skin decides
            // these values every time the page is drawn.
            buyTipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_word_color);
            titleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
            freeReadTextColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_free_read_text_color);
            activitiesTextColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_activities_text_color);
            buyTipInfoWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_info_word_color);
            buyBtnWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
            buySomeBtnWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_some_tip_btn_word_color);
            orWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_or_word_color);
            orLineColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_or_line_color);
            subAutoBuyTipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_sub_tip_word_color);
            subAutoBtnWordColor = res.getColor(R.color.book_special_page_charge_sub_tip_btn_word_color);
            activitiesBgColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_activities_bg_color);
            baoyueTipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_baoyue_tip_word_color);
            baoyueInfoWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_baoyue_content_word_color);
            loginAdTitleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_login_ad_title_word_color);
            fullPageAdTitleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_full_page_ad_title_word_color);
            buyBtnNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
            buyBtnPressedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);
            buySomeBtnNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_details_empty_btn_line_normal);
            buySomeBtnPressedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_details_empty_btn_line_press);
            subOptionSelectedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_text_checkbox_select);
            subOptionNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_text_checkbox_normal);
            baoyueTipLine = SkinManager.getInstance(context).getDrawable2(R.drawable.book_special_baoyue_tip_line);
            baoyueCornerBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_special_baoyue_bg);
            baoyueBottomBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_special_baoyue_bg);
            tuiguangBg = SkinManager.getInstance(context).getDrawable2(R.drawable.tuiguang_sign_bg);
            tuiguangTitleBg = SkinManager.getInstance(context).getDrawable2(R.drawable.tuiguang_label);
        }

        // One Paint is shared by every section below. Each section sets its own size, color and
        // alignment before drawing, because whatever the previous section set stays in force.
        Paint paint = new Paint();

        // The ad sizes are read as floats so the ratio divisions below are not integer divisions.
        float tuiguangHeight = 0;
        float tuiguangWidth = 0;
        // Reached only when isFullAd is true, which already guarantees bitmaps.get(42) is
        // non-null.
        if (isFullAd) {
            tuiguangWidth = bitmaps.get(42).getWidth();
            tuiguangHeight = bitmaps.get(42).getHeight();

            float ratioWidth = width / tuiguangWidth;
            float ratioHeight = height / tuiguangHeight;

            // scale the ad to cover the whole page, centered
            float scale;
            float dx = 0;
            float dy = 0;
            // The larger ratio is the scale that covers the page in both directions, and the
            // overflowing side is centered. Example: page 1080x1920 and ad 720x1080 give
            // ratioWidth 1.5 and ratioHeight 1.778. The scale is 1.778, the scaled width is 1280,
            // and dx is -(1280-1080)/2 = -100, cropping 100 px on each side.
            if (ratioWidth < ratioHeight) {
                scale = ratioHeight;
                dx = -(tuiguangWidth * scale - width) / 2;
            } else {
                scale = ratioWidth;
                dy = -(tuiguangHeight * scale - height) / 2;
            }

            // The scale is applied before the translation, so dx and dy are in page pixels.
            // Translating first would scale the offset as well.
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(bitmaps.get(42), matrix, null);

            // The caller's label text for the full-page ad is used when present; otherwise the
            // generic ad label string is shown.
            String bgText = adSignTexts.get(42);
            if (TextUtils.isEmpty(bgText)) {
                bgText = res.getString(R.string.ad_tuiguang);
            }
            paint.setTextSize(fullPageAdTitleWordSize);
            paint.setColor(fullPageAdTitleWordColor);
            paint.setTextAlign(Paint.Align.CENTER);
            // The label background is as wide as the text plus the padding on both sides, and as
            // tall as the drawable's intrinsic height. The text is then centered inside it.
            float tuiguangBgWidth = paint.measureText(bgText) + 2 * fullPageAdTitleLeftAndRightPadding;
            tuiguangTitleBg.setBounds((int) tuiguangLeftMargin, (int) tuiguangTopMargin,
                    (int) (tuiguangLeftMargin + tuiguangBgWidth),
                    (int) (tuiguangTitleBg.getIntrinsicHeight() + tuiguangTopMargin));
            tuiguangTitleBg.draw(canvas);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Vertical centering formula used throughout: baseline = box center - text height / 2
            // - fontMetrics.top. Example: box top 10, intrinsic height 40, top -30, bottom 8 gives
            // height 38 and baseline 10+20-19+30 = 41, so the text's top edge sits at 11.
            canvas.drawText(bgText, tuiguangBgWidth / 2 + tuiguangLeftMargin,
                    tuiguangTitleBg.getIntrinsicHeight() / 2 + tuiguangTopMargin
                            - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top, paint);
        }

        // Charged pages title with the caller's text, free-read pages with the book title, and any
        // other page with the fixed buy-all string. Each is limited to two lines by
        // splitTitleIntoTwoLines.
        String[] titles = null;
        float startY = titleTopGap;
        if (isCharge) {
            titles = splitTitleIntoTwoLines(context, text, width);
        } else {
            if (isFreeRead) {
                titles = splitTitleIntoTwoLines(context, BookModel.getInstance().getTitle(), width);
            } else {
                titles = splitTitleIntoTwoLines(context, res.getString(R.string.book_special_page_buy_all), width);
            }
        }

        // titles[0] is never null (an empty title yields ""), while titles[1] is null when the
        // title fits on one line.
        String title1 = titles[0];
        String title2 = titles[1];
        // This sum mirrors the sections drawn below. Adding, removing or resizing a section means
        // updating both places, or the block drifts off center. Each text line counts its font
        // size here, while drawing advances by the font-metrics height, so the centering is
        // approximate.
        if (!isFullAd) {
            float totalHeight = titleWordSize + titleDownGap + btnHeight;
            if (null != title2) {
                totalHeight += titleWordSize;
            }
            // The free-read info line replaces the second button, activity line, tip and package
            // offer, which all require !isFreeRead below.
            if (isFreeRead) {
                totalHeight += infoWordGap + infoDownGap;
            }
            if (isCharge && !isFreeRead) {
                totalHeight += buySomeBtnDownGap + btnHeight;
            }
            if (showActivity && !isFreeRead) {
                totalHeight += buySomeBtnDownGap + activitiesWordSize;
            }
            // Only one line of the auto-subscribe tip is counted here, though the drawing below
            // may wrap it onto more lines.
            if (showSubTip && !isFreeRead) {
                totalHeight += subTipWordSize + subAutoBuyDownGap;
            }
            if (showBaoyue && !isFreeRead) {
                totalHeight = totalHeight
                        + (buyBtnDownBaoyueGap + baoYueTipWordGap + baoYueTipDownGap + baoyueContentWordHeight);
            }
            // Example: height 1600 and totalHeight 600 put the block's top at 500. A block taller
            // than the page gives a negative start.
            startY = (height - totalHeight) / 2;
        }

        // For a buy-all page without the ad, the caller's text is drawn small at the top left, in
        // the status line position: 16 dp above the page's top padding. The centered title uses a
        // different string.
        if (!isCharge && !isFullAd) {
            paint.setTextSize(statusWordSize);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(buyTipWordColor);
            canvas.drawText(text, pageViewLeftMargin, distance - Util.dpToPx(context, 16), paint);
        }

        // Title lines are centered on width / 2. width is an int, so an odd width truncates; for
        // example 1081 centers on 540.
        paint.setTextSize(titleWordSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(titleWordColor);
        Paint.FontMetrics titleFontMetrics = paint.getFontMetrics();
        // Subtracting the negative ascent puts the top of the glyphs at startY rather than the
        // baseline.
        canvas.drawText(title1, width / 2, startY - titleFontMetrics.top, paint);
        float titleWordHeight = titleFontMetrics.bottom - titleFontMetrics.top;
        if (null != title2) {
            startY += titleWordHeight;
            canvas.drawText(title2, width / 2, startY - titleFontMetrics.top, paint);
        }
        // The second title line has already advanced startY by one line height, so one more line
        // plus the gap lands below whichever line was last.
        startY = startY + titleWordHeight + titleDownGap;

        // Only the free-read layout shows this single centered prompt line between the title and
        // the button.
        if (isFreeRead) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(infoWordGap);
            paint.setColor(freeReadTextColor);
            Paint.FontMetrics infoFontMetrics = paint.getFontMetrics();
            float infoWordHeight = infoFontMetrics.bottom - infoFontMetrics.top;
            canvas.drawText(freeReadInfo, width / 2, startY - infoFontMetrics.top, paint);
            startY = startY + infoWordHeight + infoDownGap;
        }

        // Wraps the auto-subscribe tip by measured character widths. The first line is narrower by
        // the checkbox width because the checkbox sits beside it, and later lines use the full
        // width between the tip margins.
        if (showSubTip && !isFreeRead) {
            paint.setTextSize(subTipWordSize);
            paint.setColor(subAutoBuyTipWordColor);
            // widthTemp holds one width per character, so each comparison below is a running sum
            // rather than a fresh measurement.
            int len = autoBuyTip.length();
            float[] widthTemp = new float[len];
            Vector<Integer> letterStartList = new Vector<Integer>();
            Vector<Integer> letterEndList = new Vector<Integer>();
            float width2 = width - subTipLeftMagrin - subTipRightMagrin;
            float subTipLittleWidth = subOptionSelectedBg.getIntrinsicWidth();
            float subTipLittleHeight = subOptionSelectedBg.getIntrinsicHeight();
            paint.getTextWidths(autoBuyTip, widthTemp);
            float currentSize = 0;
            int subStart = 0;
            int lineCount = 0;
            // Example: width2 300, checkbox 40 and 20 px characters give a first-line limit of
            // 260. At i=13 the sum would reach 280, so subEnd is 12 and the line holds characters
            // 0 to 12; later lines may hold 15 characters.
            for (int i = 0; i < len; i++) {
                // the first line leaves room for the checkbox
                if (currentSize + widthTemp[i] > ((lineCount == 0) ? (width2 - subTipLittleWidth) : width2)) {
                    int subEnd = i - 1;
                    char endChar = autoBuyTip.charAt(subEnd);
                    // keep "VIP" together on the next line
                    if (endChar == 'V') {
                        subEnd = subEnd - 1;
                    } else if (endChar == 'I') {
                        subEnd = subEnd - 2;
                    }

                    // After a break, i is set to subEnd so the loop's increment resumes at
                    // subStart, the first character of the next line, with the width count reset
                    // to zero.
                    letterStartList.add(subStart);
                    letterEndList.add(subEnd);
                    lineCount++;
                    subStart = subEnd + 1;
                    currentSize = 0;
                    i = subEnd;
                } else {
                    currentSize += widthTemp[i];
                }
            }

            // Characters left after the last break form the final line. A non-empty tip therefore
            // yields at least one line, which the reads of index 0 below rely on.
            if (currentSize > 0) {
                letterStartList.add(subStart);
                letterEndList.add(len - 1);
                lineCount++;
            }

            // One line height, from the font metrics, is used both to center against the checkbox
            // and to step between wrapped lines.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float autoNumWordHeight = fontMetrics.bottom - fontMetrics.top;

            // The first line and the checkbox are centered together as one group. Despite its
            // name, subTipTop is the group's left x. Example: width 1080, checkbox 40 and text 600
            // give x = 220.
            String auto = autoBuyTip.substring(letterStartList.get(0), letterEndList.get(0) + 1);
            float subWidth = paint.measureText(auto);
            float subTipTop = (width - subTipLittleWidth - subWidth) / 2;
            float imageTop = 0;
            // Whichever is taller, the checkbox or the text line, sets the row height, and the
            // shorter one is centered in it.
            if (subTipLittleHeight > autoNumWordHeight) {
                imageTop = startY;
            } else {
                imageTop = (autoNumWordHeight - subTipLittleHeight) / 2 + startY;
            }

            // The rect is set to the checkbox bounds so the drawable can be drawn there, then
            // widened further down into the touch area.
            subOptionRect.set(subTipTop, imageTop, subTipTop + subTipLittleWidth, imageTop + subTipLittleHeight);
            // subOptionSelected only chooses the drawable; the caller keeps and toggles the
            // checked state.
            Drawable subOptionBg = subOptionSelected ? subOptionSelectedBg : subOptionNormalBg;
            subOptionBg.setBounds((int) subOptionRect.left, (int) subOptionRect.top, (int) subOptionRect.right,
                    (int) subOptionRect.bottom);
            subOptionBg.draw(canvas);

            // The first line starts 8 px to the right of the checkbox and uses the same row
            // centering as the checkbox.
            paint.setTextAlign(Paint.Align.LEFT);
            if (subTipLittleHeight > autoNumWordHeight) {
                canvas.drawText(auto, subOptionRect.right + 8,
                        (subTipLittleHeight - autoNumWordHeight) / 2 + startY - fontMetrics.top, paint);
                startY += subTipLittleHeight;
            } else {
                canvas.drawText(auto, subOptionRect.right + 8, startY - fontMetrics.top, paint);
                startY += autoNumWordHeight;
            }

            // The stored rect grows to cover the checkbox plus the first line's text width, so a
            // tap on the text also toggles the option.
            subOptionRect.set(subTipTop, imageTop, subWidth + (subTipTop + subTipLittleWidth),
                    imageTop + subTipLittleHeight);

            // Wrapped lines after the first are centered on the page without the checkbox, and
            // when they exist the touch rect's bottom is extended to cover them.
            paint.setTextAlign(Paint.Align.CENTER);
            if (lineCount > 1) {
                for (int i = 1; i < lineCount; i++) {
                    canvas.drawText(autoBuyTip.substring(letterStartList.get(i), letterEndList.get(i) + 1), width / 2,
                            startY - fontMetrics.top, paint);
                    startY += autoNumWordHeight;
                }
                subOptionRect.bottom = startY;
            }
            // The tip's bottom gap is added once, after its last line, before the main button.
            startY += subAutoBuyDownGap;
        }

        // The main button is centered horizontally at its fixed size, and its bounds go into
        // buyBtnRect so the caller's touch handling matches what is drawn.
        Drawable buyBtnBg = buyBtnPressed ? buyBtnPressedBg : buyBtnNormalBg;
        buyBtnRect.set((width / 2 - btnWidth / 2), startY, (width / 2 - btnWidth / 2) + btnWidth, startY + btnHeight);
        buyBtnBg.setBounds((int) buyBtnRect.left, (int) buyBtnRect.top, (int) buyBtnRect.right, (int) buyBtnRect.bottom);
        buyBtnBg.draw(canvas);

        paint.setTextSize(buyBtnWordGap);
        paint.setColor(buyBtnWordColor);
        Paint.FontMetrics buyBtnfontMetrics = paint.getFontMetrics();
        // The label uses the same centering formula as the ad label, so it stays centered in the
        // button for any font size.
        float buyBtnTextBaseline = btnHeight / 2 + startY - (buyBtnfontMetrics.bottom - buyBtnfontMetrics.top) / 2
                - buyBtnfontMetrics.top;
        canvas.drawText(buyButtonText, width / 2, buyBtnTextBaseline, paint);
        // startY now sits at the button's bottom edge, the start point for the optional sections
        // below.
        startY += btnHeight;

        // The buy-some-chapters button appears only for charged chapters without a free-read
        // offer, and only then is subBtnRect filled.
        if (isCharge && !isFreeRead) {
            startY += buySomeBtnDownGap;
            paint.setTextAlign(Paint.Align.CENTER);
            Drawable subBtnBg = subBtnPressed ? buySomeBtnPressedBg : buySomeBtnNormalBg;
            subBtnRect.set((width / 2 - btnWidth / 2), startY, (width / 2 - btnWidth / 2) + btnWidth,
                    startY + btnHeight);
            subBtnBg.setBounds((int) subBtnRect.left, (int) subBtnRect.top, (int) subBtnRect.right, (int) subBtnRect.bottom);
            subBtnBg.draw(canvas);

            paint.setTextSize(buySomeBtnWordGap);
            paint.setColor(buySomeBtnWordColor);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float baseline = btnHeight / 2 + startY - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;
            canvas.drawText(buyAllText, width / 2, baseline, paint);
            startY += btnHeight;
        }

        // The activity text is one centered line, placed a button gap below the previous element
        // and not wrapped.
        if (showActivity && !isFreeRead) {
            startY += buySomeBtnDownGap;
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTextSize(activitiesWordSize);
            paint.setColor(activitiesTextColor);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            canvas.drawText(activityInfo, width / 2, startY - fontMetrics.top, paint);
            startY += fontHeight;
        }

        // The package offer block is a fixed "OR" label with a one-pixel line drawable across its
        // middle, then up to two lines of offer text. The line is drawn after the label, so it is
        // painted over it.
        if (showBaoyue && !isFreeRead) {
            startY += buyBtnDownBaoyueGap;
            paint.setTextAlign(Paint.Align.CENTER);

            paint.setTextSize(baoYueTipWordGap);
            paint.setColor(baoyueTipWordColor);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            canvas.drawText("OR", width / 2, startY - fontMetrics.top, paint);

            // The separator is baoYueTipLineWidth wide, centered on the page, at half the label's
            // font height below its top.
            float lineLeft = width / 2 - baoYueTipLineWidth / 2;
            float lineTop = fontHeight / 2 + startY;
            baoyueTipLine.setBounds((int) lineLeft, (int) lineTop, (int) (lineLeft + baoYueTipLineWidth),
                    (int) (lineTop + 1));
            baoyueTipLine.draw(canvas);
            startY = startY + fontHeight + baoYueTipDownGap;

            // The offer text is split at baoyueWordWidth into at most two lines. Any further text
            // is dropped, and the lines are drawn centered.
            String[] infos = splitTextIntoTwoLines(baoyueInfo, baoyueWordWidth, baoyueInfoWordSize);
            String baoyueInfo1 = infos[0];
            String baoyueInfo2 = infos[1];

            paint.setTextSize(baoyueInfoWordSize);
            paint.setColor(baoyueInfoWordColor);
            Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
            float fontHeight2 = fontMetrics2.bottom - fontMetrics2.top;

            if (null != baoyueInfo2) {
                float baseline = startY - fontMetrics2.top;
                canvas.drawText(baoyueInfo1, width / 2, baseline, paint);
                canvas.drawText(baoyueInfo2, width / 2, baseline + fontHeight2, paint);
            } else {
                canvas.drawText(baoyueInfo1, width / 2, startY - fontMetrics2.top, paint);
            }

            // baoyueRect spans the text block's full allowed width and its one- or two-line
            // height, giving the tap area for the package offer.
            float baoyueWordHeight = null != baoyueInfo2 ? 2 * fontHeight2 : fontHeight2;

            float baoyueRectLeft = width / 2 - baoyueWordWidth / 2;
            baoyueRect.set(baoyueRectLeft, startY, baoyueRectLeft + baoyueWordWidth, baoyueWordHeight + startY);

            if (null != baoyueInfo2) {
                startY += 2 * fontHeight2;
            } else {
                startY += fontHeight2;
            }
        }

        // The login ad is scaled to the full page width at its own aspect ratio and pinned to the
        // bottom edge. Drawn after the text, it covers anything laid out that low. Its rect is
        // stored under the same key so taps can be matched.
        if (isLoginAd) {
            Bitmap bitmap = bitmaps.get(44);
            if (null != bitmap) {
                int tuiguangWidth2 = bitmap.getWidth();
                // Integer arithmetic, multiplying before dividing. Example: a 720x200 bitmap on a
                // 1080-wide page shows 200*1080/720 = 300 px high, from height-300 to height.
                int tuiguangShowHeight = bitmap.getHeight() * width / tuiguangWidth2;
                RectF rect = new RectF(0, height - tuiguangShowHeight, width, height);
                if (null != adRects) {
                    adRects.put(44, rect);
                }
                canvas.drawBitmap(bitmap, null, rect, null);

                // As with the full-page ad, a missing or empty label text falls back to the
                // generic ad label.
                String bgText2 = adSignTexts.get(44);
                if (TextUtils.isEmpty(bgText2)) {
                    bgText2 = res.getString(R.string.ad_tuiguang);
                }
                paint.setTextSize(loginAdTitleWordSize);
                paint.setColor(loginAdTitleWordColor);
                // The label background starts at the page's left edge, at a fixed offset below the
                // ad's top, and is as wide as the text plus padding on both sides.
                float tuiguangBgWidth2 = paint.measureText(bgText2) + 2 * loginAdTitleLeftAndRightPadding;
                float bgTextTop = height - tuiguangShowHeight + loginAdTitleTopMarginInPic;
                tuiguangBg.setBounds(0, (int) bgTextTop, (int) tuiguangBgWidth2,
                        (int) (tuiguangBg.getIntrinsicHeight() + bgTextTop));
                tuiguangBg.draw(canvas);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // The label text is centered horizontally in its background and vertically by the
                // same baseline formula used elsewhere.
                canvas.drawText(bgText2, tuiguangBgWidth2 / 2.0f,
                        bgTextTop + tuiguangBg.getIntrinsicHeight() / 2 - (fontMetrics.bottom - fontMetrics.top) / 2
                                - fontMetrics.top, paint);
            }
        }

        // Drawn last, the cover color goes over the ad and all page content drawn before it.
        if (isFullAd && clipAd) {
            canvas.drawColor(clipAdFullPageColor);
        }
        // The full-page ad's tap area starts at two thirds of the page height, or lower when
        // content reaches past that. Example: height 1800 gives 1200, but if the last section
        // ended at 1300 the area starts at 1300, so taps on the buttons never hit the ad.
        if (null != adRects) {
            if (isFullAd) {
                float top = height * 2 / 3.0f;
                if (startY >= top) {
                    top = startY;
                }
                adRects.put(42, new RectF(0, top, width, height));
            } else {
                // Without the full-page ad, its entry is removed so an earlier area cannot keep
                // receiving taps.
                adRects.remove(Integer.valueOf(42));
            }
        }
    }

    /**
     * Draws a title, a fixed connection-failure tip and a reload button, centered as one block,
     * and stores the button bounds in reloadRect for touch testing. reloadPressed picks the
     * pressed background.
     */
    public static void drawDownloadErrorPage(Context context, Canvas canvas, String text, int width, int height,
            boolean reloadPressed, RectF reloadRect) {
        Resources res = context.getResources();
        String reloadBtn = res.getString(R.string.reload_book);
        String netWordError = res.getString(R.string.net_connect_fail);
        float edge = res.getDimension(R.dimen.book_special_page_title_word_size);
        float height1 = res.getDimension(R.dimen.book_special_page_download_error_title_bottom_gap);
        float edge2 = res.getDimension(R.dimen.book_special_page_download_error_tip_word_size);
        float height2 = res.getDimension(R.dimen.book_special_page_download_error_tip_bottom_gap);
        float width3 = res.getDimension(R.dimen.book_special_page_download_error_reload_btn_width);
        float height3 = res.getDimension(R.dimen.book_special_page_download_error_reload_btn_height);
        float edge3 = res.getDimension(R.dimen.book_special_page_download_error_reload_word_size);
        int titleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int tipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_download_error_tip_word_color);
        int btnWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable reloadBtnNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable reloadBtnPressedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        // Titles wider than the margins are split into two lines, and any text past the second
        // line is not shown.
        String[] titles = null;
        float startY = 0;
        titles = splitTitleIntoTwoLines(context, text, width);
        String title1 = titles[0];
        String title2 = titles[1];

        // The heights use font sizes for text lines plus the fixed gaps. A second title line adds
        // one more title size before centering.
        float totalHeight = 0;
        totalHeight += edge;
        totalHeight += height1;
        totalHeight += edge2;
        totalHeight += height2;
        totalHeight += height3;
        if (null != title2) {
            totalHeight += edge;
        }
        // Example: height 1200 and totalHeight 400 start the block at 400.
        startY = (height - totalHeight) / 2;

        Paint paint = new Paint();
        paint.setTextSize(edge);
        paint.setColor(titleWordColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titleWordHeight = fontMetrics.bottom - fontMetrics.top;
        // Each line's baseline is its top minus the negative ascent, so lines stack without
        // overlapping.
        canvas.drawText(title1, width / 2, startY - fontMetrics.top, paint);
        if (null != title2) {
            startY += titleWordHeight;
            canvas.drawText(title2, width / 2, startY - fontMetrics.top, paint);
        }
        startY += titleWordHeight;
        startY += height1;

        paint.setTextSize(edge2);
        paint.setColor(tipWordColor);
        Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
        float netFontHeight = fontMetrics2.bottom - fontMetrics2.top;
        canvas.drawText(netWordError, width / 2, startY - fontMetrics2.top, paint);
        startY += netFontHeight;
        startY += height2;

        // The reload button is centered horizontally, and its rect is stored before drawing so the
        // touch area matches the drawn bounds.
        Drawable drawable = reloadPressed ? reloadBtnPressedBg : reloadBtnNormalBg;
        reloadRect.set((width / 2 - width3 / 2), startY, (width / 2 - width3 / 2) + width3, startY + height3);
        drawable.setBounds((int) reloadRect.left, (int) reloadRect.top, (int) reloadRect.right, (int) reloadRect.bottom);
        drawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordColor);
        paint.setTextSize(edge3);
        Paint.FontMetrics fontMetrics3 = paint.getFontMetrics();
        float reloadWordHeight = fontMetrics3.bottom - fontMetrics3.top;
        // The text's top is centered in the button, then shifted down by the ascent to give the
        // baseline; this matches the center-based formula used on the charge page.
        float reloadBtnTextTop = startY + (height3 - reloadWordHeight) / 2;
        canvas.drawText(reloadBtn, width / 2, reloadBtnTextTop - fontMetrics3.top, paint);
    }

    /**
     * Splits the text into at most two lines that fit the given width; the second entry is null when there is
     * no second line. Text beyond the second line is dropped.
     */
    private static String[] splitTextIntoTwoLines(String text, float containerWidth, float textSize) {
        // line2Size stays 0 unless a second line is measured.
        float line2Size = 0;
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            int len = text.length();
            float[] widthTemp = new float[len];
            paint.getTextWidths(text, widthTemp);

            float line1Size = 0;
            int line1End = len - 1;
            boolean hasSplit = false;
            // Greedy fill: the first character that would overflow ends line one at the character
            // before it. If everything fits, line1End stays at the last index. Example: ten 10 px
            // characters and width 35 give line one 0..2 and line two 3..5; characters 6..9 are
            // dropped.
            for (int i = 0; i < len; i++) {
                if (widthTemp[i] + line1Size > containerWidth) {
                    // If the very first character is wider than the container, line1End becomes -1
                    // and line one is the empty string.
                    line1End = i - 1;
                    hasSplit = true;
                    break;
                }
                line1Size += widthTemp[i];
            }

            int line2Start = 0;
            int line2End = 0;
            // The second line starts right after the first and is filled the same way, ending at
            // the text's last character when everything remaining fits.
            if (hasSplit) {
                line2Start = line1End + 1;
                line2End = len - 1;
                for (int i = line2Start; i < len; i++) {
                    if (widthTemp[i] + line2Size > containerWidth) {
                        line2End = i - 1;
                        break;
                    }
                    line2Size += widthTemp[i];
                }
            }

            String title1 = text.substring(0, line1End + 1);
            String title2 = null;
            // line2End stays 0 when no split happened, which is how the single-line case produces
            // a null second entry.
            if (0 != line2End) {
                title2 = text.substring(line2Start, line2End + 1);
            }
            return new String[] { title1, title2 };
        }
        // Null or empty text gives an empty first line and no second line, so callers can always
        // read index 0.
        return new String[] { "", null };
    }

    /**
     * Measures at the title text size, within the page width minus the title's left and right
     * margins, so every page splits titles the same way.
     */
    private static String[] splitTitleIntoTwoLines(Context context, String title, int width) {
        float edge = context.getResources().getDimension(R.dimen.book_special_page_title_word_size);
        float containerWidth = width - context.getResources().getDimension(R.dimen.book_special_page_title_left_margin)
                - context.getResources().getDimension(R.dimen.book_special_page_title_right_margin);
        return splitTextIntoTwoLines(title, containerWidth, edge);
    }

    /**
     * Draws the title, a progress bar and a loading caption. The progress comes from percentages,
     * keyed by id, or by the model's book id when the book is a magazine. A value present under
     * that key must parse as a float, or parseFloat throws.
     */
    public static void drawDownloadingPage(Context context, Canvas canvas, String text, String id, int width, int height,
            HashMap<String, String> percentages) {
        Resources res = context.getResources();
        float edge = res.getDimension(R.dimen.book_special_page_title_word_size);
        float height1 = res.getDimension(R.dimen.book_special_page_download_title_down_gap);
        float titleLeftMargin = res.getDimension(R.dimen.book_special_page_download_tip_left_margin);
        float edge2 = res.getDimension(R.dimen.book_special_page_download_tip_word_size);
        float height2 = res.getDimension(R.dimen.book_special_page_download_tip_down_gap);
        float progressWidth = res.getDimension(R.dimen.book_special_page_download_progress_width);
        float progressHeight = res.getDimension(R.dimen.book_special_page_download_progress_height);
        float progressTipWordHeight = res.getDimension(R.dimen.book_special_page_download_progress_bottom_gap);
        float progressTipWord = res.getDimension(R.dimen.book_special_page_download_progress_tip_word_size);
        int titleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int tipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_download_tip_word_color);
        int tipMoneyWordColor = res.getColor(R.color.book_special_page_download_tip_money_word_color);
        int progressForeColor = res.getColor(R.color.book_special_page_download_progress_foreground_color);
        int progressBackColor = res.getColor(R.color.book_special_page_download_progress_background_color);
        int progressTipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_download_progress_tip_word_color);

        String[] titles = null;
        float startY = 0;
        float totalHeight = 0;
        titles = splitTitleIntoTwoLines(context, text, width);
        String title1 = titles[0];
        String title2 = titles[1];

        // The block height used for centering counts the gaps, the title and tip sizes, the bar
        // height, the caption gap and the caption size, plus a second title line when present.
        totalHeight += height1;
        totalHeight += edge;
        totalHeight += edge2;
        totalHeight += height2;
        totalHeight += progressHeight;
        totalHeight += progressTipWordHeight;
        totalHeight += progressTipWord;
        if (null != title2) {
            totalHeight += edge;
        }
        startY = (height - totalHeight) / 2;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(titleWordColor);
        paint.setTextSize(edge);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titleWordHeight = fontMetrics.bottom - fontMetrics.top;
        canvas.drawText(title1, width / 2, startY - fontMetrics.top, paint);
        if (null != title2) {
            startY += titleWordHeight;
            canvas.drawText(title2, width / 2, startY - fontMetrics.top, paint);
        }
        startY += titleWordHeight;

        // Without an entry the bar shows one sixth, the same fill as a value of 0.
        float percent = 1 / 6.0f;
        String percent2 = "";
        if (!BookModel.getInstance().isMagazine()) {
            percent2 = percentages.get(id);
        } else {
            percent2 = percentages.get(BookModel.getInstance().getBookId());
        }

        // the progress bar starts at a sixth, so 0..100 maps to 20..120 of 120
        if (null != percent2) {
            // Example: "40" gives (40+20)/120 = 0.5, so half the bar is filled; "100" fills it
            // completely.
            percent = (Float.parseFloat(percent2) + 20f) / 120f;
        }
        startY += height2;

        // The full-width background bar is drawn first, and the foreground then covers it from the
        // left edge up to the progress fraction.
        paint.setColor(progressBackColor);
        float regularHeight = startY;
        float backRight = (width - progressWidth) / 2 + progressWidth;
        canvas.drawRect((width - progressWidth) / 2, regularHeight, backRight, startY + progressHeight, paint);

        paint.setColor(progressForeColor);
        // Example: progressWidth 600 and percent 0.5 end the foreground 300 px from the bar's left
        // edge.
        float foreRight = (width - progressWidth) / 2 + progressWidth * percent;
        canvas.drawRect((width - progressWidth) / 2, regularHeight, foreRight, startY + progressHeight, paint);

        paint.setTextSize(progressTipWord);
        paint.setColor(progressTipWordColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
        // The caption's top sits a fixed gap below the bar, and subtracting the ascent turns that
        // top into a baseline.
        canvas.drawText(res.getString(R.string.loading_the_chapter), width / 2,
                startY + progressHeight + progressTipWordHeight - fontMetrics2.top, paint);
    }

    /**
     * Draws a title, a fixed network-failure tip and a retry button, centered as one block, and
     * stores the button bounds in btnRect. btnPressed picks the pressed background.
     */
    public static void drawNoNetPage(Context context, Canvas canvas, String text, int width, int height, boolean btnPressed,
            RectF btnRect) {
        String tryAgain = context.getString(R.string.net_connect_fail_and_try_to_click_screen);
        String buttonText = context.getString(R.string.subscribe_book_again);

        Resources res = context.getResources();
        float titleWord = res.getDimension(R.dimen.book_special_page_title_word_size);
        float titleBottomGap = res.getDimension(R.dimen.book_special_page_no_net_title_bottom_gap);
        float tryBtnWordHeight = res.getDimension(R.dimen.book_special_page_no_net_tip_word_size);
        float btnWidth = res.getDimension(R.dimen.book_special_page_no_net_try_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_no_net_try_btn_height);
        float btnWord = res.getDimension(R.dimen.book_special_page_no_net_try_word_size);
        float tryBtnWordGap = res.getDimension(R.dimen.book_special_page_no_net_tip_bottom_gap);
        int titleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int tryBtnTipColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_word_color);
        int btnWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
        Drawable tryAgainBtnNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable tryAgainBtnPressedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        String[] titles;
        float startY = 0;
        float totalHeight = 0;
        titles = splitTitleIntoTwoLines(context, text, width);
        String title1 = titles[0];
        String title2 = titles[1];

        // Font sizes stand in for line heights when summing the block for vertical centering, and
        // a second title line adds another title size.
        totalHeight += titleWord;
        totalHeight += titleBottomGap;
        totalHeight += tryBtnWordHeight;
        totalHeight += tryBtnWordGap;
        totalHeight += btnHeight;
        if (null != title2) {
            totalHeight += titleWord;
        }
        startY = (height - totalHeight) / 2;

        Paint paint = new Paint();
        paint.setTextSize(titleWord);
        paint.setColor(titleWordColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titleWordHeight = fontMetrics.bottom - fontMetrics.top;
        canvas.drawText(title1, width / 2, startY - fontMetrics.top, paint);
        if (null != title2) {
            startY += titleWordHeight;
            canvas.drawText(title2, width / 2, startY - fontMetrics.top, paint);
        }
        startY += titleWordHeight;
        startY += titleBottomGap;

        paint.setTextSize(tryBtnWordHeight);
        paint.setColor(tryBtnTipColor);
        Paint.FontMetrics tryFontMetrics = paint.getFontMetrics();
        float buyBtnfontHeight = tryFontMetrics.bottom - tryFontMetrics.top;
        canvas.drawText(tryAgain, width / 2, startY - tryFontMetrics.top, paint);
        startY += buyBtnfontHeight;
        startY += tryBtnWordGap;

        Drawable stateDrawable = btnPressed ? tryAgainBtnPressedBg : tryAgainBtnNormalBg;
        btnRect.set((width / 2 - btnWidth / 2), startY, (width / 2 - btnWidth / 2) + btnWidth, startY + btnHeight);
        stateDrawable.setBounds((int) btnRect.left, (int) btnRect.top, (int) btnRect.right, (int) btnRect.bottom);
        stateDrawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordColor);
        paint.setTextSize(btnWord);
        Paint.FontMetrics btnfontMetrics = paint.getFontMetrics();
        float fontHeight = btnfontMetrics.bottom - btnfontMetrics.top;
        float top = startY + (btnHeight - fontHeight) / 2;
        canvas.drawText(buttonText, width / 2, top - btnfontMetrics.top, paint);
    }

    /**
     * Draws a single loading message with its baseline at the vertical middle, so the glyphs sit
     * just above center. height / 2 and width / 2 are integer divisions.
     */
    public static void drawLoadingPage(Context context, Canvas canvas, int width, int height) {
        String word = context.getString(R.string.book_special_page_loading);
        Resources resources = context.getResources();
        float textSize = resources.getDimension(R.dimen.book_special_page_blank_tip_word_size);
        int color = resources.getColor(R.color.book_special_page_blank_tip_word_color);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);
        // height is an int, so an odd height rounds down before the value is widened to float.
        float top = height / 2;
        canvas.drawText(word, width / 2, top, paint);
    }

    /**
     * Same single-line layout as the loading page, with the chapter-missing message and its own
     * size and color.
     */
    public static void drawChapterNotExistPage(Context context, Canvas canvas, int width, int height) {
        String word = context.getString(R.string.this_chapter_not_exsit);
        float textSize = context.getResources().getDimension(R.dimen.book_special_page_chapter_not_exist_tip_word_size);
        int color = context.getResources().getColor(R.color.book_special_page_chapter_not_exist_tip_word_color);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setColor(color);
        float top = height / 2;
        canvas.drawText(word, width / 2, top, paint);
    }

    /**
     * Draws a title, a fixed tip and an add-to-bookshelf button, centered as one block, and stores
     * the button bounds in addButtonRect. addButtonPressed picks the pressed background.
     */
    public static void drawAddBookshelfPage(Context context, Canvas canvas, String text, int width, int height,
            boolean addButtonPressed, RectF addButtonRect) {
        Resources res = context.getResources();
        String buttonText = res.getString(R.string.add_bookshelf);
        String tip = res.getString(R.string.read_this_chapter_after_add_bookshelf);
        float edge = res.getDimension(R.dimen.book_special_page_title_word_size);
        float height1 = res.getDimension(R.dimen.book_special_page_add_bookshelf_title_bottom_gap);
        float tipWordHeight = res.getDimension(R.dimen.book_special_page_add_bookshelf_tip_word_size);
        float tipWordGap = res.getDimension(R.dimen.book_special_page_add_bookshelf_tip_bottom_gap);
        float btnWidth = res.getDimension(R.dimen.book_special_page_add_bookshelf_btn_width);
        float btnHeight = res.getDimension(R.dimen.book_special_page_add_bookshelf_btn_height);
        float btnTextSize = res.getDimension(R.dimen.book_special_page_add_bookshelf_word_size);
        int titleWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int tipWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_add_bookshelf_tip_word_color);
        int btnWordColor = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);

        Drawable addBookshelfBtnNormalBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable addBookshelfBtnPressedBg = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        String[] titles;
        float startY = 0;
        float totalHeight = 0;
        titles = splitTitleIntoTwoLines(context, text, width);
        String title1 = titles[0];
        String title2 = titles[1];

        // Counted like the other simple pages: the title size, gap, tip size, gap and button
        // height, plus one more title size when the title wraps.
        totalHeight += edge;
        totalHeight += height1;
        totalHeight += tipWordHeight;
        totalHeight += tipWordGap;
        totalHeight += btnHeight;
        if (null != title2) {
            totalHeight += edge;
        }
        startY = (height - totalHeight) / 2;

        Paint paint = new Paint();
        paint.setTextSize(edge);
        paint.setColor(titleWordColor);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float titleWordHeight = fontMetrics.bottom - fontMetrics.top;
        canvas.drawText(title1, width / 2, startY - fontMetrics.top, paint);
        if (null != title2) {
            startY += titleWordHeight;
            canvas.drawText(title2, width / 2, startY - fontMetrics.top, paint);
        }
        startY += titleWordHeight;
        startY += height1;

        paint.setTextSize(tipWordHeight);
        paint.setColor(tipWordColor);
        Paint.FontMetrics fontMetrics2 = paint.getFontMetrics();
        float tipWordFontHeight = fontMetrics2.bottom - fontMetrics2.top;
        canvas.drawText(tip, width / 2, startY - fontMetrics2.top, paint);
        startY += tipWordFontHeight;
        startY += tipWordGap;

        // The rect is filled before drawing so the touch area and the drawn bounds are the same
        // integers truncated from floats.
        Drawable addBookshelfBtnBg = addButtonPressed ? addBookshelfBtnPressedBg : addBookshelfBtnNormalBg;
        addButtonRect.set((width / 2 - btnWidth / 2), startY, (width / 2 - btnWidth / 2) + btnWidth, startY + btnHeight);
        addBookshelfBtnBg.setBounds((int) addButtonRect.left, (int) addButtonRect.top, (int) addButtonRect.right,
                (int) addButtonRect.bottom);
        addBookshelfBtnBg.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(btnWordColor);
        paint.setTextSize(btnTextSize);
        Paint.FontMetrics btnFontMetrics = paint.getFontMetrics();
        float btnWordHeight = btnFontMetrics.bottom - btnFontMetrics.top;
        float top = startY + (btnHeight - btnWordHeight) / 2;
        canvas.drawText(buttonText, width / 2, top - btnFontMetrics.top, paint);
    }

    /**
     * Lays out a paragraph into justified lines. The last line is right aligned when align is 4 and
     * centered when align is 1; other values leave it at the left.
     */
    private static TextParagraph layoutParagraph(String text, float wordSize, float containerWidth, float firstLineIndent,
            int align) {
        // TextParagraph splits the text into WordUnits. This method sets their width, offset and
        // hasBreak fields and appends TextLines to the paragraph, so the returned object carries
        // both the layout and the per-character spacing.
        TextParagraph paragraph = new TextParagraph(text);

        Paint paint = new Paint();
        paint.setTextSize(wordSize);
        // The hyphen width is reserved whenever an English word is split at a line end, because
        // the renderer draws a "-" after the last character of the first part.
        float lineHyphenWidth = paint.measureText("-");

        // startIndex is the word index where the current line begins; it moves forward each time a
        // line is closed.
        int startIndex = 0;
        int wordCount = paragraph.getWordCount();
        WordBlock block = null;
        Vector<WordBlock> blocks = new Vector<WordBlock>();

        // First pass: group words into blocks that must not be split across lines, such as runs of
        // letters, digit runs with their separators, and punctuation attached to the preceding
        // block. No block is allowed to grow wider than a line.
        for (int index = 0; index < wordCount; index++) {
            WordUnit word = paragraph.getWord(index);

            // Only renderable units are measured. Others keep whatever width they already carry
            // into the block sums.
            if (word.isRenderable()) {
                word.width = paint.measureText(String.valueOf(word.character));
            }

            // An opening-punctuation block absorbs the following letter, so an opening mark stays
            // with its word. A block of another type is closed, and letters extend an English
            // block until it would exceed the line width.
            if (word.type == WordUnit.Type.ENGLISH) {
                if (null == block) {
                    block = new WordBlock();
                    block.type = WordBlock.Type.ENGLISH;
                    block.add(word, index);
                } else if (block.type == WordBlock.Type.LEFT_PUNCTUATION) {
                    block.type = WordBlock.Type.ENGLISH;
                    block.add(word, index);
                } else if (block.type != WordBlock.Type.ENGLISH) {
                    blocks.add(block);
                    block = new WordBlock();
                    block.type = WordBlock.Type.ENGLISH;
                    block.add(word, index);
                } else {
                    // While no block has been closed yet, the first-line indent is taken off the
                    // available width, because this block will start the first line.
                    float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;

                    if (block.width + word.width > containerSize) {
                        blocks.add(block);
                        block = new WordBlock();
                        block.type = WordBlock.Type.ENGLISH;
                        block.add(word, index);
                    } else {
                        block.add(word, index);
                    }
                }

            } else if (word.type == WordUnit.Type.DIGIT) {
                // Digit runs follow the same rules as letters, so long numbers also split at the
                // line width.
                if (null == block) {
                    block = new WordBlock();
                    block.type = WordBlock.Type.DIGIT;
                    block.add(word, index);
                } else if (block.type == WordBlock.Type.LEFT_PUNCTUATION) {
                    block.type = WordBlock.Type.DIGIT;
                    block.add(word, index);
                } else if (block.type != WordBlock.Type.DIGIT) {
                    blocks.add(block);
                    block = new WordBlock();
                    block.type = WordBlock.Type.DIGIT;
                    block.add(word, index);
                } else {
                    float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                    if (block.width + word.width > containerSize) {
                        blocks.add(block);
                        block = new WordBlock();
                        block.type = WordBlock.Type.DIGIT;
                        block.add(word, index);
                    } else {
                        block.add(word, index);
                    }
                }

            } else if (word.type == WordUnit.Type.PUNCTUATION) {
                // Punctuation joins the preceding block only in the cases tested below. Otherwise
                // it starts its own PUNCTUATION block, which the line pass keeps from opening a
                // line.
                if (null == block) {
                    block = new WordBlock();
                    block.type = WordBlock.Type.PUNCTUATION;
                    block.add(word, index);
                } else {

                    // A comma, full-width comma or period between digits keeps a number such as
                    // "3.14" in one block. The block stays DIGIT, so the digits after it join as
                    // well.
                    if (block.type == WordBlock.Type.DIGIT && (word.character == '，' || word.character == ','
                            || word.character == '.') && index < (wordCount - 1) && paragraph.getWord(index + 1).isDigit()) {
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.PUNCTUATION;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }
                    } else if (block.type == WordBlock.Type.DIGIT && (index == (wordCount - 1)
                            || (index < (wordCount - 1) && !paragraph.getWord(index + 1).isDigit()))) {
                        // Punctuation right after the last digit of a run, such as the comma in
                        // "100,", attaches to the number so it cannot be pushed alone onto the
                        // next line.
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.PUNCTUATION;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }
                    } else if (block.type == WordBlock.Type.ENGLISH
                            && (word.character == '’' || word.character == '.')
                            && index < (wordCount - 1) && paragraph.getWord(index + 1).isEnglish()) {
                        // A right single quote or period inside an English word keeps the word
                        // whole. The block stays ENGLISH, so the following letters keep extending
                        // it.
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.PUNCTUATION;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }
                    } else if (block.type == WordBlock.Type.ENGLISH && (index == (wordCount - 1)
                            || (index < (wordCount - 1) && !paragraph.getWord(index + 1).isEnglish()))) {
                        // Punctuation that ends an English word, or ends the text, attaches to
                        // that word.
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.PUNCTUATION;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }
                    } else if (block.type == WordBlock.Type.NORMAL) {
                        // Punctuation after any other unit attaches to it as well. Only when the
                        // block would overflow does the punctuation start a new block of its own.
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.PUNCTUATION;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }

                    } else {
                        // In every remaining case, such as after an opening mark or another
                        // punctuation block, the punctuation gets a block of its own.
                        blocks.add(block);
                        block = new WordBlock();
                        block.type = WordBlock.Type.PUNCTUATION;
                        block.add(word, index);
                    }
                }
            } else if (word.type == WordUnit.Type.LEFT_PUNCTUATION) {
                // An opening mark always starts a new block, and the next unit then turns that
                // block into its own type.
                if (null == block) {
                    block = new WordBlock();
                    block.type = WordBlock.Type.LEFT_PUNCTUATION;
                    block.add(word, index);
                } else {
                    blocks.add(block);
                    block = new WordBlock();
                    block.type = WordBlock.Type.LEFT_PUNCTUATION;
                    block.add(word, index);
                }

            } else {
                // Any other unit starts its own block, except an apostrophe or hyphen inside an
                // English word (as in "don't" or "well-known") and a unit following an opening
                // mark.
                if (null == block) {
                    block = new WordBlock();
                    block.type = WordBlock.Type.NORMAL;
                    block.add(word, index);
                } else {
                    if (block.type == WordBlock.Type.ENGLISH && (word.character == '\'' || word.character == '-')
                            && index < (wordCount - 1) && paragraph.getWord(index + 1).isEnglish()) {
                        float containerSize = (0 == blocks.size()) ? containerWidth - firstLineIndent : containerWidth;
                        if (block.width + word.width > containerSize) {
                            blocks.add(block);
                            block = new WordBlock();
                            block.type = WordBlock.Type.NORMAL;
                            block.add(word, index);
                        } else {
                            block.add(word, index);
                        }
                    } else if (block.type == WordBlock.Type.LEFT_PUNCTUATION) {
                        block.type = WordBlock.Type.NORMAL;
                        block.add(word, index);
                    } else {
                        blocks.add(block);
                        block = new WordBlock();
                        block.type = WordBlock.Type.NORMAL;
                        block.add(word, index);
                    }
                }
            }
        }
        // The block still open when the loop ends is added here; an empty text leaves the list
        // empty.
        if (null != block) {
            blocks.add(block);
        }

        // Second pass: fill lines greedily with blocks. startWidth is the width used on the
        // current line and starts at the indent, so only the first line is indented.
        int blockNum = blocks.size();
        int nBlockIndex;
        // index of the first block of the current line
        int lineStartBlock = 0;
        float startWidth = firstLineIndent;
        TextLine currentLine = null;

        // The loop may step nBlockIndex backwards and may grow blocks when it splits a word, so
        // blockNum is kept in step with the list.
        for (nBlockIndex = 0; nBlockIndex < blockNum; nBlockIndex++) {
            WordBlock currentBlock = blocks.get(nBlockIndex);

            // When a block does not fit, the line is closed. The branch chosen sets nBlockIndex to
            // the line's last block, and the code after the branches builds the TextLine.
            if (currentBlock.width + startWidth > containerWidth) {
                // This closing comma cannot open the next line, so the preceding word joins it
                // there.
                if (currentBlock.type == WordBlock.Type.PUNCTUATION) {
                    // punctuation may not start a line: move up to the preceding word block to the next line
                    int backLineBlocksCount = nBlockIndex - 1;
                    float backLineWidth = 0;
                    int count = 0;
                    boolean moveBack = false;
                    float newWidth = startWidth;
                    // Walks back over at most three blocks, summing their widths. At the first
                    // non-punctuation block, that block and the ones after it move down when they
                    // fit on one line together with the current block, except at block index 1,
                    // and when the shortened line keeps a positive width. Three punctuation blocks
                    // in a row also move together.
                    while (backLineBlocksCount >= 0 && count < 3) {
                        WordBlock backBlock = blocks.get(backLineBlocksCount);
                        backLineWidth += backBlock.width;
                        if (backBlock.type != WordBlock.Type.PUNCTUATION) {
                            // Example: blocks [..., "word", "，"] with "，" overflowing. "word" is
                            // not punctuation; if "word" plus "，" fits on a line, newWidth is
                            // startWidth minus the width of "word", and both start the next line.
                            if (nBlockIndex != 1 && !(currentBlock.width + backLineWidth > containerWidth)) {
                                newWidth = startWidth - backLineWidth;
                                moveBack = newWidth > 0;
                            }
                            break;
                        }
                        if (count == 2) {
                            newWidth = startWidth - backLineWidth;
                            moveBack = newWidth > 0;
                            break;
                        }
                        count++;
                        backLineBlocksCount--;
                    }

                    // On a move, nBlockIndex is set to the block before the one that moves, so
                    // that earlier block ends the line. Otherwise the line ends just before the
                    // current block.
                    if (moveBack) {
                        nBlockIndex = backLineBlocksCount - 1;
                        startWidth = newWidth;
                    } else {
                        nBlockIndex--;
                    }
                } else if (currentBlock.type == WordBlock.Type.ENGLISH) {
                    // Counts how many letters fit with the hyphen width reserved. breakIndex 0
                    // means not even the first letter fits, and the whole word moves to the next
                    // line.
                    float totalLength = startWidth + lineHyphenWidth;
                    int breakIndex = 0;
                    // Example: container 100, startWidth 60, hyphen 5 and 10 px letters give 65,
                    // 75, 85, 95; the fourth letter would reach 105, so breakIndex is 3.
                    for (int index = 0; index < (currentBlock.endIndex - currentBlock.startIndex + 1); index++) {
                        WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                        if ((totalLength + word.width) <= containerWidth) {
                            totalLength += word.width;
                        } else {
                            breakIndex = index;
                            break;
                        }
                    }
                    if (breakIndex == 0) {
                        nBlockIndex--;
                    } else {
                        // The block's letters are rebuilt into a string so the hyphenator can
                        // report the allowed break points within this word.
                        StringBuffer buffer = new StringBuffer();
                        for (int index = 0; index < (currentBlock.endIndex - currentBlock.startIndex + 1); index++) {
                            WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                            buffer.append(word.character);
                        }

                        // The hyphenator reports which positions in the word may take a break, and
                        // isHyphenAt is then asked about the exact fit point.
                        NETextHyphenationInfo result = NETextHyphenator.getInstance().hyphenate(buffer.toString());
                        // If a break is allowed exactly where the letters stop fitting, the block
                        // is split there; otherwise findHyphenPosition looks for the nearest
                        // allowed point before it.
                        if (result.isHyphenAt(breakIndex)) {
                            WordBlock wordBlock = null;
                            WordBlock endWordBlock = null;
                            wordBlock = new WordBlock();
                            wordBlock.type = WordBlock.Type.ENGLISH;
                            for (int index = 0; index < breakIndex; index++) {
                                WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                                wordBlock.add(word, (currentBlock.startIndex + index));
                                // The last letter of the first part is marked so the renderer
                                // draws "-" after it. If that letter is already '-', no extra
                                // hyphen is drawn, and its reserved width is given back.
                                if (index == breakIndex - 1) {
                                    if (word.character == '-') {
                                        totalLength -= lineHyphenWidth;
                                    } else {
                                        word.hasBreak = true;
                                    }

                                }
                            }
                            // The remaining letters form a new ENGLISH block. It takes the
                            // original's place after the first part and becomes the first block of
                            // the next line.
                            endWordBlock = new WordBlock();
                            endWordBlock.type = WordBlock.Type.ENGLISH;
                            for (int index = breakIndex; index < (currentBlock.endIndex - currentBlock.startIndex + 1);
                                    index++) {
                                WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                                endWordBlock.add(word, (currentBlock.startIndex + index));
                            }

                            // Replacing one block with two grows the list by one, so blockNum is
                            // incremented to keep the loop reaching the end.
                            blocks.remove(nBlockIndex);
                            blocks.add(nBlockIndex, wordBlock);
                            blocks.add((nBlockIndex + 1), endWordBlock);

                            blockNum++;
                            startWidth = totalLength;
                        } else {
                            // Example: with breakIndex 3 and allowed breaks only at 2, the width
                            // of letter 2 is taken off and the word splits after two letters. With
                            // no earlier break, the whole word moves to the next line.
                            int bestIndex = findHyphenPosition(result, breakIndex);
                            if (bestIndex > 0) {
                                // The width of the letters that move from this line to the next is
                                // subtracted from the line total.
                                for (int index = bestIndex; index < breakIndex; index++) {
                                    WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                                    totalLength -= word.width;
                                }
                                WordBlock wordBlock = null;
                                WordBlock endWordBlock = null;
                                wordBlock = new WordBlock();
                                wordBlock.type = WordBlock.Type.ENGLISH;
                                for (int index = 0; index < bestIndex; index++) {
                                    WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                                    wordBlock.add(word, (currentBlock.startIndex + index));
                                    if (index == bestIndex - 1) {
                                        if (word.character == '-') {
                                            totalLength -= lineHyphenWidth;
                                        } else {
                                            word.hasBreak = true;
                                        }
                                    }
                                }
                                endWordBlock = new WordBlock();
                                endWordBlock.type = WordBlock.Type.ENGLISH;
                                for (int index = bestIndex; index < (currentBlock.endIndex - currentBlock.startIndex + 1);
                                        index++) {
                                    WordUnit word = paragraph.getWord(currentBlock.startIndex + index);
                                    endWordBlock.add(word, (currentBlock.startIndex + index));
                                }

                                blocks.remove(nBlockIndex);
                                blocks.add(nBlockIndex, wordBlock);
                                blocks.add((nBlockIndex + 1), endWordBlock);

                                blockNum++;
                                startWidth = totalLength;
                            } else {
                                nBlockIndex--;
                            }
                        }
                    }
                } else {
                    // Any other block type that does not fit simply moves whole to the next line.
                    nBlockIndex--;
                }
                // The line runs from startIndex through the last word of the block now at
                // nBlockIndex. Only the first line gets the indent, shown as a left offset and a
                // matching reduction of extraWidth.
                currentLine = new TextLine(startIndex, blocks.get(nBlockIndex).endIndex, 0, 0.0f, 0.0f, startWidth,
                        0.0f, 0.0f, 0.0f, 0.0f);
                if (0 == startIndex) {
                    currentLine.setFirstLine(true);
                    currentLine.leftOffset += firstLineIndent;
                    currentLine.extraWidth -= firstLineIndent;
                }
                // offset is the leftover width, which is spread over the gaps between blocks to
                // justify the line.
                float offset = containerWidth - startWidth;

                WordUnit word1 = paragraph.getWord(currentLine.startIndex);
                WordUnit word2 = paragraph.getWord(currentLine.endIndex);

                // leading and trailing spaces are hidden and their width is spread over the line
                float spaceWidth;
                // A leading space is hidden by zeroing its width. Its width joins the leftover
                // space, and its block is skipped when the gaps are counted.
                if (word1.character == ' ') {
                    lineStartBlock++;
                    spaceWidth = word1.width + offset;
                    word1.width = 0;
                } else {
                    spaceWidth = offset;
                }

                int lastBlockIndex;
                // A trailing space is hidden the same way, and the block before it becomes the
                // last one counted.
                if (word2.character == ' ') {
                    lastBlockIndex = nBlockIndex - 1;
                    spaceWidth += word2.width;
                    word2.width = 0;
                } else {
                    lastBlockIndex = nBlockIndex;
                }

                // The number of gaps is the number of counted blocks minus one. Each gap's share
                // goes on the last word of the block before it, and the renderer adds that share
                // after drawing the character.
                int nBlockCount = lastBlockIndex - lineStartBlock;
                if (nBlockCount > 0) {
                    // Example: container 300, used width 270 and blocks 0..3 give three gaps of 10
                    // px each, so the line reaches exactly 300.
                    float blockOffset = spaceWidth / nBlockCount;
                    for (int i = 0; i < nBlockCount; i++) {
                        int index = i + lineStartBlock;
                        WordUnit word = paragraph.getWord(blocks.get(index).endIndex);
                        word.offset = blockOffset;
                    }

                    // extraWidth records the leftover width only when there was at least one gap
                    // to spread it over.
                    currentLine.extraWidth += offset;
                }
                // Lines are appended in order, and the renderers read them back by index.
                paragraph.addLine(currentLine);

                // The next line begins at the block after the last one placed, which after a split
                // is the rest of the word. startWidth resets to 0, so no further indent applies.
                startIndex = blocks.get(nBlockIndex + 1).startIndex;
                lineStartBlock = nBlockIndex + 1;
                startWidth = 0.0f;
            } else {
                startWidth = currentBlock.width + startWidth;
            }
        }

        // The last line is added only when it has width, so an empty text produces no lines, which
        // createShareBitmap checks. This line is not justified; its leftover width only sets the
        // alignment.
        if (startWidth > 0) {
            currentLine = new TextLine(startIndex, wordCount - 1, 0, 0.0f, 0.0f, startWidth, 0.0f, 0.0f, 0.0f, 0.0f);
            if (0 == startIndex) {
                currentLine.setFirstLine(true);
                currentLine.leftOffset += firstLineIndent;
                currentLine.extraWidth -= firstLineIndent;
            }

            float offset = containerWidth - startWidth;
            WordUnit word1 = paragraph.getWord(currentLine.startIndex);
            WordUnit word2 = paragraph.getWord(currentLine.endIndex);
            // Leading and trailing spaces are hidden on the last line too, and their widths join
            // the leftover space used for alignment.
            if (word1.character == ' ') {
                offset += word1.width;
                word1.width = 0;
            }
            if (word2.character == ' ') {
                offset += word2.width;
                word2.width = 0;
            }

            // Example: 40 px left over gives leftOffset 40 for align 4 and 20 for align 1. In both
            // cases the assignment replaces the first-line indent added above.
            if (align == 4) {
                currentLine.leftOffset = offset;
            } else if (align == 1) {
                currentLine.leftOffset = offset / 2;
            }

            paragraph.addLine(currentLine);
        }
        return paragraph;
    }

    /**
     * Builds a new ARGB_8888 image: a top panel with the cover, the book name and the author, then
     * a panel with a quotation mark, the justified passage, a right-aligned chapter credit and, at
     * the bottom, the describe strings and a logo. The height is computed before drawing from the
     * laid-out line counts. cover must be non-null with a non-zero height.
     */
    public static Bitmap createShareBitmap(Context context, String bookName, String chapterName, String author,
            String bookContent, Bitmap cover) {
        Resources res = context.getResources();
        int bitmapWidth = res.getDimensionPixelSize(R.dimen.book_share_pic_width);
        int leftMargin = res.getDimensionPixelSize(R.dimen.book_share_pic_left_padding);
        int rightMargin = res.getDimensionPixelSize(R.dimen.book_share_pic_right_padding);
        int topGap = res.getDimensionPixelSize(R.dimen.book_share_pic_top_padding);
        int bottomGap = res.getDimensionPixelSize(R.dimen.book_share_pic_bottom_padding);
        // containerWidth is the space between the image's side paddings; the book name and author
        // get only what remains to the right of the cover.
        int containerWidth = bitmapWidth - leftMargin - rightMargin;
        int coverMaxHeight = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_height);
        int coverLeftGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_left_padding);
        int coverRightGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_right_padding);
        int coverTopGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_top_padding);
        int coverBottomGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_bottom_padding);
        int coverHeight = coverMaxHeight - coverTopGap - coverBottomGap;
        // The cover is scaled to a fixed height inside the panel and keeps its aspect ratio, using
        // integer math. Example: a 300x400 cover with coverHeight 200 becomes 150 wide.
        int coverWidth = cover.getWidth() * coverHeight / cover.getHeight();

        int coverRightMargin = res.getDimensionPixelSize(R.dimen.book_share_pic_cover_and_book_name_gap);
        int bookNameWordSize = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_word_size);
        int bookNameGap = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_line_gap);
        int authorGap = res.getDimensionPixelSize(R.dimen.book_share_pic_book_name_and_author_gap);
        int authorWordSize = res.getDimensionPixelSize(R.dimen.book_share_pic_author_word_size);
        int quotationTopGap = res.getDimensionPixelSize(R.dimen.book_share_pic_rect_and_quotation_gap);
        int contentTopGap = res.getDimensionPixelSize(R.dimen.book_share_pic_quotation_and_content_gap);
        int contentWordSize = res.getDimensionPixelSize(R.dimen.book_share_pic_content_word_size);
        int contentLineGap = res.getDimensionPixelSize(R.dimen.book_share_pic_content_line_gap);
        int contentLeftGap = res.getDimensionPixelSize(R.dimen.book_share_pic_content_left_padding);
        int contentRightGap = res.getDimensionPixelSize(R.dimen.book_share_pic_content_right_padding);
        int chapterTopGap = res.getDimensionPixelSize(R.dimen.book_share_pic_content_and_chapter_gap);
        int chapterWordSize = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_word_size);
        int chapterLineGap = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_line_gap);
        int describeTopGap = res.getDimensionPixelSize(R.dimen.book_share_pic_chapter_and_describe_gap);
        int describeWordSize = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_word_size);
        int logoLeftGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_and_logo_gap);
        int logoRightGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_and_bottom_gap);
        int describeWordGap = res.getDimensionPixelSize(R.dimen.book_share_pic_describe_gap);

        int bitmapBackgroundColor = res.getColor(R.color.book_share_pic_background_color);
        int wordColor1 = res.getColor(R.color.book_share_pic_content_word_color);
        int contentBackgroundColor = res.getColor(R.color.book_share_pic_content_background_color);
        int chapterWordColor = res.getColor(R.color.book_share_pic_chapter_word_color);
        int coverBackgroundColor = res.getColor(R.color.book_share_pic_rect_background_color);
        int bookNameWordColor = res.getColor(R.color.book_share_pic_book_name_word_color);
        int authorWordColor = res.getColor(R.color.book_share_pic_author_word_color);
        int describeWordColor = res.getColor(R.color.book_share_pic_describe_word_color);

        // Both bitmaps are decoded from resources on every call.
        Bitmap quotationBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.textbook_share_symbol);
        Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.textbook_share_logo);

        // The chapter credit is a fixed prefix string followed by the chapter name.
        String chapterText = context.getString(R.string.book_share_from) + chapterName;

        // The passage uses align 2, so its last line stays at the left, with no indent, across the
        // content width inside both panel paddings.
        TextParagraph contentParagraph = layoutParagraph(bookContent, contentWordSize,
                bitmapWidth - leftMargin - rightMargin - contentLeftGap - contentRightGap, 0.0f, 2);
        // The chapter credit uses align 4, which pushes its last line to the right edge of the
        // content width.
        TextParagraph chapterParagraph = layoutParagraph(chapterText, chapterWordSize,
                bitmapWidth - leftMargin - rightMargin - contentLeftGap - contentRightGap, 0.0f, 4);

        int contentLineCount = contentParagraph.getLineCount();
        int chapterLineCount = chapterParagraph.getLineCount();

        Paint paint = new Paint();

        paint.setTextSize(contentWordSize);
        Paint.FontMetrics bookContentWordFontMetrics = paint.getFontMetrics();
        float bookContentWordHeight = bookContentWordFontMetrics.bottom - bookContentWordFontMetrics.top;

        // bitmapHeight covers the top padding and the cover panel, plus the chapter gap when there
        // is a chapter line. contentRectHeight covers the quotation mark, the passage lines and
        // their gaps, the chapter lines and the describe row. The final height adds the bottom
        // padding.
        float bitmapHeight = coverMaxHeight + (0.0f + topGap);
        float contentRectHeight = quotationBitmap.getHeight() + quotationTopGap + contentTopGap + contentLineCount
                * bookContentWordHeight + (contentLineCount - 1) * contentLineGap;

        if (chapterLineCount > 0) {
            bitmapHeight += chapterTopGap;
            paint.setTextSize(chapterWordSize);
            Paint.FontMetrics chapterFontMetrics = paint.getFontMetrics();
            float chapterWordHeight = chapterFontMetrics.bottom - chapterFontMetrics.top;
            contentRectHeight += chapterWordHeight * chapterLineCount + (chapterLineCount - 1) * chapterLineGap;
        }

        paint.setTextSize(describeWordSize);
        Paint.FontMetrics describeFontMetrics = paint.getFontMetrics();
        float describeWordHeight = describeFontMetrics.bottom - describeFontMetrics.top;
        contentRectHeight += logoRightGap + (describeTopGap + describeWordHeight);

        // The float total is truncated to an int for the bitmap height.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, (int) (bottomGap + contentRectHeight + bitmapHeight),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn on this
        // canvas, whatever flags the shared Paint carries.
        PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfd);
        canvas.drawColor(bitmapBackgroundColor);

        float startTop = topGap;
        float startLeft = leftMargin;

        // The cover panel background spans the full width between the side paddings at its fixed
        // height.
        paint.setColor(coverBackgroundColor);
        canvas.drawRect(leftMargin, startTop, bitmapWidth - rightMargin, coverMaxHeight + startTop, paint);

        // The cover is scaled first and then moved to the panel's inner top-left corner, so the
        // offsets are not scaled.
        Matrix matrix = new Matrix();
        float ratio = (float) coverHeight / cover.getHeight();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(leftMargin + coverLeftGap, coverTopGap + startTop);
        canvas.drawBitmap(cover, matrix, paint);

        // The book name is laid out in the width left beside the cover, after the cover, its panel
        // gaps and the gap before the text.
        TextParagraph bookNameParagraph = layoutParagraph(bookName, bookNameWordSize,
                containerWidth - coverWidth - coverLeftGap - coverRightGap - coverRightMargin, 0.0f, 2);
        int bookNameLineCount = bookNameParagraph.getLineCount();

        float authorTop;
        // authorTop needs a value on both branches: below the book name when there is one,
        // otherwise level with the cover's top.
        if (bookNameLineCount > 0) {
            paint.setTextSize(bookNameWordSize);
            paint.setColor(bookNameWordColor);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float bookNameLineHeight = fontMetrics.bottom - fontMetrics.top;
            // dstY starts at the cover's top. The first line turns it into a baseline by
            // subtracting the ascent, and later lines add the line height plus bookNameGap.
            float dstY = startTop + coverTopGap;

            // at most two lines of the book name
            for (int i = 0; i < bookNameLineCount && i < 2; i++) {
                // Each line starts at the same x, just right of the cover. Lines beyond the second
                // are laid out but never drawn.
                float posX = leftMargin + coverLeftGap + coverWidth + coverRightMargin;
                if (i == 0) {
                    dstY -= fontMetrics.top;
                } else {
                    dstY = bookNameGap + bookNameLineHeight + dstY;
                }

                // Characters are drawn one at a time so each word's stored offset and hyphen flag
                // from layoutParagraph can be applied.
                TextLine line = bookNameParagraph.getLine(i);
                for (int j = 0; j < (line.endIndex - line.startIndex + 1); j++) {
                    WordUnit word = bookNameParagraph.getWord(line.startIndex + j);
                    if (word.isRenderable()) {
                        // Zero-width units, such as the spaces hidden at line edges, are skipped
                        // without moving x.
                        if (word.width != 0) {
                            canvas.drawText(String.valueOf(word.character), posX, dstY, paint);
                            posX = posX + word.width + word.offset;

                            // A split word gets its "-" drawn right after the last character of
                            // its first part, at the already advanced x.
                            if (word.hasBreak) {
                                canvas.drawText("-", posX, dstY, paint);
                            }
                        }
                    }
                }
            }
            // The author starts below the descent of the last drawn book-name line, plus
            // authorGap.
            authorTop = fontMetrics.bottom + dstY + authorGap;
        } else {
            // Example: with no book-name lines, the author's top is coverTopGap below the panel
            // top, in line with the cover.
            authorTop = coverTopGap + startTop;
        }

        // The author is laid out in the same width beside the cover as the book name, also with
        // align 2.
        TextParagraph authorParagraph = layoutParagraph(author, authorWordSize,
                containerWidth - coverWidth - coverLeftGap - coverRightGap - coverRightMargin, 0.0f, 2);
        int authorLineCount = authorParagraph.getLineCount();

        if (authorLineCount > 0) {
            paint.setTextSize(authorWordSize);
            paint.setColor(authorWordColor);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float authorLineHeight = fontMetrics.bottom - fontMetrics.top;
            float dstY = authorTop;

            // Up to two author lines are drawn. Unlike the book name, they are stacked by line
            // height alone, with no extra gap.
            for (int i = 0; i < authorLineCount && i < 2; i++) {
                float posX = leftMargin + coverLeftGap + coverWidth + coverRightMargin;
                if (i == 0) {
                    dstY -= fontMetrics.top;
                } else {
                    // After the first line, each baseline moves down by exactly one font-metrics
                    // line height.
                    dstY += authorLineHeight;
                }

                TextLine line = authorParagraph.getLine(i);
                for (int j = 0; j < (line.endIndex - line.startIndex + 1); j++) {
                    WordUnit word = authorParagraph.getWord(line.startIndex + j);
                    if (word.isRenderable()) {
                        if (word.width != 0) {
                            canvas.drawText(String.valueOf(word.character), posX, dstY, paint);
                            posX = posX + word.width + word.offset;

                            if (word.hasBreak) {
                                canvas.drawText("-", posX, dstY, paint);
                            }
                        }
                    }
                }
            }
        }

        // The content panel's background starts right below the cover panel and spans
        // contentRectHeight.
        paint.setColor(contentBackgroundColor);
        canvas.drawRect(startLeft, (topGap + coverMaxHeight), bitmapWidth - rightMargin,
                (topGap + coverMaxHeight) + contentRectHeight, paint);

        // The quotation mark sits at the content panel's inner left, quotationTopGap below the
        // panel's top.
        float quotationTop = topGap + coverMaxHeight + quotationTopGap;
        canvas.drawBitmap(quotationBitmap, leftMargin + contentLeftGap, quotationTop, paint);

        // The first baseline comes from the quotation mark's bottom plus contentTopGap, then the
        // ascent; each later line adds the line height plus contentLineGap.
        float contentY = quotationBitmap.getHeight() + contentTopGap + quotationTop;
        paint.setTextSize(contentWordSize);
        paint.setColor(wordColor1);
        Paint.FontMetrics contentFontMetrics = paint.getFontMetrics();
        // Passage lines start at the inner left edge. Justification comes from the per-word
        // offsets, not from a line offset.
        for (int i = 0; i < contentLineCount; i++) {
            float dstX = leftMargin + contentLeftGap;
            if (i == 0) {
                contentY -= contentFontMetrics.top;
            } else {
                contentY = contentLineGap + bookContentWordHeight + contentY;
            }
            TextLine line = contentParagraph.getLine(i);
            for (int j = 0; j < (line.endIndex - line.startIndex + 1); j++) {
                WordUnit word = contentParagraph.getWord(line.startIndex + j);
                if (word.isRenderable()) {
                    if (word.width != 0) {
                        canvas.drawText(String.valueOf(word.character), dstX, contentY, paint);
                        dstX = dstX + word.width + word.offset;
                        if (word.hasBreak) {
                            canvas.drawText("-", dstX, contentY, paint);
                        }
                    }
                }
            }
        }

        // The chapter credit's top is measured from the descent of the last passage line drawn.
        float chapterTop = contentFontMetrics.bottom + contentY;
        if (chapterLineCount > 0) {
            paint.setTextSize(chapterWordSize);
            paint.setColor(chapterWordColor);
            Paint.FontMetrics chapterFontMetrics = paint.getFontMetrics();
            float chapterWordHeight = chapterFontMetrics.bottom - chapterFontMetrics.top;
            float dstY = chapterTopGap + chapterTop;

            // Every chapter line is drawn, with no two-line limit as for the book name and author,
            // to match the height counted above.
            for (int i = 0; i < chapterLineCount; i++) {
                if (i == 0) {
                    dstY -= chapterFontMetrics.top;
                } else {
                    dstY = chapterLineGap + chapterWordHeight + dstY;
                }

                TextLine line = chapterParagraph.getLine(i);
                // leftOffset is added here so the align-4 last line ends at the right edge; full
                // lines have no offset because no indent was used.
                float posX = line.leftOffset + (leftMargin + contentLeftGap);
                for (int j = 0; j < (line.endIndex - line.startIndex + 1); j++) {
                    WordUnit word = chapterParagraph.getWord(line.startIndex + j);
                    if (word.isRenderable()) {
                        if (word.width != 0) {
                            canvas.drawText(String.valueOf(word.character), posX, dstY, paint);
                            posX = posX + word.width + word.offset;

                            if (word.hasBreak) {
                                canvas.drawText("-", posX, dstY, paint);
                            }
                        }
                    }
                }
            }
            // chapterTop moves to the last chapter line's descent so the describe row sits below
            // it; without a chapter it stays below the passage.
            chapterTop = chapterFontMetrics.bottom + dstY;
        }

        // The describe row is built from the right: describe1 ends at the content's right inner
        // edge, describe2 sits one gap to its left, and the logo sits left of describe2.
        float describeTop = chapterTop + describeTopGap;
        String describe1 = context.getString(R.string.book_share_describe1);
        String describe2 = context.getString(R.string.book_share_describe2);
        paint.setTextSize(describeWordSize);
        paint.setColor(describeWordColor);
        Paint.FontMetrics describeFontMetrics2 = paint.getFontMetrics();
        // measureText gives each string's advance width, so the left x of each piece is its right
        // edge minus that width.
        float describe1Width = paint.measureText(describe1);
        float describe1Top = describeTop - describeFontMetrics2.top;
        float describe1Left = bitmapWidth - rightMargin - contentRightGap - describe1Width;
        canvas.drawText(describe1, describe1Left, describe1Top, paint);
        // Example: describe1Left 800, gap 10 and a 200 px describe2 start describe2 at 590.
        float describe2Left = describe1Left - describeWordGap - paint.measureText(describe2);
        canvas.drawText(describe2, describe2Left, describe1Top, paint);

        // The logo ends logoLeftGap before describe2 and is centered vertically on the describe
        // text height.
        float logoLeft = describe2Left - logoLeftGap - logoBitmap.getWidth();
        // Example: describeTop 1000, logo height 60 and text height 40 give a logo top of 990, so
        // the logo reaches 10 px above and below the text.
        float logoTop = describeTop - (logoBitmap.getHeight() - describeWordHeight) / 2.0f;
        canvas.drawBitmap(logoBitmap, logoLeft, logoTop, paint);
        // The caller receives the newly created bitmap.
        return bitmap;
    }

    /**
     * Returns the nearest hyphenation point before index, or 0 when there is none.
     */
    private static int findHyphenPosition(NETextHyphenationInfo result, int index) {
        // The scan stops before index 0, so a break that would leave an empty first part is never
        // returned, and 0 can mean "no break". Example: index 5 with breaks allowed at 2 and 4
        // returns 4.
        for (int i = index - 1; i > 0; i--) {
            if (result.isHyphenAt(i)) {
                return i;
            }
        }
        // The caller reads 0 as "no usable break" and moves the whole word to the next line.
        return 0;
    }
}
