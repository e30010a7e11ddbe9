/*
 * Lists the fonts the reader can use and lets the user download one or switch to it. onCreate
 * hooks a process listener and a callback into PRISAPI, submits its default request and starts
 * QueryTask. QueryTask builds the list off the UI thread, then copies it into the shared fonts
 * list that FontsAdapter wraps. bindHolder puts each row into one of four states, and a button
 * click either applies a downloaded font or submits a download. Progress reports arrive through
 * processListener and redraw only the matching visible row, while onFontsLoaded reruns the whole
 * query. onDestroy undoes the registrations and cancels any running query.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.DialogUtils;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.database.ManagerFonts;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.util.ImageUtilNew;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontManagerActivity extends ActivityEx {

    private FontsAdapter adapter;
    private ListView fontList;

    /**
     * Backing list handed to FontsAdapter by reference, so onPostExecute refills it in place
     * rather than replacing it; onDestroy clears it and sets it to null.
     */
    private ArrayList<PrisFont> fonts = new ArrayList<PrisFont>();
    /**
     * Created by the first QueryTask and reused on later queries, so the same object stays at the
     * top of the list.
     */
    private PrisFont systemDefaultFont;
    /**
     * Built only when PrisFonts reports the HYQH font as downloaded, then cached like
     * systemDefaultFont.
     */
    private PrisFont fzlthFont;
    /**
     * At most one query is kept here; startFontQuery cancels the old one before starting another.
     */
    private QueryTask queryTask;
    /**
     * Path of the font in use, read in doInBackground and updated by clicks; bindHolder compares
     * each font's path to it to decide which row shows the already-in-use label.
     */
    private String currentFontPath;

    /**
     * Opens this screen from any Context with an explicit intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FontManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackEnabled(true);
        setContentView(R.layout.font_manager_layout);

        // Registered here and removed in onDestroy; the listener drives per-row download progress,
        // and the callback triggers reloads and error messages.
        PRISAPI.getInstance().registerProcessListener(processListener);
        PRISAPI.getInstance().addCallback(prisCallback);
        PRISAPI.getInstance().submitDefaultRequest();

        fontList = (ListView) findViewById(R.id.fonts_list);

        setTitle(R.string.font_selection_preference_title);
        // Stays up until a query's onPostExecute dismisses it; onDestroy also dismisses it in case
        // no query finished.
        showLoadingDialog();
        startFontQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissLoadingDialog();

        PRISAPI.getInstance().unregisterProcessListener(processListener);
        PRISAPI.getInstance().removeCallback(prisCallback);

        // Stops the running query, if any, before the list it fills is dropped below.
        if (queryTask != null) {
            Util.cancelTask(queryTask, true);
            queryTask = null;
        }

        if (fonts != null) {
            fonts.clear();
            fonts = null;
        }
    }

    /**
     * Restarts the font query, cancelling the previous task first so two tasks do not fill the
     * same list. Runs on the thread pool executor so it is not queued behind other AsyncTasks on
     * the default serial executor.
     */
    private void startFontQuery() {
        if (queryTask != null) {
            Util.cancelTask(queryTask, true);
            queryTask = null;
        }
        queryTask = new QueryTask(this);
        queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the full font list on a worker thread and publishes it on the UI thread; it writes
     * systemDefaultFont, fzlthFont and currentFontPath from the worker thread.
     */
    private class QueryTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private ArrayList<PrisFont> loadedFonts;

        public QueryTask(Context context) {
            super();
            this.context = context;
        }

        /**
         * Order of the result: system default first, then the HYQH font when it is downloaded,
         * then fonts from the database, then network fonts swapped in for entries with the same
         * URL.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (systemDefaultFont == null) {
                systemDefaultFont = PrisFont.getSystemDefaultFont(
                        getString(R.string.system_default_font_text), "default");
            }
            currentFontPath = PrisFontManager.getInstance().getFontName();
            // This local list shadows the fonts field, so the list the adapter shows is not
            // touched from this thread.
            ArrayList<PrisFont> fonts = new ArrayList<PrisFont>();
            fonts.add(systemDefaultFont);
            if (PrisFonts.isHyqhFontDownloaded()) {
                if (fzlthFont == null) {
                    fzlthFont = PrisFont.getFzlthFont(
                            getString(R.string.fzlth_default_font_text), "HYQH");
                }
                fonts.add(fzlthFont);
                // The HYQH entry was already added above, so the database query leaves it out by
                // its display name.
                List<PrisFont> list = ManagerFonts
                        .queryFontsExcluding(context, getString(R.string.fzlth_default_font_text));
                if (list != null) {
                    fonts.addAll(list);
                }
            } else {
                List<PrisFont> list = ManagerFonts.queryFontsExcluding(context, (String) null);
                if (list != null) {
                    fonts.addAll(list);
                }
            }

            // 用网络字体替换列表中URL相同的项
            List<PrisFont> netFonts = PRISAPI.getInstance().getFonts();
            // Set when the current network font's URL matched an entry; reset for every network
            // font.
            boolean hasRemo = false;
            if (netFonts != null && fonts != null) {
                int index = 0;
                // Only the first entry with a matching URL is replaced, keeping its position;
                // network fonts with no match are not added. Example: with [default, A(u1), B(u2)]
                // and a network font with URL u2, index reaches 3 and B is removed, leaving size
                // 2. index - 1 = 2 is not below the size, so the network font is appended, giving
                // [default, A, net].
                for (PrisFont netFont : netFonts) {
                    index = 0;
                    hasRemo = false;
                    for (PrisFont font : fonts) {
                        index++;
                        if (font.getURL() != null && font.getURL().equals(netFont.getURL())) {
                            // The removal inside the for-each is followed by an add and a break on
                            // the same pass, so the iterator is never advanced after the list
                            // changes.
                            fonts.remove(font);
                            hasRemo = true;
                        }
                        if (hasRemo) {
                            // index is 1-based, so index - 1 is the removed entry's old slot. When
                            // that was the last slot it now lies past the end, and add(int, …)
                            // would throw, hence the plain append.
                            if (index - 1 >= fonts.size()) {
                                fonts.add(netFont);
                                break;
                            }
                            fonts.add(index - 1, netFont);
                            break;
                        }
                    }
                }
            }
            // Handed to onPostExecute through this field instead of through the task's result
            // type.
            loadedFonts = fonts;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Refilling the shared list in place keeps the adapter's reference valid, so an
            // existing adapter only needs notifyDataSetChanged.
            fonts.clear();
            fonts.addAll(loadedFonts);
            if (adapter == null) {
                adapter = new com.netease.pris.activity.FontManagerActivity.FontsAdapter(context,
                        fonts);
                fontList.setAdapter(adapter);
                // The adapter keeps its own Context reference; only the task's copy is dropped.
                context = null;// for GC
            } else {
                adapter.notifyDataSetChanged();
            }
            // Dismissed after every query, including reloads triggered by onFontsLoaded.
            dismissLoadingDialog();
        }

    }

    /**
     * Binds PrisFont rows and handles the row buttons; the fontList it holds is the activity's
     * fonts list, so it sees each refill.
     */
    private class FontsAdapter extends BaseAdapter implements android.view.View.OnClickListener {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<PrisFont> fontList;

        public FontsAdapter(Context context, ArrayList<PrisFont> fonts) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fontList = fonts;
        }

        @Override
        public int getCount() {
            return fontList != null ? fontList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return fontList != null ? fontList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Redraws a single visible row without a full notifyDataSetChanged. A probe ViewHolder
         * carrying only the font name is passed to findViewWithTag, which matches tags with
         * equals. Because ViewHolder.equals compares only fontName, this finds the row whose
         * holder shows that name. Rows that are off screen are not found; getView rebinds them
         * later.
         */
        public void refreshItem(AdapterView list, PrisFont font) {
            // 找到该item刷新
            if (font != null) {
                ViewHolder rHolder = new ViewHolder();
                rHolder.fontName = font.getName();
                View itemview = list.findViewWithTag(rHolder);
                if (itemview != null) {
                    ViewHolder holder = (ViewHolder) itemview.getTag();
                    bindHolder(holder, font);
                }
            }
        }

        /**
         * Inflates and caches the child views once per recycled row, then rebinds all content for
         * the position on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.font_list_item_layout, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.image = (UrlImageView) v.findViewById(R.id.font_image);
                SkinManager skinManager = SkinManager.getInstance(context);
                // The image shadow is shown only for the default skin, decided when the row is
                // first inflated.
                if(!skinManager.isDefaultSkin()){
                    holder.image.setNeedShadow(false);
                }else{
                    holder.image.setNeedShadow(true);
                }
                holder.description = (TextView) v.findViewById(R.id.font_des);
                holder.actionButton = (Button) v.findViewById(R.id.action_button);
                holder.alreadyUse = (TextView) v.findViewById(R.id.already_use);
                holder.progressPanel = (RelativeLayout) v.findViewById(R.id.progress_panel);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
                holder.defaultLabel = (TextView) v.findViewById(R.id.font_default);

                holder.actionButton.setOnClickListener(this);
                holder.progressPanel.setOnClickListener(this);
                v.setTag(holder);
            }
            if (fontList != null) {
                ViewHolder holder = (ViewHolder) v.getTag();
                PrisFont font = fontList.get(position);
                // Stored so refreshItem can find this row by font name.
                holder.fontName = font.getName();
                // onClick reads these position tags back to find the clicked font.
                holder.actionButton.setTag(Integer.valueOf(position));
                holder.progressPanel.setTag(Integer.valueOf(position));
                String path = font.getPath();
                // Three kinds of artwork: the bundled HYQH picture, a text label in the default
                // typeface for the system font, or an image loaded from the font's image URL.
                if (path != null && !path.startsWith(File.separator)
                        && path.equals("HYQH")) {
                    holder.defaultLabel.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.image.setImageResource(R.drawable.fonts_hanyiqihei);
                } else if (path != null && path.equals("default")) {
                    holder.defaultLabel.setVisibility(View.VISIBLE);
                    holder.defaultLabel.setTypeface(Typeface.DEFAULT);
                    holder.image.setVisibility(View.GONE);
                } else {
                    holder.defaultLabel.setVisibility(View.GONE);
                    holder.image.setVisibility(View.VISIBLE);
                    // Clears any picture left from a recycled row before the new one loads, or
                    // when the font has no image.
                    holder.image.setImageDrawable(null);

                    if (font.getImageInfo() != null) {
                        ImageUtilNew.loadImage(context, holder.image, font.getImageInfo().getUrl());
                    }
                }

                // The size is appended only when it is known, formatted by Util.formatFileSize
                // after the name.
                if (font.getLength() > 0) {
                    holder.description.setText(font.getName() + " "
                            + Util.formatFileSize(font.getLength()));
                } else {
                    holder.description.setText(font.getName());
                }
                bindHolder(holder, font);
            }
            return v;
        }

        /**
         * Puts the action area into one of four states. Downloaded and in use shows the
         * already-in-use label, and downloaded but not in use shows the use button. Downloading
         * shows the progress bar at the font's percent; otherwise the download button is shown.
         * Each branch sets all the affected views, so recycled rows carry nothing over.
         */
        private void bindHolder(ViewHolder holder, PrisFont font) {
            if (font.isDownloaded()) {
                if (currentFontPath != null && currentFontPath.equals(font.getPath())) {
                    holder.alreadyUse.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressPanel.setVisibility(View.GONE);
                } else {
                    holder.alreadyUse.setVisibility(View.GONE);
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.progressPanel.setVisibility(View.GONE);
                    holder.actionButton.setText(context.getString(R.string.font_is_to_use_text));
                }
            } else if (font.isDownloading()) {
                holder.alreadyUse.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.GONE);
                holder.progressBar.setProgress(font.getPercent());
                holder.progressPanel.setVisibility(View.VISIBLE);
            } else {
                holder.alreadyUse.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.progressPanel.setVisibility(View.GONE);
                holder.actionButton.setText(context.getString(R.string.font_download_text));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_button: // 下载或使用
                    // Position comes from the tag set in getView.
                    int position = (Integer) v.getTag();
                    if (adapter != null && getItem(position) != null) {
                        PrisFont font = (PrisFont) getItem(position);
                        if (font.isDownloaded()) {
                            // Applies the new typeface to this window at once, then records the
                            // path and redraws every row so the previously used row returns to the
                            // use button.
                            PrisFontManager.getInstance().setFontIfChanged(font.getPath(),
                                    font.getName());
                            PrisFonts.applyTypeface(getWindow().getDecorView(), PrisFontManager
                                    .getInstance().getTypeface());
                            currentFontPath = font.getPath();
                            adapter.notifyDataSetChanged();
                        } else {
                            // Marks the row as downloading at 0 percent before the request is
                            // submitted, so the progress bar shows at once; later progress arrives
                            // through processListener.
                            font.setDownloading();
                            font.setPercent(0);
                            adapter.refreshItem(FontManagerActivity.this.fontList, font);
                            PRISAPI.getInstance().submitFontRequest(font);
                        }
                    }
                    break;
                case R.id.progress_panel:// 取消下载
                    // Tapping the progress panel passes the font to PRISAPI.applyFont and resets
                    // it to its initial status at 0 percent, so the row returns to the download
                    // button.
                    position = (Integer) v.getTag();
                    if (adapter != null && getItem(position) != null) {
                        PrisFont font = (PrisFont) getItem(position);
                        PRISAPI.getInstance().applyFont(font);
                        font.setInitStatus();
                        font.setPercent(0);
                        adapter.refreshItem(FontManagerActivity.this.fontList, font);
                    }
                    break;
            }
        }

        /**
         * Kept as each row's tag; equality and hash depend only on fontName, which is what lets
         * refreshItem find rows by name.
         */
        private class ViewHolder {
            String fontName;
            UrlImageView image;
            TextView description;
            Button actionButton;
            RelativeLayout progressPanel;
            ProgressBar progressBar;
            TextView alreadyUse;
            TextView defaultLabel;

            @Override
            public boolean equals(Object o) {
                return o != null && o instanceof ViewHolder && ((ViewHolder) o).fontName.equals(fontName);
            }

            @Override
            public int hashCode() {
                // Consistent with equals, which uses only fontName.
                return fontName != null ? fontName.hashCode() : -1;
            }
        }
    }

    /**
     * Callbacks from PRISAPI, added in onCreate and removed in onDestroy.
     */
    private PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onFontsLoaded(int id, List<PrisFont> netFonts) {
            // Fonts were delivered, so the whole list is rebuilt to merge them in.
            startFontQuery();
        }

        @Override
        public void onObjectChanged(int categoryId, Object item) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTextCopied(int nResult, int nErrorCode, String modifiedText) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // An error code of 0 gets the generic download-error toast; any other code is shown in
            // an error dialog.
            if (nErrorCode == 0) {
                ToastUtils.showToast(FontManagerActivity.this,
                        R.string.font_download_error_code_text);
            } else {
                DialogUtils.showErrorDialog(FontManagerActivity.this, nErrorCode);
            }
        }
    };

    /**
     * Handles progress reports whose parameter is a PrisFont, and only once the adapter exists.
     */
    ProcessListener processListener = new ProcessListener() {
        @Override
        public int onProcess(int nResult, final Object param) {
            if (adapter != null && param != null && param instanceof PrisFont) {
                // The view updates are posted through runOnUiThread so they run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PrisFont font = (PrisFont) param;
                        adapter.refreshItem(fontList, font);
                        // When the reported font is downloaded and is the one in use, it is set
                        // again with setFont rather than setFontIfChanged, and its typeface is
                        // reapplied to the window.
                        if (font.isDownloaded() && currentFontPath != null
                                && currentFontPath.equals(font.getPath())) {
                            PrisFontManager.getInstance().setFont(font.getPath(), font.getName());
                            PrisFonts.applyTypeface(getWindow().getDecorView(),
                                    PrisFontManager.getInstance().getTypeface());
                        }
                    }
                });
            }
            // The return value is always 0.
            return 0;
        }
    };
}
