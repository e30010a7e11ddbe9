/*
 * Fetches a paged book list for a BookListFragment and hands the results back to it. loadBookList
 * builds a GET request filtered by the action. Its converter parses the JSON into Subscribe items
 * and strips ones already delivered on earlier pages, and its callback passes data, title and
 * errors to the fragment. The loadedIds set is shared across calls: a refresh empties it before
 * the request goes out and later pages add to it, so duplicates are judged against everything
 * loaded since the last refresh.
 */
package com.netease.library.ui.store.presenter;

import android.text.TextUtils;

import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.store.fragment.BookListFragment;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ResponseError;
import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class BookListPresent extends BasePresenter<BookListFragment> {
    private BookListFragment fragment;

    /**
     * IDs of items already delivered since the last refresh; created lazily in the converter and
     * null until a page with index above 0 is parsed.
     */
    private Set<String> loadedIds;

    @Override
    public void attachView(BookListFragment view) {
        this.fragment = view;
    }

    public void loadBookList(final int pageIndex, String action, final boolean refresh) {
        // Clearing happens before the request is queued, so refreshed pages are checked against an
        // empty history.
        if (refresh && loadedIds != null) {
            loadedIds.clear();
        }
        addRequest(new PrisRequestGet()
                .withFilter(action)
                .setConverter(new BaseConverter<ResponseEntity, BaseResult<List<Subscribe>>>() {
                    @Override
                    public BaseResult<List<Subscribe>> convert(ResponseEntity src) {
                        BaseResult<List<Subscribe>> baseResult = null;
                        JSONObject jo = src.getJsonObject();
                        if (jo != null) {
                            baseResult = LibraryParser.parseSubscribeList(pageIndex, jo);
                            // Only pages after index 0 are filtered, and only those pages record
                            // their IDs in the set.
                            if (pageIndex > 0) {//remove duplicate item for ListView
                                if (loadedIds == null) {
                                    loadedIds = new HashSet<>();
                                }
                                List<Integer> removePos = new ArrayList<>();
                                List<Subscribe> datas = baseResult.getData();
                                for (int i = 0; i < datas.size(); i++) {
                                    Subscribe item = datas.get(i);
                                    if (loadedIds.contains(item.getId())) {
                                        // Each stored index is shifted down by the number of
                                        // removals queued before it, so removing them in order
                                        // hits the right items. For example, duplicates at 1 and 3
                                        // store 1 and 2; after index 1 is removed, the old item 3
                                        // sits at 2. A repeat inside the same page is caught too,
                                        // since its first copy was just added to the set.
                                        removePos.add(i - removePos.size());
                                    } else {
                                        loadedIds.add(item.getId());
                                    }
                                }
                                if (removePos.size() > 0) {
                                    for (Integer idx : removePos) {
                                        if ((idx != null) && (idx >= 0)) {
                                            datas.remove(idx.intValue());
                                        }
                                    }
                                }
                            }
                        }
                        return baseResult;
                    }
                })
                .setCallBack(new BaseCallBack<BaseResult<List<Subscribe>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<Subscribe>> data) {
                        // The fragment always receives the data; the title update and showContent
                        // run only on a refresh.
                        fragment.handleResult(data, refresh);
                        if (refresh) {
                            if (data.getExtra() != null && data.getExtra() instanceof String) {
                                String title = (String) data.getExtra();
                                if (!TextUtils.isEmpty(title)) {
                                    fragment.setActivityTitle(title);
                                }
                            }
                            fragment.showContent();
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // keepState chooses between the fragment's own request-error handling and
                        // its general error view.
                        if (fragment.keepState) {
                            fragment.onRequestError(error);
                        } else {
                            fragment.showError(error);
                        }
                    }
                }));
    }
}
