/*
 * Loads a ranking list of books for a RankListFragment and returns the parsed items to it. Each
 * call issues a GET request filtered by the action. The converter parses the response as a single
 * page of Subscribe items and drops any whose ID was already delivered. The callback forwards the
 * data, title and errors to the fragment. loadedIds persists between calls and is cleared only
 * when refresh is true, so non-refresh calls keep adding to the same history.
 */
package com.netease.library.ui.store.presenter;

import android.text.TextUtils;

import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.store.fragment.RankListFragment;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ResponseError;
import com.netease.pris.atom.data.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RankListPresenter extends BasePresenter<RankListFragment> {

    private RankListFragment fragment;

    /**
     * IDs delivered since the last refresh; lazily created on the first response that has a JSON
     * body.
     */
    private Set<String> loadedIds;

    @Override
    public void attachView(RankListFragment view) {
        this.fragment = view;
    }

    public void loadRankList(String action, final boolean refresh) {

        // Emptied before the request is queued, so a refreshed list is not filtered against the
        // previous one.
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
                            // Always parsed as page 1, and the duplicate filter below runs on
                            // every response, including the first after a refresh.
                            baseResult = LibraryParser.parseSubscribeList(1, jo);

                            if (loadedIds == null) {
                                loadedIds = new HashSet<>();
                            }
                            List<Integer> removePos = new ArrayList<>();
                            List<Subscribe> datas = baseResult.getData();
                            for (int i = 0; i < datas.size(); i++) {
                                Subscribe item = datas.get(i);
                                if (loadedIds.contains(item.getId())) {
                                    // Each stored index is shifted down by the removals queued
                                    // before it. With duplicates at 0 and 2, the stored values are
                                    // 0 and 1; removing index 0 moves the old item 2 to index 1.
                                    removePos.add(i - removePos.size());
                                } else {
                                    loadedIds.add(item.getId());
                                }
                            }
                            if (removePos.size() > 0) {
                                for (Integer idx : removePos) {
                                    // Every stored index is at least 0, because removePos.size()
                                    // never exceeds i when it is computed.
                                    if ((idx != null) && (idx >= 0)) {
                                        datas.remove(idx.intValue());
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
                        // The data always goes to the fragment; title and showContent apply only
                        // on a refresh.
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
                        // keepState decides whether the fragment handles the error itself or shows
                        // the error view.
                        if (fragment.keepState) {
                            fragment.onRequestError(error);
                        } else {
                            fragment.showError(error);
                        }
                    }
                }));
    }
}
