/*
 * Mirrors page order for a horizontal pager. In inverse mode, which is the default, the adapter is
 * wrapped in a ReversibleViewPagerAdapter. Page indices passed to setCurrentPage and getViewAt,
 * returned by getCurrentPage and reported by onPageSelected are mapped between the caller's
 * dataset order and the parent pager's view order. Snap positions and start/end queries swap
 * sides. The mode must be chosen before an adapter is attached.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal ViewPager.
 * Currently does not support setRTL() after an adapter is attached.
 *
 */
public class HorizontalViewPager extends AbsViewPager {

	/**
	 * Defaults to right-to-left, so pages are mirrored unless setRTL(false) is called before any
	 * adapter is set.
	 */
	private boolean INVERSE = true;

	public HorizontalViewPager(Context context) {
		super(context, false);
	}

	public HorizontalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs, false);
	}

	/**
	 * Set right to left mode.
	 * @param isRTL flag of right to left mode
	 */
	public void setRTL(boolean isRTL) {
		// The wrapper adapter captures the flag when setAdapter runs, so a later change would
		// leave the wrapper and this class's index mapping disagreeing.
		if (getAdapter() != null) {
			throw new IllegalStateException("setRTL() cannot be called if adapter is not null");
		}
		INVERSE = isRTL;
	}

	@Override
	public void setAdapter(ViewPagerAdapter adapter) {
		if (adapter == null) {
			super.setAdapter(null);
		} else {
			// The wrapper gets the flag as it stands now; null clears the adapter without
			// wrapping.
			super.setAdapter(new ReversibleViewPagerAdapter(adapter, INVERSE));
		}
	}

	@Override
	public void setCurrentPage(int pageIndex) {
		super.setCurrentPage(convertedPosition(pageIndex));
	}

	@Override
	public void setCurrentPage(int pageIndex, boolean smoothScroll) {
		super.setCurrentPage(convertedPosition(pageIndex), smoothScroll);
	}

	@Override
	public int getCurrentPage() {
		return convertedPosition(super.getCurrentPage());
	}

	@Override
	public View getViewAt(int pageIndex) {
		return super.getViewAt(convertedPosition(pageIndex));
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		super.setOnPageChangeListener(new ReversedPageChangeListener(onPageChangeListener));
	}

	@Override
	public SnapPosition getPositionInPage() {
		return convertedPosition(super.getPositionInPage());
	}

	@Override
	public void snapToPosition(SnapPosition snapPoint) {
		super.snapToPosition(convertedPosition(snapPoint));
	}

	@Override
	public void snapToCenterOf(SnapPosition snapPoint) {
		super.snapToCenterOf(convertedPosition(snapPoint));
	}

	@Override
	public boolean isSnappedToStart() {
		// In inverse mode the dataset's start lies at the view's end, so the parent's side query
		// is swapped; the three methods below follow the same rule.
		return INVERSE ? super.isSnappedToEnd() : super.isSnappedToStart();
	}

	@Override
	public boolean isSnappedToEnd() {
		return INVERSE ? super.isSnappedToStart() : super.isSnappedToEnd();
	}

	@Override
	public boolean isOnlyStartHalfAreaIsShown() {
		return INVERSE ? super.isOnlyEndHalfAreaIsShown() : super.isOnlyStartHalfAreaIsShown();
	}

	@Override
	public boolean isOnlyEndHalfAreaIsShown() {
		return INVERSE ? super.isOnlyStartHalfAreaIsShown() : super.isOnlyEndHalfAreaIsShown();
	}

	@Override
	public void setLastSnapPosition(SnapPosition pos) {
		super.setLastSnapPosition(convertedPosition(pos));
	}

	/**
	 * Converts a position of view to a position of dataset (reversed in inverse mode).
	 * @param position position of view
	 * @return position of dataset
	 */
	private int convertedPosition(int position) {
		if (INVERSE) {
			// Mirrors the index around the middle: with 5 pages, view 0 is dataset 4 and view 4 is
			// dataset 0. Applying it twice gives back the first index, so the same method converts
			// in both directions. It needs an adapter to read the page count.
			return getAdapter().getCount() - position - 1;
		} else {
			return position;
		}
	}

	/**
	 * Null passes through unchanged; START and END swap in inverse mode, and any other value
	 * throws.
	 */
	private SnapPosition convertedPosition(SnapPosition position) {
		if (position == null) {
			return null;
		}
		if (position == SnapPosition.START) {
			return INVERSE ? SnapPosition.END : SnapPosition.START;
		} else if (position == SnapPosition.END) {
			return INVERSE ? SnapPosition.START : SnapPosition.END;
		}
		throw new IllegalArgumentException();
	}

	/**
	 * PageChangeListener that converts the selected page position.
	 *
	 */
	class ReversedPageChangeListener implements OnPageChangeListener {

		private final OnPageChangeListener listener;


		/**
		 * Only onPageSelected converts its index; the scroll and load callbacks forward their
		 * arguments as given.
		 */
		public ReversedPageChangeListener(OnPageChangeListener onPageChangeListener) {
			listener = onPageChangeListener;
		}

		@Override
		public void onPageSelected(int pageIndex) {
			listener.onPageSelected(convertedPosition(pageIndex));
		}

		@Override
		public void onScrollChanged(View page, int l, int t, int oldl, int oldt) {
			listener.onScrollChanged(page, l, t, oldl, oldt);
		}

		@Override
		public void onScrollStarted() {
			listener.onScrollStarted();
		}

		@Override
		public void notifyLoad(int position) {
			listener.notifyLoad(position);
		}
	}

}
