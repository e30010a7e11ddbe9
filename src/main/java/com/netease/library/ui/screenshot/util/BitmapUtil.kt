/*
 * Produces a reading-screen share image: it stacks a screenshot above a 90dp footer holding a QR
 * code, caption text and logo, and it also offers a standalone size-capped file decoder.
 * createScreenShotBitmap picks the footer colour and logo variant from night mode or the reader
 * background index. It scales the QR code and logo through scaleBitmap and draws everything onto
 * one new canvas. Every method reads resources through the shared ContextUtil context.
 */
package com.netease.library.ui.screenshot.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.Log

import com.netease.activity.util.ContextUtil
import com.netease.pris.R
import com.netease.pris.activity.PRISActivityBookSetting
import com.netease.pris.activity.PRISActivitySetting
import com.netease.pris.util.Util

object BitmapUtil {
    /**
     * Decodes a file in two passes: the first reads only the dimensions, and the second decodes
     * with a power-of-two inSampleSize so the result stays near one megapixel. It returns null if
     * the decode fails or runs out of memory.
     */
    fun decodeSampledFile(path: String?): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inPreferredConfig = Bitmap.Config.RGB_565
        // 先只读取图片尺寸
        BitmapFactory.decodeFile(path, options)
        var width = options.outWidth
        var height = options.outHeight
        var ratio = 1
        // Evaluated left to right with integer division; for 4000x3000 the value at ratio 2 is
        // 2000*3000/2 = 3,000,000, still too big, and at ratio 4 it is 1000*3000/4 = 750,000, so
        // the loop stops at 4.
        while (width / ratio * height / ratio > 1024 * 1024) {
            ratio *= 2
        }
        options.inSampleSize = ratio
        // Must be reset, otherwise the second decodeFile would again return only bounds and no
        // pixels.
        options.inJustDecodeBounds = false
        var bm: Bitmap? = null
        try {
            bm = BitmapFactory.decodeFile(path, options)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
        return bm
    }

    /**
     * Returns null when either input is null or when any allocation runs out of memory. The caller
     * keeps ownership of both input bitmaps, which are never recycled here.
     */
    fun createScreenShotBitmap(screenShotBitmap: Bitmap?, qrCodeBitmap: Bitmap?): Bitmap? {
        var newBitmap: Bitmap? = null
        if (screenShotBitmap != null && qrCodeBitmap != null) {
            val width = screenShotBitmap.getWidth()
            val height = screenShotBitmap.getHeight()
            // The extra canvas height below the screenshot, where every footer element is drawn at
            // an offset from height.
            val titleHeight = Util.dpToPx(ContextUtil.getContext(), 90f)
            try {
                newBitmap = Bitmap.createBitmap(width, height + titleHeight, Bitmap.Config.ARGB_8888)
                var logoBitmap = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.yuedu_icon_logo)
                val bgColor: Int
                // Night mode takes precedence and is mapped to -1; otherwise the reader background
                // index chooses the colour, and any index outside 0..5 falls back to the theme 0
                // colour.
                val theme: Int = if (PRISActivitySetting.isNightMode(ContextUtil.getContext())) -1 else PRISActivityBookSetting.getBackground(ContextUtil.getContext())
                when (theme) {
                    0 -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_0_color)
                    1 -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_1_color)
                    2 -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_2_color)
                    3 -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_3_color)
                    4 -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_4_color)
                    // The dark backgrounds (theme 5 and night) switch the logo to its black
                    // variant.
                    5 -> {
                        bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_5_color)
                        logoBitmap = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.yuedu_icon_logo_black)
                    }
                    -1 -> {
                        bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_night_color)
                        logoBitmap = BitmapFactory.decodeResource(ContextUtil.getContext().getResources(), R.drawable.yuedu_icon_logo_black)
                    }
                    else -> bgColor = ContextUtil.getContext().getResources().getColor(R.color.book_curl_theme_0_color)
                }
                // Filling first gives the footer area the theme colour; the screenshot is drawn
                // over the top part afterwards.
                newBitmap.eraseColor(bgColor) //设置背景颜色
                val canvas = Canvas(newBitmap)
                canvas.drawBitmap(screenShotBitmap, 0f, 0f, null) //截取的屏幕图片
                val scaledQrCode = scaleBitmap(qrCodeBitmap, Util.dpToPx(ContextUtil.getContext(), 60f).toDouble(), Util.dpToPx(ContextUtil.getContext(), 60f).toDouble())
                // The QR code is 60dp square, 20dp from the left and 13dp below the screenshot, so
                // it spans down to 73dp of the 90dp footer.
                canvas.drawBitmap(scaledQrCode, Util.dpToPx(ContextUtil.getContext(), 20f).toFloat(), height + Util.dpToPx(ContextUtil.getContext(), 13f).toFloat(), null) //二维码
                val paint = Paint()
                val titleTextSize = ContextUtil.getContext().getResources().getDimension(R.dimen.book_screen_shot_textsize)
                val color = ContextUtil.getContext().getResources().getColor(R.color.color_666666)
                paint.setTextSize(titleTextSize)
                paint.setColor(color)
                // The caption and the logo share the x offset of 106dp, to the right of the QR
                // code; the text baseline sits 31dp into the footer.
                canvas.drawText(ContextUtil.getContext().getResources().getString(R.string.book_screen_shot_text), Util.dpToPx(ContextUtil.getContext(), 106f).toFloat(), height + Util.dpToPx(ContextUtil.getContext(), 31f).toFloat(), paint) //文字说明
                val scaledLogo = scaleBitmap(logoBitmap, Util.dpToPx(ContextUtil.getContext(), 108f).toDouble(), Util.dpToPx(ContextUtil.getContext(), 17f).toDouble())
                canvas.drawBitmap(scaledLogo, Util.dpToPx(ContextUtil.getContext(), 106f).toFloat(), height + Util.dpToPx(ContextUtil.getContext(), 46f).toFloat(), null) //logo
                // Only the intermediate bitmaps made in this method are released; newBitmap is
                // returned to the caller intact.
                logoBitmap.recycle()
                scaledLogo.recycle()
                scaledQrCode.recycle()
            } catch (e: OutOfMemoryError) {
                Log.d("TemplateBitmapCreator", "createScreenShotBitmap exception: OOM!")
                newBitmap = null
            }
        }
        return newBitmap
    }

    /**
     * 放大缩小图片
     * @param bgimage 源图片资源
     * @param newWidth 新图片宽度
     * @param newHeight 新图片高度
     */
    fun scaleBitmap(bgimage: Bitmap, newWidth: Double, newHeight: Double): Bitmap {
        // 获取这个图片的宽和高
        val width = bgimage.getWidth().toFloat()
        val height = bgimage.getHeight().toFloat()
        // 创建操作图片用的matrix对象
        val matrix = Matrix()
        // 计算宽高缩放率
        val scaleWidth = newWidth.toFloat() / width
        // The two axes scale independently, so the aspect ratio is not preserved; a 120x40 source
        // scaled to 60x60 gets factors 0.5 and 1.5.
        val scaleHeight = newHeight.toFloat() / height
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight)
        // Filtering is on, so the scaled result is smoothed rather than nearest-neighbour.
        return Bitmap.createBitmap(bgimage, 0, 0, width.toInt(), height.toInt(), matrix, true)
    }
}
