/*
 * Draws the reader's full-page states onto a Canvas: load error, downloading, lack of money, no
 * network, subscription failure, missing chapter, and two versions of the paid-chapter purchase
 * page with preview text. Each public method is static. It reads dimensions, strings and skinned
 * colors and drawables, then stacks its elements top to bottom by advancing one running y value.
 * Button rectangles are written into RectF objects the caller passes in. Titles go through
 * splitTitleLines, which allows at most two lines. Preview text goes through splitParagraphs and
 * layoutParagraph, which store widths, spacing and hyphen flags on the word units; the draw loops
 * then read those values.
 */
package com.netease.pris.newbook.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.framework.SkinManager;
import com.netease.library.ui.readbook.model.BookPageContent;
import com.netease.pris.GlobalValueManager;
import com.netease.pris.atom.data.Balance;
import com.netease.pris.base.R;
import com.netease.pris.book.model.BookModel;
import com.netease.pris.book.model.TextLine;
import com.netease.pris.book.model.TextParagraph;
import com.netease.pris.book.model.WordBlock;
import com.netease.pris.book.model.WordUnit;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenationInfo;
import com.cydanex.commonreader.book.hyphenation.NETextHyphenator;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields and no instance state. Every method takes the Context, Canvas and sizes it
 * needs, and reads shared state only from the BookModel, PRISService, PrefConfig and
 * GlobalValueManager singletons. The same Paint object is reconfigured step by step inside each
 * method, so the order of setTextSize, setColor and setTextAlign calls decides how each later
 * drawText looks.
 */
public class DrawSpecialPageHelp {

