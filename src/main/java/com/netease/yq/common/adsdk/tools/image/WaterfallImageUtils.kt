/*
 * Loads a waterfall ad image as a bitmap through Glide, reshapes it with
 * OrientationAwareTransformation and tells an optional callback the result. On success the
 * callback gets the orientation and size of the bitmap Glide delivers. On failure it gets
 * onLoadFailed while the error drawable fills the view.
 */
package com.netease.yq.common.adsdk.tools.image

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.netease.yq.common.adsdk.R
import com.netease.yq.common.adsdk.tools.ContextHelper
import com.netease.yq.common.adsdk.tools.log.AdLog
import com.netease.yq.common.adsdk.tools.log.AdType

object WaterfallImageUtils {
    private const val TAG = "AdImageViewUtils"

    // 渲染瀑布流图片成功/失败的回调
    interface OnLoadImageCallback {
        fun onImageLoaded(isLandscape: Boolean, width: Int, height: Int)
        fun onLoadFailed()
    }

    /**
     * The three size limits go unchanged to OrientationAwareTransformation; callback may be null,
     * in which case results are only logged.
     */
    fun showImage(
        adType: AdType, url: String, targetImage: ImageView,
        maxLandscapeWidth: Int, fixedLandscapeHeight: Int, maxPortraitHeight: Int,
        callback: OnLoadImageCallback?,
    ) {
        AdLog.debug(TAG, "加载图片:" + adType.typeName + "  url=" + url)

        // Using the application context ties the request to the application lifecycle rather than
        // to the hosting activity.
        Glide.with(ContextHelper.getApplicationContext())
            .asBitmap()
            .load(url)
            .error(R.drawable.yq_ad_ad_container_default_bg)
            .transform(
                OrientationAwareTransformation(
                    maxLandscapeWidth, fixedLandscapeHeight, maxPortraitHeight
                )
            )
            .addListener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?, model: Any?,
                    target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean,
                ): Boolean {
                    AdLog.debug(TAG, "onResourceReady: ${resource?.width} ${resource?.height}")
                    if (resource != null) {
                        // Equal sides count as landscape, so a 600x600 bitmap gives true; the
                        // sizes are those of the transformed bitmap.
                        val isLandscape = resource.width >= resource.height
                        callback?.onImageLoaded(isLandscape, resource.width, resource.height)
                    }
                    // Returning false lets Glide still set the bitmap into targetImage.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    AdLog.debug(TAG, "图片:$url 加载失败：${e?.message}")
                    callback?.onLoadFailed()
                    // Returning false lets Glide put the error drawable into targetImage.
                    return false
                }
            })
            .into(targetImage)
    }
}
