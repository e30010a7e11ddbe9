/*
 * Shows one local book as an upload row: a cover, or the title drawn over the cover area when
 * there is no image, then the title, the file size and a progress bar whose look follows the
 * book's upload status. The views are inflated and looked up once in the constructor. setWBook
 * then binds a BookUpload, and it must run before refreshState, showUploading, showUploadFinished
 * or getBookId, since all of them read the bound book. Cover images load asynchronously, and each
 * callback checks that the book it was started for is still the bound one, so a reused row never
 * shows another book's cover.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class SynchronizeLocalUploadBookItemView extends LinearLayout {

    /**
     * The bound book; null until setWBook runs.
     */
    BookUpload book;

    Context context;

    LinearLayout bookNameRegion;

    TextView multiLineBookName;

    LinearLayout publicRegion;

    ImageView chooseImage;

    ShadowImageView bookPic;

    TextView bookName;

    TextView bookSize;

    TextView prompt;

    ProgressBar uploadProgress;

    ImageView uploadFinishImage;

    TextView uploadPercent;

    int iconWidth;

    int iconHeight;

    public SynchronizeLocalUploadBookItemView(Context cxt) {
        super(cxt);
        this.context = cxt;
        initViews();
    }

    private void initViews() {
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_height);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added here with MATCH_PARENT params so the row fills
        // this layout.
        RelativeLayout bookView = (RelativeLayout) mInflater.inflate(R.layout.synchronize_book_item, null);
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(bookView, relativeParams);
        bookView.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.local_synchronize_book_item_background_normal_color));

        bookPic = (ShadowImageView) bookView.findViewById(R.id.imageView_book_pic);
        bookNameRegion = (LinearLayout) bookView.findViewById(R.id.linearLayout_book_name_region);
        multiLineBookName = (TextView) bookView.findViewById(R.id.multiLineEllipsisTextView_book_name);
        multiLineBookName.setMaxLines(2);
        publicRegion = (LinearLayout) bookView.findViewById(R.id.linearLayout_public_region);
        // The public region, choice mark, prompt, finish mark and percentage text all start
        // hidden, so only the progress bar shows until refreshState changes it.
        publicRegion.setVisibility(View.GONE);
        chooseImage = (ImageView) bookView.findViewById(R.id.imageView_choose);
        chooseImage.setVisibility(View.GONE);
        bookName = (TextView) bookView.findViewById(R.id.textView_book_name);
        bookSize = (TextView) bookView.findViewById(R.id.textView_book_size);
        prompt = (TextView) bookView.findViewById(R.id.textView_prompt);
        prompt.setVisibility(View.GONE);
        uploadProgress = (ProgressBar) bookView.findViewById(R.id.progressBar_upload);
        uploadProgress.setVisibility(View.VISIBLE);
        // The progress drawable comes from SkinManager, so the bar follows the current skin.
        uploadProgress.setProgressDrawable(SkinManager.getInstance(context)
                .getDrawable2(R.drawable.synchronize_book_item_progressbar_color));
        uploadFinishImage = (ImageView) bookView.findViewById(R.id.imageView_upload_finish);
        uploadFinishImage.setVisibility(View.GONE);
        uploadPercent = (TextView) bookView.findViewById(R.id.textView_upload_percent);
        uploadPercent.setVisibility(View.GONE);
    }

    /**
     * Binds a book and refreshes every view from it; call it again when the row is reused for
     * another book.
     */
    public void setWBook(BookUpload aBook) {
        this.book = aBook;
        loadCover();
        bookName.setText(book.title);
        bookSize.setText(Util.formatFileSize(book.bookSize));
        refreshState();
    }

    private void loadCover() {
        // The string is only used when coverImage is non-blank, and the path is read as a local
        // file URI.
        String coverUrl = "file://" + book.coverImage;
        if (book.coverImage != null && book.coverImage.trim().length() > 0) {
            // Snapshot of the book this request is for; both callbacks return early once setWBook
            // has bound a different book.
            final BookUpload loadBook = book;
            ImageUtilNew.loadImage(context, coverUrl, new LoadCompleteCallback() {

                @Override
                public void onLoadComplete(Object bitmapObject) {
                    if (loadBook != book) {
                        return;
                    }
                    setCoverBitmap((Bitmap) bitmapObject);
                }

                public void setCoverBitmap(Bitmap bookImg) {
                    // A null bitmap counts as no cover, so the title is shown over the cover area
                    // instead.
                    if (bookImg != null) {
                        bookPic.setImageBitmap(bookImg);
                        bookNameRegion.setVisibility(GONE);
                        multiLineBookName.setText("");
                    } else {
                        bookNameRegion.setVisibility(VISIBLE);
                        multiLineBookName.setText(book.title);
                    }
                }

                @Override
                public void onLoadFailed(Exception arg0) {
                    if (loadBook != book) {
                        return;
                    }
                    bookNameRegion.setVisibility(VISIBLE);
                    multiLineBookName.setText(book.title);
                }
            });
        } else {
            // With no cover path, any image left from a previous book is cleared so it doesn't
            // linger in a reused row.
            bookPic.setImageBitmap(null);
            bookNameRegion.setVisibility(VISIBLE);
            multiLineBookName.setText(book.title);
        }
    }

    public void refreshState() {
        // A status other than the five handled here leaves the progress views as the previous call
        // set them.
        if (book.status == 0) { // 默认的状态
            uploadProgress.setProgress(0);
            uploadFinishImage.setVisibility(View.GONE);
            uploadPercent.setVisibility(View.GONE);
        } else if (book.status == 1) {// 上传中的状态
            showUploading();
        } else if (book.status == 2) {// 上传成功
            showUploadFinished();
        } else if (book.status == -1) { // 上传失败
            // On failure the bar keeps the value in errorCode, while the text switches to the
            // failure message.
            uploadProgress.setProgress(book.errorCode);
            uploadFinishImage.setVisibility(View.GONE);
            uploadPercent.setVisibility(View.VISIBLE);
            uploadPercent.setText(R.string.synchronize_one_book_fail);
        } else if (book.status == 3) { // 书籍已存在
            uploadProgress.setProgress(100);
            uploadFinishImage.setVisibility(View.GONE);
            uploadPercent.setVisibility(View.VISIBLE);
            uploadPercent.setText(R.string.synchronize_one_book_exist);
        }
    }

    public void showUploadFinished() {
        uploadProgress.setProgress(100);
        uploadFinishImage.setVisibility(View.VISIBLE);
        uploadPercent.setVisibility(View.GONE);
    }

    public void showUploading() {
        // The bar and its label both come from errorCode: a value of 42 sets the bar to 42 and the
        // text to "42%".
        uploadProgress.setProgress(book.errorCode);
        uploadFinishImage.setVisibility(View.GONE);
        uploadPercent.setVisibility(View.VISIBLE);
        uploadPercent.setText(book.errorCode + "%");
    }

    /**
     * Needs setWBook first, because it reads the bound book.
     */
    public String getBookId() {
        return book.subscribeId;
    }
}
