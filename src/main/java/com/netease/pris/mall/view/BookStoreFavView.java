/*
 * Binds one CenterModule into a card with a title and one highlighted book, shown with its cover,
 * name, author and badge. Below it come a list of linked books separated by lines, an optional
 * link header and category labels. Child views are found once after inflation, and bindData must
 * run after that. The link list is reused across binds: rows sit at even child indices with
 * separator lines at odd ones, and bindData grows or trims the children to the new book count
 * before it refills each row. Taps on the card, the header and the labels are forwarded to the
 * MallDiscoverListener as the tapped view's tag.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.library.util.BookBadgeResolver;
import com.netease.pris.R;
import com.netease.pris.activity.view.DiscoverLinkItemLayout;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.MallDiscoverListener;
import com.netease.pris.mall.widget.LabelClickListener;
import com.netease.pris.mall.widget.PrisLabelsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城 找到书
 */
public class BookStoreFavView extends LinearLayout implements View.OnClickListener, LabelClickListener {
	private PrisLabelsView labelsView;

	private TextView categoryView;
	private TextView titleView;
	private UrlImageView coverView;
	private View container;
	private TextView nameView;
	private TextView authorView;
	private View labelsContainer;
	private View categoryContainer;
	
	private ImageView badgeView;
	private LinearLayout linksContainer;
	private LayoutInflater inflater;
	private CenterModule item;
	
	private MallDiscoverListener mallDiscoverListener;

	public BookStoreFavView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookStoreFavView(Context context) {
		super(context);
	}

	public void setMallDiscoverListener(MallDiscoverListener mallDiscoverListener) {
		this.mallDiscoverListener = mallDiscoverListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		categoryView = (TextView) findViewById(R.id.discover_link_lable);
		titleView = (TextView) findViewById(R.id.discover_book_link_title);
		coverView = (UrlImageView) findViewById(R.id.mall_subscribe_fav_cover);
		labelsView = (PrisLabelsView) findViewById(R.id.nl_labels_pris_label_fav_book);
		nameView = (TextView) findViewById(R.id.discover_book_cover_name);
		authorView = (TextView) findViewById(R.id.discover_book_cover_author);
		container = findViewById(R.id.discover_fav_container);
		badgeView = (ImageView) findViewById(R.id.discover_book_badge);
		labelsContainer = findViewById(R.id.discover_fav_label_container);
		categoryContainer = findViewById(R.id.discover_link_container);
		linksContainer = (LinearLayout) findViewById(R.id.discover_book_link_container);
		setClickListeners();		
	}
	
	/**
	 * Called once from initViews. It hooks the card and the labels to this view's handlers.
	 */
	public void setClickListeners() {
        container.setOnClickListener(this);
        labelsView.setLabelClickListener(this);
    }

