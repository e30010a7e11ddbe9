/*
 * Shows a screenshot file passed in by path, stamps a QR code onto it, writes the merged image
 * back over the same file and offers share targets for it. onCreate reads the path from saved
 * state or the launching intent, decodes it into originalBitmap, builds the share menu and calls
 * fetchBookQRCodeUrl. That method merges a bundled QR code at once and sets up a request whose
 * success path merges a downloaded QR code over it again. Image shares run only when mergedBitmap
 * is non-null, and forward shares use the file by path; both finish the activity. Bitmaps are
 * recycled on pause only after a background tap sets shouldRecycle.
 */
package com.netease.library.ui.screenshot

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.netease.Log.NTLog
import com.netease.activity.util.ContextUtil
import com.netease.image.ImageUtilities
import com.netease.library.net.base.BaseCallBack
import com.netease.library.net.base.BaseConverter
import com.netease.library.net.request.PrisRequestGet
import com.netease.library.ui.base.BaseActivity
import com.netease.library.ui.base.share.ShareContainerView
import com.netease.library.ui.screenshot.util.BitmapUtil
import com.netease.netparse.entity.ResponseEntity
import com.netease.network.base.GetBaseRequest
import com.netease.network.model.ResponseError
import com.netease.pris.R
import com.netease.pris.activity.PRISForwardActivity
import com.netease.pris.activity.view.ShareListsMenu
import com.netease.pris.app.PrisAppLike
import com.netease.pris.apshare.APShareUtil
import com.netease.pris.atom.data.BookQRCode
import com.netease.pris.atom.data.Subscribe
import com.netease.pris.book.model.BookModel
import com.netease.pris.qq.QQShareUtil
import com.netease.pris.statistic.MAStatistic
import com.netease.pris.util.FwdShareStringUtil
import com.netease.pris.wxapi.WXShareUtil
import com.netease.pris.yxapi.YXShareUtil
import com.netease.util.ImageUtilNew

import imageloader.core.loader.LoadCompleteCallback

import java.util.ArrayList
import java.util.LinkedList

class ScreenshotActivity : BaseActivity(),View.OnClickListener{

    private var imageView: ImageView? = null
    private var backgroundView: View? = null
    private var subscribe:Subscribe? = null

    private var shareLayout: LinearLayout? = null
    private var shareIds: LinkedList<Int>? = null
    private var shareMenu: ShareListsMenu? = null
    private var shareContainer: ShareContainerView? = null

    /**
     * Latest result of BitmapUtil.createScreenShotBitmap; each merge replaces it, and shareImage
     * does nothing while it is null.
     */
    private var mergedBitmap: Bitmap? = null
    private var originalBitmap: Bitmap? = null
    private var filePath: String?
    private var imagePath: String? = null
    /**
     * Only the background tap sets this, so other pauses keep the bitmaps for when the activity
     * resumes.
     */
    private var shouldRecycle: Boolean = false

    /**
     * Every request created here is collected so onDestroy can cancel them all.
     */
    private var requests:MutableList<GetBaseRequest<*>>?= null

