/*
 * Lays out a row of history cover views that overlap sideways, alternating between a larger size
 * for even positions and a smaller one for odd positions, with earlier items drawn on top. The
 * sizes come from fractions of the width, taken from styleable attributes or defaults, plus pixel
 * offsets read at construction from the bounds of drawable resources. setItems stores the entries,
 * and animateItems then binds each child to the entry at the same index, hides its delete icon,
 * attaches click handlers and starts an entrance animation. A click either reports the item to the
 * listener or, in delete mode, removes both the entry and its view and reports the removal.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.HomeStyleables;
import com.netease.pris.R;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.HistoryType;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.book.model.BookReadInfo;
import com.netease.pris.database.ReadRecordProvider;
import com.netease.pris.ui.BookCellBinder;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class HomeInfoBookHistoryLinearlayout extends ViewGroup implements View.OnClickListener,
        View.OnLongClickListener {

    private OnLongClickListener longClickListener;

    /**
     * Number of pixels by which neighbouring children overlap. onMeasure computes it and onLayout
     * uses it, so a layout pass relies on the measure pass before it.
     */
    private int overlap;

    /**
     * These fractions of the width size even-index children (firstRatio) and odd-index children
     * (secondRatio); overlapRatio is applied to the odd width to get the overlap.
     */
    private float firstRatio = 0.28F;

    private float secondRatio = 0.23F;

    private float overlapRatio = 0.21F;

    /**
     * Scales the picture size. Above 1.0, onMeasure takes the row height from the picture height
     * instead of from the even item width.
     */
    private float scale = 1.0F;

    private List<IGroupable> items = new ArrayList<IGroupable>();

    /**
     * Starts true, so clicks remove items until animateItems turns it off.
     */
    private boolean deleteMode = true;

    /**
     * Pixels left free below the bottom-aligned children in onLayout.
     */
    private int bottomMargin = 1;

    private int itemPadding = 0;

    private int unsetIndex = -1;

    /**
     * Set by addView and cleared by the next requestLayout call, which it turns into a no-op.
     */
    private boolean suppressLayout = false;

    private HistoryItemClickListener listener;

    private HistoryType historyType = HistoryType.Subscribe;

    /**
     * Widths passed to BookCellBinder: the screen-based width for the parity plus
     * imageHeightOffset, as computed at the end of the constructor.
     */
    int oddItemWidth;

    int evenItemWidth;

    int imageHeightOffset = 0;

    int imageWidthOffset = 0;

    private LayoutInflater inflater;

    /**
     * Read during field initialisation, after the View constructor has applied the attributes.
     * Later padding changes do not update it.
     */
    private int topPadding = getPaddingTop();

    public HomeInfoBookHistoryLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (attrs != null) {
            // Indexes 0 to 4 of the styleable array hold firstRatio, secondRatio, overlapRatio,
            // scale and itemPadding. Any attribute that is missing keeps the default.
            TypedArray a = context.obtainStyledAttributes(attrs, HomeStyleables.HomeHistoryItem, 0,
                    0);
            firstRatio = a.getFloat(0, 0.28F);
            secondRatio = a.getFloat(1, 0.23F);
            overlapRatio = a.getFloat(2, 0.21F);
            scale = a.getFloat(3, 1.0F);
            itemPadding = a.getDimensionPixelSize(4, 0);
            a.recycle();
        }
        // Only the bitmap bounds are decoded, scaled to the target density
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_history_cover_1,
                options);
        // s converts from the resource density to the target density, and the +0.5F rounds to the
        // nearest pixel. For example, a bitmap 20 pixels wide at density 160, targeted at 480,
        // gives 20 * 3 + 0.5, which becomes 60.
        float s = (float) options.inTargetDensity / (float) options.inDensity;
        imageWidthOffset = (int) (options.outWidth * s + 0.5F);

        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_history_cover_2,
                options);
        s = (float) options.inTargetDensity / (float) options.inDensity;
        // imageWidthOffset is the sum of the scaled widths of the first two cover drawables;
        // imageHeightOffset is the scaled height of the third.
        imageWidthOffset += (int) (options.outWidth * s + 0.5F);

        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_history_cover_3,
                options);
        s = (float) options.inTargetDensity / (float) options.inDensity;
        imageHeightOffset = (int) (options.outHeight * s + 0.5F);

        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.home_differ_corner,
                options);
        s = (float) options.inTargetDensity / (float) options.inDensity;
        unsetIndex = (int) (options.outHeight * s + 0.5F);

        int[] screenSize = PhoneUtil.getScreenSize(context);
        // Example on a 1080-pixel screen: 1080 * 0.28 = 302.4, which becomes 302, and 1080 * 0.23
        // = 248.4, which becomes 248. The compound *= with scale truncates back to int. Both
        // widths then gain imageHeightOffset.
        int width = (int) (screenSize[0] * firstRatio);
        width *= scale;
        evenItemWidth = width;
        width = (int) (screenSize[0] * secondRatio);
        width *= scale;
        oddItemWidth = width;
        evenItemWidth += imageHeightOffset;
        oddItemWidth += imageHeightOffset;
        // Needed so that getChildDrawingOrder below is consulted when the children are drawn.
        setChildrenDrawingOrderEnabled(true);
    }

    public HomeInfoBookHistoryLinearlayout(Context context) {
        this(context, null);
    }

    private View touchedChild = null;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On older platforms the overlapping children are hit-tested here and the event is
        // forwarded directly to the child under the initial touch
        if (android.os.Build.VERSION.SDK_INT <= 16) {
            int count = getChildCount();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The target is chosen only on ACTION_DOWN, as the first child in index order whose
            // hit rect contains the point. Later events of the gesture go to that child even after
            // they leave its bounds. If no child is hit, the normal dispatch handles the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchedChild = null;
                Rect rect = new Rect();
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        touchedChild = getChildAt(i);
                        break;
                    }
                }
            }
            if (touchedChild != null) {
                // The event's own coordinates are moved into the child's frame before it is handed
                // on.
                event.setLocation(x - touchedChild.getLeft(), y - touchedChild.getTop());
                return touchedChild.dispatchTouchEvent(event);
            }

            return super.dispatchTouchEvent(event);
        } else
            return super.dispatchTouchEvent(event);
    }

    /**
     * The width is taken from the spec whatever its mode. Example with a width of 1000, default
     * ratios, scale 1, imageWidthOffset 20, itemPadding 0 and imageHeightOffset 10: iw = 280, iw2
     * = 230, overlap = 48. Then iw = 300, iw2 = 250, ih = 290, ih2 = 240, and overlap = 48 + 7 *
     * 20 / 5 = 76.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (count == 0) {
            setMeasuredDimension(width, 0);
        } else {
            int iw = (int) (width * firstRatio);
            int iw2 = (int) (width * secondRatio);
            int picWidth = (int) (iw * scale);
            int picWidth2 = (int) (iw2 * scale);
            overlap = (int) (iw2 * overlapRatio);

            iw += imageWidthOffset + itemPadding * 2;
            iw2 += imageWidthOffset + itemPadding * 2;
            overlap += itemPadding * 2;

            int ih = picWidth + imageHeightOffset;
            int ih2 = picWidth2 + imageHeightOffset;
            overlap += 7 * imageWidthOffset / 5;
            for (int i = 0; i < count; i++) {
                if ((i & 0x01) == 0) {
                    getChildAt(i).measure(MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
                } else {
                    getChildAt(i).measure(MeasureSpec.makeMeasureSpec(iw2, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(ih2, MeasureSpec.EXACTLY));
                }
            }
            // With a scale of at most 1.0 the height comes from iw, the even child width, not from
            // a child height. In the example that is topPadding + 300.
            if (scale > 1.0f) {
                setMeasuredDimension(width, topPadding + ih);
            } else
                setMeasuredDimension(width, topPadding + iw);
        }
    }

    /**
     * The row width is the sum of the child widths less one overlap per adjacent pair, centred in
     * the measured width. Continuing the example with three children: 850 - 2 * 76 = 698 and x =
     * (1000 - 698) / 2 = 151. The children start at 151, 375 and 549. Each child is bottom-aligned
     * above bottomMargin; even children reuse tempY, which is computed from child 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0)
            return;
        int width = 0;
        for (int i = 0; i < count; i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        width -= (count - 1) * overlap;
        int measWidth = getMeasuredWidth();
        int tempY = getMeasuredHeight() - getChildAt(0).getMeasuredHeight() - bottomMargin;
        int x = (measWidth - width) / 2;
        int y = tempY;
        for (int i = 0; i < count; i++) {
            int w = getChildAt(i).getMeasuredWidth();
            int h = getChildAt(i).getMeasuredHeight();

            if ((i & 0x01) == 0) {
                getChildAt(i).layout(x, y, x + w, y + h);
                if (i + 1 < count) {
                    x += w - overlap;
                    y = getMeasuredHeight() - getChildAt(i + 1).getMeasuredHeight() - bottomMargin;
                }
            } else {
                getChildAt(i).layout(x, y, x + w, y + h);
                if (i + 1 < count) {
                    x += w - overlap;
                    y = tempY;
                }
            }
        }
    }

    // Children are drawn in reverse order so that earlier items lie on top
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return childCount - 1 - i;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Does nothing without children. Only the first min(child count, item count) children are
     * bound, so setItems must come first, in child order. deleteMode is cleared before binding, so
     * bindBook receives false for it.
     */
    public void animateItems() {
        int count = getChildCount();
        if (count == 0)
            return;
        deleteMode = false;
        int size = items.size();
        for (int i = 0; i < count && i < size; i++) {
            // Every child must be a ForgroundRelativeLayout containing the book_is_new and edge
            // views, or the casts and lookups here fail.
            final ForgroundRelativeLayout item = (ForgroundRelativeLayout) getChildAt(i);
            item.setTag(items.get(i));
            ImageView deleteView = (ImageView) item.findViewById(R.id.book_is_new);
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
            deleteView.setClickable(false);
            deleteView.setLongClickable(false);
            item.setDisableForground(false);
            item.setOnClickListener(this);
            item.setOnLongClickListener(this);
            final View edge = item.findViewById(R.id.edge);
            MarginLayoutParams params = (MarginLayoutParams) edge.getLayoutParams();
            // The edge's current top margin is captured and handed to the entrance animation.
            final int topMargin = params.topMargin;
            final Animation animation = new ItemEntranceAnimation(this, edge, topMargin);
            animation.setDuration(300);
            animation.setAnimationListener(new EntranceAnimationListener(this, deleteView, edge));
            edge.startAnimation(animation);
            // Cover data is bound only for the Book and Magazine history types, whose entries must
            // then be Book instances. For other types the children keep whatever content they
            // already show.
            if (historyType == HistoryType.Book || historyType == HistoryType.Magazine) {
                Book e = (Book) items.get(i);
                int w = (i & 0x01) == 0 ? evenItemWidth : oddItemWidth;
                BookCellBinder.bindBook(item, e, w, false, false, deleteMode, false,
                        true);
                updateBadge(item, e);
            }

        }
    }

    /**
     * Looks up the read info for the current account and this book. A count above 20 shows as
     * "20+". A zero count or missing info hides the badge with INVISIBLE, so it keeps its space.
     * Views without a badge are left alone.
     */
    private void updateBadge(final View view, final Book e) {
        TextView badge = (TextView) view.findViewById(R.id.book_overlap_badge);
        if (badge != null) {
            BookReadInfo info = ReadRecordProvider.getReadInfo(getContext(), AccountManager
                    .getInstance().getAccountId(), e.getId());
            if (info != null && info.updateCount > 0) {
                badge.setText(info.updateCount > 20 ? "20+" : String.valueOf(info.updateCount));
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setListener(HistoryItemClickListener listener) {
        this.listener = listener;
    }

    public void setHistoryType(HistoryType type) {
        this.historyType = type;
    }

    /**
     * The entries of the child views, in child order; animateItems binds them.
     */
    public void setItems(List<IGroupable> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    // The layout request caused by addView is skipped once
    @Override
    public void requestLayout() {
        if (!suppressLayout) {
            super.requestLayout();
        }
        suppressLayout = false;
    }

    @Override
    public void addView(View child, int index) {
        // The flag makes the layout request issued inside super.addView a no-op, so adding a child
        // does not start a layout pass by itself.
        suppressLayout = true;
        super.addView(child, index);
    }

    /**
     * In normal mode the item's tag goes to onItemClick. In delete mode the item is removed first,
     * and onItemRemoved then receives the view that is already detached. Without a listener,
     * nothing happens in either mode, not even the removal.
     */
    @Override
    public void onClick(View v) {
        if (!deleteMode && listener != null) {
            listener.onItemClick(v, (IGroupable) v.getTag());
        }
        if (deleteMode && listener != null) {
            IGroupable tag = (IGroupable) v.getTag();
            removeItem(tag);
            listener.onItemRemoved(v, tag);
        }
    }

    /**
     * Matches entries by reference, and when the same object appears twice the last one wins. The
     * same index is removed from items and from the children, so both must be in the same order.
     */
    private void removeItem(IGroupable tag) {
        int remove = -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (items.get(i) == tag) {
                remove = i;
            }
        }
        items.remove(remove);
        removeViewAt(remove);
        requestLayout();
    }

    /**
     * Always consumes the long press by returning true, even when no listener is set, so no click
     * follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onLongClick(v);
        }
        return true;
    }

    public void setHistoryLongClick(OnLongClickListener l) {
        this.longClickListener = l;
    }
}
