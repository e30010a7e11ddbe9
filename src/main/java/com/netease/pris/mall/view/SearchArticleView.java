/*
 * Renders one article row of a search result list. Once the layout is inflated, it finds its
 * title, content, subtitle and time views and installs a click handler. bindSearchResult then
 * reads the current cursor row into an Article and fills those views, and setIndex records the
 * row's position. The click handler uses the stored article and index, so both should be set
 * before the row is tapped; rebinding a recycled row replaces them.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.support.design.R;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.TimeUtil;
import com.netease.framework.SkinManager;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.stats.SearchStatistics;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchArticleView extends LinearLayout {

    TextView titleView;
    TextView contentView;
    TextView subTitleView;
    TextView timeView;

    Article article;

    /**
     * Zero-based row position. Clicks report it to SearchStatistics as index + 1, so row 0 is
     * logged as 1.
     */
    int index;

    public SearchArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchArticleView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views can only be found after inflation, so the lookups happen here rather
        // than in the constructors.
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentView = (TextView) findViewById(com.netease.pris.R.id.content);
        subTitleView = (TextView) findViewById(com.netease.pris.R.id.recommand_subtitle);
        timeView = (TextView) findViewById(R.id.time);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that arrive before any successful bind are ignored.
                if (null != article) {
                    SearchStatistics.trackResultClick("article", index + 1);
                    ArticleContentActivity.start2(getContext(), article);
                }
            }
        });
    }

    public void bindSearchResult(Cursor cursor, String searchString) {
        if (null == cursor) {
            // A null cursor leaves the previous article and all text untouched.
            return;
        }

        article = new Article(cursor);

        // highlight every occurrence of the search string in the title
        Pattern p = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
        SpannableString sp = new SpannableString(article.getTitle());
        Matcher matcher = p.matcher(sp);
        // The quoted pattern matches the query literally and ignores case, so searching "java" in
        // "Java and JAVA" colours characters 0 to 4 and 9 to 13.
        while (matcher.find()) {
            sp.setSpan(
                    new ForegroundColorSpan(SkinManager.getInstance(getContext())
                            .getColor(com.netease.pris.R.color.search_article_match_color)),
                    matcher.start(),
                    matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        titleView.setText(sp);
        contentView.setText(article.getContent());
        subTitleView.setText(getResources().getString(com.netease.pris.R.string.__msg_share_subtitle,
                article.getSubTitle()));

        Long updateTime = article.getUpdateTime();
        // A non-positive time hides the time view instead of showing a date, and GONE also removes
        // the space it took.
        if (updateTime > 0) {
            java.util.Date date = new java.util.Date(updateTime);
            String timeStr = TimeUtil.formatRelativeDate(getContext(), date);
            timeView.setText(timeStr);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
