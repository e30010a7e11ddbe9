/*
 * Provides a list whose header stretches when the user drags down from the very top, turns a guide
 * arrow, and starts a refresh on release. The same header also shows a section title, a summary
 * and a cover image with a fade-in. Touches go through dispatchTouchEvent, which moves state from
 * 0 to 1 (list at top, set in checkAtTop), then to 2 (pulling), then to 3 (refreshing, set in
 * triggerRefresh). The header parts are created only in initHeader, so it must run before
 * setSubInfo, finishRefresh, setHeaderImageListener and the other methods that use them. The cover
 * image is loaded in two steps: headerImage first fetches the URL, then an ImageRequest built from
 * that bitmap delivers its result to onTaskSucceeded, which shows it in shadowImage.
 */
package com.netease.pris.activity.view.newListStyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.util.view.ViewUtils;
import com.netease.framework.ShadowImageView;
import com.netease.framework.task.ImageRequest;
import com.netease.framework.task.TaskListener;
import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.HeaderArrowView;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.VersionUtils;
import com.netease.service.image.request.ImageRequestFactory;

public class SubRefreshableListView extends ListView implements TaskListener, RefreshStateHolder {

    /**
     * Null until initHeader inflates it; almost every header method dereferences it without a
     * check.
     */
    protected SubRefreshableHeaderView headerView;

    /**
     * Set to -1 on up or cancel, which makes later move events skip all pull handling until the
     * next down.
     */
    private int activePointerId;

    /**
     * Set only on down, so the horizontal check in the first pull move measures from where the
     * finger landed.
     */
    private float lastTouchX;

    /**
     * Updated on every handled move, so each diff is the movement since the previous event, not
     * since the touch began.
     */
    private float lastTouchY;

    protected boolean loading = false;

    private PullListener pullListener;

    // 0: 空闲, 1: 位于顶部可开始下拉, 2: 下拉中, 3: 刷新中
    private int state = 0;

    /**
     * System touch slop in pixels, used as the minimum step that can start a pull.
     */
    private int touchSlop = 0;

    /**
     * When true, dispatchTouchEvent passes every event straight to ListView and no pull is
     * tracked.
     */
    private boolean interceptTouch = false;

    /**
     * Passed to UpdateTask.onRefresh: true after a user pull, false after finishRefresh.
     */
    private boolean refreshing = false;

    private UpdateTask updateTask;

    private HeaderArrowView refreshArrowPannel;

    /**
     * Half of the screen width minus the panel width; one full arrow turn equals a pull of this
     * many pixels beyond the rest height.
     */
    private int rotateRange = 0;

    private final int headerStyle = 1;

    private UrlImageView headerImage;

    private TextView titleText;

    private TextView summaryText;

    private ShadowImageView shadowImage;

    private Handler handler;

    private Animation fadeAnimation;

    private int screenWidth = 0;

    /**
     * Width and height requested for the processed cover: screen width plus the border dimension.
     */
    private int imageSize = 0;

    private View moreView;

    /**
     * Only a task result carrying this id is shown, so results of older cover requests are
     * dropped.
     */
    private int pendingImageTaskId = -1;

    /**
     * onPullStart fires when a drag first qualifies as a pull; onPullReset fires while pulling
     * whenever the header is no taller than its rest height.
     */
    public interface PullListener {
        void onPullReset();

        void onPullStart();
    }

    /**
     * header状态改变时的回调
     * 
     * 
     */
    public interface HeaderViewChangedListener {

        public void onViewChanged(View view, boolean isPullReady);

        public void onViewUpdateFinish(View view);

        public void onViewUpdating(View view);

    }

    /**
     * 下拉刷新回调
     * 
     * 
     */
    public interface UpdateTask {
        /**
         * Receives false when the refresh came from finishRefresh and true when it came from the
         * user releasing a pull.
         */
        public void onRefresh(boolean bCanRetry);
    }

    public SubRefreshableListView(Context context) {
        this(context, null);
    }

    public SubRefreshableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the plain setup runs here; the header is built later by initHeader.
     */
    public SubRefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * The cover argument is not used; this only collapses the header.
     */
    public void onRefreshComplete(String cover) {
        collapseHeader();
    }

    private void initViews() {

        state = 0;

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        screenWidth = PhoneUtil.getScreenWidth(getContext());

        imageSize = screenWidth
                + getContext().getResources().getDimensionPixelSize(R.dimen.border_image_height);

        handler = new Handler();

        fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeAnimation.setDuration(200);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        // setOverScrollMode exists from API level 9, hence the version check.
        if (VersionUtils.getSdkVersion() >= 9 && AndroidUtil.shouldDisableOverScroll()) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

    }

