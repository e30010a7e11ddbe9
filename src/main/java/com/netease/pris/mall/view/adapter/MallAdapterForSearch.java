/*
 * Backs a search dropdown with suggestions from two sources: stored search history, read from a
 * local database on a background task, and server suggestions, requested through PRISAPI and
 * returned through a registered callback. The Filter drives the flow. performFiltering records the
 * typed text as currentQuery, and publishResults uses searchMode to decide whether to query
 * history now or to schedule a server request after a 500 ms pause. Both sources post their
 * results to a main-looper Handler, which merges them into searchWords under a shared lock and
 * tells the PopupSearchListener when the list is cleared or ready. The constructor registers the
 * callback, so release() must be called to unregister it and drop pending messages.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.database.ManagerSearch;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MallAdapterForSearch extends BaseAdapter implements Filterable
{
    /**
     * Receives the adapter's events. getView and the merge methods call it without a null check,
     * so it must be set before results arrive.
     */
    public interface PopupSearchListener
    {
        void onWordSelected(String query);
        void onResultsReady();
        void onResultsCleared();
    }
    
    /**
     * When true, the next publishResults call returns without querying and resets the flag, so
     * exactly one filter pass is skipped.
     */
    private boolean suppressPublish = false;
    /**
     * Selects which sources run and which merges clear the list first. The mode constants are only
     * compared by equality, so their numeric values carry no order.
     */
    private int searchMode = MODE_BOTH;
    static final private int MODE_BOTH    = 3;
    static final private int MODE_SERVER  = 2;
    static final private int MODE_DB      = 1;
    static final private int MODE_DB_SERVER = 4;
    
    private SearchFilter searchFilter;
    private Context context;
    private String baseQuery = null;
    /**
     * Text of the latest filter pass. Server responses and suggestion lists are checked against it
     * to discard stale results.
     */
    private String currentQuery = null;
    private String highlightKeyword;
    /**
     * Maps each server request id to the query it was sent for, so the callback can tell whether a
     * response still matches currentQuery.
     */
    private Map<Integer, String> requestQueries = new HashMap<Integer, String>();
    private List<SearchWord> searchWords = new ArrayList<SearchWord>();
    
    /**
     * Held by sendSearchRequest, addSearchWords and addSuggestions while they clear or extend
     * searchWords.
     */
    private final Object lock = new Object();
    private DataCategory category;
    private SubCenterCategory subCenterCategory;
    /**
     * Passed to submitCategoryRequest for non-Baoyue categories; Baoyue requests send false
     * instead.
     */
    private boolean exactMatch;  
    
    private PopupSearchListener popupListener;
    
    private final static int MSG_BOTH_SHOW_SERVER = 0x1000;
    private final static int MSG_BOTH_ADD_DB = 0x1001;
    private final static int MSG_BOTH_ADD_SERVER = 0x1002;
    /**
     * Bound to the main looper, so changes to searchWords made through these messages happen on
     * the UI thread, where notifyDataSetChanged belongs.
     */
    Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            switch(msg.what)
            {
            // Fires once the 500 ms debounce ends. Each scheduling call removes the pending
            // message first, so only the last one survives.
            case MSG_BOTH_SHOW_SERVER:
                sendSearchRequest();
                break;
            // History rows posted by QueryDbTask; the instanceof check guards the unchecked cast.
            case MSG_BOTH_ADD_DB:
                if(msg.obj == null)
                {
                    break;
                }
                if(msg.obj instanceof List)
                {
                    addSearchWords((List<SearchWord>) msg.obj);
                }
                
                break;
            // Server suggestions posted by the callback after its staleness check.
            case MSG_BOTH_ADD_SERVER:
                if(msg.obj == null)
                {
                    break;
                }
                if(msg.obj instanceof LinkedList) 
                {
                    addSuggestions((LinkedList<SearchWord>) msg.obj);
                }
                break;
            }
            
        }
        
    };
    
    PRISCallback callback = new PRISCallback()
    {
        @Override
        public void onSearchWordsLoaded(int id, LinkedList<SearchWord> results)
        {
            // Drops empty or stale responses. For example, request 5 is sent for "ab" and the user
            // then types "abc": requestQueries.get(5) is "ab" but currentQuery is "abc", so the
            // results are discarded.
            if(requestQueries == null || handler == null
                    || results == null || results.size() == 0
                    || !requestQueries.containsKey(id)
                    || !requestQueries.get(id).equals(currentQuery))
            {
                return;
            }
            
            // Hands the list to the main-looper handler instead of touching searchWords from the
            // callback.
            Message msg = handler.obtainMessage(MSG_BOTH_ADD_SERVER);
            msg.obj = results;
            handler.sendMessage(msg);
        }
    };
    
    public MallAdapterForSearch(Context context, String query)
    {
        super();
        this.context = context;
        this.baseQuery = query;
        Collections.sort(searchWords);

        // This registration is undone only by release().
        PRISAPI.getInstance().addCallback(callback);
    }
    
    public void setHighlightKeyword(String keyword)
    {
        highlightKeyword = keyword;
    }
    
    public void setCategory(DataCategory category)
    {
        this.category = category;
    }
    
    public void setSubCenterCategory(SubCenterCategory category)
    {
        this.subCenterCategory = category;
    }
    
    public void setSuppressPublish(boolean b)
    {
        this.suppressPublish = b;
    }
    
    public void setExactMatch(boolean b)
    {
        this.exactMatch = b;
    }
    
    /**
     * Unregisters the callback, removes every pending message and nulls handler. The filter and
     * the history task check handler before posting, so late results become no-ops.
     */
    public void release()
    {
        PRISAPI.getInstance().removeCallback(callback);
        callback = null;
        handler.removeMessages(MSG_BOTH_SHOW_SERVER);
        handler.removeMessages(MSG_BOTH_ADD_DB);
        handler.removeMessages(MSG_BOTH_ADD_SERVER);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        
        context = null;
        searchFilter = null;
        searchWords.clear();
        requestQueries.clear();
        baseQuery = null;
        currentQuery = null;
        // Notifies so that an attached list shows zero rows.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
        return searchWords.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getSearchWordAt(position);
    }
    
    /**
     * Returns null instead of throwing for an out-of-range index; getView and getItemViewType rely
     * on this.
     */
    public SearchWord getSearchWordAt(int nIndex)
    {
        if (nIndex < 0 || nIndex >= searchWords.size())
        {
            return null;
        }
        
        return searchWords.get(nIndex);
    }


    @Override
    public long getItemId(int arg0)
    {
        // The position itself serves as the row id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2)
    {
        ViewHolder holder = null;
        View view = null;
        int itemType = getItemViewType(position);
        
        // Inflates by view type only for new rows. Type 1 gets the cover layout with picture, play
        // icon, description and author; types 0 and 2 share the plain layout with left and right
        // icons.
        if(convertView == null)
        {
            holder = new ViewHolder();
            switch(itemType)
            {
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.simple_dropdown_item_cover, arg2, false);
                holder.picView = (ImageView) convertView.findViewById(R.id.search_pic);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.search_play);
                holder.descView = (TextView)convertView.findViewById(R.id.search_desc);
                holder.authorView = (TextView) convertView.findViewById(R.id.search_author);
                break;
            default:
                convertView = LayoutInflater.from(context).inflate(R.layout.simple_dropdown_item, arg2, false);
                holder.picView= (ImageView) convertView.findViewById(R.id.search_label_l);
                holder.labelRightView = (ImageView) convertView.findViewById(R.id.search_label_r);
                break;
            }
            view = convertView;
            holder.textView = (TextView) convertView.findViewById(R.id.search_text);
            // The holder is stored on the view so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        
        final SearchWord item = getSearchWordAt(position);
        if(item != null)
        {
            // Only cover-layout holders have a play icon. It is hidden first, and type 1 shows it
            // again for audio books.
            if (holder.playIcon != null)
            {
                holder.playIcon.setVisibility(View.GONE);
            }
            switch(itemType)
            {
            case 1:
                ImageView imageView = holder.picView;
                // Resets the picture to a placeholder first, then asks ImageUtilNew to load this
                // item's cover into the same view.
                imageView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.bookshelf_layer_null));
                ImageUtilNew.loadImage(context, imageView, item.getSearchCover());
                holder.descView.setText(item.getSearchDesc());
                holder.authorView.setText(item.getSearchAuthor());
                holder.playIcon.setVisibility(item.isAudioBook() ? View.VISIBLE : View.GONE);
                break;
            // Exact match without detail uses the plain layout with an audio or book icon and the
            // right arrow.
            case 2:
                if(item.isAudioBook())
                {
                    holder.picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_ic_associate_audio));
                }
                else
                {
                    holder.picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_ic_associate_book));
                }
                holder.labelRightView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.common_right_arrow_icon));
                holder.labelRightView.setVisibility(View.VISIBLE);
                break;
            default:
                // In plain rows, a search-word entry gets the search icon and a visible arrow.
                // Other entries get a book or information icon and hide the arrow.
                if(item.isSearchWord())
                {
                    holder.picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_lenovo_ic_search));
                    holder.labelRightView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.common_right_arrow_icon));
                    holder.labelRightView.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(item.isBookSearchWord())
                    {
                        holder.picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_lenovo_ic_book));
                    }
                    else
                    {
                        holder.picView.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.search_lenovo_ic_information));
                    }
                    holder.labelRightView.setVisibility(View.GONE);
                }    
                // The click listener is replaced on every bind of this type, so a recycled arrow
                // reports this row's raw search word, not its display word.
                holder.labelRightView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupListener.onWordSelected(item.getSearchWord());
                    }
                });
                break;
            }
            
            // Shows the display word when present, otherwise the search word. Both go through
            // Util.highlightText with highlightKeyword and the skin flag, and the result is parsed
            // as HTML.
            if(!TextUtils.isEmpty(item.getSearchDisplayWord()))
            {
                holder.textView.setText(Html.fromHtml(
                        Util.highlightText(
                                item.getSearchDisplayWord(), 
                                highlightKeyword, 
                                PRISActivitySetting.isDefaultSkin(context))
                        ));
            }
            else
            {
                holder.textView.setText(Html.fromHtml(Util.highlightText(
                        item.getSearchWord(), 
                        highlightKeyword, 
                        PRISActivitySetting.isDefaultSkin(context))));
            }
        }
        return view;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        // Returns 1 for an exact-match cover that needs detail, 2 for one that does not, and 0 for
        // everything else, including an out-of-range position.
        SearchWord word = getSearchWordAt(position);
        if (word != null && word.isExactSearchCover())
        {
            return word.isNeedShowDetail()? 1:2;
        }

        return 0;
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Must cover the three values getItemViewType returns, so list recycling keeps each layout
        // with its own type.
        return 3;
    }
    
    /**
     * Empties the list and refreshes without calling the listener, unlike the merge methods.
     */
    public void clearResults()
    {
        if(searchWords != null)
        {
            searchWords.clear();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Fields a layout lacks stay null: descView, authorView and playIcon for the plain layout, and
     * labelRightView for the cover layout.
     */
    private class ViewHolder
    {
        TextView descView;
        TextView authorView;
        ImageView playIcon;
        ImageView picView;
        TextView textView;
        ImageView labelRightView;
    }

    @Override
    public Filter getFilter()
    {
        // Created lazily and reused, so the same filter and its queryTask serve every pass.
        if (searchFilter == null)
            searchFilter = new SearchFilter();
        return searchFilter;
    }
    
    public class SearchFilter extends Filter
    {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint)
        {
            // Runs on the Filter's worker thread. It only records the query and returns null,
            // leaving all work to publishResults on the UI thread.
            MallAdapterForSearch.this.currentQuery = constraint.toString();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // One-shot skip: clearing the flag lets the following pass run normally.
            if (MallAdapterForSearch.this.suppressPublish)
            {
                MallAdapterForSearch.this.suppressPublish = false;
                return;
            }
            
            // History-first modes query the database at once; in MODE_DB_SERVER, deliverResults
            // then schedules the server request.
            if(searchMode == MODE_DB || searchMode == MODE_DB_SERVER)
            {
                startQuery(constraint);
            }
            else if(searchMode == MODE_BOTH)
            {
                // In MODE_BOTH, empty text shows recent history, while typed text waits 500 ms for
                // a server request. For example, typing "a" then "ab" within 500 ms removes the
                // "a" message, so only one request goes out, for currentQuery "ab".
                if(TextUtils.isEmpty(constraint))
                {
                    startQuery(constraint);
                }
                else
                {
                    if(handler != null)
                    {
                        handler.removeMessages(MSG_BOTH_SHOW_SERVER);
                        handler.sendEmptyMessageDelayed(MSG_BOTH_SHOW_SERVER, 500);
                    }
                }
            }
        }
        
        /**
         * Only the most recent history query is kept; startQuery cancels it before starting
         * another.
         */
        private QueryDbTask queryTask = null;
        
        public void startQuery(CharSequence constraint)
        {
            if(queryTask != null)
            {
                if(!queryTask.isCancelled())
                {
                    // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so a
                    // superseded query's rows are not delivered once the cancellation takes
                    // effect.
                    queryTask.cancel(true);
                }
            }
            queryTask = new QueryDbTask(constraint);
            
            // Runs on the shared thread pool rather than AsyncTask's serial default executor.
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        
        public class QueryDbTask extends AsyncTask<Void, Integer, List<SearchWord>>
        {
            private CharSequence query = null;

            public QueryDbTask(CharSequence query)
            {
                this.query = query;
            }

            @Override
            protected List<SearchWord> doInBackground(Void... nonargs)
            {
                return queryInBackground(nonargs);
            }

            protected List<SearchWord> queryInBackground(Void... nonargs)
            {
                return queryWords(query, null);
            }

            @Override
            protected void onPostExecute(List<SearchWord> results)
            {
                deliverResults(results);
            }

            /**
             * Replaces any undelivered history result with this one. In MODE_DB_SERVER with
             * non-empty text, it also schedules the debounced server request so that history shows
             * first.
             */
            protected void deliverResults(List<SearchWord> results)
            {
                if (handler != null)
                {
                    handler.removeMessages(MSG_BOTH_ADD_DB);
                    Message msg = handler.obtainMessage(MSG_BOTH_ADD_DB);
                    msg.obj = results;
                    handler.sendMessage(msg);
                    if(searchMode == MODE_DB_SERVER && !TextUtils.isEmpty(query))
                    {
                        handler.removeMessages(MSG_BOTH_SHOW_SERVER);
                        handler.sendEmptyMessageDelayed(MSG_BOTH_SHOW_SERVER, 500);
                    }
                }
            }
        }
        
        /**
         * Reads history for the current account. Non-empty text is lowercased and passed with -1;
         * empty or null text passes null with 10. Any exception is swallowed and the list is
         * returned as filled so far, possibly empty. The cursor is closed in every case.
         */
        private ArrayList<SearchWord> queryWords(CharSequence constraint, ArrayList<SearchWord> reuse)
        {
            Cursor cursor = null;
            ArrayList<SearchWord> ret = reuse != null? reuse : new ArrayList<SearchWord>(2) ;
            ret.clear();
            try
            {
                String accountID = PRISService.getInstance().getAccountId();
                
                if (constraint != null && constraint.length() > 0)
                {
                    String query = constraint.toString().toLowerCase();
                    cursor = ManagerSearch.querySearchHistory(context, accountID, query, -1);
                }
                else
                {
                    cursor = ManagerSearch.querySearchHistory(context, accountID, null, 10);
                }
                
                ret = readCursor(cursor, ret);
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            
            return ret;
        }
        
        /**
         * Clears the target list and builds one SearchWord per row, from first to last. A null or
         * empty cursor yields an empty list.
         */
        private ArrayList<SearchWord> readCursor(Cursor cursor, ArrayList<SearchWord> reuse)
        {
            ArrayList<SearchWord> ret = reuse != null? reuse : new ArrayList<SearchWord>(2) ;
            ret.clear();
            if(cursor != null && cursor.moveToFirst())
            {
                while(!cursor.isAfterLast())
                {
                    ret.add(new SearchWord(cursor));
                    cursor.moveToNext();
                }
            }
            return ret;
        }
    }
    
    /**
     * Runs on the main looper after the debounce. In MODE_SERVER and MODE_BOTH it empties the list
     * and reports onResultsCleared before asking the server; in MODE_DB_SERVER the history rows
     * stay on screen.
     */
    private void sendSearchRequest()
    {
        synchronized (lock)
        {
            if(searchMode == MODE_DB_SERVER)
            {}
            else if(searchMode == MODE_SERVER || searchMode == MODE_BOTH)
            {
                if(searchWords != null) {
                    searchWords.clear();
                    notifyDataSetChanged();
                    popupListener.onResultsCleared();
                }
            }
            
            // Article searches send no request. Baoyue uses the keyed request with
            // subCenterCategory's name, so subCenterCategory must be set for it; other categories
            // pass exactMatch.
            if(category != DataCategory.Article)
            {
                int id;
                if (category == DataCategory.Baoyue)
                {
                    id = PRISAPI.getInstance().submitCategoryRequestWithKey(subCenterCategory.getName(), this.category, currentQuery,
                            false);
                }
                else
                {
                    id = PRISAPI.getInstance().submitCategoryRequest(this.category, currentQuery, this.exactMatch);
                }
                if(requestQueries != null)
                {
                    // Records the query under the returned id for the callback's staleness check.
                    requestQueries.put(id, currentQuery);
                }
            }
        }
    }
    
    /**
     * Merges history rows. MODE_DB, MODE_BOTH and MODE_DB_SERVER clear the list and report
     * onResultsCleared first; new rows not already present by equals are then appended.
     */
    private void addSearchWords(List<SearchWord> list)
    {
        if(list == null)
        {
            return;
        }
        
        synchronized (lock)
        {
            if (searchWords == null)
            {
                return;
            }
            if(searchMode == MODE_DB || searchMode == MODE_BOTH || searchMode == MODE_DB_SERVER)
            {
                searchWords.clear();
                notifyDataSetChanged();
                popupListener.onResultsCleared();
            }
            
            // An empty result leaves the list as it is, possibly just cleared, without calling
            // onResultsReady.
            if(list.size() > 0)
            {
                List<SearchWord> addList = new ArrayList<SearchWord>();
                for (SearchWord sw : list)
                {
                    if (!searchWords.contains(sw))
                    {
                        addList.add(sw);
                    }
                }

                searchWords.addAll(addList);
                notifyDataSetChanged();
                if(searchWords.size() > 0)
                {
                    popupListener.onResultsReady();
                }
            }
        }
    }
    
    /**
     * Merges server suggestions. The first suggestion's word must contain currentQuery: with
     * currentQuery "ab", a list led by "abc" is accepted, while one led by "xy" is rejected.
     */
    private void addSuggestions(LinkedList<SearchWord> suggestions)
    {
        if(suggestions == null)
        {
            return;
        }
        
        SearchWord word = suggestions.get(0);
        String query = word.getSearchWord();
        
        synchronized (lock)
        {
            if(word == null || !query.contains(currentQuery) || searchWords == null )
            {
                return;
            }
            
            // MODE_SERVER and MODE_BOTH replace the list, without an onResultsCleared call.
            // MODE_DB_SERVER appends to the history rows already shown.
            if(searchMode == MODE_SERVER || searchMode == MODE_BOTH)
            {
                searchWords.clear();
                notifyDataSetChanged();
            }

            List<SearchWord> addList = new ArrayList<SearchWord>();
            // Skips suggestions already listed, using SearchWord equality, so a word found in both
            // history and server results appears once.
            for(SearchWord sw: suggestions)
            {
                if(!searchWords.contains(sw))
                {
                    addList.add(sw);
                }
            }
            
            searchWords.addAll(addList);
            notifyDataSetChanged();
            if(searchWords.size() > 0)
            {
                popupListener.onResultsReady();
            }
        }
    }
    
    /**
     * Must be called before any result is merged or any arrow is clicked, because the listener is
     * used without a null check.
     */
    public void setPopupSearchListener(PopupSearchListener _listener)
    {
        this.popupListener = _listener;
    }
}
