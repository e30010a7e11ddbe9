package com.netease.pris.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.netease.a.c.TimeFormatter;
import com.netease.a.c.PluginInstaller;
import com.netease.ad.document.AdItem;
import com.netease.f.PluginStore;
import com.netease.framework.BaseActivity;
import com.netease.framework.ResourceHelper;
import com.netease.g.CachedFile;
import com.netease.h.b.BookFileLocator;
import com.netease.image.ImageLoader;
import com.netease.pris.R;
import com.netease.pris.activity.b.LoadingDialog;
import com.netease.pris.activity.view.BookFollowAuthorView;
import com.netease.pris.activity.view.BookPageView;
import com.netease.pris.activity.view.ReadRelativeLayout;
import com.netease.pris.activity.view.ReaderBroadcast;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.BookOpenHandler;
import com.netease.pris.book.manager.PluginInfo;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.l.BitmapHelper;
import com.netease.pris.l.BookPathHelper;
import com.netease.pris.msgcenter.MsgCenter;

import pl.droidsonroids.gif.GifImageView;

/**
 * 阅读界面
 */
public class ReadBookActivity extends BaseActivity implements View.OnClickListener,
        BookFollowAuthorView.AuthorFollowListener, ReadRelativeLayout.ReadLayoutListener,
        MsgCenter.MsgCenterListener {

    private Bitmap coverBitmap;
    private CachedFile backgroundFile;
    private String bigCoverPath;
    private String authorText;
    private GifImageView coverGif;
    private ImageView backgroundImage;
    private ReadRelativeLayout readLayout;
    private BookPageView pageView;
    private int[] menuIconIds = new int[] {R.drawable.book_setup_ic_catalog, R.drawable.book_setup_ic_setup,
            R.drawable.book_setup_ic_night, R.drawable.book_setup_ic_more,};
    private int[] iconLabelIds = new int[] {2131558858, 2131558869, 2131558863, 2131558862,};
    private AdItem adItem;
    class CoverImageLoadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {

            // When the image is not cached yet, this only starts a load and leaves coverBitmap
            // untouched for this run.
            if (!ImageLoader.isCached(bigCoverPath)) {
                ImageLoader.getInstance().load(bigCoverPath, -1, -1, 2, 0,
                        null);

            } else {
                CachedFile cachedFile = BookFileLocator.resolve(BookPathHelper.toPath(bigCoverPath), false);
                if (cachedFile != null) {
                    Bitmap cover = BitmapHelper.decode(cachedFile.getPath());
                    coverBitmap = cover;
                }
            }

            // authorText is used as an image key in the same way as bigCoverPath. Its cached file
            // becomes backgroundFile and is not decoded here.
            if (!ImageLoader.isCached(authorText)) {
                ImageLoader.getInstance().load(authorText, -1, -1, 2, 0,
                        null);
            } else {
                CachedFile cachedFile = BookFileLocator.resolve(BookPathHelper.toPath(authorText), false);
                if (cachedFile != null) {
                    backgroundFile = cachedFile;
                }
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            showCover(v);
        }

        protected void showCover(Void v) {
            // Nothing is drawn unless both the cover bitmap and the background file are set. Both
            // are assigned only on the cached branches of doInBackground, so a run that only
            // starts the loads leaves the views unchanged until a later run finds the images
            // cached.
            if (null == coverBitmap || null == backgroundFile) {
                return;
            }
            Uri uri = Uri.parse("file://" + backgroundFile.getPath());
            coverGif.setImageURI(uri);
            backgroundImage.setImageBitmap(coverBitmap);

            Matrix matrix = new Matrix();
            // Each scale is the target dimension divided by the bitmap size, then multiplied by
            // density. For example, a target of 150 px, a width of 300 and a density of 2 give 0.5
            // × 2 = 1.0, so the width stays 300.
            float mScale = ReadBookActivity.this.getResources().getDimension(2131099803)
                    / coverBitmap.getWidth();
            float hScale = ReadBookActivity.this.getResources().getDimension(2131099801)
                    / coverBitmap.getHeight();
            float dens = ReadBookActivity.this.getResources().getDisplayMetrics().density;
            matrix.postScale(mScale * dens, hScale * dens);
            // The scaled copy is a new bitmap. coverBitmap is kept and still shown in
            // backgroundImage.
            Bitmap adCoverBitmap = Bitmap.createBitmap(coverBitmap, 0, 0, coverBitmap.getWidth(),
                                                       coverBitmap.getHeight(), matrix, true);
            BitmapDrawable adCover = new BitmapDrawable(adCoverBitmap);
            pageView.setAdContent(adCover, adItem);
        }
    }

    private LoadingDialog loadingDialog;
    /** 加载页面任务 */
    class PageLoadTask extends AsyncTask<Void, Void, Boolean> {

        int pageIndex;
        public PageLoadTask(int page) {
            pageIndex = page;
        }
        @Override
        protected void onPreExecute() {
            loadingDialog = LoadingDialog.create(ReadBookActivity.this);
            loadingDialog.setMessage(ReadBookActivity.this.getString(2131558736));
            // The dialog cannot be dismissed by the user. It closes only in onLoadFinished.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
                pageView.toggleBookmarkAt(pageIndex);
                return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onLoadFinished(success);
        }

        protected void onLoadFinished(Boolean success) {
            // The null check keeps a second finish from dismissing a dialog that was already
            // cleared.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // flagR is cleared after every load, whatever the result, and after the dialog is
            // closed.
            flagR = false;
        }
    }

    boolean keepScreenOn = false;
    boolean flagC = false;
    boolean flagR = false;
    boolean flagS = false;
    boolean flagT = false;


    class ReadTimer extends CountDownTimer {

        public ReadTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, speech is paused first and then the sleep timer is reset.
         */
        public void onFinish() {
            pauseSpeech();
            resetSleepTimer();
        }

        public void onTick(long millisUntilFinished) {
            // Ticks that arrive while countdownText is null are skipped.
            if (countdownText != null) {
                countdownText.setText(""+TimeFormatter.format(millisUntilFinished));
            }
        }

    }

    ReaderBroadcast actionListener;

    public static class BookFileOpener implements BookOpenHandler {
        @Override
        public void openBookInViewer(Context context, MimeType majorType, MimeType minorType,
                String extType, Intent intent) {
            // The intent must carry "extra_subscribe". Without it, subscribe is null and the next
            // line throws.
            Subscribe subscribe = intent.getParcelableExtra("extra_subscribe");
            String bookPath = subscribe.getBookPath();
            Intent intent2 = new Intent();
            intent2.setAction("android.intent.action.VIEW");
            // The book file is handed to any VIEW handler as text/html.
            Uri uri = Uri.parse("file://" + bookPath);
            intent2.setDataAndType(uri, "text/html");
            context.startActivity(intent2);
        }

        @Override
        public int canHandle(Context context, MimeType majorType, String extType) {
            return 0;
        }

        @Override
        public int canHandleFallback(Context context, MimeType majorType, String extType) {
            return 0;
        }

    }

    public static class CmccRouteHandler implements BookOpenHandler {

        @Override
        public void openBookInViewer(Context context, MimeType majorType, MimeType minorType,
                String extType, Intent intent) {
            // The type extras are set before any branch, so every screen launched below receives
            // them.
            intent.putExtra("mimetype", majorType);
            intent.putExtra("submimetype", minorType);
            intent.putExtra("exttype", extType);
            if (isCmccBook(majorType, minorType, extType)) {
                PluginInfo plugin = PluginManager.getInstance().getPlugin("cmcc");
                // A plugin that is missing or in state -1 or 2 sends the user to the download
                // screen instead of the reader.
                if (plugin == null || plugin.state == -1 || plugin.state == 2) {
                    PlugDownloadActivity.launch(context,
                                                intent.getParcelableExtra("extra_subscribe"),
                                                majorType,
                                                minorType,
                                                extType,
                                                "cmcc", false);
                } else {
                    if (plugin.needsInstall) {
                        PluginInstaller.install(context, "cmcc", plugin.version);
                    } else if (plugin.needsUpgrade) {
                        PluginInstaller.upgrade(context, "cmcc", plugin.version);
                    } else if (plugin.state == -1 || plugin.state == 2) {
                        PlugDownloadActivity.launch(context,
                                                    intent.getParcelableExtra("extra_subscribe"),
                                                    majorType,
                                                    minorType,
                                                    extType,
                                                    "cmcc", false);
                    } else if (plugin.state == 1 && !PluginStore.isPluginReady("cmcc", plugin.version)) {
                        PlugDownloadActivity.launch(context, intent.getParcelableExtra("extra_subscribe"), majorType, minorType, extType, "cmcc", false);
                    } else {
                        // The reader opens only when the plugin needs no install or upgrade and is
                        // ready. It reuses the caller's intent with the extras added above.
                        intent.setClass(context, ReadBookActivity.class);
                        context.startActivity(intent);
                    }
                }
            } else {
                intent.setClass(context, ReadBookActivity.class);
                context.startActivity(intent);
            }

        }

        @Override
        public int canHandle(Context context, MimeType majorType, String extType) {
            // For CMCC books the priority comes from ReadSettings, and any other type gets 0. The
            // fallback check below always answers 1 for CMCC.
            return isCmccBook(majorType, null, extType) ? ReadSettings.getSettingValue(context) : 0;
        }

        @Override
        public int canHandleFallback(Context context, MimeType majorType, String extType) {
            return isCmccBook(majorType, null, extType) ? 1 : 0;
        }

        /**
         * Only majorType is compared. minorType and extType are ignored, which is why callers can
         * pass null for minorType.
         */
        private boolean isCmccBook(MimeType majorType, MimeType minorType, String extType) {
            return MimeType.CMCC == majorType;
        }

    }

    ImageView bookmarkIcon;
    class ReadMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuIconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return menuIconIds[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused through the ViewHolder kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReadBookActivity.this).inflate(2131361887, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Labels and icons are read at the same position. getCount uses menuIconIds.length, so
            // iconLabelIds must be at least that long.
            holder.title.setText(iconLabelIds[position]);
            holder.title.setTextColor((ResourceHelper.get(ReadBookActivity.this).getColor(R.color.read_book_grid_view_text_color)));
            holder.icon.setImageResource(menuIconIds[position]);
            // The background is cleared on every bind, including for reused rows.
            convertView.setBackgroundDrawable(null);
            return convertView;
        }

        class ViewHolder {
            public TextView title;
            public ImageView icon;
        }

    }

}
