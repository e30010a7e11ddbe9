/*
 * A single tab of TabPageIndicator. Its title, hot-mark and tip-mark children are found once the
 * layout is inflated. The icon is drawn as the title's top compound drawable. The icon and
 * background resource ids are remembered so applySkin can re-map them through SkinManager after a
 * skin change. The hot and tip marks exclude each other: setting either one updates the visibility
 * of both.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class TabView extends RelativeLayout {

    private int index;

    private TextView titleView;

    private ImageView hotImage;

    private ImageView tipImage;

    private boolean newMessageFlag = false;

    private boolean tipMessageFlag = false;

    private Context context;

    /**
     * -1 means no adapter-supplied background; hasTabBg treats only positive ids as set.
     */
    private int tabBgResId = -1;

    /**
     * Stays -1 until setIconResousId, so applySkin leaves tabs without an icon alone.
     */
    private int iconResId = -1;

    public TabView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.context = context;
    }

    public TabView(Context context) {

        this(context, null, 0);

        this.context = context;
    }

    public TabView(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

        this.context = context;
    }

    /**
     * The child views are null until inflation finishes, so the title setters work only on tabs
     * inflated from a layout.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.title);
        hotImage = (ImageView) findViewById(R.id.hot_image);
        tipImage = (ImageView) findViewById(R.id.tip_image);
    }

    /**
     * The raw id is stored, and the drawable applied is whatever SkinManager maps it to for the
     * current skin.
     */
    public void setTabViewBg(int resId) {

        tabBgResId = resId;

        setBackgroundResource(SkinManager.getInstance(getContext()).mapResourceId(tabBgResId));
    }

    public boolean hasTabBg() {

        return tabBgResId > 0;
    }

    public void applySkin() {

        if (iconResId > 0) {

            titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                    SkinManager.getInstance(getContext()).mapResourceId(iconResId), 0, 0);
        }

        if (tabBgResId > 0) {

            setBackgroundResource(SkinManager.getInstance(getContext()).mapResourceId(tabBgResId));
        }
    }

    public void setTabPadding(int padding) {

        titleView.setPadding(padding, 0, padding, 0);
    }

    /**
     * Only GONE has an effect, clearing all compound drawables; the icon appears through
     * setIconResousId.
     */
    public void setIconVisibility(int visibility) {

        if (visibility == View.GONE) {

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * If resolving or setting the drawable throws, the stack trace is printed and the previous
     * drawable stays.
     */
    public void setIconResousId(int resId) {

        iconResId = resId;

        try {

            titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                    SkinManager.getInstance(context).mapResourceId(iconResId), 0, 0);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The size is taken in raw pixels, not scaled sp.
     */
    public void setTitleTextSize(int size) {

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The color is resolved through SkinManager, so calling this again after a skin change picks
     * up that skin's colors.
     */
    public void setTitleTextColorId(int id) {

        ColorStateList stateColor = null;

        stateColor = SkinManager.getInstance(context).getColorStateList(id);

        titleView.setTextColor(stateColor);
    }

    public void showHotMark() {

        hotImage.setVisibility(View.VISIBLE);

        tipImage.setVisibility(View.GONE);
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public int getIndex() {

        return this.index;
    }

    /**
     * An unchanged value returns without touching the views. Any change hides the tip image, and
     * the hot image follows the new flag.
     */
    public void setNewMessageFlage(boolean newMessageFlage) {

        // 这里不做处理好像不行~~~

        if (hotImage == null) {

            return;
        }

        // 状态相同不需要继续

        if (this.newMessageFlag != newMessageFlage) {

            this.newMessageFlag = newMessageFlage;

            // 如果设置了新消息标志，则需要隐藏TIP

            if (this.tipImage != null) {

                this.tipImage.setVisibility(View.GONE);
            }

            this.hotImage.setVisibility(this.newMessageFlag ? VISIBLE : GONE);
        }
    }

    /**
     * Turning the tip on also clears the new-message flag. For example, with new=true,
     * setTipMessageFlage(true) leaves new=false, the hot image gone and the tip visible. Turning
     * the tip off does not restore the hot mark.
     */
    public void setTipMessageFlage(boolean tipMessageFage) {

        // 状态相同不需要继续

        if (this.tipMessageFlag != tipMessageFage) {

            this.tipMessageFlag = tipMessageFage;

            if (this.hotImage != null) {

                this.newMessageFlag = this.newMessageFlag && !this.tipMessageFlag;

                this.hotImage.setVisibility(this.newMessageFlag ? VISIBLE : GONE);
            }

            if (this.tipImage != null) {

                this.tipImage.setVisibility(this.tipMessageFlag ? VISIBLE : GONE);
            }
        }
    }
}