    /**
     * Draws a vertically centered block: a title of one or two lines, a chapter-load-failure
     * message, and a reload button showing its label. rectF is an output parameter: it is
     * overwritten with the button bounds, so it must be a non-null instance owned by the caller.
     * isPressed only chooses which button drawable is painted.
     */
    public static void drawLoadErrorPage(Context context, Canvas canvas, String title,
            int width, int height,boolean isPressed,RectF rectF) {
        Resources resources = context.getResources();
        String reload_with_free_read = resources.getString(R.string.reload_book);
        String chapter_load_fail = resources.getString(R.string.local_book_chapter_load_fail);
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float local_error_title_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_local_error_title_bottom_gap);
        float local_error_tip_word_size = resources
                .getDimension(R.dimen.book_special_page_local_error_tip_word_size);
        float local_error_tip_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_local_error_tip_bottom_gap);
        float local_error_reload_free_btn_width = resources
                .getDimension(R.dimen.book_special_page_local_error_reload_btn_width);
        float local_error_reload_free_btn_height = resources
                .getDimension(R.dimen.book_special_page_local_error_reload_btn_height);
        float local_error_reload_free_word_size = resources
                .getDimension(R.dimen.book_special_page_local_error_reload_word_size);

        // Colors and drawables come from SkinManager so they follow the active skin. Strings and
        // dimensions come straight from Resources.
        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int local_error_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_local_error_tip_word_color);
        int local_error_reload_free_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
        Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        // The helper always returns two slots. Slot 0 is never null ("" for an empty title), and
        // slot 1 is null when the title fits on one line; the null checks below depend on that.
        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        // The block height is estimated from text sizes, gaps and the button height; it is not
        // measured from font metrics. The second title line adds one more title size.
        float totalHeight = title_word_size
                + local_error_title_bootom_down_gap
                + local_error_tip_word_size
                + local_error_tip_bootom_down_gap + local_error_reload_free_btn_height;
        if (secondLine != null) {
            totalHeight += title_word_size;
        }
        Paint paint = new Paint();
        // Centers the estimated block in the page. Example: height 800 and totalHeight 200 give a
        // first-line top of 300. If totalHeight is larger than height, start goes negative and the
        // title begins above the canvas.
        float start = (height - totalHeight) / 2;
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        paint.setTextAlign(Paint.Align.CENTER);
        // fm.top is negative (it sits above the baseline), so the baseline tempY - fm.top places
        // the glyph tops at tempY. content_line_height is the full top-to-bottom span used to step
        // between lines.
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, width / 2, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, width / 2, tempY - fm.top, paint);
        }
        // This advance moves past the last title line, whether one or two lines were drawn. The
        // error tip is then positioned from that point.
        tempY += content_line_height;

        //绘制Error Tip提示
        tempY += local_error_title_bootom_down_gap;
        paint.setTextSize(local_error_tip_word_size);
        paint.setColor(local_error_tip_word_color);
        Paint.FontMetrics local_error_tip_word_fm = paint.getFontMetrics();
        float error_content_line_height = local_error_tip_word_fm.bottom
                - local_error_tip_word_fm.top;
        canvas.drawText(chapter_load_fail, width / 2, tempY - local_error_tip_word_fm.top, paint);
        tempY += error_content_line_height;

        //绘制重新加载按钮
        tempY += local_error_tip_bootom_down_gap;
        // Centers the button horizontally. width / 2 is integer division, so an odd width loses
        // half a pixel before the float subtraction.
        float left = width / 2 - local_error_reload_free_btn_width / 2;
        float top = tempY;
        float right = left + local_error_reload_free_btn_width;
        float bottom = top + local_error_reload_free_btn_height;
        Drawable buy_drawable = buy_btn_normal_pic;
        if (isPressed) {
            buy_drawable = buy_btn_pressed_pic;
        }
        // Writes the button bounds into the caller's rectF before drawing. The drawable bounds are
        // then truncated to ints from those same float values.
        rectF.set(left, top, right, bottom);
        buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        buy_drawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(local_error_reload_free_word_color);
        paint.setTextSize(local_error_reload_free_word_size);
        Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
        float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
        // Vertically centers the label's text box inside the button. Example: button top 100,
        // height 40, fm.top -15, fm.bottom 5 gives txtH 20 and baseline 20 + 100 - 10 + 15 = 125.
        // The text then spans 110 to 130, centered on the button midline at 120.
        float offsetY = (local_error_reload_free_btn_height / 2) + top
                - txtH / 2 - fm_buy_btn.top;

        canvas.drawText(reload_with_free_read, width / 2, offsetY, paint);

    }

    /**
     * Draws a centered title, a progress bar and a loading caption for a chapter that is still
     * downloading. Progress is read from percentMap as a string percentage keyed by book id. No
     * button is drawn, so no rectangle is returned.
     */
    public static void drawDownloadingPage(Context context, Canvas canvas, String title,
            String bookId, int width, int height, HashMap<String, String> percentMap) {

        Resources res = context.getResources();
        float title_word_size = res.getDimension(R.dimen.book_special_page_title_word_size);
        float down_title_down_gap = res
                .getDimension(R.dimen.book_special_page_download_title_down_gap);
        float down_tip_left_margin = res.getDimension(R.dimen.book_special_page_download_tip_left_margin);
        float down_tip_word_size = res
                .getDimension(R.dimen.book_special_page_download_tip_word_size);

        float down_tip_down_gap = res
                .getDimension(R.dimen.book_special_page_download_tip_down_gap);
        float down_progress_width = res
                .getDimension(R.dimen.book_special_page_download_progress_width);
        float down_progress_height = res
                .getDimension(R.dimen.book_special_page_download_progress_height);
        float down_progress_bottom_gap = res
                .getDimension(R.dimen.book_special_page_download_progress_bottom_gap);
        float down_progress_tip_word_size = res
                .getDimension(R.dimen.book_special_page_download_progress_tip_word_size);

        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int down_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_download_tip_word_color);
        int down_tip_word_money = res.getColor(R.color.book_special_page_download_tip_money_word_color);
        int dwn_progress_foreground = res.getColor(R.color.book_special_page_download_progress_foreground_color);
        int down_progress_background = res.getColor(R.color.book_special_page_download_progress_background_color);
        int down_progress_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_download_progress_tip_word_color);

        // The title is split and drawn the same way as on the other centered pages.
        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        // The estimate adds the tip size and the tip gap even though no tip text is drawn below.
        // The bar therefore sits lower than a pure centering of the drawn elements would put it.
        float totalHeight = title_word_size
                + down_title_down_gap
                + down_tip_word_size
                + down_tip_down_gap
                + down_progress_height + down_progress_bottom_gap
                + down_progress_tip_word_size;
        if (secondLine != null) {
            totalHeight += title_word_size;
        }
        float start = (height - totalHeight) / 2;
        float tempY = start;

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(title_word_color);
        paint.setTextSize(title_word_size);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float title_line_height = fm.bottom - fm.top;
        canvas.drawText(firstLine, width / 2, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += title_line_height;
            canvas.drawText(secondLine, width / 2, tempY - fm.top, paint);
        }

        //绘制progress
        tempY += title_line_height;

        // The default fill of 1/6 equals the value the formula below gives for a rate of 0, so an
        // unknown entry looks the same as 0%.
        float progress = 1.0f / 6;
        String rate = null;
        // For magazines the lookup uses the book id held by BookModel instead of the bookId
        // argument, so percentMap must be keyed by that id in that case.
        if (BookModel.getInstance().isMagazine()) {
            rate = percentMap.get(BookModel.getInstance().getBookId());
        } else {
            rate = percentMap.get(bookId);
        }

        if (rate != null) {
            // Maps a percentage p to (p + 20) / 120, so the bar never starts empty. Examples: 0
            // gives about 0.167, 40 gives 0.5, and 100 gives exactly 1.0. Values above 100
            // overfill past the bar width. A rate string that is not a number makes
            // Float.parseFloat throw NumberFormatException.
            progress = (Float.parseFloat(rate) + 20) / 120;
        }

        tempY += down_tip_down_gap;
        // The bar is horizontally centered, and its top is the current y after the tip gap.
        float left = (width - down_progress_width) / 2;
        float top = tempY;
        paint.setColor(down_progress_background);
        canvas.drawRect(left, top, left + down_progress_width, top + down_progress_height,
                paint);

        paint.setColor(dwn_progress_foreground);

        // The foreground rectangle covers the background from the left edge; its width is scaled
        // by progress.
        canvas.drawRect(left, top, left + down_progress_width * progress, top
                + down_progress_height, paint);

        tempY += down_progress_height;
        tempY += down_progress_bottom_gap;
        paint.setTextSize(down_progress_tip_word_size);
        paint.setColor(down_progress_tip_word_color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm_dwn = paint.getFontMetrics();

        String progressTip = res.getString(R.string.loading_the_chapter);
        // Places the caption's glyph tops at tempY, using the same -fm.top baseline offset as the
        // titles.
        canvas.drawText(progressTip, width / 2, tempY - fm_dwn.top, paint);
    }

    /**
     * Has the same layout as drawLoadErrorPage: centered title, tip line and one button. Only the
     * dimension and color keys and the two strings differ. The button label is a recharge string
     * and the tip reports lack of money. rectF receives the button bounds.
     */
    public static void drawLackMoneyPage(Context context, Canvas canvas, String title,
            int width, int height,boolean isPressed,RectF rectF) {
        Resources resources = context.getResources();
        // The variable names are reused from the load-error page, but here they hold the recharge
        // label and the insufficient-money message.
        String reload_with_free_read = resources.getString(R.string.book_recharge);
        String chapter_load_fail = resources.getString(R.string.lack_money_and_subscribe_fail);
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float local_error_title_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_lack_money_title_bottom_gap);
        float local_error_tip_word_size = resources
                .getDimension(R.dimen.book_special_page_lack_money_tip_word_size);
        float local_error_tip_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_lack_money_tip_bottom_gap);
        float local_error_reload_free_btn_width = resources
                .getDimension(R.dimen.book_special_page_lack_money_recharge_btn_width);
        float local_error_reload_free_btn_height = resources
                .getDimension(R.dimen.book_special_page_lack_money_recharge_btn_height);
        float local_error_reload_free_word_size = resources
                .getDimension(R.dimen.book_special_page_lack_money_recharge_word_size);

        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        // The tip color uses the lack-money key. The button label color is shared with every other
        // single-button page.
        int local_error_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_lack_money_tip_word_color);
        int local_error_reload_free_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
        Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        // The height estimate and the centering arithmetic match the other single-button pages;
        // see drawLoadErrorPage for a worked example.
        float totalHeight = title_word_size
                + local_error_title_bootom_down_gap
                + local_error_tip_word_size
                + local_error_tip_bootom_down_gap + local_error_reload_free_btn_height;
        if (secondLine != null) {
            totalHeight += title_word_size;
        }
        Paint paint = new Paint();
        float start = (height - totalHeight) / 2;
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, width / 2, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, width / 2, tempY - fm.top, paint);
        }
        tempY += content_line_height;

        //绘制Error Tip提示
        tempY += local_error_title_bootom_down_gap;
        paint.setTextSize(local_error_tip_word_size);
        paint.setColor(local_error_tip_word_color);
        Paint.FontMetrics local_error_tip_word_fm = paint.getFontMetrics();
        float error_content_line_height = local_error_tip_word_fm.bottom
                - local_error_tip_word_fm.top;
        canvas.drawText(chapter_load_fail, width / 2, tempY - local_error_tip_word_fm.top, paint);
        tempY += error_content_line_height;

        //绘制充值按钮
        tempY += local_error_tip_bootom_down_gap;
        float left = width / 2 - local_error_reload_free_btn_width / 2;
        float top = tempY;
        float right = left + local_error_reload_free_btn_width;
        float bottom = top + local_error_reload_free_btn_height;
        Drawable buy_drawable = buy_btn_normal_pic;
        if (isPressed) {
            buy_drawable = buy_btn_pressed_pic;
        }
        // rectF gets the recharge button bounds. The caller owns the instance and it is
        // overwritten on every draw.
        rectF.set(left, top, right, bottom);
        buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        buy_drawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(local_error_reload_free_word_color);
        paint.setTextSize(local_error_reload_free_word_size);
        Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
        float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
        float offsetY = (local_error_reload_free_btn_height / 2) + top
                - txtH / 2 - fm_buy_btn.top;

        canvas.drawText(reload_with_free_read, width / 2, offsetY, paint);

    }

    /**
     * Draws the no-network state: centered title, a connection-failure tip, and a button whose
     * label is the subscribe-again string. The layout is the same as the other single-button
     * pages. rectF receives the button bounds and isPressed chooses the drawable.
     */
    public static void drawNoNetPage(Context context, Canvas canvas, String title, int width, int height,boolean isPressed,RectF rectF) {

        // Both strings are read from the Context here; the other pages read theirs from Resources.
        // The text is the same either way.
        String error_tip = context.getString(R.string.net_connect_fail_and_try_to_click_screen);
        String free_read_rebind = context.getString(R.string.subscribe_book_again);
        Resources resources = context.getResources();
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float local_error_title_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_no_net_title_bottom_gap);
        float local_error_tip_word_size = resources
                .getDimension(R.dimen.book_special_page_no_net_tip_word_size);
        float local_error_reload_free_btn_width = resources
                .getDimension(R.dimen.book_special_page_no_net_try_btn_width);
        float local_error_reload_free_btn_height = resources
                .getDimension(R.dimen.book_special_page_no_net_try_btn_height);
        float local_error_reload_free_word_size = resources
                .getDimension(R.dimen.book_special_page_no_net_try_word_size);

        float local_error_tip_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_no_net_tip_bottom_gap);

        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        // The tip color comes from the charge-buy tip key, not from a key specific to this page.
        int local_error_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_word_color);
        int local_error_reload_free_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
        Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        // As on the sibling pages, the second title line adds one title size to the estimated
        // height before centering.
        float totalHeight = title_word_size
                + local_error_title_bootom_down_gap
                + local_error_tip_word_size
                + local_error_tip_bootom_down_gap + local_error_reload_free_btn_height;
        if (secondLine != null) {
            totalHeight += title_word_size;
        }
        Paint paint = new Paint();
        float start = (height - totalHeight) / 2;
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, width / 2, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, width / 2, tempY - fm.top, paint);
        }
        tempY += content_line_height;

        //绘制Error Tip提示
        tempY += local_error_title_bootom_down_gap;
        paint.setTextSize(local_error_tip_word_size);
        paint.setColor(local_error_tip_word_color);
        Paint.FontMetrics local_error_tip_word_fm = paint.getFontMetrics();
        float error_content_line_height = local_error_tip_word_fm.bottom
                - local_error_tip_word_fm.top;
        canvas.drawText(error_tip, width / 2, tempY - local_error_tip_word_fm.top, paint);
        tempY += error_content_line_height;

        //绘制重试按钮
        tempY += local_error_tip_bootom_down_gap;
        float left = width / 2 - local_error_reload_free_btn_width / 2;
        float top = tempY;
        float right = left + local_error_reload_free_btn_width;
        float bottom = top + local_error_reload_free_btn_height;
        Drawable buy_drawable = buy_btn_normal_pic;
        if (isPressed) {
            buy_drawable = buy_btn_pressed_pic;
        }
        // The button position depends on every height above it, so changing any gap dimension
        // moves the rectangle the caller later hit-tests.
        rectF.set(left, top, right, bottom);
        buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        buy_drawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(local_error_reload_free_word_color);
        paint.setTextSize(local_error_reload_free_word_size);
        Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
        float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
        float offsetY = (local_error_reload_free_btn_height / 2) + top
                - txtH / 2 - fm_buy_btn.top;
        canvas.drawText(free_read_rebind, width / 2, offsetY, paint);
    }

    /**
     * Draws the subscription-failure state. tip_word is caller-supplied text drawn as the middle
     * line, and the button always shows the subscribe-again string. The tip is drawn as one line
     * with no wrapping, so a long tip_word runs past the page edges.
     */
    public static void drawSubscribeFailPage(Context context, Canvas canvas, String title,
            String tip_word, int width, int height,boolean isPressed,RectF rectF) {
        Resources resources = context.getResources();
        // Only the button label is loaded here; the tip text comes in as a parameter.
        String free_read_rebind = resources.getString(R.string.subscribe_book_again);
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float local_error_title_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_title_bottom_gap);
        float local_error_tip_word_size = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_tip_word_size);
        float local_error_tip_bootom_down_gap = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_tip_bottom_gap);
        float local_error_reload_free_btn_width = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_try_btn_width);
        float local_error_reload_free_btn_height = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_try_btn_height);
        float local_error_reload_free_word_size = resources
                .getDimension(R.dimen.book_special_page_subscribe_fail_try_word_size);

        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        int local_error_tip_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_subscribe_fail_tip_word_color);
        int local_error_reload_free_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_charge_buy_tip_btn_word_color);
        Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_normal);
        Drawable buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2(R.drawable.book_recommend_btn_press);

        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        float totalHeight = title_word_size
                + local_error_title_bootom_down_gap
                + local_error_tip_word_size
                + local_error_tip_bootom_down_gap + local_error_reload_free_btn_height;
        if (secondLine != null) {
            totalHeight += title_word_size;
        }
        Paint paint = new Paint();
        float start = (height - totalHeight) / 2;
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, width / 2, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, width / 2, tempY - fm.top, paint);
        }
        tempY += content_line_height;

        //绘制Error Tip提示
        tempY += local_error_title_bootom_down_gap;
        paint.setTextSize(local_error_tip_word_size);
        paint.setColor(local_error_tip_word_color);
        Paint.FontMetrics local_error_tip_word_fm = paint.getFontMetrics();
        float error_content_line_height = local_error_tip_word_fm.bottom
                - local_error_tip_word_fm.top;
        // tip_word is passed straight to drawText. It must not be null.
        canvas.drawText(tip_word, width / 2, tempY - local_error_tip_word_fm.top, paint);
        tempY += error_content_line_height;

        //绘制重新订阅按钮
        tempY += local_error_tip_bootom_down_gap;
        float left = width / 2 - local_error_reload_free_btn_width / 2;
        float top = tempY;
        float right = left + local_error_reload_free_btn_width;
        float bottom = top + local_error_reload_free_btn_height;
        Drawable buy_drawable = buy_btn_normal_pic;
        if (isPressed) {
            buy_drawable = buy_btn_pressed_pic;
        }
        // The button bounds are computed exactly as on the other single-button pages and copied
        // into the caller's rectF.
        rectF.set(left, top, right, bottom);
        buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        buy_drawable.draw(canvas);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(local_error_reload_free_word_color);
        paint.setTextSize(local_error_reload_free_word_size);
        Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
        float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
        float offsetY = (local_error_reload_free_btn_height / 2) + top
                - txtH / 2 - fm_buy_btn.top;
        canvas.drawText(free_read_rebind, width / 2, offsetY, paint);
    }

    /**
     * Draws the paid-chapter page from top to bottom: a left-aligned title, up to six preview
     * lines, price and balance rows for logged-in users, an optional VIP checkbox, a
     * first-recharge hint, the main action button, and either a new-user tip or a batch-buy entry.
     * Three RectFs are outputs: rectF for the main button, discountRect for the enlarged checkbox
     * touch area, and buyFreechapter for the batch-buy entry. Each is written only when its
     * element is drawn.
     */
    public static void drawChargePage(Context context, Canvas canvas, String title, int width,
            int height, boolean chooseBuyFreechapter, RectF rectF, boolean hasBuyFreeChapter,
            RectF buyFreechapter, boolean discount,RectF discountRect, BookPageContent pageContent) {
        Resources resources = context.getResources();
        Paint paint = new Paint();
        // The title is split with the same widths used by the centered pages. Here it is drawn
        // left-aligned at book_title_leftpadding, starting at a fixed top dimension instead of
        // being centered.
        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        //绘制书标题
        float start = resources
                .getDimension(R.dimen.book_special_page_charge_original_title_top);
        // When BookModel reports a page count of 5, each color and drawable on this page switches
        // to its _black resource variant. The same check is repeated before every skinned resource
        // below.
        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        if (BookModel.getInstance().getPageCount() == 5){
            title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color_black);
        }
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float title_word_leftpadding = resources
                .getDimension(R.dimen.book_title_leftpadding);
        // LEFT alignment makes the x argument of drawText the left edge of the text.
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, title_word_leftpadding, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, title_word_leftpadding, tempY - fm.top, paint);
        }
        // contentTop is the y just below the title. The preview box spans from there for
        // contentHeight, and everything after the preview is placed from the bottom of that box.
        tempY += content_line_height;

        //绘制试读内容
        float contentTop = tempY;
        float contentHeight = resources
                .getDimension(R.dimen.book_special_page_charge_original_content_height);
        // A null or still-loading pageContent skips everything below and shows only the centered
        // loading tip in the else branch.
        if (pageContent != null && !pageContent.isLoading()) {
            String content = pageContent.getContent();
            if (!TextUtils.isEmpty(content)) {

                // The content is reformatted first, then split into paragraphs on newline
                // characters inside splitParagraphs.
                content = AndroidUtil.formatContent(content);
                float content_word_size = resources
                        .getDimension(R.dimen.book_special_page_content_word_size);
                float content_word_leftpadding = resources
                        .getDimension(R.dimen.book_pageview_leftpadding);
                // The first-line indent used for drawing is two font sizes wide. The layout pass
                // below receives 2 * content_word_leftpadding as its indent instead, so the line
                // widths it computes are based on the padding.
                float content_word_indent = content_word_size * 2;
                float content_word_gap = resources
                        .getDimension(R.dimen.book_special_page_content_word_gap);
                float content_word_up_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_content_up_gap);

                tempY += content_word_up_gap;

                paint.setTextSize(content_word_size);
                paint.setColor(title_word_color);
                fm = paint.getFontMetrics();
                paint.setTextAlign(Paint.Align.LEFT);

                content_line_height = fm.bottom - fm.top;

                // Caps the preview at six drawn lines, counted across all paragraphs.
                int line_num = 6;

                // The available line width is the page width minus the left padding on both sides.
                // For example, width 1080 with padding 48 gives 984.
                float maxX = width - 2 * content_word_leftpadding;

                // splitParagraphs returns null only for empty text, and the emptiness check above
                // rules that out, so list is non-null here.
                List<TextParagraph> list = splitParagraphs(content, maxX,
                        content_word_size, 2 * content_word_leftpadding);

                List<TextLine> draw_lines = new ArrayList<TextLine>();
                // The labeled block lets either limit leave both nested loops at once with break
                // all_lines.
                all_lines: {
                    for (int i = 0; i < list.size(); ++i) {

                        for (int j = 0; j < list.get(i).getLineCount(); ++j) {

                            // draw_lines only counts the lines drawn so far; the six-line cap is
                            // checked against its size.
                            if (draw_lines.size() >= line_num) {
                                break all_lines;
                            }

                            // The overflow test runs before this line's y advance is added. A line
                            // that starts inside the box is still drawn, even if its baseline then
                            // lands below contentTop + contentHeight.
                            if (tempY > (contentHeight + contentTop)) {
                                break all_lines;
                            }

                            TextLine line = list.get(i).getLine(j);
                            draw_lines.add(line);

                            float lineWidth = 0;
                            // A paragraph's first line starts after the padding plus the
                            // two-character indent, and its baseline moves down by the ascent
                            // (-fm.top) from the current y. Every other line moves down a full
                            // line height plus content_word_gap from the previous baseline.
                            if (j == 0) {
                                lineWidth += content_word_leftpadding + content_word_indent;
                                tempY -= fm.top;
                            } else {
                                lineWidth += content_word_leftpadding;
                                tempY += content_line_height + content_word_gap;
                            }

                            // line.start and line.end are inclusive word indices, so the count is
                            // end - start + 1. Each character is drawn on its own at the running x
                            // position.
                            for (int k = 0; k < line.end - line.start + 1; ++k) {
                                WordUnit word = list.get(i).getWord(line.start + k);
                                if (word.isRenderable()) {
                                    // Words whose width layoutParagraph set to 0, such as spaces
                                    // trimmed from line edges, are skipped and take no horizontal
                                    // space.
                                    if (word.width != 0) {
                                        canvas.drawText(String.valueOf(word.ch),
                                                lineWidth, tempY, paint);
                                        lineWidth += word.width;
                                        lineWidth += word.spacing;
                                        // spacing holds the justification gap layoutParagraph
                                        // assigned to the last character of a block. The hyphen is
                                        // drawn after that gap, at the position the next character
                                        // would take.
                                        if (word.hyphenated) {
                                            canvas.drawText("-", lineWidth, tempY, paint);
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
            // Resets y to the bottom of the fixed preview box. The rows below then sit at the same
            // height whether zero or six preview lines were drawn.
            tempY = contentTop + contentHeight;

            //灰线颜色
            float discount_line_down_gap = resources
                    .getDimension(R.dimen.book_special_page_charge_original_content_down_gap);
            tempY += discount_line_down_gap;
            int line_color = SkinManager.getInstance(context).getColor(R.color.color_ededed);
            if(BookModel.getInstance().getPageCount() == 5){
                line_color = SkinManager.getInstance(context).getColor(R.color.color_ededed_black);
            }
            paint.setColor(line_color);

            float discount_line_down_height = resources
                    .getDimension(R.dimen.book_special_page_charge_original_line_down_gap);
            tempY += discount_line_down_height;

            // Login state is read once into isNotLogin. The button-label and VIP checks further
            // down call isLoggedIn again; in the normal case they see the same value.
            boolean isNotLogin = !PRISService.getInstance().isLoggedIn();
            boolean isHasEnoughMoney = false;
            // isNewUser is true only for a logged-in new user. A logged-out new user is handled
            // separately by the PrefConfig.isNewUser() && isNotLogin checks.
            boolean isNewUser = PrefConfig.isNewUser() && !isNotLogin;

            //绘制试读情况
            if (!isNotLogin) {
                //登陆后的试读情况
                Balance balance = BookModel.getInstance().getBalance();
                // offset is the current price and index_end the original price, both taken from
                // pageContent. The names come from the reading-offset fields used by the share
                // variant.
                int offset = pageContent.getPrice();
                int index_end = pageContent.getOriginalPrice();
                int balanceMoney = -1;//余额
                int hongbaoMoney = -1;//红包
                if (balance != null) {
                    balanceMoney = balance.getBalance();
                    hongbaoMoney = balance.getHongbao();
                }
                // Balance comparison uses the raw price, before negative prices are clamped to 0.
                // With no Balance object, balanceMoney stays -1 and is never counted as enough.
                // Example: balance 30 and price 50 give not enough; balance 50 and price 50 give
                // enough.
                if (balanceMoney >= offset && balanceMoney != -1) {
                    isHasEnoughMoney = true;
                }
                float original_price_leftmargin = resources
                        .getDimension(R.dimen.book_price_left_padding);
                float original_price_gap_leftmargin = resources
                        .getDimension(R.dimen.book_price_gap_leftpadding);
                //需要原币字体颜色
                int title_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_222222);
                int discount_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_ed6460);
                int free_read_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_666666);
                if(BookModel.getInstance().getPageCount() == 5){
                    title_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_222222_black);
                    discount_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_ed6460_black);
                    free_read_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                }

                float free_price_title_size_org = resources
                        .getDimension(R.dimen.book_special_page_charge_original_price_textsize);
                float free_price_word_size_org = resources.getDimension(R.dimen.book_special_page_charge_original_old_price_textsize);

                //绘制试读价格
                paint.setColor(title_word_color_org);
                paint.setTextSize(free_price_title_size_org);
                paint.setTextAlign(Paint.Align.LEFT);
                String priceTextStart = resources
                        .getString(R.string.book_special_page_original_price_text);
                canvas.drawText(priceTextStart, original_price_leftmargin,
                        tempY, paint);
                //试读范围内价格
                float drawPriceNext = paint.measureText(priceTextStart);
                paint.setColor(discount_word_color_org);
                String priceTextNext = null;
                //打印出的费用是offset费用，如果费用offset值小于0，显示为0原币
                if (offset < 0) {
                    offset = 0;
                }
                // The price text is the integer followed by a unit string. A price of -5 is shown
                // as 0 because of the clamp above.
                priceTextNext = offset
                        + resources.getString(R.string.book_special_page_original_price_text_end);
                //起始位置需要加上原价格的宽度比
                canvas.drawText(priceTextNext,
                        original_price_leftmargin + drawPriceNext, tempY, paint);
                //若果试读价格和书的章节末尾一致, 就不显示下列价格
                if(index_end > 0 && offset !=index_end){
                    // The struck original price is drawn only when it is positive and differs from
                    // the shown price. Example: price 30 and original 50 draw "30" then a struck
                    // "50" to its right. The width is measured with the current-price text size,
                    // before the smaller size is set.
                    float drawNextFreePrice = paint.measureText("" + priceTextNext);
                    paint.setColor(free_read_word_color_org);
                    paint.setTextSize(free_price_word_size_org);
                    //试读价格
                    String priceNextFree = index_end
                            + resources.getString(R.string.book_special_page_original_price_text_end);
                    //起始位置需要加上两个原价格的宽度比
                    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // Its x equals left margin + label width + current-price width + the gap
                    // dimension, so it follows the two texts already drawn on this row.
                    canvas.drawText(priceNextFree,
                            drawNextFreePrice + (drawPriceNext + original_price_leftmargin)
                                    + original_price_gap_leftmargin, tempY, paint);
                }
                // setFlags replaces the whole flag set. Passing 0 removes the strike-through, and
                // also any other flag the Paint had, before later text is drawn.
                paint.setFlags(0);

                // Steps down by the preview-text line height kept in content_line_height. That
                // value is the title height instead when no preview content was laid out.
                tempY += content_line_height;
                float free_price_down_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_original_price_down_gap);
                tempY += free_price_down_gap;

                //绘制用户余额值+k币
                int title_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_222222);
                int free_read_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_666666);
                if(BookModel.getInstance().getPageCount() == 5){
                    title_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_222222_black);
                    free_read_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                }
                float free_balance_title_size_org = resources
                        .getDimension(R.dimen.book_special_page_charge_original_balance_textsize);
                //余额
                String balanceText = null;
                // A missing balance (-1) is shown as 0. hongbaoMoney keeps its -1, but that value
                // is only formatted into kText and is not drawn unless the condition below holds.
                if (balanceMoney < 0) {
                    balanceMoney = 0;
                }
                balanceText = resources
                        .getString(R.string.book_special_page_original_balance_text, balanceMoney);
                //K币
                String kText = resources.getString(
                        R.string.book_special_page_original_hongbao_text, hongbaoMoney);
                //服务器如果有返回红包文案，使用服务器返回文案
                if (balance != null && !TextUtils.isEmpty(balance.getHongbaoExtMessage())) {
                    // A non-empty message from the Balance object replaces the formatted
                    // red-packet text.
                    kText = balance.getHongbaoExtMessage();
                }
                paint.setTextSize(free_balance_title_size_org);
                Paint.FontMetrics fm_sub = paint.getFontMetrics();
                float content_line_height_sub = fm_sub.bottom - fm_sub.top;
                paint.setColor(title_word_color_sec_org);
                canvas.drawText(balanceText, original_price_leftmargin, tempY, paint);
                float drawKStart = paint.measureText(balanceText);
                // The red-packet text appears only for a positive amount or a server message. It
                // is placed after the balance text plus the gap, in the smaller secondary size.
                if (hongbaoMoney > 0
                        || (balance != null && !TextUtils.isEmpty(balance.getHongbaoExtMessage()))) {
                    paint.setTextSize(free_price_word_size_org);
                    paint.setColor(free_read_word_color_sec_org);
                    canvas.drawText(kText, original_price_leftmargin + drawKStart
                            + original_price_gap_leftmargin, tempY, paint);
                }

                tempY += content_line_height_sub;
                float free_balance_down_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_original_balance_down_gap);
                tempY += free_balance_down_gap;

                // The VIP checkbox is only considered inside the logged-in branch, so the
                // isLoggedIn check below gives true here in the normal case.
                boolean isHasVipPrivilege = false;
                // Privilege is false when the book is marked as read in CM mode, or when
                // getBookVip() is not 1 and the book is finished or has a non-zero VIP value.
                // Traces: VIP 1 not in CM mode gives true; VIP 0 and unfinished gives true; VIP 0
                // and finished gives false; VIP 2 gives false.
                if ((BookModel.getInstance().getBookVip() != 1
                        && (BookModel.getInstance().isFinished() || BookModel.getInstance()
                                .getBookVip() != 0))
                        || BookModel.getInstance().isCmRead()) {
                    isHasVipPrivilege = false;
                } else {
                    if (PRISService.getInstance().isLoggedIn()) {
                        isHasVipPrivilege = true;
                    } else {
                        isHasVipPrivilege = false;
                    }
                }

                //是否有叠加权限
                if (isHasVipPrivilege && isHasEnoughMoney && !isNewUser) {
                    // The checkbox row appears only with privilege, enough balance, and not a new
                    // user. Otherwise discountRect is left untouched, and tempY skips this row's
                    // gap.
                    String free_word = resources
                            .getString(R.string.book_special_page_original_when_vip_chapter);
                    float free_word_size = resources
                            .getDimension(R.dimen.book_special_page_charge_original_tip_word_size);
                    int free_word_text_color = SkinManager.getInstance(context).getColor(R.color.color_666666);
                    if(BookModel.getInstance().getPageCount() == 5){
                        free_word_text_color = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                    }
                    //绘制选中按钮
                    Drawable check_pic_org = SkinManager.getInstance(context).getDrawable2(
                            R.drawable.book_text_checkbox_select_new);
                    Drawable nocheck_pic_org = SkinManager.getInstance(context).getDrawable2(
                            R.drawable.book_text_checkbox_normal_new);
                    if(BookModel.getInstance().getPageCount() == 5){
                        check_pic_org = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.book_text_checkbox_select_new);
                        nocheck_pic_org = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.book_text_checkbox_normal_new);
                    }
                    Drawable check_pic = check_pic_org;
                    // The discount flag only chooses which image is drawn; the layout is the same
                    // either way.
                    if (!discount) {
                        check_pic = nocheck_pic_org;
                    }
                    float check_btn_width_forMore = check_pic_org.getIntrinsicWidth();

                    // The checkbox's bottom sits 2dp below the row baseline and its height is the
                    // drawable's intrinsic height. Its width, the intrinsic width of the checked
                    // image, is also used to place the text.
                    discountRect.set(original_price_leftmargin,
                            tempY - check_pic_org.getIntrinsicHeight()
                                    + Util.dpToPx(ContextUtil.getContext(), 2.0F),
                            original_price_leftmargin + check_btn_width_forMore,
                            Util.dpToPx(ContextUtil.getContext(), 2.0F) + tempY);
                    check_pic.setBounds((int) discountRect.left, (int) discountRect.top,
                            (int) discountRect.right, (int) discountRect.bottom);
                    check_pic.draw(canvas);

                    //绘制VIP提示文字
                    paint.setTextSize(free_word_size);
                    paint.setColor(free_word_text_color);
                    // The label starts right after the checkbox plus the shared gap, on the same
                    // baseline.
                    canvas.drawText(free_word, discountRect.left + check_btn_width_forMore
                            + original_price_gap_leftmargin, tempY, paint);

                    //当前赋选中矩阵
                    discountRect.set((int) discountRect.left - Util.dpToPx(ContextUtil.getContext(), 44.0F),
                            (int) discountRect.top - Util.dpToPx(ContextUtil.getContext(), 44.0F),
                            (int) discountRect.right + Util.dpToPx(ContextUtil.getContext(), 44.0F),
                            (int) discountRect.bottom + Util.dpToPx(ContextUtil.getContext(), 44.0F));
                    // Before this step discountRect was widened by 44dp on every side, after the
                    // checkbox was drawn. The caller therefore receives a touch area much larger
                    // than the painted box. Example: a 20dp box becomes a 108dp-square target. The
                    // button gap is then added to y.
                    tempY = resources
                            .getDimension(R.dimen.book_special_page_charge_original_buy_btn_up_gap) + tempY;
                }

                // The first-recharge hint is shown only when a last-key string exists, the balance
                // is not enough and the user is not new. Its text is drawn as given.
                String maskStr = GlobalValueManager.getInstance().getLastKey();
                if (!TextUtils.isEmpty(maskStr) && !isHasEnoughMoney && !isNewUser) {
                    int word_color = SkinManager.getInstance(context).getColor(R.color.color_ed6460);
                    if(BookModel.getInstance().getPageCount() == 5){
                        word_color = SkinManager.getInstance(context).getColor(R.color.color_ed6460_black);
                    }
                    float word_size = resources
                            .getDimension(R.dimen.book_special_page_charge_original_balance_textsize);

                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(word_size);
                    float textWidth = paint.measureText(maskStr);
                    // Centers icon plus text as one group. A 20dp slot holds the 17dp-wide gift
                    // icon and a 3dp gap. Example: width 1080, text 300 and 20dp = 60px give icon
                    // left 360 and text left 420.
                    float bitMapleft = ((width - textWidth) - Util.dpToPx(context, 20.0F)) / 2;
                    float textLeft = bitMapleft + Util.dpToPx(context, 20.0F);
                    Drawable giftPackapie_all = SkinManager.getInstance(context).getDrawable2(
                            R.drawable.first_charge_icon_gift_package);
                    if(BookModel.getInstance().getPageCount() == 5){
                        giftPackapie_all = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.first_charge_icon_gift_package_black);
                    }
                    // The icon spans from 15dp above the text baseline to 2dp below it, so it
                    // lines up with the hint text.
                    giftPackapie_all.setBounds((int) bitMapleft,
                            (int) tempY - Util.dpToPx(context, 15.0F),
                            (int) bitMapleft + Util.dpToPx(context, 17.0F),
                            (int) tempY + Util.dpToPx(context, 2.0F));
                    giftPackapie_all.draw(canvas);
                    paint.setColor(word_color);
                    Paint.FontMetrics mask_word_fm = paint.getFontMetrics();
                    canvas.drawText(maskStr, textLeft, tempY,
                            paint);
                    // Leaves the logged-in block with y below the hint. Logged-out users skip
                    // every row from the price onward and reach the button straight after the
                    // preview box.
                    tempY += resources
                            .getDimension(R.dimen.book_special_page_charge_first_recharge_down_gap);
                }
            }
            //绘制输入书币&购买按钮
            float buy_btn_width = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_width);
            // The main button is centered and drawn for every user state. Its label is chosen by
            // the ordered overrides below.
            float buy_btn_height = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_height);
            float buy_btn_word_size = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_word_size);

            int buy_btn_word_color_org = SkinManager.getInstance(context).getColor((R.color.color_ffffff));
            if(BookModel.getInstance().getPageCount() == 5){
                buy_btn_word_color_org = SkinManager.getInstance(context).getColor((R.color.color_ffffff_black));
            }
            Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50));
            Drawable buy_btn_pressed_pic  = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_press));
            // Both the normal and the pressed image switch to _black variants on the same
            // page-count check as the other resources.
            if(BookModel.getInstance().getPageCount() == 5){
                buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_black));
                buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_press_black));
            }

            paint.setTextAlign(Paint.Align.CENTER);

            float buy_btn_left = width / 2 - buy_btn_width / 2;
            Drawable buy_drawable = buy_btn_normal_pic;
            // chooseBuyFreechapter only decides whether the pressed image is drawn; the caller
            // passes it in from its own touch state.
            if (chooseBuyFreechapter) {
                buy_drawable = buy_btn_pressed_pic;
            }
            // rectF receives the main button bounds at the current y, for the caller's hit tests.
            rectF.set(buy_btn_left, tempY, buy_btn_left + buy_btn_width, tempY
                    + buy_btn_height);
            buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right,
                    (int) rectF.bottom);
            buy_drawable.draw(canvas);

            paint.setTextSize(buy_btn_word_size);
            paint.setColor(buy_btn_word_color_org);
            Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
            float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
            // Same centering formula as the single-button pages: the label's text box is centered
            // on the button midline.
            float offsetY = (buy_btn_height / 2) + tempY - txtH / 2 - fm_buy_btn.top;

            //绘制支付按钮文字
            String buy_word = resources.getString(R.string.book_special_page_original_chargebuy_btn);
            // Label priority runs from the lowest to the highest rule, and each later match
            // overwrites the earlier one. The default is the buy text. Logged out gives the login
            // text. Logged in without enough balance gives the recharge-and-buy text.
            if (!PRISService.getInstance().isLoggedIn()) {
                buy_word = resources.getString(R.string.book_special_page_login_in);
            }
            if (PRISService.getInstance().isLoggedIn() && !isHasEnoughMoney) {
                buy_word = resources
                        .getString(R.string.book_special_page_original_charge_buy_btn_no_enough_balance);
            }
            boolean isNeedDrawFreeWord = false;
            // A free-read label applies only when the book has a free-read id, the user is logged
            // out, and the book is not in CM mode. It overrides the login text.
            if (BookModel.getInstance().hasFreeReadId()) {
                if (!PRISService.getInstance().isLoggedIn() && !BookModel.getInstance().isCmRead()) {
                    isNeedDrawFreeWord = true;
                } else {
                    isNeedDrawFreeWord = false;
                }
            } else {
                isNeedDrawFreeWord = false;
            }

            // This assignment comes after the balance checks, so for a logged-out user it replaces
            // the login text.
            if (isNeedDrawFreeWord) {
                buy_word = context.getString(R.string.book_special_page_original_free_read_info);
            }

            // A logged-out new user gets the configured welfare text, or the bundled string when
            // that config is empty. This overrides the free-read label.
            if (PrefConfig.isNewUser() && isNotLogin) {
                buy_word = PrefConfig.getNewUserReaderTextOnNotLogin();
                if (TextUtils.isEmpty(buy_word)) {
                    buy_word = context
                            .getString(R.string.book_special_page_original_new_user_welfare_info);
                }
            }
            // A logged-in new user gets the configured logged-in welfare text, or a fallback
            // string. This is the last override, so it has the highest priority.
            if (isNewUser) {
                buy_word = PrefConfig.getNewUserReaderTextOnLogin();
                if (TextUtils.isEmpty(buy_word)) {
                    buy_word = context
                            .getString(R.string.book_special_page_original_fetch_new_user_welfare_info);
                }
            }

            //绘制动态文字
            canvas.drawText(buy_word, width / 2, offsetY, paint);
            // Moves y past the button and its bottom gap. The rows drawn below use this value as
            // their baseline, not as a top edge.
            tempY += buy_btn_height;

            //绘制购买提示
            float bottom_buy_some_gap = resources.getDimension(R.dimen.book_special_page_charge_original_buy_btn_down_gap);
            tempY = tempY + bottom_buy_some_gap;

            // A logged-in new user sees nothing below the button. Other users get the welfare tip
            // (logged out and new) and/or the batch-buy entry (logged in).
            if (!isNewUser) {
                //新用户福利提示
                if (isNotLogin && PrefConfig.isNewUser()) {
                    // The welfare tip is centered on the baseline tempY. Its full font height and
                    // a dedicated gap are added afterward.
                    int color = SkinManager.getInstance(context).getColor(R.color.color_666666);
                    if(BookModel.getInstance().getPageCount() == 5){
                        color = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                    }
                    float nextTextSize = resources
                            .getDimension(R.dimen.book_special_page_charge_new_user_welfare_tips_textsize);
                    String buyword = resources
                            .getString(R.string.book_special_page_firstnew_user_welfare_text);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(nextTextSize);
                    paint.setColor(color);
                    Paint.FontMetrics fm_discount = paint.getFontMetrics();
                    canvas.drawText(buyword, width / 2, tempY, paint);
                    float tempText_height = fm_discount.bottom - fm_discount.top;
                    tempY += tempText_height;
                    tempY += resources
                            .getDimension(R.dimen.book_special_page_charge_new_user_welfare_tips_down_gap);
                }

                //绘制批量购买入口
                if (!isNotLogin) {
                    // The batch-buy entry is drawn only for logged-in users who are not new.
                    // buyFreechapter is written only in this case.
                    int buy_some_word_color = SkinManager.getInstance(context).getColor(R.color.color_666666);
                    int discount_word_color = SkinManager.getInstance(context).getColor(R.color.color_ffffff);
                    if(BookModel.getInstance().getPageCount() == 5){
                        buy_some_word_color = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                        discount_word_color = SkinManager.getInstance(context).getColor(R.color.color_ffffff_black);
                    }
                    float buy_some_text_size = resources
                            .getDimension(R.dimen.book_special_page_charge_original_buy_some_textsize);
                    float discount_text_size = resources
                            .getDimension(R.dimen.book_special_page_charge_original_discount_textsize);
                    paint.setTextSize(buy_some_text_size);
                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setColor(buy_some_word_color);
                    Paint.FontMetrics fm_buy_some = paint.getFontMetrics();
                    float buy_some_line_height = fm_buy_some.bottom - fm_buy_some.top;
                    float buy_some_width = resources
                            .getDimension(R.dimen.book_special_page_charge_original_buy_some_word_width);
                    float buy_some_height = resources
                            .getDimension(R.dimen.book_special_page_charge_original_buy_some_word_height);
                    // The hit area is centered on the page. It extends buy_some_height above and
                    // below the text baseline, so it is twice that height tall.
                    float buy_some_left = width / 2 - buy_some_width / 2;
                    buyFreechapter.set(buy_some_left, tempY - buy_some_height,
                            buy_some_width + buy_some_left, buy_some_height + tempY);

                    String buy_some_text = null;
                    // Discount types "1" and "2" both enable the orange discount pill with
                    // BookModel's discount text. Any other value, or null, gives the plain entry.
                    String discountType = BookModel.getInstance().getDiscountType();
                    boolean hasDiscount = false;
                    String discount_text = "";
                    if ("2".equals(discountType)) {
                        hasDiscount = true;
                        discount_text = BookModel.getInstance().getDiscountText();
                    }
                    if ("1".equals(discountType)) {
                        hasDiscount = true;
                        discount_text = BookModel.getInstance().getDiscountText();
                    }
                    String buy_some = resources.getString(R.string.book_special_page_original_buy_some);
                    // buy_some_text is still null at this point, so the entry label always comes
                    // from the resource string.
                    if (TextUtils.isEmpty(buy_some_text)) {
                        buy_some_text = buy_some;
                    }

                    // The pill and the label are measured with their own text sizes, because
                    // measureText uses the current size of the Paint.
                    if (hasDiscount) {
                        paint.setTextSize(buy_some_text_size);
                        float buyTextWidth = paint.measureText(buy_some_text);
                        paint.setTextSize(discount_text_size);
                        float discountTextWidth = paint.measureText(discount_text);
                        // Centers the whole row. The reserved space is 10dp of pill padding, a 7dp
                        // gap to the label, and 14dp for the arrow and its gap. Example: width
                        // 1080, pill text 100, label 200 and 31dp = 93px give a left edge of
                        // 343.5.
                        float discountLeft = (width - buyTextWidth - discountTextWidth
                                - Util.dpToPx(context, 10.0F) - Util.dpToPx(context, 7.0F)
                                - Util.dpToPx(context, 14.0F)) / 2;
                        // The label starts after the pill, which is its text width plus 10dp, and
                        // a further 7dp gap.
                        float buyTextLeft = discountLeft + discountTextWidth
                                + Util.dpToPx(context, 10.0F) + Util.dpToPx(context, 7.0F);
                        // The arrow sits 7dp after the label's end.
                        float arrowLeft = Util.dpToPx(context, 7.0F) + (buyTextWidth + buyTextLeft);

                        //折扣背景
                        Drawable discountBg = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.bg_solid_f68a39_radius_50);
                        if(BookModel.getInstance().getPageCount() == 5){
                            discountBg = SkinManager.getInstance(context).getDrawable2(
                                    R.drawable.bg_solid_f68a39_radius_50_black);
                        }
                        // The pill spans from 14dp above the baseline to 2dp below it and is 10dp
                        // wider than its text. The text is inset 5dp, which leaves 5dp on each
                        // side.
                        discountBg.setBounds((int) discountLeft,
                                (int) (tempY - Util.dpToPx(context, 14.0F)),
                                (int) (discountTextWidth + discountLeft + Util.dpToPx(context, 10.0F)),
                                (int) (Util.dpToPx(context, 2.0F) + tempY));
                        discountBg.draw(canvas);

                        paint.setTextSize(discount_text_size);
                        paint.setColor(discount_word_color);
                        // The pill text baseline is 2dp above the row baseline, so it sits
                        // centered in the 16dp-tall pill.
                        canvas.drawText(discount_text, Util.dpToPx(context, 5.0F) + discountLeft,
                                tempY - Util.dpToPx(context, 2.0F), paint);

                        paint.setTextSize(buy_some_text_size);
                        paint.setColor(buy_some_word_color);
                        canvas.drawText(buy_some_text, buyTextLeft, tempY, paint);

                        Drawable arrow = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.book_special_page_buy_some);
                        if(BookModel.getInstance().getPageCount() == 5){
                            arrow = SkinManager.getInstance(context).getDrawable2(
                                    R.drawable.book_special_page_buy_some_black);
                        }
                        // The arrow is 5dp wide and spans from 11dp to 2dp above the baseline, in
                        // line with the label.
                        arrow.setBounds((int) arrowLeft, (int) tempY - Util.dpToPx(context, 11.0F),
                                (int) arrowLeft + Util.dpToPx(context, 5.0F),
                                (int) tempY - Util.dpToPx(context, 2.0F));
                        arrow.draw(canvas);
                    } else {
                        // With no discount, only the label and the arrow are centered: the label
                        // width plus 14dp for the arrow and its gap.
                        float buyTextWidth = paint.measureText(buy_some_text);
                        float buyTextLeft = (width - buyTextWidth - Util.dpToPx(context, 14.0F)) / 2;
                        float arrowLeft = Util.dpToPx(context, 7.0F) + (buyTextWidth + buyTextLeft);
                        canvas.drawText(buy_some_text, buyTextLeft, tempY, paint);
                        Drawable arrow = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.book_special_page_buy_some);
                        if(BookModel.getInstance().getPageCount() == 5){
                            arrow = SkinManager.getInstance(context).getDrawable2(
                                    R.drawable.book_special_page_buy_some_black);
                        }
                        arrow.setBounds((int) arrowLeft, (int) tempY - Util.dpToPx(context, 11.0F),
                                (int) arrowLeft + Util.dpToPx(context, 5.0F),
                                (int) tempY - Util.dpToPx(context, 2.0F));
                        arrow.draw(canvas);
                    }
                    // The final y is not used after this point on this page.
                    tempY = tempY + buy_some_line_height + resources
                            .getDimension(R.dimen.book_special_page_charge_original_buy_some_down_gap);
                }
            }
        } else {
            //内容未加载时显示加载提示
            String loading_tip = resources.getString(R.string.book_special_page_book_loading);
            // The loading tip is centered with its baseline at height / 2, computed in integer
            // math. The title is the only other element drawn in this state.
            float blank_tip_word_size = resources
                    .getDimension(R.dimen.book_special_special_page_blank_tip_word_size);
            int blank_tip_word_color = resources.getColor(R.color.color_838383);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(blank_tip_word_size);
            paint.setColor(blank_tip_word_color);
            float tipY = height / 2;
            canvas.drawText(loading_tip, width / 2, tipY, paint);
        }
    }

    //绘制带分享提示的收费页
    public static void drawChargePageWithShare(Context context, Canvas canvas, String title, int width,
            int height, boolean chooseBuyFreechapter, RectF rectF, BookPageContent pageContent) {
        // A variant of drawChargePage with the same preview, price, balance, first-recharge and
        // button logic. The differences are these: prices come from BookModel's reading offset and
        // index instead of pageContent; there is no VIP checkbox or discountRect; and a two-part
        // share hint replaces the batch-buy entry. rectF receives the main button bounds.
        Resources resources = context.getResources();
        Paint paint = new Paint();
        String[] titles = splitTitleLines(context, title, width);
        String firstLine = titles[0];
        String secondLine = titles[1];

        //绘制书标题
        float start = resources
                .getDimension(R.dimen.book_special_page_charge_original_title_top);
        int title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color);
        if (BookModel.getInstance().getPageCount() == 5){
            title_word_color = SkinManager.getInstance(context).getColor(R.color.book_special_page_title_word_color_black);
        }
        float title_word_size = resources
                .getDimension(R.dimen.book_special_page_title_word_size);
        float title_word_leftpadding = resources
                .getDimension(R.dimen.book_title_leftpadding);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(title_word_size);
        paint.setColor(title_word_color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float content_line_height = fm.bottom - fm.top;
        float tempY = start;
        canvas.drawText(firstLine, title_word_leftpadding, tempY - fm.top, paint);
        if (secondLine != null) {
            tempY += content_line_height;
            canvas.drawText(secondLine, title_word_leftpadding, tempY - fm.top, paint);
        }
        tempY += content_line_height;

        //绘制试读内容
        float contentTop = tempY;
        float contentHeight = resources
                .getDimension(R.dimen.book_special_page_charge_original_content_height);
        // As in drawChargePage, a missing or loading pageContent skips to the centered loading
        // tip. The preview layout loop below is identical, including the six-line cap.
        if (pageContent != null && !pageContent.isLoading()) {
            String content = pageContent.getContent();
            if (!TextUtils.isEmpty(content)) {

                content = AndroidUtil.formatContent(content);
                float content_word_size = resources
                        .getDimension(R.dimen.book_special_page_content_word_size);
                float content_word_leftpadding = resources
                        .getDimension(R.dimen.book_pageview_leftpadding);
                float content_word_indent = content_word_size * 2;
                float content_word_gap = resources
                        .getDimension(R.dimen.book_special_page_content_word_gap);
                float content_word_up_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_content_up_gap);

                tempY += content_word_up_gap;

                paint.setTextSize(content_word_size);
                paint.setColor(title_word_color);
                fm = paint.getFontMetrics();
                paint.setTextAlign(Paint.Align.LEFT);

                content_line_height = fm.bottom - fm.top;

                int line_num = 6;

                float maxX = width - 2 * content_word_leftpadding;

                // Layout uses the same width and indent arguments as drawChargePage, so both pages
                // wrap the same preview text into the same lines.
                List<TextParagraph> list = splitParagraphs(content, maxX,
                        content_word_size, 2 * content_word_leftpadding);

                List<TextLine> draw_lines = new ArrayList<TextLine>();
                all_lines: {
                    for (int i = 0; i < list.size(); ++i) {

                        for (int j = 0; j < list.get(i).getLineCount(); ++j) {

                            if (draw_lines.size() >= line_num) {
                                break all_lines;
                            }

                            if (tempY > (contentHeight + contentTop)) {
                                break all_lines;
                            }

                            TextLine line = list.get(i).getLine(j);
                            draw_lines.add(line);

                            float lineWidth = 0;
                            if (j == 0) {
                                lineWidth += content_word_leftpadding + content_word_indent;
                                tempY -= fm.top;
                            } else {
                                lineWidth += content_word_leftpadding;
                                tempY += content_line_height + content_word_gap;
                            }

                            for (int k = 0; k < line.end - line.start + 1; ++k) {
                                WordUnit word = list.get(i).getWord(line.start + k);
                                if (word.isRenderable()) {
                                    if (word.width != 0) {
                                        canvas.drawText(String.valueOf(word.ch),
                                                lineWidth, tempY, paint);
                                        lineWidth += word.width;
                                        lineWidth += word.spacing;
                                        if (word.hyphenated) {
                                            canvas.drawText("-", lineWidth, tempY, paint);
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }
            // The y reset to the bottom of the preview box keeps the rows below in fixed
            // positions, as on the other charge page.
            tempY = contentTop + contentHeight;

            //灰线颜色
            float discount_line_down_gap = resources
                    .getDimension(R.dimen.book_special_page_charge_original_content_down_gap);
            tempY += discount_line_down_gap;
            int line_color = SkinManager.getInstance(context).getColor(R.color.color_ededed);
            if(BookModel.getInstance().getPageCount() == 5){
                line_color = SkinManager.getInstance(context).getColor(R.color.color_ededed_black);
            }
            paint.setColor(line_color);

            float discount_line_down_height = resources
                    .getDimension(R.dimen.book_special_page_charge_original_line_down_gap);
            tempY += discount_line_down_height;

            boolean isNotLogin = !PRISService.getInstance().isLoggedIn();
            boolean isHasEnoughMoney = false;
            boolean isNewUser = PrefConfig.isNewUser() && !isNotLogin;

            //绘制试读情况
            if (!isNotLogin) {
                //登陆后的试读情况
                Balance balance = BookModel.getInstance().getBalance();
                // The price shown and the enough-balance check here use BookModel's reading
                // offset, and the struck price uses its reading index. pageContent's prices are
                // not read on this page.
                int offset = BookModel.getInstance().getReadingOffset();
                int index_end = BookModel.getInstance().getReadingIndex();
                int balanceMoney = -1;//余额
                int hongbaoMoney = -1;//红包
                if (balance != null) {
                    balanceMoney = balance.getBalance();
                    hongbaoMoney = balance.getHongbao();
                }
                // Same rule as drawChargePage: a balance of -1, meaning no Balance object, never
                // counts as enough.
                if (balanceMoney >= offset && balanceMoney != -1) {
                    isHasEnoughMoney = true;
                }
                float original_price_leftmargin = resources
                        .getDimension(R.dimen.book_price_left_padding);
                float original_price_gap_leftmargin = resources
                        .getDimension(R.dimen.book_price_gap_leftpadding);
                //需要原币字体颜色
                int title_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_222222);
                int discount_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_ed6460);
                int free_read_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_666666);
                if(BookModel.getInstance().getPageCount() == 5){
                    title_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_222222_black);
                    discount_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_ed6460_black);
                    free_read_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                }

                float free_price_title_size_org = resources
                        .getDimension(R.dimen.book_special_page_charge_original_price_textsize);
                float free_price_word_size_org = resources.getDimension(R.dimen.book_special_page_charge_original_old_price_textsize);

                //绘制试读价格
                paint.setColor(title_word_color_org);
                paint.setTextSize(free_price_title_size_org);
                paint.setTextAlign(Paint.Align.LEFT);
                String priceTextStart = resources
                        .getString(R.string.book_special_page_original_price_text);
                canvas.drawText(priceTextStart, original_price_leftmargin,
                        tempY, paint);
                //试读范围内价格
                float drawPriceNext = paint.measureText(priceTextStart);
                paint.setColor(discount_word_color_org);
                String priceTextNext = null;
                //打印出的费用是offset费用，如果费用offset值小于0，显示为0原币
                if (offset < 0) {
                    offset = 0;
                }
                priceTextNext = offset
                        + resources.getString(R.string.book_special_page_original_price_text_end);
                //起始位置需要加上原价格的宽度比
                canvas.drawText(priceTextNext,
                        original_price_leftmargin + drawPriceNext, tempY, paint);
                //若果试读价格和书的章节末尾一致, 就不显示下列价格
                if(index_end > 0 && offset !=index_end){
                    float drawNextFreePrice = paint.measureText("" + priceTextNext);
                    paint.setColor(free_read_word_color_org);
                    paint.setTextSize(free_price_word_size_org);
                    //试读价格
                    String priceNextFree = index_end
                            + resources.getString(R.string.book_special_page_original_price_text_end);
                    //起始位置需要加上两个原价格的宽度比
                    paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    canvas.drawText(priceNextFree,
                            drawNextFreePrice + (drawPriceNext + original_price_leftmargin)
                                    + original_price_gap_leftmargin, tempY, paint);
                }
                paint.setFlags(0);

                tempY += content_line_height;
                float free_price_down_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_original_price_down_gap);
                tempY += free_price_down_gap;

                //绘制用户余额值+k币
                int title_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_222222);
                int free_read_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_666666);
                if(BookModel.getInstance().getPageCount() == 5){
                    title_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_222222_black);
                    free_read_word_color_sec_org = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                }
                float free_balance_title_size_org = resources
                        .getDimension(R.dimen.book_special_page_charge_original_balance_textsize);
                //余额
                String balanceText = null;
                if (balanceMoney < 0) {
                    balanceMoney = 0;
                }
                balanceText = resources
                        .getString(R.string.book_special_page_original_balance_text, balanceMoney);
                //K币
                String kText = resources.getString(
                        R.string.book_special_page_original_hongbao_text, hongbaoMoney);
                //服务器如果有返回红包文案，使用服务器返回文案
                if (balance != null && !TextUtils.isEmpty(balance.getHongbaoExtMessage())) {
                    kText = balance.getHongbaoExtMessage();
                }
                paint.setTextSize(free_balance_title_size_org);
                Paint.FontMetrics fm_sub = paint.getFontMetrics();
                float content_line_height_sub = fm_sub.bottom - fm_sub.top;
                paint.setColor(title_word_color_sec_org);
                canvas.drawText(balanceText, original_price_leftmargin, tempY, paint);
                float drawKStart = paint.measureText(balanceText);
                if (hongbaoMoney > 0
                        || (balance != null && !TextUtils.isEmpty(balance.getHongbaoExtMessage()))) {
                    paint.setTextSize(free_price_word_size_org);
                    paint.setColor(free_read_word_color_sec_org);
                    canvas.drawText(kText, original_price_leftmargin + drawKStart
                            + original_price_gap_leftmargin, tempY, paint);
                }

                tempY += content_line_height_sub;
                float free_balance_down_gap = resources
                        .getDimension(R.dimen.book_special_page_charge_original_balance_down_gap);
                tempY += free_balance_down_gap;

                // Without the VIP row, the first-recharge hint follows the balance row directly.
                // It is shown under the same conditions as on the other charge page.
                String maskStr = GlobalValueManager.getInstance().getLastKey();
                if (!TextUtils.isEmpty(maskStr) && !isHasEnoughMoney && !isNewUser) {
                    int word_color = SkinManager.getInstance(context).getColor(R.color.color_ed6460);
                    if(BookModel.getInstance().getPageCount() == 5){
                        word_color = SkinManager.getInstance(context).getColor(R.color.color_ed6460_black);
                    }
                    float word_size = resources
                            .getDimension(R.dimen.book_special_page_charge_original_balance_textsize);

                    paint.setTextAlign(Paint.Align.LEFT);
                    paint.setTextSize(word_size);
                    float textWidth = paint.measureText(maskStr);
                    float bitMapleft = ((width - textWidth) - Util.dpToPx(context, 20.0F)) / 2;
                    float textLeft = bitMapleft + Util.dpToPx(context, 20.0F);
                    Drawable giftPackapie_all = SkinManager.getInstance(context).getDrawable2(
                            R.drawable.first_charge_icon_gift_package);
                    if(BookModel.getInstance().getPageCount() == 5){
                        giftPackapie_all = SkinManager.getInstance(context).getDrawable2(
                                R.drawable.first_charge_icon_gift_package_black);
                    }
                    giftPackapie_all.setBounds((int) bitMapleft,
                            (int) tempY - Util.dpToPx(context, 15.0F),
                            (int) bitMapleft + Util.dpToPx(context, 17.0F),
                            (int) tempY + Util.dpToPx(context, 2.0F));
                    giftPackapie_all.draw(canvas);
                    paint.setColor(word_color);
                    Paint.FontMetrics mask_word_fm = paint.getFontMetrics();
                    canvas.drawText(maskStr, textLeft, tempY,
                            paint);
                    tempY += resources
                            .getDimension(R.dimen.book_special_page_charge_first_recharge_down_gap);
                }
            }
            //绘制输入书币&购买按钮
            float buy_btn_width = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_width);
            float buy_btn_height = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_height);
            float buy_btn_word_size = resources.getDimension(R.dimen.book_special_page_charge_buy_btn_word_size);

            int buy_btn_word_color_org = SkinManager.getInstance(context).getColor((R.color.color_ffffff));
            if(BookModel.getInstance().getPageCount() == 5){
                buy_btn_word_color_org = SkinManager.getInstance(context).getColor((R.color.color_ffffff_black));
            }
            Drawable buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50));
            Drawable buy_btn_pressed_pic  = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_press));
            if(BookModel.getInstance().getPageCount() == 5){
                buy_btn_normal_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_black));
                buy_btn_pressed_pic = SkinManager.getInstance(context).getDrawable2((R.drawable.bg_solid_e64d2e_radius_50_press_black));
            }

            paint.setTextAlign(Paint.Align.CENTER);

            float buy_btn_left = width / 2 - buy_btn_width / 2;
            Drawable buy_drawable = buy_btn_normal_pic;
            if (chooseBuyFreechapter) {
                buy_drawable = buy_btn_pressed_pic;
            }
            rectF.set(buy_btn_left, tempY, buy_btn_left + buy_btn_width, tempY
                    + buy_btn_height);
            buy_drawable.setBounds((int) rectF.left, (int) rectF.top, (int) rectF.right,
                    (int) rectF.bottom);
            buy_drawable.draw(canvas);

            paint.setTextSize(buy_btn_word_size);
            paint.setColor(buy_btn_word_color_org);
            Paint.FontMetrics fm_buy_btn = paint.getFontMetrics();
            float txtH = fm_buy_btn.bottom - fm_buy_btn.top;
            float offsetY = (buy_btn_height / 2) + tempY - txtH / 2 - fm_buy_btn.top;

            //绘制支付按钮文字
            String buy_word = resources.getString(R.string.book_special_page_original_chargebuy_btn);
            if (!PRISService.getInstance().isLoggedIn()) {
                buy_word = resources.getString(R.string.book_special_page_login_in);
            }
            if (PRISService.getInstance().isLoggedIn() && !isHasEnoughMoney) {
                buy_word = resources
                        .getString(R.string.book_special_page_original_charge_buy_btn_no_enough_balance);
            }
            boolean isNeedDrawFreeWord = false;
            if (BookModel.getInstance().hasFreeReadId()) {
                if (!PRISService.getInstance().isLoggedIn() && !BookModel.getInstance().isCmRead()) {
                    isNeedDrawFreeWord = true;
                } else {
                    isNeedDrawFreeWord = false;
                }
            } else {
                isNeedDrawFreeWord = false;
            }

            if (isNeedDrawFreeWord) {
                buy_word = context.getString(R.string.book_special_page_original_free_read_info);
            }

            // The button label follows the same override order as drawChargePage. A logged-in new
            // user's welfare text wins over every other label.
            if (PrefConfig.isNewUser() && isNotLogin) {
                buy_word = PrefConfig.getNewUserReaderTextOnNotLogin();
                if (TextUtils.isEmpty(buy_word)) {
                    buy_word = context
                            .getString(R.string.book_special_page_original_new_user_welfare_info);
                }
            }
            if (isNewUser) {
                buy_word = PrefConfig.getNewUserReaderTextOnLogin();
                if (TextUtils.isEmpty(buy_word)) {
                    buy_word = context
                            .getString(R.string.book_special_page_original_fetch_new_user_welfare_info);
                }
            }

            //绘制动态文字
            canvas.drawText(buy_word, width / 2, offsetY, paint);
            tempY += buy_btn_height;

            //绘制购买提示
            float bottom_buy_some_gap = resources.getDimension(R.dimen.book_special_page_charge_original_buy_btn_down_gap);
            tempY = tempY + bottom_buy_some_gap;

            if (!isNewUser) {
                //新用户福利提示
                if (isNotLogin && PrefConfig.isNewUser()) {
                    int color = SkinManager.getInstance(context).getColor(R.color.color_666666);
                    if(BookModel.getInstance().getPageCount() == 5){
                        color = SkinManager.getInstance(context).getColor(R.color.color_666666_black);
                    }
                    float nextTextSize = resources
                            .getDimension(R.dimen.book_special_page_charge_new_user_welfare_tips_textsize);
                    String buyword = resources
                            .getString(R.string.book_special_page_firstnew_user_welfare_text);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(nextTextSize);
                    paint.setColor(color);
                    Paint.FontMetrics fm_discount = paint.getFontMetrics();
                    canvas.drawText(buyword, width / 2, tempY, paint);
                    float tempText_height = fm_discount.bottom - fm_discount.top;
                    tempY += tempText_height;
                    tempY += resources
                            .getDimension(R.dimen.book_special_page_charge_new_user_welfare_tips_down_gap);
                }

                //绘制分享提示
                if (!isNotLogin && BookModel.getInstance().isBuyShareEnabled()) {
                    // The share hint is shown only for logged-in users who are not new, and only
                    // when BookModel enables buy-sharing. No rectangle is returned for it.
                    String shareText = context.getString(R.string.book_buy_book_share_text);
                    String book_buy_share_des = context.getString(R.string.book_buy_book_buy_share_des);

                    int share_text_word_color = SkinManager.getInstance(context).getColor(R.color.color_f68a39);
                    int gift_text_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_666666);
                    if(BookModel.getInstance().getPageCount() == 5){
                        share_text_word_color = SkinManager.getInstance(context).getColor(R.color.color_ffffff_black);
                        gift_text_word_color_org = SkinManager.getInstance(context).getColor(R.color.color_ffffff_black);
                    }

                    paint.setTextSize(resources.getDimension(R.dimen.book_special_page_charge_buy_share_word_size));
                    paint.setTextAlign(Paint.Align.CENTER);
                    float sharewidth = paint.measureText(shareText);
                    // Centers the two strings as one row with a 9dp gap between them. The first
                    // string is measured while the alignment is CENTER; measureText ignores
                    // alignment, so the widths are correct.
                    float discountBtnBitMapLeft = (width - sharewidth - paint.measureText(book_buy_share_des)
                            - Util.dpToPx(context, 9.0F)) / 2;
                    float bookTextleft = sharewidth + discountBtnBitMapLeft + Util.dpToPx(context, 9.0F);

                    // The alignment switches to LEFT before drawing, because the computed x values
                    // are left edges.
                    paint.setTextAlign(Paint.Align.LEFT);
                    //第一个文本
                    paint.setColor(share_text_word_color);
                    canvas.drawText(shareText, discountBtnBitMapLeft, tempY, paint);

                    //第二个文本
                    paint.setColor(gift_text_word_color_org);
                    canvas.drawText(book_buy_share_des, bookTextleft, tempY, paint);
                }
            }
        } else {
            //内容未加载时显示加载提示
            String loading_tip = resources.getString(R.string.book_special_page_book_loading);
            float blank_tip_word_size = resources
                    .getDimension(R.dimen.book_special_special_page_blank_tip_word_size);
            int blank_tip_word_color = resources.getColor(R.color.color_838383);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(blank_tip_word_size);
            paint.setColor(blank_tip_word_color);
            float tipY = height / 2;
            canvas.drawText(loading_tip, width / 2, tipY, paint);
        }
    }

    /**
     * Draws only a missing-chapter message, centered horizontally with its baseline at the
     * vertical middle. Both center values use integer division, and no title is drawn.
     */
    public static void drawChapterNotExistPage(Context context, Canvas canvas, int width, int height) {

        String chapter_not_exist = context.getString(R.string.this_chapter_not_exsit);
        float chapter_not_exist_word_size = context.getResources().getDimension(R.dimen.book_special_page_chapter_not_exist_tip_word_size);
        int color = context.getResources().getColor(R.color.book_special_page_chapter_not_exist_tip_word_color);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(chapter_not_exist_word_size);
        paint.setColor(color);
        // height / 2 is integer division before the value becomes a float, so odd heights round
        // down.
        float tempY = height / 2;
        canvas.drawText(chapter_not_exist, width / 2, tempY, paint);
    }

    /**
     * Turns raw text into laid-out paragraphs. Tabs and carriage returns are removed, the text is
     * split on newlines, blank pieces are dropped, and each remaining piece is laid out with
     * alignment 2. Returns null for empty input and an empty list when every piece is blank.
     */
    private static List<TextParagraph> splitParagraphs(String text, float pageWidth,
            float fontSize, float indent) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] paragraphs;
        // Removing \r before splitting on \n means Windows line endings produce the same
        // paragraphs as Unix ones, with no stray control characters in the widths.
        String regEx="[\\t\\r]";
        Pattern p=Pattern.compile(regEx);
        Matcher m=p.matcher(text);
        text = m.replaceAll("");
        paragraphs = text.split("\n");
        List<TextParagraph> list = new ArrayList<TextParagraph>();
        for (int i = 0; i < paragraphs.length; ++i) {
            // Consecutive newlines give empty strings, which are skipped. Blank lines therefore
            // add no paragraph and no vertical space.
            if (TextUtils.isEmpty(paragraphs[i])) {
                continue;
            }
            // Alignment 2 matches neither of the special cases (4 or 1) in layoutParagraph, so the
            // last line keeps the offset it was built with.
            TextParagraph paragraph = layoutParagraph(paragraphs[i], fontSize, pageWidth, indent,
                    2);
            list.add(paragraph);
        }
        return list;
    }

    private static String[] splitTitleLines(Context context, String title, int width) {
        // The default result is {"", null}: callers can always draw slot 0, and they draw slot 1
        // only when it is non-null.
        String[] titles = {"", null};
        if (!TextUtils.isEmpty(title)) {
            Resources resources = context.getResources();
            float title_word_size = resources
                    .getDimension(R.dimen.book_special_page_title_word_size);
            float title_left_margin = resources
                    .getDimension(R.dimen.book_special_page_title_left_margin);
            float title_right_margin = resources
                    .getDimension(R.dimen.book_special_page_title_right_margin);
            // The usable width subtracts the title's own margins. Lines are measured at
            // title_word_size with a fresh default Paint, not the one used for drawing.
            float max_width = width - title_left_margin - title_right_margin;
            Paint paint = new Paint();
            paint.setTextSize(title_word_size);
            int len = title.length();
            float[] widths = new float[len];
            // getTextWidths fills one advance per char of the title. The loops below add these to
            // find where each line ends.
            paint.getTextWidths(title, widths);

            int first_left = 0;
            int second_left = 0;
            float tempWidth = 0;
            boolean hasSecondLine = false;

            // After this loop, first_left is the index of the last character that fits on line
            // one. Example: max_width 100 and widths of 30 each give totals 30, 60, 90 and then
            // 120 at index 3, so first_left becomes 2 and line one holds chars 0 to 2.
            for (first_left = 0; first_left < len; ++first_left) {
                if ((tempWidth += widths[first_left]) > max_width) {
                    // The step back removes the character that caused the overflow from line one.
                    // If even the first character is too wide, first_left becomes -1 and line one
                    // is empty.
                    --first_left;
                    hasSecondLine = true;
                    break;
                }
            }
            // Line two starts right after line one and is limited to the same width. Any text past
            // line two is dropped, with no ellipsis.
            if (hasSecondLine) {
                tempWidth = 0;
                boolean secondLineOverflow = false;
                for (second_left = first_left + 1; second_left < len; ++second_left) {
                    if ((tempWidth += widths[second_left]) > max_width) {
                        --second_left;
                        secondLineOverflow = true;
                        break;
                    }
                }
                // When the rest fits, line two runs to the last character. Otherwise second_left
                // is the last character that fits.
                if (!secondLineOverflow) {
                    second_left = len - 1;
                }
            } else {
                // A title that fits in one line ends at its last character, and second_left stays
                // 0.
                first_left = len - 1;
            }

            // substring end indices are exclusive, hence the + 1 on both calls.
            titles[0] = title.substring(0, first_left + 1);
            // second_left stays 0 only when no second line was needed, so 0 marks "single line"
            // and slot 1 stays null.
            if (second_left != 0) {
                titles[1] = title.substring(first_left + 1, second_left + 1);
            }
        }
        return titles;
    }

    /**
     * Lays out one paragraph in two passes. First, each character is measured and grouped into
     * unbreakable WordBlocks (English runs, digit runs, punctuation attached to what it belongs
     * with). Then the blocks are packed into lines up to pageWidth, with the first line reduced by
     * indent. Results are stored on the paragraph: its lines, plus each WordUnit's width, spacing
     * and hyphenated flag, which the draw loops read. alignment only affects the last line.
     */
    private static TextParagraph layoutParagraph(String text, float fontSize, float pageWidth,
            float indent, int alignment) {
        TextParagraph paragraph = new TextParagraph(text);

        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        // The hyphen width is reserved whenever an English block is split, so the added "-" still
        // fits inside the line.
        float hyphenationWidth = paint.measureText("-");

        int first_left = 0;
        int len = paragraph.getWordCount();
        Vector<WordBlock> wordBlocks = new Vector<WordBlock>();
        WordBlock lastWordBlock = null;
        // Pass one. lastWordBlock is the block being built; it is pushed into wordBlocks when a
        // character cannot join it, and once more after the loop.
        for (int i = 0; i < len; ++i) {
            WordUnit word = paragraph.getWord(i);
            if (word.isRenderable()) {
                // Only renderable characters get a measured width. The width of any other
                // character stays at its default, which comes from WordUnit.
                word.width = paint.measureText(String.valueOf(word.ch));
            }

            // English letters extend an English block. A pending left-punctuation block is retyped
            // to English so an opening quote stays with its word. Anything else closes the current
            // block first.
            if (word.type == WordUnit.Type.ENGLISH) {
                if (lastWordBlock == null) {
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.ENGLISH;
                    lastWordBlock.add(word, i);
                } else if (lastWordBlock.type == WordBlock.Type.LEFT_PUNCTUATION) {
                    lastWordBlock.type = WordBlock.Type.ENGLISH;
                    lastWordBlock.add(word, i);
                } else if (lastWordBlock.type == WordBlock.Type.ENGLISH) {
                    // A single block may never be wider than a line. For the first block the limit
                    // is pageWidth - indent, so an unbreakable word still fits on the indented
                    // first line.
                    float maxWidth = pageWidth;
                    if (wordBlocks.size() == 0) {
                        maxWidth = pageWidth - indent;
                    }
                    // If the block would pass the limit it is closed and a new English block
                    // starts with this letter. Very long runs are cut into line-wide pieces here,
                    // before any hyphenation.
                    if (lastWordBlock.width + word.width > maxWidth) {
                        wordBlocks.add(lastWordBlock);
                        lastWordBlock = new WordBlock();
                        lastWordBlock.type = WordBlock.Type.ENGLISH;
                        lastWordBlock.add(word, i);
                    } else {
                        lastWordBlock.add(word, i);
                    }
                } else {
                    // Any other kind of previous block, such as normal text, a digit run or
                    // punctuation, ends at an English letter.
                    wordBlocks.add(lastWordBlock);
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.ENGLISH;
                    lastWordBlock.add(word, i);
                }
            } else if (word.type == WordUnit.Type.DIGIT) {
                // Digits follow the same rules as English letters, with their own DIGIT type, so
                // numbers are never broken inside a line-wide run.
                if (lastWordBlock == null) {
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.DIGIT;
                    lastWordBlock.add(word, i);
                } else if (lastWordBlock.type == WordBlock.Type.LEFT_PUNCTUATION) {
                    lastWordBlock.type = WordBlock.Type.DIGIT;
                    lastWordBlock.add(word, i);
                } else if (lastWordBlock.type == WordBlock.Type.DIGIT) {
                    float maxWidth = pageWidth;
                    if (wordBlocks.size() == 0) {
                        maxWidth = pageWidth - indent;
                    }
                    if (lastWordBlock.width + word.width > maxWidth) {
                        wordBlocks.add(lastWordBlock);
                        lastWordBlock = new WordBlock();
                        lastWordBlock.type = WordBlock.Type.DIGIT;
                        lastWordBlock.add(word, i);
                    } else {
                        lastWordBlock.add(word, i);
                    }
                } else {
                    wordBlocks.add(lastWordBlock);
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.DIGIT;
                    lastWordBlock.add(word, i);
                }
            } else if (word.type == WordUnit.Type.PUNCTUATION) {
                // Punctuation tries, in order, to join the block before it: a digit run, an
                // English run, or a normal character. Only when none of these applies does it
                // start its own PUNCTUATION block.
                if (lastWordBlock == null) {
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                    lastWordBlock.add(word, i);
                } else {
                    // 收入数字
                    if (lastWordBlock.type == WordBlock.Type.DIGIT
                            && (word.ch == '，' || word.ch == ',' || word.ch == '.') && i < len - 1
                            && paragraph.getWord(i + 1).isDigit()) {
                        // A comma, full-width comma or period between digits stays inside the
                        // number. For example, "3.14" or "1,000" remain one DIGIT block, since the
                        // block keeps its DIGIT type after the append.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                        continue;
                    } else if (lastWordBlock.type == WordBlock.Type.DIGIT
                            && (i == len - 1 || (i < len - 1 && !paragraph.getWord(i + 1)
                                    .isDigit()))) {
                        // Punctuation right after the last digit of a run, or at the paragraph
                        // end, attaches to that run. For example, in "12." the period stays with
                        // 12 and cannot start the next line alone.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                        continue;
                    }

                    // 收入英文
                    if (lastWordBlock.type == WordBlock.Type.ENGLISH
                            && (word.ch == '\u2019' || word.ch == '.') && i < len - 1
                            && paragraph.getWord(i + 1).isEnglish()) {
                        // An apostrophe (U+2019) or a period followed by another letter stays
                        // inside the English run, as in contractions or initials.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                        continue;
                    } else if (lastWordBlock.type == WordBlock.Type.ENGLISH
                            && (i == len - 1 || (i < len - 1 && !paragraph.getWord(i + 1)
                                    .isEnglish()))) {
                        // Punctuation that ends an English run (next character not a letter, or
                        // paragraph end) attaches to the word. For example, in "word," the comma
                        // stays with the word.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                        continue;
                    } else if (lastWordBlock.type == WordBlock.Type.NORMAL) {
                        // After a normal character, such as a single CJK character, punctuation
                        // attaches to it, so the character and its trailing mark break together.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                        continue;
                    }

                    // Reached when the previous block is punctuation, left punctuation, or a run
                    // the character cannot join. The punctuation then becomes its own block, which
                    // pass two treats specially at line starts.
                    wordBlocks.add(lastWordBlock);
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.PUNCTUATION;
                    lastWordBlock.add(word, i);
                }
            } else if (word.type == WordUnit.Type.LEFT_PUNCTUATION) {
                // Opening punctuation always starts a fresh block, so it groups with the text that
                // follows (see the retyping in the other branches).
                if (lastWordBlock == null) {
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.LEFT_PUNCTUATION;
                    lastWordBlock.add(word, i);
                } else {
                    wordBlocks.add(lastWordBlock);
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.LEFT_PUNCTUATION;
                    lastWordBlock.add(word, i);
                }
            } else {
                // Every remaining character type becomes a NORMAL block. Each such character is
                // its own block and can break on its own, except in the two joining cases below.
                if (lastWordBlock == null) {
                    lastWordBlock = new WordBlock();
                    lastWordBlock.type = WordBlock.Type.NORMAL;
                    lastWordBlock.add(word, i);
                } else {
                    // 收入英文
                    if (lastWordBlock.type == WordBlock.Type.ENGLISH
                            && (word.ch == '\'' || word.ch == '-') && i < len - 1
                            && paragraph.getWord(i + 1).isEnglish()) {
                        // An ASCII apostrophe or hyphen between English letters stays inside the
                        // English run, as in "don't" or "well-known". Later letters then keep
                        // extending this block.
                        float maxWidth = pageWidth;
                        if (wordBlocks.size() == 0) {
                            maxWidth = pageWidth - indent;
                        }
                        if (lastWordBlock.width + word.width > maxWidth) {
                            wordBlocks.add(lastWordBlock);
                            lastWordBlock = new WordBlock();
                            lastWordBlock.type = WordBlock.Type.NORMAL;
                            lastWordBlock.add(word, i);
                        } else {
                            lastWordBlock.add(word, i);
                        }
                    } else if (lastWordBlock.type == WordBlock.Type.LEFT_PUNCTUATION) {
                        // A character after an opening mark joins that mark's block, which becomes
                        // NORMAL, so the pair wraps together.
                        lastWordBlock.type = WordBlock.Type.NORMAL;
                        lastWordBlock.add(word, i);
                    } else {
                        wordBlocks.add(lastWordBlock);
                        lastWordBlock = new WordBlock();
                        lastWordBlock.type = WordBlock.Type.NORMAL;
                        lastWordBlock.add(word, i);
                    }
                }
            }
        }

        // The last block built is still pending after the loop, so it is added here. An empty
        // paragraph adds nothing.
        if (lastWordBlock != null) {
            wordBlocks.add(lastWordBlock);
        }

        // Pass two uses an index-based loop because the English split below inserts a block and
        // increments wordBlockLen.
        int wordBlockLen = wordBlocks.size();

        int first_right = 0;
        float first_not_enough_width = 0;
        // tempLen is the running width of the current line. It starts at indent for the first line
        // and is reset to 0 for every later line.
        float tempLen = indent;

        for (int i = 0; i < wordBlockLen; ++i) {
            WordBlock wordBlock = wordBlocks.get(i);
            // A block that would overflow ends the current line. Each branch below moves i back to
            // the last block that stays on this line; the loop's ++i then revisits the first block
            // of the next line.
            if ((tempLen + wordBlock.width) > pageWidth) {

                // Punctuation that would start a new line pulls up to three earlier blocks down
                // with it: the nearest non-punctuation block, or the third punctuation block when
                // the run is all punctuation.
                if (wordBlock.type == WordBlock.Type.PUNCTUATION) {
                    // 避免标点出现在行首，尝试把前面的块一起移到下一行
                    int pre_off = 0;
                    int j = i - 1;
                    float pre_width = 0;
                    float newLen = tempLen;
                    boolean moved = false;
                    // pre_width adds up the widths of the blocks that would move. j stops at the
                    // first non-punctuation block, or at the third punctuation block in a row.
                    while (j >= 0 && pre_off < 3) {
                        WordBlock pre_wordBlock = wordBlocks.get(j);
                        pre_width += pre_wordBlock.width;
                        if (pre_wordBlock.type != WordBlock.Type.PUNCTUATION) {
                            // The move is taken only when the punctuation and the carried blocks
                            // together fit on one line, the overflow is not at block index 1, and
                            // the line left behind keeps a positive width. Example: tempLen 500, a
                            // preceding word of 40 and a comma of 10 on a 510 line move both,
                            // leaving 460 on this line.
                            if (i != 1 && (wordBlock.width + pre_width) <= pageWidth) {
                                newLen = tempLen - pre_width;
                                moved = newLen > 0;
                            }
                            break;
                        }
                        // Earlier punctuation blocks are walked past, up to two of them, with
                        // their widths already added to pre_width.
                        if (pre_off != 2) {
                            pre_off++;
                            j--;
                            continue;
                        }
                        // After three punctuation blocks in a row, they move together without the
                        // fit check.
                        newLen = tempLen - pre_width;
                        moved = newLen > 0;
                        break;
                    }
                    // On a move, the line ends at the block before j and its width drops to
                    // newLen. Without a move the line ends just before the punctuation, which then
                    // begins the next line.
                    if (moved) {
                        i = j - 1;
                        tempLen = newLen;
                    } else {
                        --i;
                    }
                } else if (wordBlock.type == WordBlock.Type.ENGLISH) {
                    // An English block that overflows is first tried with hyphenation, so part of
                    // the word can stay on this line.
                    int index = 0;
                    float tempAlpha = tempLen;
                    // tempAlpha begins with the hyphen's width already reserved. The characters
                    // counted after it must fit together with the "-".
                    tempAlpha += hyphenationWidth;

                    for (int j = 0; j < wordBlock.end - wordBlock.start + 1; ++j) {
                        WordUnit word = paragraph.getWord(wordBlock.start + j);
                        if ((tempAlpha + word.width) > pageWidth) {
                            index = j;
                            break;
                        }
                        tempAlpha += word.width;
                    }

                    // index 0 means not even one letter fits. The whole word moves to the next
                    // line.
                    if (index == 0) {
                        --i;
                    } else {
                        // The block's characters are joined into a string so the hyphenator can
                        // report the legal break points in the word.
                        StringBuffer sb = new StringBuffer();
                        for (int j = 0; j < wordBlock.end - wordBlock.start + 1; ++j) {
                            WordUnit temp = paragraph.getWord(wordBlock.start + j);
                            sb.append(temp.ch);
                        }
                        String str = sb.toString();

                        NETextHyphenationInfo hyphenator = NETextHyphenator.getInstance()
                                .getHyphenationInfo(str);
                        // If a break is allowed exactly at index, the word splits there. The first
                        // part stays on this line, and tempAlpha (line width plus hyphen) becomes
                        // the line width.
                        if (hyphenator.isHyphenationPossible(index)) {
                            WordBlock newWordBlockFirst = new WordBlock();
                            newWordBlockFirst.type = WordBlock.Type.ENGLISH;
                            for (int j = 0; j < index; ++j) {
                                WordUnit tempWord = paragraph.getWord(wordBlock.start + j);
                                newWordBlockFirst.add(tempWord, wordBlock.start + j);
                                // The last character of the first part is flagged to draw a
                                // trailing hyphen. If that character is already '-', no extra
                                // hyphen is drawn and its reserved width is returned.
                                if (j == index - 1) {
                                    if (tempWord.ch != '-') {
                                        tempWord.hyphenated = true;
                                    } else {
                                        tempAlpha -= hyphenationWidth;
                                    }
                                }
                            }

                            WordBlock newWordBlockSecond = new WordBlock();
                            newWordBlockSecond.type = WordBlock.Type.ENGLISH;
                            for (int j = index; j < wordBlock.end - wordBlock.start + 1; ++j) {
                                newWordBlockSecond
                                        .add(paragraph.getWord(wordBlock.start + j), wordBlock.start + j);
                            }
                            // Block i is replaced by the two halves, so block i now ends this line
                            // and block i + 1, the second half, starts the next one.
                            wordBlocks.remove(i);
                            wordBlocks.add(i, newWordBlockFirst);
                            wordBlocks.add(i + 1, newWordBlockSecond);
                            ++wordBlockLen;
                            // The line width includes the reserved hyphen, and the justification
                            // below spreads the space left after it.
                            tempLen = tempAlpha;
                        } else {
                            // Otherwise the nearest legal break before index is used. A result of
                            // 0 means no break, and the word moves down whole.
                            int hyphenIndex = findHyphenPosition(hyphenator, index);
                            if (hyphenIndex > 0) {
                                // The letters between the earlier break and index no longer stay
                                // on this line, so their widths come off tempAlpha. Example: index
                                // 5 and break 3 subtract the widths of letters 3 and 4.
                                for (int k = hyphenIndex; k < index; ++k) {
                                    WordUnit tempWord = paragraph.getWord(wordBlock.start + k);
                                    tempAlpha -= tempWord.width;
                                }
                                WordBlock newWordBlockFirst = new WordBlock();
                                newWordBlockFirst.type = WordBlock.Type.ENGLISH;
                                for (int j = 0; j < hyphenIndex; ++j) {
                                    WordUnit tempWord = paragraph.getWord(wordBlock.start + j);
                                    newWordBlockFirst.add(tempWord, wordBlock.start + j);
                                    if (j == hyphenIndex - 1) {
                                        if (tempWord.ch != '-') {
                                            tempWord.hyphenated = true;
                                        } else {
                                            tempAlpha -= hyphenationWidth;
                                        }
                                    }
                                }
                                WordBlock newWordBlockSecond = new WordBlock();
                                newWordBlockSecond.type = WordBlock.Type.ENGLISH;
                                for (int j = hyphenIndex; j < wordBlock.end - wordBlock.start + 1; ++j) {
                                    newWordBlockSecond.add(paragraph.getWord(wordBlock.start + j),
                                            wordBlock.start + j);
                                }
                                wordBlocks.remove(i);
                                wordBlocks.add(i, newWordBlockFirst);
                                wordBlocks.add(i + 1, newWordBlockSecond);
                                ++wordBlockLen;
                                tempLen = tempAlpha;
                            } else {
                                // No legal break exists before the overflow point, so the whole
                                // English block moves to the next line.
                                --i;
                            }
                        }
                    }
                } else {
                    // Digit, normal and left-punctuation blocks are never split. The overflowing
                    // block simply starts the next line.
                    --i;
                }

                // The line runs from first_left to the last word of block i, and its recorded
                // width is tempLen. For the paragraph's first line, offsetX gains the indent and
                // extraWidth loses it.
                TextLine line = new TextLine(first_left, wordBlocks.get(i).end, 0, 0, 0,
                        tempLen, first_not_enough_width, 0, 0, 0);
                if (first_left == 0) {
                    line.setFirstLine(true);
                    line.offsetX += indent;
                    line.extraWidth -= indent;
                }
                float first_not_enough_width2 = pageWidth - tempLen;
                float tempAdjust = first_not_enough_width2;
                WordUnit leftWord = paragraph.getWord(line.start);
                WordUnit rightWord = paragraph.getWord(line.end);
                // A leading space is given zero width so the line starts flush. Its width joins
                // the space to spread, and first_right skips its block when spacing is assigned.
                if (leftWord.ch == ' ') {
                    first_right += 1;
                    tempAdjust += leftWord.width;
                    leftWord.width = 0;
                }

                int last_right = i;
                // A trailing space is also given zero width, and its block is left out of the
                // spacing count, so the last visible character reaches the right edge.
                if (rightWord.ch == ' ') {
                    last_right = i - 1;
                    tempAdjust += rightWord.width;
                    rightWord.width = 0;
                }
                // 把剩余宽度平均分给本行各块之间的间距
                int spaceNum = last_right - first_right;
                // spaceNum is the number of gaps between the blocks that get spacing. Example: 12
                // left over and four blocks give 3 gaps of 4 each, placed on the last character of
                // each of the first three blocks. A line with a single block gets no spacing and
                // stays left-aligned.
                if (spaceNum > 0) {
                    float wordSpace = tempAdjust / spaceNum;
                    for (int j = 0; j < spaceNum; ++j) {
                        WordBlock spaceBlock = wordBlocks.get(first_right + j);
                        WordUnit word = paragraph.getWord(spaceBlock.end);
                        word.spacing = wordSpace;
                    }
                    // extraWidth records the spread space only when at least one gap received it.
                    line.extraWidth += first_not_enough_width2;
                }
                paragraph.addLine(line);

                // The next line starts at the block after i. Each overflow path leaves such a
                // block, since the moved or split-off block comes next. first_right and tempLen
                // restart for that line.
                first_left = wordBlocks.get(i + 1).start;
                first_right = i + 1;
                first_not_enough_width = 0;
                tempLen = 0;
            } else {
                // A block that fits just adds its width to the current line.
                tempLen += wordBlock.width;
            }
        }

        // The final partial line is not justified: only edge spaces are zeroed. It is added
        // whenever tempLen is positive, which includes an indent-only first line.
        if (tempLen > 0) {
            TextLine line = new TextLine(first_left, len - 1, 0, 0, 0, tempLen,
                    first_not_enough_width, 0, 0, 0);
            if (first_left == 0) {
                line.setFirstLine(true);
                line.offsetX += indent;
                line.extraWidth -= indent;
            }
            // Here tempAdjust is the free space on the last line. The two alignment codes below
            // use it as an offset.
            float first_not_enough_width2 = pageWidth - tempLen;
            float tempAdjust = first_not_enough_width2;

            WordUnit leftWord = paragraph.getWord(line.start);
            WordUnit rightWord = paragraph.getWord(line.end);
            if (leftWord.ch == ' ') {
                tempAdjust += leftWord.width;
                leftWord.width = 0;
            }

            if (rightWord.ch == ' ') {
                tempAdjust += rightWord.width;
                rightWord.width = 0;
            }
            // Alignment 4 pushes the last line right by all of its free space, and alignment 1
            // centers it with half. Any other code, such as 2 from splitParagraphs, leaves offsetX
            // as built.
            if (alignment == 4) {
                line.offsetX = tempAdjust;
            } else if (alignment == 1) {
                line.offsetX = tempAdjust / 2;
            }
            paragraph.addLine(line);
        }

        return paragraph;
    }

    /**
     * Finds the nearest legal hyphenation point before index, searching downward from index - 1 to
     * 1. Example: index 5 with breaks allowed only at 2 checks 4 and 3, then returns 2.
     */
    private static int findHyphenPosition(NETextHyphenationInfo hyphenationInfo, int index) {
        // Position 0 is never checked, because a break there would leave the first part empty.
        for (int i = index - 1; i > 0; --i) {
            if (hyphenationInfo.isHyphenationPossible(i)) {
                return i;
            }
        }

        // 0 tells the caller no usable break exists, and the caller then moves the whole word
        // down.
        return 0;
    }
}
