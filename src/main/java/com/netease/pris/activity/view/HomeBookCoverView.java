/*
 * A book cover cell that caches four name-margin dimensions, in pixels, from every constructor.
 * After inflation it looks up its child views and builds a bitmap callback. When the loaded id
 * matches the cover's current image id, the callback shows the bitmap and hides the name text.
 * When no bitmap or id arrives, it shows defaultName instead.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.category.R;
import com.netease.image.ImageManager;

public class HomeBookCoverView extends RelativeLayout 
{

    private UrlImageView coverImage;

    private TextView nameText;

    private TextView descText;

    private ProgressBar downloadProgress;

    private View localDefaultCover;

    private ImageView tagIcon;
    
    private ImageView syncIcon;

    /**
     * Text put into the name view when a cover load returns no bitmap or no id.
     */
    private String defaultName;
    
    private int listGroupMargin;
    private int listMargin;
    private int groupMargin;
    private int nameMargin;
    
    private ImageManager.IBitmapCbErr bitmapCallback = null;
    private float coverScale = 0;    
    
    public HomeBookCoverView(Context context)
    {
        super(context);
        loadMargins();
    }

    public HomeBookCoverView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        loadMargins();
    }

    public HomeBookCoverView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        loadMargins();
    }

    /**
     * Called from all three constructors, so the margins are available before any layout pass.
     */
    private void loadMargins()
    {
    	listGroupMargin = getResources().getDimensionPixelSize(R.dimen.home_list_book_item_cell_name_word_margin_list_group);
    	listMargin = getResources().getDimensionPixelSize(R.dimen.home_list_book_item_cell_name_word_margin_list);
    	groupMargin = getResources().getDimensionPixelSize(R.dimen.home_list_book_item_cell_name_word_margin_group);
    	nameMargin = getResources().getDimensionPixelSize(R.dimen.home_list_book_item_cell_name_word_margin);
    }
    
    /**
     * Child lookups happen here rather than in the constructors, because the children exist only
     * once inflation has finished.
     */
    @Override
    protected void onFinishInflate() 
    {
        coverImage = (UrlImageView)findViewById(R.id.cover);
        localDefaultCover = findViewById(R.id.view_local_default_cover);
        nameText = (TextView)findViewById(R.id.name);
        tagIcon = (ImageView)findViewById(R.id.tag);
        syncIcon = (ImageView)findViewById(R.id.sync);
        descText = (TextView)findViewById(R.id.desc);
        downloadProgress= (ProgressBar)findViewById(R.id.download_progress);
        bitmapCallback = new ImageManager.IBitmapCbErr() {

            @Override
            public void onBitmapLoaded(String id, final Bitmap b)
            {
                if (b == null || id == null)
                {
                    nameText.setText(defaultName);
                    nameText.setVisibility(VISIBLE);
                }
                else
                {
                    // A result whose id differs from the cover's current image id, for example a
                    // late load for an earlier book, is dropped without touching the name or the
                    // image.
                    if (id.equals(coverImage.getImageId()))
                    {
                        // INVISIBLE rather than GONE keeps the name's space in the RelativeLayout,
                        // so the siblings positioned against it do not move.
                        nameText.setVisibility(INVISIBLE);
                        coverImage.setImageBitmap(b);
                    }
                }
            }
        };
    }       
    
}
