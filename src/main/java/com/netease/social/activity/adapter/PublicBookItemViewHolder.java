/*
 * Builds and fills one row view for a book list: getRootView inflates the layout once and caches
 * its child views in public fields, and bind then fills them from a BookInfo. bind does nothing
 * until getRootView has run, so callers must inflate first. The right-hand button depends on the
 * owner and isNetwork flags and on the locally stored Subscribe found by account id and book id.
 * The button's tag carries a Subscribe, which one of two shared click listeners later reads to
 * open or download the book.
 */
package com.netease.social.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.activity.util.ActivityUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerTmpSubscribe;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.social.widget.MultiLineEllipsisTextView;
import com.netease.util.ImageUtilNew;

public class PublicBookItemViewHolder {

    private Context context;
    private final int layoutRes = R.layout.social_public_book_item;

    private View rootView;

    /**
     * Fixed at construction; when true, each bind shows a public or private label, otherwise that
     * label is hidden.
     */
    private boolean showSecretState;

    public FrameLayout coverLayout;
    public UrlImageView coverImage;
    public MultiLineEllipsisTextView coverText;
    public MultiLineEllipsisTextView nameText;
    public TextView descriptionText;
    public TextView secretStateText;
    public TextView rightButton;
    private int boundPosition;
    private int boundIndex;
    /**
     * One instance serves every row: it reads the Subscribe that bind stored as the button's tag,
     * and ignores a null tag or any other type.
     */
    private final View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag!=null && tag instanceof Subscribe) {
                Subscribe subscribe=(Subscribe)tag;
                ActivityUtil.downloadBook(context, subscribe, true);
                MAStatistic.trackPoint("d9-5");
            }
        }
    };

    /**
     * Opens the book whose Subscribe bind stored in the button tag, passing its id and audio flag;
     * prepareOpenBook runs before the OpenBookTools instance is created.
     */
    private final View.OnClickListener readListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag!=null && tag instanceof Subscribe) {
                ActivityUtil.prepareOpenBook();
                OpenBookTools openBookTools=new OpenBookTools(context);
                Subscribe subscribe=(Subscribe)tag;
                openBookTools.openBook(subscribe.getId(), subscribe.isAudioBook(),0);
            }
        }
    };

    public PublicBookItemViewHolder(Context context, boolean showSecretState){
        this.context = context;
        this.rootView = null;
        this.showSecretState = showSecretState;
        boundPosition = -1;
        boundIndex = -1;
    }

    /**
     * Inflates with no parent on the first call only and caches the child views; later calls
     * return the same view. The holder is set as the root's tag so an adapter can recover it from
     * a recycled row.
     */
    public View getRootView() {
        if(rootView == null) {
            rootView = LayoutInflater.from(context).inflate(layoutRes,null,false);
            coverLayout = (FrameLayout)rootView.findViewById(R.id.cover_layout);
            coverImage = (UrlImageView) rootView.findViewById(R.id.book_cover);
            coverText = (MultiLineEllipsisTextView) rootView.findViewById(R.id.book_cover_text);
            nameText = (MultiLineEllipsisTextView)rootView.findViewById(R.id.name);
            nameText.setMaxLines(2);
            descriptionText = (TextView)rootView.findViewById(R.id.description);
            secretStateText = (TextView)rootView.findViewById(R.id.secret_state);
            rightButton = (TextView)rootView.findViewById(R.id.right_btn);
            rootView.setTag(this);
        }
        return rootView;
    }

    /**
     * Refills every child view so a recycled row keeps no state from a previous book. Returns
     * silently if the view was never inflated or bookInfo is null; position is not read here.
     */
    public void bind(int position, BookInfo bookInfo, boolean isOwner, boolean isNetwork) {
        if(rootView == null || bookInfo==null)
            return;

        // With a default picture the title is drawn as text in the cover area instead of loading
        // an image.
        if(bookInfo.isDefaultPic()) {
            coverImage.setVisibility(View.GONE);
            coverText.setVisibility(View.VISIBLE);
            coverText.setMaxLines(2);
            coverText.setText(bookInfo.getTitle());
        } else {
            loadCover(bookInfo.getCoverUrl());
            coverText.setVisibility(View.GONE);
        }

        nameText.setText(bookInfo.getTitle());

        //description
        String desc = context.getResources().getString(R.string.public_book_description,  Util.formatFileSize(bookInfo.getSize()), bookInfo.getDownloadTimes());
        // Formatted from a resource string with the size made readable by Util.formatFileSize and
        // the download count.
        descriptionText.setText(desc);

        if(showSecretState) {
            secretStateText.setVisibility(View.VISIBLE);
            if(bookInfo.isPublic()) {
                secretStateText.setText(R.string.public_book_public);
            } else {
                secretStateText.setText(R.string.public_book_private);
            }
        } else {
            secretStateText.setVisibility(View.GONE);
        }

        // status stays 0 when no stored Subscribe exists, so only a stored book whose check
        // returns 1 can get the Read action.
        String accountType= PRISService.getInstance().getAccountId();
        Subscribe subscribe= ManagerTmpSubscribe.loadBookByUid(context,accountType,bookInfo.getId());
        short status=0;
        if(subscribe!=null)
            status=subscribe.getBookStatusAndCheckBookFile();

        // Non-owners see Read only for a ready stored book. Owners with isNetwork true always see
        // the button, showing Read if the book is ready and Download otherwise. Owners without
        // isNetwork follow the non-owner rule.
        if(!isOwner){
            if (subscribe!=null && status==1) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setTag(subscribe);
                rightButton.setText(R.string.public_book_read);
                rightButton.setOnClickListener(readListener);
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else {
            if(isNetwork) {
                rightButton.setVisibility(View.VISIBLE);
                if(subscribe!=null && status==1) {
                    rightButton.setTag(subscribe);
                    rightButton.setText(R.string.public_book_read);
                    rightButton.setOnClickListener(readListener);
                } else {
                    // There is no ready local copy, so a fresh Subscribe is built from the book id
                    // for downloadListener to read from the tag.
                    Subscribe tmpSubscribe = new Subscribe(bookInfo.getId(),8);
                    rightButton.setTag(tmpSubscribe);
                    rightButton.setText(R.string.public_book_download);
                    rightButton.setOnClickListener(downloadListener);
                }
            } else {
                if (subscribe!=null && status==1) {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setTag(subscribe);
                    rightButton.setText(R.string.public_book_read);
                    rightButton.setOnClickListener(readListener);
                } else {
                    rightButton.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * The old drawable is cleared first so a recycled row never shows the previous cover while the
     * new one loads; a null or empty path hides the image.
     */
    private void loadCover(String path) {

        coverImage.setImageDrawable(null);
        if(!TextUtils.isEmpty(path)) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageNeedBackground(true);
            ImageUtilNew.loadImage(this.context,coverImage,path);
        } else {
            coverImage.setVisibility(View.GONE);
        }
    }

}
