/*
 * Shows a CenterModule's categories as a vertical column of BookSpeicalCell rows, with the module
 * name as description and an optional "more" header. setData rebuilds the rows only when the row
 * count is zero or differs from the category count; otherwise it rebinds the existing cells in
 * place. Every cell and the header carry their payload in the view tag, and onClick hands whatever
 * tag the tapped view holds to the MallDiscoverListener. The child views are looked up in
 * onFinishInflate, so setData must run after inflation.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.BookSpeicalCell;

import java.util.List;

public class BookStoreSpecialView extends LinearLayout implements
        OnClickListener {
    private LinearLayout container;

    private View headerView;
    private LayoutInflater inflater;
    private MallDiscoverListener discoverListener;
    private TextView headerText;
    private TextView descriptionText;

    /**
     * XML inflation goes through this constructor, which also prepares the inflater that setData
     * needs when it rebuilds rows.
     */
    public BookStoreSpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public BookStoreSpecialView(Context context) {
        super(context, null);
    }

    public void setMallDiscoverListener(MallDiscoverListener discoverListener) {
        this.discoverListener = discoverListener;
    }

    private void initInflater(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout) findViewById(R.id.special_container);
        headerText = (TextView) findViewById(R.id.special_title);
        headerView = findViewById(R.id.special_title_group);
        descriptionText = (TextView) findViewById(R.id.discover_description);

    }

    public void setData(CenterModule item) {
        List<SubCenterCategory> subCategoryList = item.getCategories();
        // With a null category list, nothing is updated, not even the description.
        if (subCategoryList != null) {
            descriptionText.setText(item.getName());
            // Style 118 puts each cell in its science-special mode, and it also lets the header
            // show without a URL.
            boolean isScienceSpecial = item.getStyle() == 118 ? true : false;
            final int count = container.getChildCount();
            // For example, 3 rows with 3 categories are reused and rebound, while 0 rows, or 3
            // rows with 4 categories, cause a full rebuild.
            if (count <= 0 || count != subCategoryList.size()) {
                container.removeAllViews();
                final int size = subCategoryList.size();
                for (int i = 0; i < size; i++) {
                    // The cell is inflated against the container so it gets matching layout
                    // params, but it is not attached there, because addView follows explicitly.
                    final BookSpeicalCell cell = (BookSpeicalCell) inflater
                            .inflate(R.layout.book_special_home_cell,
                                    container, false);
                    cell.setData(subCategoryList.get(i), isScienceSpecial);
                    container.addView(cell);
                    cell.setOnClickListener(this);
                    cell.setTag(subCategoryList.get(i));
                    // The divider is hidden only on rebuilt cells; reused cells keep the state set
                    // when they were built here.
                    cell.setDividerLineVisible(View.GONE);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    final BookSpeicalCell cell = (BookSpeicalCell) container
                            .getChildAt(i);
                    cell.setData(subCategoryList.get(i), isScienceSpecial);
                    cell.setTag(subCategoryList.get(i));
                    cell.setOnClickListener(this);
                }
            }
            // The header appears only when moreName is non-empty and either a URL exists or the
            // module has style 118.
            if (!TextUtils.isEmpty(item.getMoreName())
                    && (!TextUtils.isEmpty(item.getUrl()) || isScienceSpecial)) {
                findViewById(R.id.special_line).setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(item.getMoreName());
                // The tag becomes the click payload: a header tap forwards getMoreData(), while a
                // cell tap forwards its SubCenterCategory.
                headerView.setTag(item.getMoreData());
                headerView.setOnClickListener(this);
            } else {
                findViewById(R.id.special_line).setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
                headerView.setOnClickListener(null);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored.
        if (discoverListener != null) {
            discoverListener.onItemClick(v.getTag());
        }

    }
}
