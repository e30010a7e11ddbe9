/*
 * Shows up to four consecutive articles in a two-by-two grid. Each cell is either an image or,
 * when the article has no special image, a text title; the first cell's text form also carries a
 * subtitle. Cell widths and heights come from ratios and a gap read from styled attributes, so the
 * grid's shape is set in layout XML. A parent calls setItemClickListener and then bindData with a
 * start index. bindData fills each slot through bindArticle or blanks it through clearSlot, and a
 * click on any cell reports the article index stored in that cell's tag.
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

/**
 * Four subscription image item view
 *
 */
public class CFourLayoutView extends ViewGroup implements View.OnClickListener, ArticleRowItem {
    
    /**
     * Subscription title view
     */
    private TextView titleOne, subtitle, titleTwo, titleThree, titleFour;
    
    /**
     * Title group of the first item, holding its title and subtitle
     */
    private View titleSubtitle;

    /**
     * Subscription image view
     */
    private UrlImageView imageOne, imageTwo, imageThree, imageFour;

    /**
     * Host context
     */
    private Context hostContext;

    /**
     * Screen width
     */
    private int screenWidth;

    /**
     * Stays null until setItemClickListener runs; onClick ignores clicks until then.
     */
    private ItemClickListener listener;

    /**
     * Gap in pixels between the two columns and between the two rows. It is replaced by the styled
     * dimension at index 12 when attributes are given.
     */
    private int spacing = 12;
    
    /**
     * Ratio of this view's height to its width.
     */
    private float scaleBase = 0.5f;
    
    /**
     * Share of the width, after the gap is taken out, that goes to the left column.
     */
    private float widthScale = 0.5f;
    
    /**
     * Top-left cell height as a fraction of the left column width.
     */
    private float heightScaleT = 0.5f;
    
    /**
     * Top-right cell height as a fraction of the right column width.
     */
    private float heightScaleScem = 0.5f;
    
