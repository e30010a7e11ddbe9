/*
 * Wraps a small layout of a shadowed image with an overlay icon. createView inflates it once and
 * tags the root with this holder under tag_icon_view_holder. setImageWithPlaceholder shows a skin
 * drawable and then loads a URL into the image, so createView must come first.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.util.ImageUtilNew;

public class IconImageViewHolder {

    private View rootView;

    private Context context;

    private final int layoutId = R.layout.social_icon_image_view;

    public ShadowImageView image;

    public ImageView icon;
    
    public boolean checked;

    public IconImageViewHolder(Context context) {
        this.context = context;
        this.rootView = null;
        checked = false;
    }

    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutId, null, false);

            image = (ShadowImageView) rootView.findViewById(netease.wm.log.R.id.image);

            icon = (ImageView) rootView.findViewById(androidx.core.R.id.icon);
        }

        // The tag is set on every call, including when the view was already inflated.
        rootView.setTag(R.id.tag_icon_view_holder, this);

        return rootView;
    }

    /**
     * The placeholder stays visible until the loaded image replaces it.
     */
    public void setImageWithPlaceholder(String url, int defaultResid) {
        image.setImageDrawable(SkinManager.getInstance(context).getDrawable2(defaultResid));
        ImageUtilNew.loadImage(context, image, url);
    }

    public void setIconResource(int resourceId) {
        if (icon != null) {
            icon.setImageResource(resourceId);
        }
    }
}