	/**
	 * A null module changes nothing, and the module is kept in the item field.
	 */
	public void bindData(CenterModule item, boolean isHightQuality, int[] bannerSize) {
		if(item == null) {
			return;
		}
		this.item = item;
		titleView.setText(item.getName());
		Subscribe subscribe = item.getSubscribe();
		if(subscribe != null) {
			nameView.setText(subscribe.getTitle());
			authorView.setText(subscribe.getBookAuthor());
			// The card's tag is the highlighted Subscribe, and onClick forwards it when the card
			// is tapped.
			container.setTag(item.getSubscribe());
			nameView.setVisibility(View.VISIBLE);
			authorView.setVisibility(View.VISIBLE);
			// The cover is cleared and reloaded only when its URL differs from the current one or
			// nothing is drawn yet. Rebinding the same book therefore keeps the image that is
			// already loaded.
			if(!coverView.isSameUrl(subscribe.getLink_ConverThumbnail()) || coverView.getDrawable() == null) {
				coverView.resetImage((Bitmap) null, true);
		        coverView.setImageNeedBackground(true);
		        coverView.setNeedAlphaAnimation(true);
		        coverView.setProperty(2, -1, -1, 2, 0);
				coverView.loadImage(subscribe.getLink_ConverThumbnail(), false);
			}
			int badgeResId = BookBadgeResolver.getBadgeResId(subscribe.getFreeType(), subscribe.getDiscountType(),
            		subscribe.getVipType(), subscribe.getSaleType(), subscribe.getSerialType());
            // A result of -1 means no badge applies, and the badge view is hidden.
            if (badgeResId != -1) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setImageResource(badgeResId);
            }else {
            	badgeView.setVisibility(View.GONE);
            }
		}else {
			// With no highlighted book the name and author are hidden but still take up their
			// space, and the cover is cleared.
			nameView.setVisibility(View.INVISIBLE);
			authorView.setVisibility(View.INVISIBLE);
			coverView.setImageBitmap(null);
		}
		List<Subscribe> subscribes = item.getBooks();
		// A null book list leaves the rows from the previous bind in place, and an empty list
		// removes them all.
		if (subscribes != null) {
			if (subscribes.size() == 0) {
				linksContainer.removeAllViews();
			}else {
				int size = subscribes.size();
				int childCount = linksContainer.getChildCount();
				// Existing rows are reused: k rows take 2k-1 children, so rows sit at even indices
				// and lines at odd ones.
				if(childCount > 0) {
					// items and separator lines alternate, so the number of items is half the children rounded up
					int childBookCount = (childCount + 1) / 2;
					// Growing appends a line after the current last row, then adds each new row
					// with a line before the next one. For example, 2 rows (3 children) and 4
					// books add a line, a row, a line and a row, which gives 7 children.
					if(size > childBookCount) {
						View horizontalLine = inflater.inflate(R.layout.discover_horizontal_line_view, linksContainer, false);
						linksContainer.addView(horizontalLine);
						for(int i=childBookCount + 1; i<= size; i++) {
							DiscoverLinkItemLayout itemLayout = (DiscoverLinkItemLayout) inflater.inflate(R.layout.discover_only_book_link_item, 
									linksContainer, false);
							linksContainer.addView(itemLayout);
							if(i != size) {
								View line = inflater.inflate(R.layout.discover_horizontal_line_view, linksContainer, false);
								linksContainer.addView(line);
							}
						}
					}
					// Shrinking keeps the first size rows and the lines between them. For example,
					// 4 rows (7 children) and 2 books remove 4 views starting at index 3, which
					// leaves row, line, row.
					if(size < childBookCount) {
						linksContainer.removeViews(size * 2 - 1, childCount - size * 2 + 1);
					}
					// Each book j refills the row at child index 2j with its book-count text, its
					// description and its title.
					for(int j=0; j< size; j++) {
						Subscribe linkSubscribe = subscribes.get(j);
						DiscoverLinkItemLayout discoverLinkItemLayout = (DiscoverLinkItemLayout) linksContainer.getChildAt(j * 2);
						discoverLinkItemLayout.setLinkInfo(getContext().getResources().
								getString(R.string.discover_link_contains_book, linkSubscribe.getBookCount()), linkSubscribe.getLinkDescription(), this);
						discoverLinkItemLayout.setBookInfo(linkSubscribe.getTitle(), linkSubscribe, this);
					}
				}else {
					// First bind: a row is built for each non-null book, with a line after every
					// row except the last.
					for (int i=0; i < size; i++) {
						Subscribe linkSubscribe = subscribes.get(i);
						if(linkSubscribe != null) {
							DiscoverLinkItemLayout itemLayout = (DiscoverLinkItemLayout) inflater.inflate(R.layout.discover_only_book_link_item, 
									linksContainer, false);
							linksContainer.addView(itemLayout);
							itemLayout.setLinkInfo(getContext().getResources().
									getString(R.string.discover_link_contains_book, linkSubscribe.getBookCount()), linkSubscribe.getLinkDescription(), this);
							itemLayout.setBookInfo(linkSubscribe.getTitle(), linkSubscribe, this);
							if(i != size - 1) {
								View line = inflater.inflate(R.layout.discover_horizontal_line_view, linksContainer, false);
								linksContainer.addView(line);
							}
						}
					}
					// a null entry at the end leaves a trailing separator; drop it so rows stay at even indices
					int builtCount = linksContainer.getChildCount();
					if(builtCount > 0 && builtCount % 2 == 0) {
						linksContainer.removeViewAt(builtCount - 1);
					}
				}
			}
		}
		// The header link and its handler appear only when both the link text and the URL are
		// non-empty; otherwise the handler is removed so a reused card cannot keep an old link.
		// The container shown or hidden here is the same view as labelsContainer, and the category
		// step below sets its visibility last, so whenever categories exist it ends up visible.
		if(!TextUtils.isEmpty(item.getLinkText()) && !TextUtils.isEmpty(item.getLinkUrl())) {
			findViewById(R.id.discover_fav_label_container).setVisibility(VISIBLE);
			categoryView.setVisibility(VISIBLE);
			categoryView.setText(item.getLinkText());
			categoryContainer.setTag(item.getLink());
			categoryContainer.setOnClickListener(this);
		}else {
			findViewById(R.id.discover_fav_label_container).setVisibility(GONE);
			categoryView.setVisibility(GONE);
			categoryContainer.setOnClickListener(null);
		}
		List<SubCenterCategory> categorys = item.getCategories();
		// Labels are built from the category names in list order. With no categories, both the
		// labels and their container are hidden.
		if(categorys != null && categorys.size() > 0) {
			labelsView.setVisibility(VISIBLE);
			labelsView.setLabelClickListener(this);
			labelsView.setLimitChars(4);
			// 设置label的背景
			labelsView.setChildBg(R.drawable.pris_label_selector_gray);
			ArrayList<String> arrays = new ArrayList<String>();
			for(SubCenterCategory category : categorys) {
				arrays.add(category.getName());
			}
			labelsView.setLabels(arrays, categorys);
			labelsContainer.setVisibility(VISIBLE);
		}else {
			labelsContainer.setVisibility(GONE);
			labelsView.setVisibility(GONE);
		}
	}

	/**
	 * This setter and the two after it do nothing if they are called before inflation has found
	 * labelsView.
	 */
	public void setLabelsItemHeight(int height){
		if(labelsView!=null){
			labelsView.setFixHeight(height);
		}
	}

	public void setLabelsTextSize(int size){
		if(labelsView!=null){
			labelsView.setLableItemTextSize(size);
		}
	}
	
	public void setLableResId(int resId){
		if(labelsView != null){
			labelsView.setLabelViewResId(resId);
		}
	}
	
	@Override
	public void onLabelClick(View view) {
		// Forwards the tapped label's tag as a link.
		if(mallDiscoverListener != null) {
			mallDiscoverListener.onLinkClick(view.getTag());
		}
	}

	@Override
	public void onClick(View v) {
		// Sends the tapped view's tag: the Subscribe for the card, or the module link for the
		// header container.
		if(mallDiscoverListener != null) {
			mallDiscoverListener.onLinkClick(v.getTag());
		}
	}

}