    /**
     * Constructor
     * 
     * @param context Host context
     * @param attrs atts
     * @param defStyle style
     */
    public CFourLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hostContext = context;
        // Images are requested at the full screen width, not at the size of their cell.
        screenWidth = hostContext.getResources().getDisplayMetrics().widthPixels;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.SubscribeStyle, 0, 0);
           
            // Indices are positions in the SubscribeStyle styleable, and each value falls back to
            // the field default when unset. recycle must follow so the TypedArray is returned for
            // reuse.
            scaleBase = a.getFloat(7, 0.5f);
            widthScale = a.getFloat(8, 0.5f);
            spacing = a.getDimensionPixelSize(12, 12);
            heightScaleT = a.getFloat(1, 0.5f);
            heightScaleScem = a.getFloat(10, 0.5f);
            
            a.recycle();
        }
    }

    /**
     * Constructor
     * 
     * @param context Host context
     * @param attrs atts
     */
    public CFourLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * 
     * @param context Host context
     */
    public CFourLayoutView(Context context) {
        this(context, null);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each slot has a text view and an image view at the same spot; bindArticle shows one and
        // hides the other.
        titleSubtitle = findViewById(2131297160);
        titleOne = (TextView) findViewById(2131297162);
        subtitle = (TextView) findViewById(2131297161);
        titleTwo = (TextView) findViewById(2131297163);
        titleThree = (TextView) findViewById(2131297164);
        titleFour = (TextView) findViewById(2131297165);
        imageOne = (UrlImageView) findViewById(2131297156);
        imageTwo = (UrlImageView) findViewById(2131297157);
        imageThree = (UrlImageView) findViewById(2131297158);
        imageFour = (UrlImageView) findViewById(2131297159);

        // title views are clickable as well
        titleSubtitle.setOnClickListener(this);
        titleTwo.setOnClickListener(this);
        titleThree.setOnClickListener(this);
        titleFour.setOnClickListener(this);
        imageOne.setOnClickListener(this);
        imageTwo.setOnClickListener(this);
        imageThree.setOnClickListener(this);
        imageFour.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All listened children share one case. The index comes from the view's tag, which
        // bindArticle sets on whichever form it shows, so the Integer cast depends on that view
        // having been bound.
        switch (v.getId()) {
            case 2131297156:
            case 2131297157:
            case 2131297158:
            case 2131297159:
            case 2131297160:
            case 2131297163:
            case 2131297164:
            case 2131297165:
                if (listener != null) {
                    listener.onItemClick(
                            (Integer) v.getTag(), v);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void bindData(int startIndex, ArticleList articles) {
        final int count = articles.getDataCount();
        // With 5 articles and a start index of 5, the whole row is hidden; otherwise slot i maps
        // to article startIndex + i.
        if (startIndex >= count) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            for (int i = 0; i < getDataCapacity(); i++) {
                int index = startIndex + i;
                if (startIndex < count) {
                    Article item = (Article) articles.getItem(index);
                    // A null item blanks its slot through clearSlot instead of leaving content
                    // from an earlier bind visible.
                    if (item != null) {
                        bindArticle(i, index, item);
                    } else {
                        clearSlot(i);
                    }
                } else {
                    clearSlot(i);
                }
            }
        }
    }

    @Override
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDataCapacity() {
        // A parent adds this to its running start index, so it must match the number of slots
        // bindArticle handles, 0 to 3.
        return 4;
    }

    /**
     * slot is the grid position (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) and
     * imageIndex is the article's position in the list. Each case picks the image form when the
     * special image URL is non-empty and the text form otherwise, and tags the shown view with
     * imageIndex for onClick. Any other slot value does nothing.
     */
    public void bindArticle(int slot, int imageIndex, Article article) {
        switch (slot) {
        case 0:
            final String url = article.getSpecialImg();
            if (!TextUtils.isEmpty(url)) {
                // The other form is hidden on each bind because bindData can run again on the same
                // views, and a slot that showed text before must drop it when it now shows an
                // image.
                titleSubtitle.setVisibility(View.GONE);
                imageOne.setVisibility(View.VISIBLE);
                imageOne.setTag(imageIndex);
                imageOne.setImageNeedBackground(true);
                imageOne.setProperty(2, -1, -1, 2, 0);
                final String url1 = TemplateImage.toSizedImagePath(url, screenWidth, -1);
                imageOne.loadImage(url1, false);
            } else {
                imageOne.setVisibility(View.GONE);
                // The title group, not titleOne, carries the tag, because it is the view
                // registered for clicks in this slot.
                titleSubtitle.setVisibility(View.VISIBLE);
                titleSubtitle.setTag(imageIndex);
                titleOne.setText(article.getTitle());
                subtitle.setText(article.getSpecialTopicArticleTitle());
            }
            break;
        case 1:
            final String url2 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url2)) {
                titleTwo.setVisibility(View.GONE);
                imageTwo.setVisibility(View.VISIBLE);
                imageTwo.setTag(imageIndex);
                imageTwo.setImageNeedBackground(true);
                imageTwo.setProperty(2, -1, -1, 2, 0);
                final String url1 = TemplateImage.toSizedImagePath(url2, screenWidth, -1);
                imageTwo.loadImage(url1, false);
                
            } else {
                imageTwo.setVisibility(View.GONE);
                // Slots 1 to 3 show only the title; the subtitle exists only for slot 0.
                titleTwo.setVisibility(View.VISIBLE);
                titleTwo.setTag(imageIndex);
                titleTwo.setText(article.getTitle());
            }
            break;
        case 2:
            final String url22 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url22)) {
                titleThree.setVisibility(View.GONE);
                imageThree.setVisibility(View.VISIBLE);
                imageThree.setTag(imageIndex);
                imageThree.setImageNeedBackground(true);
                imageThree.setProperty(2, -1, -1, 2, 0);
                final String url11 = TemplateImage.toSizedImagePath(url22, screenWidth, -1);
                imageThree.loadImage(url11, false);
                
            } else {
                imageThree.setVisibility(View.GONE);
                titleThree.setVisibility(View.VISIBLE);
                titleThree.setTag(imageIndex);
                titleThree.setText(article.getTitle());
            }
            break;
            
        case 3:
            final String url3 = article.getSpecialImg();
            if (!TextUtils.isEmpty(url3)) {
                titleFour.setVisibility(View.GONE);
                imageFour.setVisibility(View.VISIBLE);
                imageFour.setTag(imageIndex);
                imageFour.setImageNeedBackground(true);
                imageFour.setProperty(2, -1, -1, 2, 0);
                final String url1 = TemplateImage.toSizedImagePath(url3, screenWidth, -1);
                imageFour.loadImage(url1, false);
                
            } else {
                imageFour.setVisibility(View.GONE);
                titleFour.setVisibility(View.VISIBLE);
                titleFour.setTag(imageIndex);
                titleFour.setText(article.getTitle());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Hides both forms, so the cell stays blank while onMeasure and onLayout still give it the
     * same fixed position in the grid.
     */
    public void clearSlot(int slot) {
        switch (slot) {
            case 0:
                titleSubtitle.setVisibility(View.GONE);
                imageOne.setVisibility(View.GONE);
                break;
            case 1:
                titleTwo.setVisibility(View.GONE);
                imageTwo.setVisibility(View.GONE);
                break;
            case 2:
                titleThree.setVisibility(View.GONE);
                imageThree.setVisibility(View.GONE);
                break;
            case 3:
                titleFour.setVisibility(View.GONE);
                imageFour.setVisibility(View.GONE);
                break;
            default :
                break;
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With the defaults and a width of 720: height is 360, leftWidth is (int)(708 × 0.5) =
        // 354, rightWidth is 720 − 354 − 12 = 354, the top cells are 177 high, and the bottom
        // cells get the rest, 360 − 12 − 177 = 171. The height spec is ignored. The ratios must
        // leave each top cell plus the gap below the total height, or the bottom height turns
        // negative.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = (int) (width * scaleBase);
        final int leftWidth = (int) ((width - spacing) * widthScale);
        final int rightWidth = width - leftWidth - spacing;
        final int leftHTLeft =  (int) (leftWidth * heightScaleT);
        final int leftHTBottom = height - spacing - leftHTLeft;
        final int rightHTCenter =  (int) (rightWidth * heightScaleScem);
        final int rightHTBottom = height - spacing - rightHTCenter;
        titleSubtitle.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftHTLeft, MeasureSpec.EXACTLY));
        imageOne.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftHTLeft, MeasureSpec.EXACTLY));
        
        titleTwo.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightHTCenter, MeasureSpec.EXACTLY));
        imageTwo.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightHTCenter, MeasureSpec.EXACTLY));
        titleThree.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftHTBottom, MeasureSpec.EXACTLY));
        imageThree.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(leftHTBottom, MeasureSpec.EXACTLY));
        
        titleFour.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightHTBottom, MeasureSpec.EXACTLY));
        imageFour.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rightHTBottom, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The incoming bounds are replaced: children are placed in this view's own coordinates
        // from 0,0, left column first, then right column.
        t = 0;
        l = 0;
        //title1
        r = l + titleSubtitle.getMeasuredWidth();
        b = t + titleSubtitle.getMeasuredHeight();
        titleSubtitle.layout(l, t, r, b);
        // Both forms share one rectangle, and bindArticle keeps at most one of them visible.
        imageOne.layout(l, t, r, b);
        
        t = b + spacing;
        b = t + titleThree.getMeasuredHeight();
        titleThree.layout(l, t, r, b);
        imageThree.layout(l, t, r, b);
        // The right column starts after the left column width plus the gap; in the 720 example it
        // begins at x 366, and its bottom cell spans y 189 to 360.
        l = l + titleSubtitle.getMeasuredWidth() + spacing;
        r = l + titleTwo.getMeasuredWidth();
        t = 0;
        b = t + titleTwo.getMeasuredHeight();
        titleTwo.layout(l, t, r, b);
        imageTwo.layout(l, t, r, b);
        
        t = b + spacing;
        b = t + titleFour.getMeasuredHeight();
        titleFour.layout(l, t, r, b);
        imageFour.layout(l, t, r, b);
    }
}
