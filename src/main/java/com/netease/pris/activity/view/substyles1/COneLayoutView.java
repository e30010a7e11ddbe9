/*
 * Shows a single article across the full width, as its special image when it has one, or else as a
 * text block with title and subtitle. Height is the width times heightScale, taken from styled
 * attributes or 0.5 by default, and both forms are measured and laid out to the same full
 * rectangle. A parent sets the listener and calls bindData with one index. The shown view is
 * tagged with that index so onClick can pass it to the listener.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.TemplateImage;

public class COneLayoutView extends ViewGroup implements View.OnClickListener, ArticleRowItem {
    
    private TextView title;
    
    private TextView subtitle;

    private UrlImageView mImageView;
    
    private View container;

    private Context hostContext;

    private int screenWidth;

    /**
     * Stays null until setItemClickListener runs; onClick ignores clicks until then.
     */
    private ItemClickListener listener;

    private int spacing = 12;
    
    /**
     * Height-to-width ratio from attribute index 7 of SubscribeStyle, the same index
     * CFourLayoutView reads as its scaleBase.
     */
    private float heightScale = 0.5f;

    public COneLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SubscribeStyle, 0, 0);
            
            heightScale = a.getFloat(7, 0.5f);
            spacing = a.getDimensionPixelSize(
                    12, 12);
            a.recycle();
        }
        // Image URLs are sized to the full screen width.
        screenWidth = hostContext.getResources().getDisplayMetrics().widthPixels;
    }

    public COneLayoutView(Context context) {
        this(context, null);
    }

    public COneLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(2131298104);
        mImageView = (UrlImageView) findViewById(2131298106);
        title = (TextView) findViewById(2131298107);
        subtitle = (TextView) findViewById(2131298105);
        
        container.setOnClickListener(this);
        mImageView.setOnClickListener(this);
    }
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so a width of 720 with the default ratio gives 720 by 360.
        final int height = (int) (width * heightScale);
        container.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mImageView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children cover the whole view; bindData shows one and hides the other.
        container.layout(0, 0, container.getMeasuredWidth(),
                container.getMeasuredHeight());
        mImageView.layout(0, 0, mImageView.getMeasuredWidth(),
                mImageView.getMeasuredHeight());
    }
    
    @Override
    public void bindData(int index, ArticleList articles) {
        // An index at or past the end, or a null item, hides this whole view.
        final int count = articles.getDataCount();
        if (index >= count) {
            setVisibility(View.GONE);
            return;
        }
        Article item = (Article)articles.getItem(index);
        if (item != null) {
            // Visibility is set back to VISIBLE on each successful bind, because an earlier bind
            // may have hidden the view.
            setVisibility(View.VISIBLE);
            final String url = item.getSpecialImg();
            if (!TextUtils.isEmpty(url)) {
                mImageView.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                mImageView.setTag(index);
                mImageView.setImageNeedBackground(true);
                mImageView.setProperty(2, -1, -1, 2, 0);
                final String url1 = TemplateImage.toSizedImagePath(url, screenWidth, -1);
                mImageView.loadImage(url1, false);
                container.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                container.setTag(index);
                title.setText(item.getTitle());
                subtitle.setText(item.getSpecialTopicArticleTitle());
            }
        } else {
            setVisibility(View.GONE);
        }
    }
    
    @Override
    public int getDataCapacity() {
    // A parent moves its start index forward by this count, so the next row begins right after
    // this article.
    return 1;
    }
    
    @Override
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the text block and the image report clicks, and the tag cast depends on bindData
        // having set the index on the clicked view.
        switch(v.getId()) {
        case 2131298104:
        case 2131298106:
            if(listener != null) {
                listener.onItemClick((Integer)v.getTag(), v);
            }
            break;
            default:
                break;
        }
        
    }
}
