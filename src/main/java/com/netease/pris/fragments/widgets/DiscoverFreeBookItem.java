/*
 * Shows one free-book entry from a CenterModule whose module id is 2: title, author, an optional
 * limited-time date, a label that may be struck through, a badge, and a cover loaded from a URL.
 * setData stores any module but binds views only for module 2 when a Subscribe is present. A row
 * tap reports the CenterModule, while the action button reports the module's Subscribe. Views are
 * found in onFinishInflate, so setData must come after inflation.
 */
package com.netease.pris.fragments.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.base.util.BookBadgeUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.TimeUtil;

public class DiscoverFreeBookItem extends LinearLayout implements
        OnClickListener {
    private UrlImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView dateText;
    private TextView tagText;
    private Button actionButton;
    private ImageView badgeIcon;

    CenterModule data;
    MallDiscoverListener clickListener;

    /**
     * The three-argument LinearLayout constructor needs API level 11.
     */
    @TargetApi(11)
    public DiscoverFreeBookItem(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public DiscoverFreeBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoverFreeBookItem(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateText = (TextView) findViewById(R.id.date);
        coverImage = (UrlImageView) findViewById(R.id.pris_book_cover);
        titleText = (TextView) findViewById(R.id.free_book_title);
        badgeIcon = (ImageView) findViewById(R.id.icon_badge);
        authorText = (TextView) findViewById(R.id.author);
        tagText = (TextView) findViewById(R.id.tag);
        actionButton = (Button) findViewById(R.id.action);
        actionButton.setOnClickListener(this);
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener must be set before the row can be tapped, because this call does
                // not check for null, unlike the action-button path.
                clickListener.onItemClick(data);

            }
        });
    }

    public void setData(CenterModule data) {
        this.data = data;
        // Modules with another id leave every view as it was, but they still become the click
        // payload.
        if (data != null && data.getModule() == 2) {
            // An empty name keeps whatever title free_module_title already showed.
            if (!TextUtils.isEmpty(data.getName())) {
                TextView freeModuleText = (TextView) findViewById(R.id.free_module_title);
                freeModuleText.setText(data.getName());
            }
            Subscribe sub = data.getSubscribe();
            if (sub != null) {
                titleText.setText(sub.getTitle());
                authorText.setText(sub.getBookAuthor());
                // The date row appears only for time-limited books with a positive limit time; the
                // formatted date fills the book_date_tag format string.
                if (sub.isTimeLimited() && sub.getLimitTime() > 0) {
                    String value = TimeUtil
                            .formatDate(sub.getLimitTime());
                    String dateTagText = String.format(
                            getContext().getString(R.string.book_date_tag),
                            value);
                    dateText.setText(dateTagText);
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    dateText.setVisibility(View.GONE);
                }
                String labelText = sub.getLabel();
                if (!TextUtils.isEmpty(labelText)) {
                    tagText.setVisibility(View.VISIBLE);
                    tagText.setText(labelText);
                } else {
                    // INVISIBLE keeps the label's space in the layout, where GONE would collapse
                    // it.
                    tagText.setVisibility(View.INVISIBLE);
                }
                // A strike label replaces the label text. If the plain label was empty, the view
                // stays INVISIBLE even though its text is set.
                labelText = sub.getStrikeLabel();
                if (!TextUtils.isEmpty(labelText)) {
                    tagText.setText(labelText);
                    // setFlags replaces all paint flags, so anti-aliasing is added again next to
                    // strike-through.
                    tagText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                } else {
                    // Resetting to anti-alias only removes a strike-through left over from an
                    // earlier binding of this view.
                    tagText.getPaint()
                            .setFlags(Paint.ANTI_ALIAS_FLAG);
                }

                int badgeResId = BookBadgeUtil.getBadgeResId(sub.getBadgeType(), sub.getBadgeFlag(),
                        sub.isTimeLimited(), sub.getBadgeSource(), sub.getBadgeStyle());
                // A result of -1 means no badge applies, and the icon is hidden.
                if (badgeResId != -1) {
                    badgeIcon.setVisibility(View.VISIBLE);
                    badgeIcon.setImageResource(badgeResId);
                } else {
                    badgeIcon.setVisibility(View.GONE);
                }

                // The cover is reloaded only when the URL changed or nothing is shown yet, so
                // rebinding the same book keeps its loaded image.
                if (!coverImage.isSameUrl(sub.getLink_ConverThumbnail())
                        || coverImage.getDrawable() == null) {
                    coverImage.resetImage((Bitmap) null, true);
                    coverImage.setImageNeedBackground(true);
                    coverImage.setNeedAlphaAnimation(true);
                    coverImage.setProperty(2, -1, -1, 2, 0);
                    coverImage.loadUrl(sub.getLink_ConverThumbnail(), false);
                }
            }
        }
    }

    public void setMallDiscoverItemClickListener(
            MallDiscoverListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the action button is routed here; the row tap has its own listener.
        switch (v.getId()) {
        case R.id.action:
            if (clickListener != null) {
                clickListener.onItemClick(data != null ? data.getSubscribe() : null);
            }
            break;
        default:
            break;
        }

    }
}
