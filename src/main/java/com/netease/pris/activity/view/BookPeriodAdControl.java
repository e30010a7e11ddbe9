/*
 * Shows a period ad dialog over a book's content once the ad manager delivers an ad for position
 * 54. The constructor registers adListener with PrisAdManager and unregister removes it. requestAd
 * asks the manager to preload an ad for the current book, and the result comes back through
 * adListener. A matching item is handed to GetPeriodADImage, which fetches a local image path on a
 * pool thread and then shows a PeriodAdDialog on the main thread. The dialog field is touched only
 * from main-thread code: posted runnables and onPostExecute.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.netease.activity.util.ContextUtil;
import com.netease.ad.AdInfo;
import com.netease.ad.document.AdItem;
import com.netease.pris.activity.dialog.PeriodAdDialog;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.util.Util;
import com.netease.readbook.model.BookEntity;
import com.netease.util.ImageUtilNew;

public class BookPeriodAdControl {

    public interface ContentProvider {
        BookEntity getBook();
        View getContentView();
        Activity getActivity();
        boolean isFinishing();
    }

    private ContentProvider contentProvider;

    private Handler handler;

    private PeriodAdDialog dialog;

    /**
     * Every ad the manager delivers arrives here, but it is acted on only when the position
     * argument and the item's category string both equal 54. The empty check comes first, so
     * equals is never called on a null category.
     */
    PrisAdManager.AdGetListener adListener = new PrisAdManager.AdGetListener() {

        @Override
        public void onAdLoaded(AdInfo adInfo, int i) {
            if (i != 54)
                return;
            if (adInfo != null && adInfo.getAdItem() != null) {
                if (TextUtils.isEmpty(adInfo.getAdItem().getCategory())) {
                    return;
                }
                if (adInfo.getAdItem().getCategory().equals(String.valueOf(54))) {
                    showAd(adInfo.getAdItem());
                }
            }
        }
    };

    public BookPeriodAdControl(ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
        // Bound to the main looper, so posted work runs on the UI thread whichever thread calls
        // requestAd or the listener.
        handler = new Handler(Looper.getMainLooper());
        // Pair each instance with a call to unregister, or the listener stays registered after the
        // screen is gone.
        PrisAdManager.addAdGetListener(adListener);
    }

    public void requestAd() {
        // With no book, nothing is requested.
        final BookEntity book = contentProvider.getBook();
        if (book != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PrisAdManager.preloadAd(book.getBookId(), 54);
                }
            });
        }
    }

    private void showAd(final AdItem adItem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Ads without an image URL are dropped. A dialog still showing is dismissed before
                // the new image is fetched.
                if (TextUtils.isEmpty(adItem.getImgURL())) {
                    return;
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                GetPeriodADImage getImage = new GetPeriodADImage(adItem);
                getImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            }
        });
    }

    public void unregister() {
        PrisAdManager.removeAdGetListener(adListener);
    }

    class GetPeriodADImage extends AsyncTask<Void, Void, String> {

        private AdItem adItem;

        public GetPeriodADImage(AdItem adItem) {
            this.adItem = adItem;
        }

        protected String loadImage(Void... params) {
            // Width and height both request 280dp converted to pixels, so the image is sized for a
            // square area.
            int reqWidth = Util.dpToPx(ContextUtil.getContext(), 280.0F);
            int reqHeight = Util.dpToPx(ContextUtil.getContext(), 280.0F);
            return ImageUtilNew.getImageFilePath(contentProvider.getActivity(), adItem.getImgURL(), reqWidth, reqHeight);
        }

        @Override
        protected String doInBackground(Void... params) {
            return loadImage(params);
        }

        protected void showImage(String result) {
            // Skips when the activity is finishing or no file path came back. Any dialog still
            // showing is dismissed before the new one replaces the field.
            if (contentProvider.isFinishing()) {
                return;
            }
            if (TextUtils.isEmpty(result))
                return;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new PeriodAdDialog(contentProvider.getActivity(), adItem);
            dialog.show(contentProvider.getContentView(), Gravity.CENTER, 0, 0, result);
        }

        @Override
        protected void onPostExecute(String result) {
            showImage(result);
        }
    }
}
