/*
 * Shows a list of Subscribe items. Each row inflates one layout that holds three alternative item
 * views, and only one of them is made visible. The displayType passed to the constructor picks
 * that view for every row: 206 shows the ranking item, 207 the sales item, and any other value the
 * plain linear item. Data comes from setSubscribes and is extended with addSubscribes. getItem and
 * getView read rows through getSubscribe, which turns a bad position into null.
 */
package com.netease.pris.mall.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.BooksLinearItem;
import com.netease.pris.mall.view.BooksLinearRankingDetailItem;
import com.netease.pris.mall.view.BooksLinearSaleItem;

import java.util.List;

public class BookstoreDetailAdapter extends BaseAdapter {
    
    /**
     * Fixed when the adapter is built; 206 and 207 select the ranking and sales views, and the
     * default 0 falls through to the linear view.
     */
    private int                 displayType = 0;
    
    /**
     * Caches the three item views found once per inflated row, so a recycled row skips the
     * findViewById lookups.
     */
    private static class Holder {
        //用于普通显示
		BooksLinearItem             linearItem;
		//销量版
		BooksLinearSaleItem 		saleItem;
		//排行榜
		BooksLinearRankingDetailItem rankingItem;
    }

	@Override
	public Object getItem(int position) {
		// Yields null when no list is set or the position is outside it.
		return getSubscribe(position);
	}

    private List<Subscribe>     subscribes;

    private final Context       context;

    public BookstoreDetailAdapter(Context context, int type) {
        this.context = context;
        this.displayType = type;
    }

    @Override
    public int getCount() {
        // Reports zero rows until setSubscribes supplies a list.
        return subscribes != null ? subscribes.size() : 0;
    }

    public Subscribe getSubscribe(int position) {
        // For a list of size 3, position 3 or -1 returns null rather than throwing.
        if (subscribes == null || position < 0 || position >= subscribes.size()) {
            return null;
        }
        return subscribes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated and a Holder built only when no recycled view is offered; the
        // Holder travels as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.bookstore_book_detail_list_item, parent, false);
            Holder holder = new Holder();
            holder.linearItem = (BooksLinearItem) convertView
                    .findViewById(R.id.books_linear_item);
            holder.saleItem = (BooksLinearSaleItem) convertView.findViewById(R.id.books_linear_sale_item);
            holder.rankingItem = (BooksLinearRankingDetailItem) convertView.findViewById(R.id.books_linear_ranking_detail_item);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        Subscribe sub = getSubscribe(position);
        // Each branch sets all three visibilities because a recycled row may still show another
        // variant; the visible item is tagged with its Subscribe so click handlers can read it,
        // and only the ranking item also receives the position.
        if(displayType == 206){
        	holder.linearItem.setVisibility(View.GONE);
        	holder.saleItem.setVisibility(View.GONE);
        	holder.rankingItem.setVisibility(View.VISIBLE);
        	holder.rankingItem.bind(sub, position);
        	holder.rankingItem.setTag(sub);
        }else if(displayType == 207){
        	holder.saleItem.setVisibility(View.VISIBLE);
        	holder.linearItem.setVisibility(View.GONE);
        	holder.rankingItem.setVisibility(View.GONE);
        	holder.saleItem.setData(sub);
        	holder.saleItem.setTag(sub);
        }else{
        	holder.linearItem.setVisibility(View.VISIBLE);
        	holder.saleItem.setVisibility(View.GONE);
        	holder.rankingItem.setVisibility(View.GONE);
        	holder.linearItem.setData(sub);
        	holder.linearItem.setTag(sub);
        }
        
        return convertView;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in getCount and
     * getView.
     */
    public void setSubscribes(List<Subscribe> subs) {
        subscribes = subs;
    }
    /**
     * Needs an earlier setSubscribes with a non-null list that supports addAll.
     */
    public void addSubscribes(List<Subscribe> subs) {
        subscribes.addAll(subs);
    }
}