    init {
        filePath = ""
        imagePath = ""
        shouldRecycle = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_screenshot)
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)

        requests = ArrayList()
        // Saved state wins over the intent so the path survives recreation; imagePath keeps the
        // raw path used for decoding and saving.
        if (savedInstanceState != null) {
            filePath =  savedInstanceState.getString(snapShotPathKey)
            imagePath = filePath
        } else {
            filePath =  getIntent().getStringExtra(snapShotPathKey)
            imagePath = filePath
        }

        imageView = findViewById(R.id.screen_shot_image) as ImageView
        if (filePath?.startsWith("file://")!!.not()) {
            filePath = "file://" + filePath
        }

        backgroundView = findViewById(R.id.screen_shot_background) as View?
        backgroundView?.setOnClickListener(this)

        BookModel.getInstance().let {
            subscribe = it.subscribe
        }

        shareLayout = findViewById(R.id.screen_shot_share_layout) as LinearLayout

        shareMenu = ShareListsMenu(this)
        shareMenu?.setShareListener(shareListener)

        // The id list from buildShareMenuIds decides which targets the container is built with;
        // the colors come from resources.
        shareContainer = shareMenu?.createShareContainer(buildShareMenuIds(),
                ContextCompat.getColor(this, R.color.color_f0f0f0),
                ContextCompat.getColor(this, R.color.color_222222), ContextCompat.getColor(this, R.color.color_222222),
                ContextCompat.getColor(this, R.color.color_222222), ContextCompat.getColor(this, R.color.color_d5d5d5),
                true, true)
        shareLayout?.addView(shareContainer)

        originalBitmap = BitmapUtil.decodeSampledFile(imagePath)
        imageView?.setImageBitmap(originalBitmap)

        fetchBookQRCodeUrl()

    }

    /**
     * Stores the raw imagePath rather than filePath, so onCreate adds the prefix again on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(snapShotPathKey, imagePath)
        super.onSaveInstanceState(outState)
    }

    /**
     * On KitKat the status bar is made translucent. On Lollipop and later the translucent flag is
     * cleared, the window draws the bar backgrounds, and the status color is set to transparent.
     * On every version the layout extends under the system bars with sticky immersive mode.
     */
    private fun applyFullScreenFlags() {
        val window = getWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(Color.TRANSPARENT)
            }
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * Applied on each resume, so the flags are set again when the user returns from another
     * screen, such as a share target.
     */
    override fun onResume() {
        super.onResume()
        applyFullScreenFlags()
    }

    /**
     * Recycled bitmaps must not be drawn again; nulling them keeps later code from reusing them.
     */
    override fun onPause() {
        super.onPause()
        if (shouldRecycle) {
            originalBitmap?.recycle()
            originalBitmap = null
            mergedBitmap?.recycle()
            mergedBitmap = null
        }
    }

    override fun onClick(view: View) {
        when (view.getId()) {
            // A tap on the background dismisses without sharing and reports RESULT_CANCELED to the
            // caller.
            R.id.screen_shot_background -> {
                shouldRecycle = true
                MAStatistic.trackPoint("f1-94",subscribe?.id)
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Records the same statistics point as the background tap for any key, not just back, then
     * uses the default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        MAStatistic.trackPoint("f1-94",subscribe?.id)
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Passing 0, 0 after finish turns off the exit animation, matching the no-animation flag set
     * in startActivity.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Cancels pending requests before teardown so their callbacks do not run against a destroyed
     * activity, then empties the list.
     */
    override fun onDestroy() {
        shareMenu?.release()
        requests?.let {
            for (request in it) {
                request.cancel()
            }
        }
        requests?.clear()
        super.onDestroy()
    }

    private fun fetchBookQRCodeUrl() {

        //先使用默认二维码，再从后台拉取书籍二维码
        loadDefaultQrCode()

        // The request is keyed by the current book id. The converter returns null when the
        // response has no JSON object.
        val request = PrisRequestGet<Any>()
                .withKey(BookModel.getInstance().bookId)
                .setConverter(object:BaseConverter<ResponseEntity,BookQRCode>(){
                    override fun convert(responseEntity: ResponseEntity): BookQRCode? {
                        val json = responseEntity.jsonObject
                        return if (json != null) BookQRCode(json) else null
                    }

                })
                .setCallBack(object : BaseCallBack<BookQRCode>(){
                    override fun onSuccess(bookQRCode: BookQRCode) {
                        // With a non-empty qrCode, the image is loaded and merged again, replacing
                        // mergedBitmap and overwriting the saved file. Errors and load failures
                        // leave the default merge in place.
                        if (!TextUtils.isEmpty(bookQRCode.qrCode)){
                            ImageUtilNew.loadBitmap(this@ScreenshotActivity,bookQRCode.qrCode,object : LoadCompleteCallback<Any>{
                                override fun onLoadComplete(obj: Any?) {
                                    // The cast assumes the loader delivers a Bitmap.
                                    loadComplete(obj as Bitmap)
                                }

                                override fun onLoadFailed(e: Exception?){

                                }

                                fun loadComplete(bmp: Bitmap){
                                    mergeAndSave(bmp)
                                }

                            })
                        }
                    }

                    override fun onError(errorInfo: ResponseError) {

                    }

                })
        requests?.add(request)
    }

    /**
     * Decodes the bundled drawable synchronously and merges it right away, so mergedBitmap can be
     * set before onCreate returns.
     */
    private fun loadDefaultQrCode() {
        val defaultQR = BitmapFactory.decodeResource(resources, R.drawable.yuedu_qrcode)
        mergeAndSave(defaultQR)
    }

    /**
     * Saves the merge as JPEG to imagePath, overwriting the original screenshot, so shares that
     * pass only the file path still carry the QR code. If the merge returns null, the file on disk
     * is left as it was.
     */
    private fun mergeAndSave(bitmap: Bitmap) {
        mergedBitmap = BitmapUtil.createScreenShotBitmap(originalBitmap, bitmap)
        if (mergedBitmap != null) {
            ImageUtilities.saveBitmap(mergedBitmap, imagePath, Bitmap.CompressFormat.JPEG, ContextUtil.getContext())
        }
    }

    /**
     * Creates a new shareIds list on each call and fills it in a fixed order, which is the order
     * handed to the share menu.
     */
    private fun buildShareMenuIds(): LinkedList<Int> {
        shareIds = LinkedList<Int>()
        shareIds?.add(9)
        shareIds?.add(15)
        shareIds?.add(12)
        shareIds?.add(13)
        shareIds?.add(14)
        shareIds?.add(16)
        shareIds?.add(11)
        shareIds?.add(10)
        shareIds?.add(5)
        shareIds?.add(8)
        return shareIds as LinkedList<Int>
    }

    /**
     * Forward-style targets pass a type code to forwardShare. Image targets call shareImage with a
     * flag, the book title, a channel number and an option; the channels 0, 1, 2 and 4 match the
     * branches in shareImage. The callbacks with empty bodies do nothing.
     */
    private val shareListener = object: ShareListsMenu.IShareListener{
        override fun shareToAccount1() {
            forwardShare(3)
        }

        override fun shareToTencentWeibo() {
            forwardShare(2)
        }

        override fun shareToAccount3() {
            forwardShare(1)
        }

        override fun shareToSohuWeibo() {
            forwardShare(4)
        }

        override fun shareToAccount5() {
            forwardShare(6)
        }

        override fun shareToAccount6() {
            forwardShare(7)
        }

        override fun shareToAccount7() {
            forwardShare(5)
        }

        override fun shareToWeixinFriend() {
            shareImage(false, loadBookId(), 0,0)
        }

        override fun shareToWeixinTimeline() {
            shareImage(true,loadBookId(),0,0)
        }

        override fun shareToYixinFriend() {
            shareImage(false,loadBookId(),1,0)
        }

        override fun shareToYixinTimeline() {
            // Differs from shareToYixinFriend by flag true and option 1; only channel 1 uses the
            // option.
            shareImage(true,loadBookId(),1,1)
        }

        override fun shareToYixinCollection() {

        }

        override fun shareToSocialFeed() {

        }

        override fun shareToPrivateMessage() {

        }

        override fun shareToPlatformR() {

        }

        override fun shareToMail() {

        }

        override fun shareToSms() {

        }

        override fun sendToYoudaoNote() {

        }

        override fun shareToOtherApps() {

        }

        override fun sendToEvernote() {

        }

        override fun shareToSystem() {
            shareImage(false,loadBookId(),4,0)
        }

        // saveImage and copyLink both go to channel 2 (QQShareUtil) and differ only in the flag.
        override fun saveImage() {
            shareImage(true,loadBookId(),2,0)
        }

        override fun copyLink() {
            shareImage(false,loadBookId(),2,0)
        }

    }

    private fun forwardShare(shareType:Int) {
        var shareContent = FwdShareStringUtil.getBookShareText(subscribe, shareType);
        if (subscribe?.isLocalBook ?: false) {
            shareContent += "http://books.example/"
        }
        PRISForwardActivity.launchShareLocalImage(this, shareContent, filePath, shareType,subscribe,"BookBody");
        MAStatistic.trackPoint("f1-85",subscribe?.id);
        MAStatistic.trackPoint("f1-93",subscribe?.id,shareType.toString())
        finish()
    }

    /**
     * Returns the book title, which callers pass as the share text.
     */
    private fun loadBookId():String?{
        return BookModel.getInstance().title
    }

    /**
     * With no merged bitmap, nothing happens at all, so a tap before any merge succeeds is
     * ignored. Only a leading "//" is removed ("//abc" becomes "abc"). A channel with no branch,
     * such as 3, still records statistics and finishes. Exceptions from the share utilities are
     * logged, and the activity still finishes.
     */
    fun shareImage(flag:Boolean, text:String?,shareType:Int,option:Int){
        if (mergedBitmap != null) {
            var shareText:String = text!!
            if (shareText.indexOf("//") == 0) {
                shareText = text.substring(2);
            }
            when (shareType) {
                0 -> {
                    try {
                        WXShareUtil.shareImage(PrisAppLike.Instance().iwxapi, shareText,
                                filePath?.substring("file://".length),
                                null, mergedBitmap, flag)
                    } catch (e: Exception) {
                        NTLog.logException(e)
                    }
                }
                1 -> {
                    try {
                        YXShareUtil.shareImage(PrisAppLike.Instance().iyxapi, shareText,
                                filePath?.substring("file://".length),
                                null, mergedBitmap, option)
                    } catch (e: Exception) {
                        NTLog.logException(e)
                    }
                }
                2 -> {
                    try {
                        QQShareUtil.shareImageToQQWithStats(this, shareText, filePath?.substring("file://".length), flag,subscribe,"BookBody")
                    } catch (e: Exception) {
                        NTLog.logException(e)
                    }
                }
                4 -> {
                    try {
                        APShareUtil.shareImage(PrisAppLike.Instance().iapapi, shareText,
                                filePath?.substring("file://".length),
                                null, mergedBitmap, flag)
                    } catch (e: Exception) {
                        NTLog.logException(e)
                    }
                }
            }

            MAStatistic.trackPoint("f1-85", subscribe?.id)
            MAStatistic.trackPoint("f1-93", subscribe?.id, shareType.toString())
            finish()
        }
    }

    companion object {
        /**
         * One key serves both the intent extra and the saved instance state.
         */
        private val snapShotPathKey = "snap_shot_path_key"

        fun getPathKey(): String {
            return snapShotPathKey
        }
        /**
         * Starts the screen for a result. In this class, the only explicit result set is
         * RESULT_CANCELED on a background tap.
         */
        fun startActivity(context: Activity, path: String, requestCode: Int) {
            val intent = Intent(context, ScreenshotActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.putExtra(getPathKey(), path)
            context.startActivityForResult(intent, requestCode)
        }
    }


}
