package com.netease.yq.common.adsdk.tools.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.MultiTransformation
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Loads the pictures of splash ads into their views with Glide, at the screen's size: the ad's
 * picture, its blurred background, or the default background when the ad has none.
 */
object AdImageViewUtils {
    @JvmField
    val instance: AdImageViewUtils = this

    @JvmStatic
    fun loadImage(view: ImageView?, type: AdType?, url: String?, width: Int, height: Int) {
        if (view == null) return
        AdLog.debug("AdImageViewUtils", "${type?.typeName} image $url")
        Glide.with(view.context).load(url).override(width, height)
            .transform(CenterCrop())
            .error(R.drawable.yq_ad_ad_container_default_bg)
            .into(view)
    }

    @JvmStatic
    fun loadCropImage(view: ImageView?, type: AdType?, url: String?, width: Int, height: Int) =
        loadImage(view, type, url, width, height)

    /** The ad's picture, blurred, behind the picture itself. */
    @JvmStatic
    fun loadBackground(view: ImageView?, type: AdType?, url: String?, width: Int, height: Int) {
        if (view == null) return
        AdLog.debug("AdImageViewUtils", "${type?.typeName} background $url")
        Glide.with(view.context).load(url).override(width, height)
            .transform(MultiTransformation(CenterCrop(), BlurTransformation(25, 3)))
            .error(R.drawable.yq_ad_ad_container_default_bg)
            .into(view)
    }

    @JvmStatic
    fun loadDefaultImage(view: ImageView?, type: AdType?, url: String?, width: Int, height: Int) {
        view?.setImageResource(R.drawable.yq_ad_ad_container_default_bg)
    }
}