    /**
     * Builds the header: inflates the section info layout, places it inside the refreshable header
     * view, sizes the title and sets the rest height.
     */
    public void initHeader() {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        LinearLayout sectionLayout = (LinearLayout) inflater.inflate(
                R.layout.section_header_info_layout, null);
        headerImage = (UrlImageView) sectionLayout.findViewById(R.id.sub_header_image);
        titleText = (TextView) sectionLayout.findViewById(R.id.title_text);
        summaryText = (TextView) sectionLayout.findViewById(R.id.section_related_info);
        moreView = sectionLayout.findViewById(R.id.index_section_more);

        headerView = (SubRefreshableHeaderView) LayoutInflater.from(getContext()).inflate(
                R.layout.subscribe_refreshable_header_view, null, false);

        int finalWidth = getContext().getResources().getDimensionPixelSize(
                R.dimen.left_pannel_layout_width);

        // Example: screen 1080 px and panel width 600 px give (1080 - 600) / 2 = 240, and setup
        // then receives 0.6 * 240 = 144.
        rotateRange = (screenWidth - finalWidth) / 2;

        headerView.setup(this, screenWidth, (int)(0.6f * (float)rotateRange));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds of the "more" drawable to learn its width, without decoding its
        // pixels.
        options.inJustDecodeBounds = true;
        float dscd = getContext().getResources().getDisplayMetrics().density;
        BitmapFactory.decodeResource(getContext().getResources(), R.drawable.article_list_title_more, options);
        int leftBigMargin = getContext().getResources().getDimensionPixelSize(R.dimen.index_section_item_left_big_margin);
        int rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources()
                .getDisplayMetrics());
        // The title gets the screen width minus both side margins, the icon width times density
        // and 2 dp, so it cannot overlap the icon.
        int maxTextWidth = screenWidth - leftBigMargin * 2 - (int)(options.outWidth * dscd) - rightPadding;
        titleText.setMaxWidth(maxTextWidth);

        shadowImage = (ShadowImageView) headerView.findViewById(R.id.section_shadow);
        shadowImage.setShadowColor(SkinManager.getInstance(getContext()).getColor(
                R.color.sub_header_shadow_bg_color));

        // Index 1 puts the section layout after the header view's first child.
        headerView.addView(sectionLayout, 1);

        // Added as a non-selectable header, so it is not treated as a list item.
        addHeaderView(headerView, null, false);

