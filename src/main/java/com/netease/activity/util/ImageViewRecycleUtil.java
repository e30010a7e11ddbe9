package com.netease.activity.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Lets go of the pictures of a view that leaves the screen: the image loads of every ImageView in
 * its tree are cleared, so their bitmaps go back to the pool; binding the view again loads them
 * anew. Pictures set from resources stay.
 */
public class ImageViewRecycleUtil {

    public static void recycle(View view) {
        if (view instanceof ImageView) {
            Glide.with(view.getContext().getApplicationContext()).clear(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
