package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * Page.
 *
 * Represents a single page or a (spread) page in an epub file.
 * A spread page holds a left and a right item, either of which may be null.
 * */
public class Page {
    /**
     * A page holds either this item alone or the left/right pair, never both. The constructors
     * guarantee at least one non-null item.
     */
    private Item mSingleItem;
    private Item mLeftItem;
    private Item mRightItem;

    /**
     * A spread page. One of leftItem and rightItem may be null, but not both.
     */
    Page(Item leftItem, Item rightItem) {
        // A spread with one empty side is allowed, for example a lone right-hand page.
        if (leftItem == null && rightItem == null) {
            throw new IllegalArgumentException("Both left and right is null");
        }
        mLeftItem = leftItem;
        mRightItem = rightItem;
    }

    /**
     * A page that contains only one spine item.
     */
    Page(Item singleItem) {
        if (singleItem == null) {
            throw new IllegalArgumentException("Single page item must not be null");
        }
        mSingleItem = singleItem;
    }

    public boolean isSingle() {
        return !isSpread();
    }

    public boolean isSpread() {
        // Only the single-item constructor sets this field, and it rejects null, so a null here
        // always means the page was built as a spread.
        return mSingleItem == null;
    }

    /**
     * 見開きページのときはnullを返す。
     * @return spine or null
     */
    public Item getSingleItem() {
        return mSingleItem;
    }

    /**
     * May be null.
     *
     * @return spine item
     */
    public Item getLeftItem() {
        return mLeftItem;
    }

    /**
     * May be null.
     *
     * @return item
     */
    public Item getRightItem() {
        return mRightItem;
    }

    /**
     * Obtains the first non-null item.
     * The priority is: left > single > right
     *
     * @return item or null
     */
    public Item getItemPriorityToLeft() {
        // Single and left/right never coexist, so the order only matters between left and right.
        // The final null branch is never reached for a constructed page.
        if (mLeftItem != null) {
            return mLeftItem;
        }
        else if (mSingleItem != null) {
            return mSingleItem;
        }
        else if (mRightItem != null) {
            return mRightItem;
        }
        else {
            return null;
        }
    }

    /**
     * Obtains the first non-null item.
     * The priority is: right > single > left
     *
     * @return item or null
     */
    public Item getItemPriorityToRight() {
        if (mRightItem != null) {
            return mRightItem;
        }
        else if (mSingleItem != null) {
            return mSingleItem;
        }
        else if (mLeftItem != null) {
            return mLeftItem;
        }
        else {
            return null;
        }
    }

    /**
     * If spread is in right-binding mode, the right item will be returned.
     * Otherwise, the left item will be returned.
     * If the preferred item is null, the other one is returned.
     *
     * If isSpread() returns false, the single item will be returned.
     *
     * @param isRightBindingSpread whether or not right-binding mode.
     * @return prior item
     */
    public Item getPriorItem(boolean isRightBindingSpread) {
        if (isSingle()) {
            return mSingleItem;
        }
        else {
            // Both sides can't be null, so the fallback side is non-null whenever the preferred
            // one is missing.
            if (isRightBindingSpread) {
                if (mRightItem != null) {
                    return mRightItem;
                }
                else {
                    return mLeftItem;
                }
            }
            else {
                if (mLeftItem != null) {
                    return mLeftItem;
                }
                else {
                    return mRightItem;
                }
            }
        }
    }
}