        if (sectionLayout != null) {
            // The rest height equals the panel width dimension; setHeaderHeight and the
            // onPullReset check both measure from it.
            headerView.setHeadInitHeight(finalWidth);
        }
    }

    /**
     * Relies on initHeader having set these three views.
     */
    public void setHeaderImageListener(View.OnClickListener clickListener) {
        headerImage.setOnClickListener(clickListener);
        summaryText.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);
    }

    public View getListHeaderView() {
        return headerView;
    }

    public void applyTheme() {
        if (shadowImage != null) {
            shadowImage.setShadowColor(SkinManager.getInstance(getContext()).getColor(
                    R.color.sub_header_shadow_bg_color));
        }
        if (headerImage != null) {
            headerImage.invalidate();
        }
    }

    /**
     * Each field is null-checked, so this is callable even if initHeader never ran.
     */
    public void release() {

        if (headerView != null) {
            ViewUtils.recycleView(headerView);
        }

        if (headerImage != null) {
            headerImage.setOnClickListener(null);
        }

        if (summaryText != null) {
            summaryText.setOnClickListener(null);
        }

        if (moreView != null) {
            moreView.setOnClickListener(null);
        }
    }

    public int getHeadTitleLocationInWindow() {

        int location[] = new int[2];
        titleText.getLocationInWindow(location);

        // Window Y of the title's top plus its measured height, i.e. the Y of its bottom edge.
        return location[1] + titleText.getMeasuredHeight();
    }

    public void onSubscribed() {

        summaryText.setVisibility(View.GONE);
    }

    public void setSubInfo(Subscribe subInfo) {

        if (subInfo == null) {
            return;
        }

        // The summary is hidden for subscribed sources and when there is no summary text.
        if (subInfo.isSubscribed() || TextUtils.isEmpty(subInfo.getSummary())) {
            summaryText.setVisibility(View.GONE);
        } else {
            summaryText.setText(subInfo.getSummary());
            summaryText.setVisibility(View.VISIBLE);
        }

        titleText.setText(subInfo.getTitle());

        String headerImageUrl = subInfo.getSourceListCoverImage();
        loadCoverImage(headerImageUrl);
    }

    @Override
    public void onTaskSucceeded(final int taskType, final int status, int taskId, final Object result) {
        if (taskId != pendingImageTaskId) {
            return;
        }
        
        if (result != null && result instanceof Bitmap) {
            final Bitmap bitmap = (Bitmap) result;

            if (handler != null) {
                // handler was created in initViews, so it posts to the thread that constructed the
                // view.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (shadowImage != null) {
                            shadowImage.setImageBitmap(bitmap);
                            shadowImage.startAnimation(fadeAnimation);
                            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (shadowImage != null) {
                                        // Clears the finished fade so the image stays at full
                                        // opacity.
                                        shadowImage.clearAnimation();
                                    }
                                }

                            });
                        }

                    }

                });
            }

        }
    }

    @Override
    public void onTaskFailed(int taskType, int status, int taskId, Object result) {

    }

    /**
     * Does nothing for an empty URL, or when headerImage already has a URL, so only the first
     * cover set on the view is loaded.
     */
    public void loadCoverImage(final String coverUrl) {

        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }

        if (!TextUtils.isEmpty(headerImage.getImageUrl())) {
            return;
        }

        headerImage.setImageGetListener(new UrlImageView.ImageGetListener() {

            @Override
            public void onImageGet(Bitmap bitmap) {
                // Nothing is requested when headerImage failed to produce a bitmap.
                if (bitmap == null) {
                    return;
                }

                ImageRequest imageTask = ImageRequestFactory.create(coverUrl, bitmap, imageSize,
                        imageSize, 80);
                imageTask.addListener(SubRefreshableListView.this);
                ImageLoader imageLoader = ImageLoader.getInstance();
                // The id is stored before the task is queued, so a fast result is not dropped as
                // stale.
                pendingImageTaskId = imageTask.getTaskId();
                imageLoader.getTaskManager().addTask(imageTask);
            }

        });

        headerImage.setProperty(2, -1, -1, 2, 0);
        headerImage.loadImage(coverUrl, false);
    }

    public void setTitleImageBg(Bitmap background) {
        shadowImage.setImageBitmap(background);
    }

    public void setNeedInterceptTouch(boolean intercept) {
        interceptTouch = intercept;
    }

    public void setOnUpdateTask(UpdateTask ut) {
        updateTask = ut;
    }

    /**
     * 滚动到顶部并触发刷新
     */
    public void finishRefresh() {
        // 正在刷新时不重复触发。
        if (state == 3) {
            return;
        }

        // 先强制将上次列表滚到顶部。
        setSelectionFromTop(0, 0);
        headerView.prepareRefresh();
        triggerRefresh(true);
    }

    public void setOnHeaderViewChangedListener(HeaderViewChangedListener hvl) {
        headerView.headerViewChangedListener = hvl;
    }

    public void setOnListviewPullListener(PullListener listener) {
        pullListener = listener;
    }

    /**
     * If the header allows a refresh, this notifies updateTask, starts the header animation and
     * sets state 3. Otherwise it only collapses the header and leaves state as it was.
     */
    private void triggerRefresh(boolean canceled) {
        if (headerView.canRefresh()) {
            this.refreshing = !canceled;
            if (updateTask != null) {
                updateTask.onRefresh(this.refreshing);
            }
            headerView.startRefresh();
            state = 3;
        } else {
            headerView.updateState(0);
        }
    }

    /**
     * Does not touch state, so after a refresh state stays 3 and pull handling stays off until
     * setState changes it.
     */
    public void collapseHeader() {
        headerView.updateState(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean bRet = false;

        try {

            if (interceptTouch) {
                return super.dispatchTouchEvent(ev);
            }

            // 刷新过程中不处理下拉。
            if (state == 3) {
                return super.dispatchTouchEvent(ev);
            }

            final int action = ev.getAction();
            // ACTION_MASK removes the pointer index bits, so the pointer actions match their
            // constants.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    this.activePointerId = ev.getPointerId(0);
                    this.lastTouchY = ev.getY();
                    this.lastTouchX = ev.getX();
                    // On a down at the top of the list, state becomes 1 so the next move may start
                    // a pull.
                    checkAtTop();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    this.activePointerId = -1;
                    // Releasing while pulling calls triggerRefresh(false), which gives
                    // onRefresh(true) if the header can refresh.
                    if (state == 2) {
                        this.refreshing = false;
                        triggerRefresh(false);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.activePointerId == -1) {
                        break;
                    }
                    // Checks the top again, since the drag may have scrolled the list up to its
                    // top.
                    if (state == 0) {
                        checkAtTop();
                    }

                    if (state == 1) {
                        final int pointerIndex = ev.findPointerIndex(this.activePointerId);

                        final float y = ev.getY(pointerIndex);
                        final float x = ev.getX(pointerIndex);

                        final int diff = (int) (y - this.lastTouchY);
                        final int xdiff = (int) (x - this.lastTouchX);

                        this.lastTouchY = y;

                        // Drops back to state 0 unless the step goes down, is more vertical than
                        // horizontal, is at least touchSlop, and y is at least touchSlop. Example
                        // with slop 24: a move from y 300 to 330 with 5 px of x change starts a
                        // pull.
                        if (diff <= 0 || Math.abs(diff) < Math.abs(xdiff)
                                || Math.abs(diff) < touchSlop || Math.abs(y) < touchSlop) {
                            state = 0;
                        } else {
                            state = 2;

                            if (pullListener != null) {
                                pullListener.onPullStart();
                            }
                        }
                    }

                    if (state == 2) {
                        final int pointerIndex = ev.findPointerIndex(this.activePointerId);

                        final float y = ev.getY(pointerIndex);

                        final int diff = (int) (y - this.lastTouchY);

                        this.lastTouchY = y;

                        if (headerView != null) {
                            int height = headerView.getHeight();
                            // The header grows by 5/9 of the finger movement, with Java integer
                            // division: diff 18 adds 10 px, and diff -5 gives -25 / 9 = -2.
                            setHeaderHeight(height + diff * 5 / 9);

                            // Uses the height before this update, so onPullReset fires on the move
                            // where the header is still at or below its rest height.
                            if (height <= headerView.getHeadInitHeight()) {
                                if (pullListener != null) {
                                    pullListener.onPullReset();
                                }
                            }
                        }

                        return super.dispatchTouchEvent(ev);
                    }
                    break;
                }
                // A second finger going down becomes the active pointer, and later diffs are
                // measured from its Y.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final int index = ev.getActionIndex();
                    this.lastTouchY = ev.getY(index);
                    this.activePointerId = ev.getPointerId(index);
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lets a remaining finger take over the drag when the active one lifts.
                    handlePointerUp(ev);
                    break;
                }
            }

            bRet = super.dispatchTouchEvent(ev);

        } catch (Exception e) {
            // Any exception during dispatch is swallowed and the event is reported as consumed.
            bRet = true;
        }

        return bRet;
    }

    private void handlePointerUp(final MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);

        if (pointerId == this.activePointerId) {
            // If the lifted finger was the active one, the other of the first two pointers takes
            // over.
            final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);
            this.lastTouchY = ev.getY(newPointerIndex);
            this.activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    /**
     * Lets code outside this class overwrite the pull state through RefreshStateHolder, for
     * example to leave state 3.
     */
    @Override
    public void setState(int s) {
        state = s;
    }

    public void setHeaderRotateView(HeaderArrowView view) {
        refreshArrowPannel = view;
    }

    private void setHeaderHeight(int newHeight) {
        if (refreshArrowPannel != null) {
            int ends = newHeight - headerView.getHeadInitHeight();
            int angle = 0;
            if (ends > 0) {
                // Angle equals extra height divided by rotateRange, times 360. Example:
                // rotateRange 240 and 60 px above rest give 90 degrees; at or below rest the angle
                // is 0.
                angle = (int) (((float)Math.abs(ends) / (float) rotateRange) * 360);
            }

            // The arrow is turned only while it is visible, but the header height is always
            // applied.
            if (refreshArrowPannel.getVisibility() == View.VISIBLE) {
                refreshArrowPannel.setOrientation(angle);
            }
        }

        headerView.setHeaderHeight(newHeight);
    }

    /**
     * Does the same as finishRefresh: scrolls to the top and starts a refresh.
     */
    public void endRefresh() {
        finishRefresh();
    }

    private boolean checkAtTop() {

        // An empty list counts as at top, but this case returns before state is set to 1.
        if (getChildCount() == 0) {
            return true;
        }

        boolean bAtTop = false;

        int topPadding = getPaddingTop();

        int first = this.getFirstVisiblePosition();
        View one = this.getChildAt(0);

        // At top only when the first adapter position is showing and its top sits exactly at the
        // top padding.
        if (first == 0 && one.getTop() == topPadding) {
            bAtTop = true;
        } else {
            bAtTop = false;
        }

        if (bAtTop) {
            state = 1;
        }

        return bAtTop;
    }

}
