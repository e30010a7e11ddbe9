/*
 * A bar that offers to follow a book's author. It inflates a fixed layout, shows the author's name
 * and avatar, and forwards clicks to one listener. The avatar, tag icon and name all open the
 * author, the add button follows and the close button closes the bar. applySkin and setAuthorInfo
 * work only after construction, because the child views are looked up there.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.util.ImageUtilNew;

/**
 * 跟读物相关作者的显示控件
 */
public class BookFollowAuthorView extends RelativeLayout implements View.OnClickListener
{

    /**
     * 跟读物作者点击的回调监听
     */
    public interface IFollowAuthorViewClickListener
    {

        /**
         * 点击添加关注
         */
        void onAddClick();

        /**
         * 不在显示
         */
        void onCloseClick();

        /**
         * 点击进入作者的首页
         */
        void onAuthorClick();
    }

    /**
     * 关注的作者布局
     */
    private RelativeLayout authorLayout;

    /**
     * 作者头像
     */
    private UrlImageView avatarImage;

    /**
     * 作者标签
     */
    private ImageView tagIcon;

    /**
     * 作者名字
     */
    private TextView nameText;

    /**
     * 添加关注
     */
    private Button addButton;

    /**
     * 关闭
     */
    private Button closeButton;

    /**
     * 控件上下文
     */
    private final Context context;

    /**
     * 控件的回调监听
     */
    private IFollowAuthorViewClickListener clickListener;

    /**
     * Both constructors call initViews, so the child views exist as soon as construction returns.
     */
    public BookFollowAuthorView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public BookFollowAuthorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated tree is added as this view's child, so the findViewById calls below search
        // it; that is why they run after addView.
        RelativeLayout followAuthLayout = (RelativeLayout) inflater.inflate(R.layout.book_follow_author_view, null);

        addView(followAuthLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        authorLayout = (RelativeLayout) findViewById(R.id.read_book_follow_author_layout);
        // The layout itself also gets this listener, but its id matches no case in onClick, so its
        // clicks are consumed and do nothing else.
        authorLayout.setOnClickListener(this);
        avatarImage = (UrlImageView) findViewById(R.id.book_follow_author_Image);
        tagIcon = (ImageView) findViewById(R.id.book_follow_author_tag_icon);
        nameText = (TextView) findViewById(R.id.book_follow_author_text);
        addButton = (Button) findViewById(R.id.book_follow_author_add);
        closeButton = (Button) findViewById(R.id.book_follow_author_close);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        tagIcon.setOnClickListener(this);
        nameText.setOnClickListener(this);
    }

    /**
     * 应用皮肤
     */
    public void applySkin()
    {
    	// Each call reads colours and drawables afresh from SkinManager, so calling it again after
    	// a skin switch restyles every part.
    	authorLayout.setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.color_f5f5f5));
    	tagIcon.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.read_book_follow_autor_tags));
    	nameText.setTextColor(SkinManager.getInstance(context).getColor(R.color.read_book_follow_author_text_color));
    	addButton.setBackgroundResource(SkinManager.getInstance(context).mapResourceId(R.drawable.subsinfo_btn_text_pink_selector));
    	addButton.setTextColor(SkinManager.getInstance(context).getColor(R.color.subsinfo_btn_pink_text_color));
    	closeButton.setBackgroundResource(SkinManager.getInstance(context).mapResourceId(R.drawable.follow_author_icon_close));
    }

    /**
     * 添加作者的回调监听
     */
    public void setFollowAuthorViewClickListener(IFollowAuthorViewClickListener followAuthorViewClickListener)
    {
        // Replaces any earlier listener; only one is held at a time.
        clickListener = followAuthorViewClickListener;
    }

    @Override
    public void onClick(View v)
    {
        // With no listener set, every click is dropped here before the id is examined.
        if (clickListener == null)
        {
            return;
        }
        switch (v.getId())
        {

            // Three ids share one case, so the avatar, tag and name act as a single target.
            case R.id.book_follow_author_Image:
            case R.id.book_follow_author_tag_icon:
            case R.id.book_follow_author_text:
                clickListener.onAuthorClick();
                break;
            case R.id.book_follow_author_add:
                clickListener.onAddClick();
                break;
            case R.id.book_follow_author_close:
                clickListener.onCloseClick();
                break;
            default:
                break;
        }
    }

    /**
     * 添加作者的信息
     */
    public void setAuthorInfo(String name, String imgUrl)
    {
        nameText.setText(name);
        // Fake bold makes the paint embolden the name even when the font has no bold face.
        nameText.getPaint().setFakeBoldText(true);
        // An empty or null URL shows the skin's no-avatar drawable instead of loading an image.
        if (!TextUtils.isEmpty(imgUrl))
        {
            ImageUtilNew.loadImage(context, avatarImage, imgUrl);
        }
        else
        {
            avatarImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.no_avatar));
        }
    }
}
