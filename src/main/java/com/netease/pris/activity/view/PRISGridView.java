/*
 * Shows one page of adapter items in a fixed 2-column, 3-row grid of FrameLayout cells, and lets
 * the user drag a cell to reorder the page. loadContent fills the cells for currentPage from the
 * PageAdapter, and loadItem and updateItem refresh one item found by its id within that page. When
 * drag is enabled, every touch goes to handleTouch. A press hides the cell under the finger while
 * the DragCallback draws a bitmap copy of it, a move has shiftItems queue ShiftTask moves for the
 * cells in between, and a release lays the cell out at its last slot. Each cell's tag holds its
 * slot index, set in onLayout and rewritten by retagViews. Queued moves live in pendingMoves,
 * which is shared with a QueueWorker thread under its own monitor.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.netease.image.ImageCache;
import com.netease.pris.R;
import com.netease.pris.activity.PageAdapter;
import com.netease.pris.atom.ATOMEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PRISGridView extends ViewGroup implements ContentHost {

	public final static int COLUMN_COUNT = 2;
	public final static int ROW_COUNT = 3;
	/**
	 * Also the number of child cells initChildViews creates, so child index and slot index run
	 * over the same range, 0 to 5.
	 */
	public final static int ITEMS_PER_PAGE = COLUMN_COUNT * ROW_COUNT;
	private final static String TAG = "PRISGridView";

	private final static int INVALID_INDEX = -1;
	private PageAdapter adapter;
	OnCreateContextMenuListener contextMenuListener;

	/**
	 * Must be set through setCurrentPage before loading, because page times 6 gives the first
	 * adapter position. With the initial -1 that position would be -6.
	 */
	private int currentPage = INVALID_INDEX;
	/**
	 * Image request id obtained from the adapter for the current page. It is passed to every
	 * getItemView call and released on page reload; -1 means none has been requested.
	 */
	private int imageRequestId = INVALID_INDEX;
	ItemListener listener;
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	private int pageMargin = 0;

	private View.OnClickListener clickListener = new ItemClickListener(this);

	private OnCreateContextMenuListener itemContextMenuListener = new ItemContextMenuListener(this);

	private boolean dragEnabled = false;
	private DragCallback dragCallback;
	private int dragIndex;
	/**
	 * FIFO of ShiftTask objects, filled by enqueueMoves while holding this list's lock. While it
	 * is non-empty, new drags and drop checks are refused.
	 */
	LinkedList pendingMoves = new LinkedList();
	private Bitmap dragBitmap;
	private QueueWorker loaderThread;
	/**
	 * Besides posting work, it acts as a second busy flag: a pending message -1 blocks new drags
	 * and drop checks the same way queued moves do.
	 */
	Handler uiHandler = new UiHandler(this);
	private Rect hitRect = new Rect();
	/**
	 * The slot the dragged cell is laid out into on release. It starts as the cell's own bounds
	 * and becomes each drop target's bounds in turn.
	 */
	private Rect dragStartRect = null;
	/**
	 * Distance from the touch point to the dragged cell's top-left corner. It is subtracted from
	 * raw coordinates so the floating bitmap keeps the same grab point.
	 */
	private int dragOffsetX = -1;
	private int dragOffsetY = -1;
	private View dragView;

	/**
	 * When the two modes are equal, layer mask 3 is used for image requests; otherwise mask 2.
	 */
	private int originalMode;
	private int currentMode;

	public PRISGridView(Context context) {
		this(context, null);
	}

	public PRISGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PRISGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initChildViews();
	}

	/**
	 * Linear search of adapter positions min to max inclusive for the entry whose id equals
	 * itemID. Returns -1 for an empty id, a negative bound (for example max = -1 when the adapter
	 * is empty) or no match.
	 */
	private int findItemIndex(String itemID, int min, int max) {
		int index = -1;
		if (false == TextUtils.isEmpty(itemID) && min >= 0 && max >= 0) {
			int i;
			for (i = min; i <= max; ++i) {
				ATOMEntry item = (ATOMEntry) adapter.getItem(i);
				if (item.getId().equals(itemID)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	private View findChildAt(int x, int y, boolean includeDragView) {

		// Reuses the hitRect field instead of allocating per call, so its contents are only
		// meaningful during this loop.
		final Rect frame = hitRect;
		// Touch coordinates are view-relative while hit rects are in content space, so the scroll
		// offset is added first.
		x += getScrollX();
		y += getScrollY();
		// Scans from the last child down so the top-most overlapping child wins. Only visible
		// children count.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child != null && child.getVisibility() == View.VISIBLE) {
				if (child == dragView && true != includeDragView) {
					continue;
				}
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return child;
				}
			}
		}
		return null;
	}

	private void handleTouch(MotionEvent ev) {
		int action = ev.getAction();

		int eventX = (int) ev.getX();
		int eventY = (int) ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A drag starts only when none is active, no moves are queued and no message -1 is
			// pending, so a new grab cannot overlap running shift moves.
			if (null == dragView && pendingMoves.isEmpty() && false == uiHandler.hasMessages(-1)) {
				dragView = findChildAt(eventX, eventY, true);
				if (dragView != null) {
					dragOffsetX = eventX - dragView.getLeft();
					dragOffsetY = eventY - dragView.getTop();
					// Records the cell's current slot so the release can put it back, or onto the
					// latest drop slot.
					dragStartRect = new Rect(dragView.getLeft(), dragView.getTop(), dragView.getLeft()
							+ dragView.getWidth(), dragView.getTop() + dragView.getHeight());
					startDrag(dragView, (int) ev.getRawX(), (int) ev.getRawY());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragView != null) {
				final int rawX = (int) ev.getRawX();
				final int rawY = (int) ev.getRawY();
				updateDrag(rawX, rawY);
				checkDropTarget(eventX, eventY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragView != null) {
				// dragStartRect was moved to the last drop target's bounds by checkDropTarget, so
				// the cell lands in the slot it was dropped on.
				dragView.layout(dragStartRect.left, dragStartRect.top, dragStartRect.right, dragStartRect.bottom);
				endDrag();
				dragStartRect = null;
				dragView = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the cell's drawing cache into a new Bitmap for the callback, placed at the raw touch
	 * point minus the grab offset. The cell is made INVISIBLE rather than GONE, so it keeps its
	 * layout slot.
	 */
	private void startDrag(View dragView2, int rawX, int rawY) {
		if (dragView2 != null && dragCallback != null) {
			dragView2.setDrawingCacheEnabled(true);
			dragBitmap = Bitmap.createBitmap(dragView2.getDrawingCache());
			dragCallback.onDragStart(rawX - dragOffsetX, rawY - dragOffsetY, dragBitmap);
		}
		dragView2.setVisibility(View.INVISIBLE);
	}

	// Moves every view between the dragged one and the target one slot towards the dragged view's old place.
	private void shiftItems(View dragView2, View targetView) {

		if (dragView2 == null || targetView == null || dragView2 == targetView) {
			return;
		}

		// Tags are slot indices; every child is expected to carry an Integer tag.
		int oldIndex = (Integer) dragView2.getTag();
		int newIndex = (Integer) targetView.getTag();
		ArrayList shiftedViews = new ArrayList();
		ArrayList shiftedTasks = new ArrayList();
		// Each shifted view is queued to move into the previous view's rect, starting from the
		// dragged cell's slot. Dragging slot 1 onto slot 4 queues 2→slot 1, 3→slot 2 and 4→slot 3.
		Rect oldRect = new Rect(dragStartRect);

		if (oldIndex < newIndex) {
			for (int i = oldIndex + 1; i <= newIndex; i++) {
				Rect newRect = new Rect();
				View view = findChildByTag(i);
				newRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				shiftedTasks.add(new ShiftTask(this, view, newRect, oldRect));
				shiftedViews.add(view);
				oldRect = new Rect(newRect);
			}
		} else {
			for (int i = oldIndex - 1; i >= newIndex; i--) {
				Rect newRect = new Rect();
				View view = findChildByTag(i);
				newRect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
				shiftedTasks.add(new ShiftTask(this, view, newRect, oldRect));
				shiftedViews.add(view);
				oldRect = new Rect(newRect);
			}
		}

		// Appending the dragged view last gives it the target's index. In the example above,
		// retagging [2, 3, 4, dragged] ascending from 1 yields tags 1, 2, 3, 4; the reverse drag
		// from 4 to 1 yields 4, 3, 2, 1.
		shiftedViews.add(dragView2);
		retagViews(shiftedViews, oldIndex, 1, oldIndex < newIndex);
		enqueueMoves(shiftedTasks);
	}

	/**
	 * Attaches only a view without a parent, so a view the adapter reused from the container's
	 * first child stays as it is. Item views must be RelativeLayoutEx because of the cast for the
	 * selector.
	 */
	private void addItemView(ViewGroup container, View itemView) {
		if (container != null && itemView != null && itemView.getParent() == null) {
			itemView.setOnClickListener(clickListener);
			itemView.setOnCreateContextMenuListener(itemContextMenuListener);
			itemView.setFocusable(true);
			((RelativeLayoutEx) itemView).setSelector(R.drawable.main_grid_listselector);
			container.addView(itemView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		}
	}

	/**
	 * Tasks are appended and notify() is called while holding the queue's lock, which wakes one
	 * thread waiting on it. The worker thread is created and started only on the first call that
	 * brings tasks, and is reused afterwards.
	 */
	private void enqueueMoves(ArrayList tasks) {
		if (tasks != null) {
			synchronized (pendingMoves) {
				Iterator it = tasks.iterator();
				while (it.hasNext()) {
					ShiftTask task = (ShiftTask) it.next();
					pendingMoves.addLast(task);
				}
				pendingMoves.notify();
			}

			if (loaderThread == null) {
				loaderThread = new QueueWorker(this);
				loaderThread.start();
			}
		}
	}

	/**
	 * Tag of the view at list position i is firstIndex plus or minus i times step, depending on
	 * ascend.
	 */
	private void retagViews(ArrayList views, int firstIndex, int step, boolean ascend) {
		if (views != null && views.size() != 0) {
			if (ascend) {
				for (int i = 0; i < views.size(); i++) {
					int newIndex = firstIndex + i * step;
					View v = (View) views.get(i);
					v.setTag(Integer.valueOf(newIndex));
				}

			} else {
				for (int i = 0; i < views.size(); i++) {
					int newIndex = firstIndex - i * step;
					View v = (View) views.get(i);
					v.setTag(Integer.valueOf(newIndex));
				}
			}
		}
	}

	/**
	 * Creates the six empty cells in slot order. getPageChild, getItemPosition and onLayout all
	 * rely on child index equalling slot index.
	 */
	private void initChildViews() {

		Context context = getContext();
		FrameLayout containter = null;
		for (int i = 0; i < ITEMS_PER_PAGE; ++i) {
			containter = new FrameLayout(context);
			addView(containter, i);
		}

	}

	private void updateDrag(int rawX, int rawY) {
		if (dragCallback != null) {
			dragCallback.onDragMove(rawX - dragOffsetX, rawY - dragOffsetY);
		}
	}

	/**
	 * Releases the previous page's images under mask 256 before a new request id is fetched.
	 */
	private void clearImageCache() {
		if (imageRequestId >= 0) {
			ImageCache.getInstance().release(imageRequestId, 256);
		}
	}

	/**
	 * Runs only while no moves are queued or pending. The target's bounds are read before
	 * shiftItems, so dragStartRect stores the target's slot.
	 */
	private void checkDropTarget(int eventX, int eventY) {
		if (pendingMoves.isEmpty() && false == uiHandler.hasMessages(-1)) {
			View newDropTarget = findChildAt(eventX, eventY, false);
			if (newDropTarget != null) {
				int newDropLeft = newDropTarget.getLeft();
				int newDropTop = newDropTarget.getTop();
				int newDropRight = newDropTarget.getRight();
				int newDropBottom = newDropTarget.getBottom();
				shiftItems(dragView, newDropTarget);
				dragStartRect.set(newDropLeft, newDropTop, newDropRight, newDropBottom);
			}
		}
	}

	/**
	 * Called only while dragView is non-null. It recycles the bitmap made in startDrag, after
	 * which the callback must not draw it.
	 */
	private void endDrag() {
		dragView.setVisibility(View.VISIBLE);
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		if (dragCallback != null) {
			dragCallback.onDragEnd();
		}
	}

	/**
	 * For a width of 720 and spacing 10, each cell is (720 - 10) / 2 = 355 wide.
	 */
	private int measureCellWidth(int widthMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		return (size - horizontalSpacing * (COLUMN_COUNT - 1)) / COLUMN_COUNT;
	}

	/**
	 * For a height of 1200 and spacing 10, each cell is (1200 - 20) / 3 = 393 high, the fraction
	 * truncated.
	 */
	private int measureCellHeight(int heightMeasureSpec) {
		int size = MeasureSpec.getSize(heightMeasureSpec);

		return (size - verticalSpacing * (ROW_COUNT - 1)) / ROW_COUNT;
	}

	/**
	 * The cast assumes every child carries an Integer tag, which onLayout sets for each child that
	 * is not GONE.
	 */
	private View findChildByTag(int tag) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child != null && ((Integer) child.getTag()).intValue() == tag) {
				return child;
			}
		}
		return null;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Maps a cell to its adapter position, for example page 2, cell 3 → 15. Returns -1 if parent
	 * is not one of the cells.
	 */
	protected int getItemPosition(ViewParent parent) {

		int position = INVALID_INDEX;

		for (int i = 0; i < getChildCount(); ++i) {
			if (getChildAt(i) == parent) {
				position = currentPage * ITEMS_PER_PAGE + i;
			}
		}

		return position;
	}

	@Override
	public Object queryEvent(int queryId, int paramID, Object param) {
		return null;
	}

	public void setHorizontalSpacing(int spacing) {
		this.horizontalSpacing = spacing;
	}

	@Override
	public void setModes(int currentMode, int originalMode) {
		this.currentMode = currentMode;
		this.originalMode = originalMode;
	}

	@Override
	public void setPageEnabled(int layer, boolean enable) {

	}

	public void setContextMenuListener(OnCreateContextMenuListener l) {
		contextMenuListener = l;
	}

	public void setAdapter(PageAdapter adapter) {
		this.adapter = adapter;
	}

	public void setDragCallback(DragCallback callback) {
		this.dragCallback = callback;
	}

	public void setListener(ItemListener l) {
		this.listener = l;
	}

	@Override
	public boolean loadItem(String itemID) {
		if (adapter == null) {
			return false;
		}

		int start = currentPage * ITEMS_PER_PAGE;
		int end = start + ITEMS_PER_PAGE - 1;
		int max = adapter.getTotalCount() - 1;
		if (end > max) {
			end = max;
		}
		int index = findItemIndex(itemID, start, end);
		if (index < 0) {
			return false;
		}
		FrameLayout container = (FrameLayout) getPageChild(index - start);
		// The container's first child, possibly null, is handed to the adapter for reuse.
		int layerMask = currentMode == originalMode ? 3 : 2;
		View itemView = adapter.getItemView(index, container, container.getChildAt(0), imageRequestId, layerMask);
		addItemView(container, itemView);
		return true;
	}

	public void setVerticalSpacing(int spacing) {
		this.verticalSpacing = spacing;
	}

	@Override
	public boolean handleEvent(int layerID, int what, Object obj) {
		return false;
	}

	@Override
	public boolean updateItem(String itemID) {
		if (adapter == null) {
			return false;
		}

		int start = currentPage * ITEMS_PER_PAGE;
		int end = start + ITEMS_PER_PAGE - 1;
		int max = adapter.getTotalCount() - 1;
		if (end > max) {
			end = max;
		}
		int index = findItemIndex(itemID, start, end);
		if (index < 0) {
			return false;
		}
		FrameLayout container = (FrameLayout) getPageChild(index - start);
		adapter.updateItemView(index, itemID, container.getChildAt(0));
		return true;
	}

	public View getPageChild(int index) {
		return index >= 0 && index < ITEMS_PER_PAGE ? getChildAt(index) : null;
	}

	public void setCurrentPage(int index) {
		this.currentPage = index;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (true != dragEnabled) {
			return super.dispatchTouchEvent(event);
		} else {
			handleTouch(event);
			return true;
		}
	}

	@Override
	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}

	public void setDragIndex(int index) {
		dragIndex = index;
	}

	@Override
	public void loadContent(int imageID) {
		if (adapter != null) {
			clearImageCache();
			imageRequestId = adapter.getImageRequestId(currentPage);
			int layerMask = currentMode == originalMode ? 3 : 2;

			int first = currentPage * ITEMS_PER_PAGE;
			int last = adapter.getTotalCount() - 1;
			FrameLayout container;
			int i = 0;
			while (first <= last && i < ITEMS_PER_PAGE) {
				// first is incremented before use, hence first - 1 in the getItemView call.
				first++;
				container = (FrameLayout) getPageChild(i);
				container.setVisibility(View.VISIBLE);
				addItemView(container, adapter.getItemView(first - 1, container, container.getChildAt(0), imageRequestId, layerMask));
				i++;
			}

			// Cells past the last item stay hidden.
			while (i < ITEMS_PER_PAGE) {
				container = (FrameLayout) getPageChild(i);
				container.setVisibility(View.INVISIBLE);
				i++;
			}
		}
	}

	@Override
	public void onPageChanged(int page) {

	}

	@Override
	public void onImageReleased(int currentMode) {
		// Uses the passed mode, not the stored currentMode, to pick layer mask 3 or 2.
		ImageCache.getInstance().release(imageRequestId, currentMode == originalMode ? 3 : 2);
	}

	public void setPageMargin(int pageMargin) {
		this.pageMargin = pageMargin;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		for (int row = 0; row < ROW_COUNT; row++) {
			for (int col = 0; col < COLUMN_COUNT; col++) {
				int index = row * COLUMN_COUNT + col;
				View child = getChildAt(index);
				if (child != null) {
					if (child.getVisibility() == GONE) {
						continue;
					}
					int width = child.getMeasuredWidth();
					int height = child.getMeasuredHeight();
					int childLeft = (width + horizontalSpacing) * col;
					int childTop = (height + verticalSpacing) * row;
					child.layout(childLeft, childTop, childLeft + width, childTop + height);
					child.setTag(new Integer(index));
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}

		int cellWidth = measureCellWidth(widthMeasureSpec);
		int cellHeight = measureCellHeight(heightMeasureSpec);
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.AT_MOST);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			measureChild(child, childWidthMeasureSpec, childheightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		return true;
	}

}
