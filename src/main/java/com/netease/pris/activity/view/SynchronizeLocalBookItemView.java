/*
 * One row in a list of local books that can be uploaded. It shows the cover (or the title when
 * there is no cover), the file size, and either a size-limit prompt or a choose mark with a
 * public/privacy button. bind fills the row from a BookUpload, can be called again when the row is
 * reused, and writes the given flag into the book through setEnabled. Row clicks toggle
 * book.selected and report through OnActionListener. Clicks on the public region or button flip
 * the book's enabled flag, which picks the button label. Books larger than
 * SynchronizeLocalBookToCloudActivity.sizeLimit cannot be chosen.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.SynchronizeLocalBookToCloudActivity;
import com.netease.pris.book.model.BookUpload;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

public class SynchronizeLocalBookItemView extends LinearLayout implements View.OnClickListener {

    ShadowImageView coverImage;
    LinearLayout nameRegion;
    TextView nameText;

    TextView titleText;
    TextView sizeText;
    TextView promptText;
    ProgressBar uploadProgress;
    LinearLayout publicRegion;
    Button publicButton;
    ImageView chooseImage;

    OnActionListener actionListener;

    /**
     * The flag passed to bind; it becomes the book's enabled value at bind time and again each
     * time the row is chosen.
     */
    boolean selected;

    /**
     * The book currently bound; cover callbacks compare against it to drop results meant for an
     * earlier book.
     */
    BookUpload book;

    int iconWidth;
    int iconHeight;

    private StringBuilder textBuilder;

    public static interface OnActionListener {
        public void onChooseChanged(boolean selected);
    }

    int state = 0;

    Context context;

    public SynchronizeLocalBookItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        textBuilder = new StringBuilder();
        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.trends_square_item_book_icon_height);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to fill this layout; the inflated root, not this
        // view, gets the row click listener.
        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.synchronize_book_item, null);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        view.setOnClickListener(this);

        coverImage = (ShadowImageView)view.findViewById(R.id.imageView_book_pic);
        nameRegion = (LinearLayout)view.findViewById(R.id.linearLayout_book_name_region);
        nameText = (TextView)view.findViewById(R.id.multiLineEllipsisTextView_book_name);
        // The title shown in place of a cover is limited to two lines.
        nameText.setMaxLines(2);

        titleText = (TextView)view.findViewById(R.id.textView_book_name);
        sizeText = (TextView)view.findViewById(R.id.textView_book_size);
        promptText = (TextView)view.findViewById(R.id.textView_prompt);
        uploadProgress = (ProgressBar)view.findViewById(R.id.progressBar_upload);
        publicRegion = (LinearLayout)view.findViewById(R.id.linearLayout_public_region);
        publicRegion.setOnClickListener(this);
        publicButton = (Button)view.findViewById(R.id.button_public);
        publicButton.setOnClickListener(this);
        chooseImage = (ImageView)view.findViewById(R.id.imageView_choose);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Calling it again rebinds the row: the book's enabled flag is overwritten with the given
     * selected value every time, and the cover load for the previous book is ignored once it
     * finishes.
     */
    public void bind(BookUpload book, boolean selected) {
        this.book = book;
        this.selected = selected;
        this.book.setEnabled(this.selected);
        loadCover();
        titleText.setText(this.book.title);
        sizeText.setText(Util.formatFileSize(this.book.bookSize));
        // The prompt text is always filled in but shown only when the book is over the limit; a
        // size exactly at the limit is allowed.
        promptText.setText(context.getString(R.string.single_book_can_not_beyond_size, Util.formatFileSize(SynchronizeLocalBookToCloudActivity.sizeLimit)));
        if (this.book.bookSize > SynchronizeLocalBookToCloudActivity.sizeLimit) {
            promptText.setVisibility(View.VISIBLE);
            publicRegion.setVisibility(View.GONE);
            chooseImage.setVisibility(View.GONE);
        } else {
            promptText.setVisibility(View.GONE);
            chooseImage.setVisibility(View.VISIBLE);
            // The choose mark and public region reflect book.selected, while the button label
            // reflects the enabled flag set just above.
            this.setChooseViewChecked(this.book.selected);
            if (this.book.selected) {
                publicRegion.setVisibility(View.VISIBLE);
                if (this.book.isEnabled()) {
                    publicButton.setText(R.string.public_book);
                } else {
                    publicButton.setText(R.string.privacy_book);
                }
            } else {
                publicRegion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the cover from a local file path without blocking. A missing or blank path, a null
     * bitmap or a failed load all fall back to showing the title over the cover area.
     */
    private void loadCover() {
        textBuilder.delete(0, textBuilder.length());
        //显示封面
        if (book.coverImage != null && book.coverImage.trim().length() > 0) {
            String path = "file://" + book.coverImage;
            // Captured so a callback that arrives after the row was rebound to another book sees
            // book != loadBook and returns without touching the views.
            final BookUpload loadBook = book;
            ImageUtilNew.loadImage(context, path, new LoadCompleteCallback() {
                @Override
                public void onLoadComplete(Object o) {
                    onCoverLoaded((Bitmap)o);
                }

                public void onCoverLoaded(Bitmap result) {
                    if (book != loadBook) {
                        return;
                    }
                    // A successful load hides the title overlay; a null result shows the title
                    // instead.
                    if (result != null) {
                        coverImage.setImageBitmap(result);
                        nameRegion.setVisibility(View.GONE);
                        nameText.setText("");
                    }else {
                        nameRegion.setVisibility(View.VISIBLE);
                        nameText.setText(book.title);
                    }
                }
                @Override
                public void onLoadFailed(Exception e) {
                    if (book != loadBook) {
                        return;
                    }
                    nameRegion.setVisibility(View.VISIBLE);
                    nameText.setText(book.title);
                }
            });
        }else {
            // With no cover path the previous bitmap is cleared, so a reused row does not keep
            // showing another book's cover.
            coverImage.setImageBitmap(null);
            nameRegion.setVisibility(View.VISIBLE);
            nameText.setText(book.title);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout_synchronize_item:
                // Clicks on an oversized row are ignored, matching the hidden choose mark set up
                // in bind.
                if (this.book.bookSize <= SynchronizeLocalBookToCloudActivity.sizeLimit) {
                    if (this.book.selected) {
                        this.book.selected = false;
                        this.setChooseViewChecked(this.book.selected);
                        publicRegion.setVisibility(View.GONE);
                        if (this.actionListener != null) {
                            this.actionListener.onChooseChanged(false);
                        }
                    } else {
                        this.book.selected = true;
                        this.setChooseViewChecked(this.book.selected);
                        publicRegion.setVisibility(View.VISIBLE);
                        // Choosing a book sets its enabled flag back to the value from bind, which
                        // drops any earlier toggle made while it was chosen.
                        this.book.setEnabled(selected);
                        if (selected) {
                            publicButton.setText(R.string.public_book);
                        } else {
                            publicButton.setText(R.string.privacy_book);
                        }
                        if (this.actionListener != null) {
                            this.actionListener.onChooseChanged(true);
                        }
                    }
                }
                break;
            case R.id.linearLayout_public_region:
            case R.id.button_public:
                // Flips the flag and updates the label; the listener is not notified.
                this.book.setEnabled(!this.book.isEnabled());
                if (this.book.isEnabled()) {
                    publicButton.setText(R.string.public_book);
                } else {
                    publicButton.setText(R.string.privacy_book);
                }
                break;
        }
    }

    /**
     * Swaps between the pressed and normal skin drawables; it changes only the image, not
     * book.selected.
     */
    public void setChooseViewChecked(boolean selected) {
        if (selected) {
            chooseImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.logon_btn_select_press));
        } else {
            chooseImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.logon_btn_select_normal));
        }
    }
}
