/*
 * An icon-only tab for TabPageIndicatorTheme that loads its image from a file in the theme
 * directory. The file is chosen by the current skin and by whether the tab is selected. updateIcon
 * must be called again after either of those changes. A separate hot image shows the new-message
 * mark.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.util.ImageUtilNew;

import java.io.File;

public class TabViewTheme extends RelativeLayout {

    private ImageView iconView;

    private int index;

    private ImageView hotImage;

    /**
     * Expected order is normal, pressed, default-skin normal, default-skin pressed; updateIcon
     * indexes up to 3, so a non-empty array needs four names.
     */
    private String[] iconNames;

    private Context context;

    private boolean newMessageFlag = false;

    public TabViewTheme(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        this.context = context;
    }

    public TabViewTheme(Context context) {

        this(context, null, 0);

        this.context = context;
    }

    public TabViewTheme(Context context, AttributeSet attrs) {

        this(context, attrs, 0);

        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        iconView = (ImageView) findViewById(R.id.iv_icon);
        hotImage = (ImageView) findViewById(R.id.hot_image);
    }

    public void refreshSkin() {
        updateIcon();
    }

    public void setIconResId(String[] iconNames) {
        this.iconNames = iconNames;
        updateIcon();
    }

    /**
     * A null or empty array means no icon. The default skin uses index 3 when selected and 2
     * otherwise; other skins use 1 and 0. For example, a selected tab under a non-default skin
     * loads the second name.
     */
    public void updateIcon() {
        if (iconNames == null || iconNames.length <= 0)
            return;
        int index = 0;
        if (PRISActivitySetting.isDefaultSkin(context)) {
            index = isSelected() ? 3 : 2;
        } else {
            index = isSelected() ? 1 : 0;
        }
        File icon = new File(CacheManagerEx.getThemeDir() + iconNames[index]);
        ImageUtilNew.displayImage(context, iconView, icon.getAbsolutePath());
    }

    /**
     * Shows the mark without changing newMessageFlag.
     */
    public void showHotMark() {

        hotImage.setVisibility(View.VISIBLE);

    }

    public void setIndex(int index) {

        this.index = index;
    }

    public int getIndex() {

        return this.index;
    }

    /**
     * Does nothing before inflation provides hotImage. A repeated value leaves the view untouched.
     */
    public void setNewMessageFlage(boolean newMessageFlage) {

        // 这里不做处理好像不行~~~

        if (hotImage == null) {

            return;
        }

        // 状态相同不需要继续

        if (this.newMessageFlag != newMessageFlage) {

            this.newMessageFlag = newMessageFlage;

            this.hotImage.setVisibility(this.newMessageFlag ? VISIBLE : GONE);
        }
    }
}
