/*
 * Loads the ranking navigation for a BookRankingActivity. A GET request sorted by the action is
 * parsed into RankNavigation entries. On success the activity gets an optional title, its tabs and
 * a default tab index; on failure it shows an error view. The refresh flag does not change what
 * this method does.
 */
package com.netease.library.ui.store.presenter;

import android.text.TextUtils;

import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.base.BaseResult;
import com.netease.library.net.model.RankNavigation;
import com.netease.library.net.parser.LibraryParser;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.BasePresenter;
import com.netease.library.ui.store.BookRankingActivity;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ResponseError;

import java.util.List;

import org.json.JSONObject;

public class BookRankPresent extends BasePresenter<BookRankingActivity> {
    private BookRankingActivity activity;

    @Override
    public void attachView(BookRankingActivity view) {
        this.activity = view;
    }

    public void loadRankNavigation(String action, final boolean refresh) {
        addRequest(new PrisRequestGet()
                .withSort(action)
                .setConverter(new BaseConverter<ResponseEntity, BaseResult<List<RankNavigation>>>() {
                    @Override
                    public BaseResult<List<RankNavigation>> convert(ResponseEntity src) {
                        BaseResult<List<RankNavigation>> baseResult = null;
                        JSONObject jo = src.getJsonObject();
                        // Without a JSON body the converter returns null rather than an empty
                        // result.
                        if (jo != null) {
                            baseResult = LibraryParser.parseRankNavigations(jo);
                        }
                        return baseResult;
                    }
                })
                .setCallBack(new BaseCallBack<BaseResult<List<RankNavigation>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<RankNavigation>> data) {
                        // The title is applied only when the extra is a non-empty String;
                        // otherwise the activity keeps its current title.
                        if (data.getExtra() != null && data.getExtra() instanceof String) {
                            String title = (String) data.getExtra();
                            if (!TextUtils.isEmpty(title)) {
                                activity.setTitle(title);
                            }
                        }
                        // The default tab index stays 0 unless the second extra is an Integer; a
                        // second extra of 2, for example, passes 2 to bindTabs.
                        int defSeq = 0;
                        if (data.getSecondExtra() != null && data.getSecondExtra() instanceof Integer) {
                            Integer seq = (Integer) data.getSecondExtra();
                            defSeq = seq.intValue();
                        }
                        // Tabs are bound before hideContent, so the content appears with its tabs
                        // in place.
                        activity.bindTabs(data.getData(), defSeq);

                        activity.hideContent();
                    }

                    @Override
                    public void onError(ResponseError error) {
                        // Failures go straight to the activity's error view, and no tabs are
                        // bound.
                        activity.showError(error);
                    }
                }));
    }
}
