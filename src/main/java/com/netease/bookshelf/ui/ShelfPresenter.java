/*
 * Runs the bookshelf screen's network work and reports each result back to the view: loading the
 * shelf, uploading shelf changes, copying a logged-out user's local shelf, and loading
 * recommendations and banners. Every request is added to getRequests or postRequests when it is
 * issued and removed by its own success or error callback, so cancelRequests can cancel whatever
 * is still in flight. Shelf responses are stored in doWork, and the view is notified afterwards in
 * updateUi. A static set of uploaded ids, shared by all instances, keeps uploadShelfModels from
 * sending an item twice until clearSyncedIds is called or an upload fails.
 */
package com.netease.bookshelf.ui;

import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.data.ShelfManagerBookBean;
import com.netease.bookshelf.model.BookBeans;
import com.netease.bookshelf.model.ShelfBannerItems;
import com.netease.bookshelf.model.ShelfItemData;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.recommend.ShelfPopRecommendBook;
import com.netease.bookshelf.util.RquestBodyUtil;
import com.netease.config.PrefConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.net.request.PrisRequestPost;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.base.PostBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.service.pris.PRISService;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.UpdateAllThenui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfPresenter {
    private final ShelfContract.View view;
    /**
     * These hold the in-flight requests; GETs go in one list and POSTs in the other.
     */
    private List<GetBaseRequest> getRequests = new ArrayList<>();
    private List<PostBaseRequest> postRequests = new ArrayList<>();
    public ShelfPresenter(ShelfContract.View view){
        this.view = view;
    }

    /**
     * Cancels every tracked request and empties both lists, so requests issued afterwards are
     * tracked from scratch.
     */
    public void cancelRequests(){
        if (getRequests != null){
            for (GetBaseRequest getBaseRequest : getRequests){
                getBaseRequest.cancel();
            }
            getRequests.clear();
        }
        if (postRequests != null){
            for (PostBaseRequest postBaseRequest : postRequests){
                postBaseRequest.cancel();
            }
            postRequests.clear();
        }
    }
    /**
     * The set is static, so an id uploaded by one presenter is skipped by every other instance in
     * the process. Ids are added before the upload is sent and removed again only if that upload
     * fails.
     */
    private static Set<String> syncedIds = new HashSet<>();

    /**
     * After this, the next uploadShelfModels call treats every item as new and sends it.
     */
    public static void clearSyncedIds(){
        syncedIds.clear();
    }

    public void fetchBookShelf() {
        // The request code is 0 when logged in. When logged out, it is 1 on the first install and
        // 0 after that.
        int back = 0;
        if(!PRISService.getInstance().isLoggedIn()) {
            back = PrefConfig.isFirstInstall() ? 1:0;
        }
        final PrisRequestGet request = new PrisRequestGet<BookBeans>();
        // The converter builds BookBeans from the response's data object and returns null when
        // either the JSON or the data object is missing.
        request.withCode(back).setConverter(new BaseConverter<ResponseEntity, BookBeans>() {

            @Override
            public BookBeans convert(ResponseEntity input) {
                JSONObject json = input.getJsonObject();
                BookBeans result = null;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null){
                        result = new BookBeans(data);
                    }
                }
                return result;
            }
        }).setCallBack(new BaseCallBack<BookBeans>() {

            @Override
            public void onSuccess(final BookBeans bookBeans) {
                // Any successful load ends the first-install state, so later logged-out loads send
                // code 0.
                PrefConfig.setFirstInstall(false);
                // The books are saved in doWork, and the view is notified in updateUi only after
                // that save has run.
                SchedulersUtil.executeWork(new UpdateAllThenui() {
                    @Override
                    public void doWork() {
                        ShelfManagerBookBean.getInstance().saveBooks(bookBeans.getBooks());
                    }

                    @Override
                    public void updateUi() {
                        if(view != null) {
                            view.onNetDataLoaded();
                        }
                        if (getRequests != null){
                            getRequests.remove(request);
                        }
                    }
                });
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    view.onNetDataFailed();
                }
                if (getRequests != null){
                    getRequests.remove(request);
                }
            }
        });
        if (getRequests != null){
            getRequests.add(request);
        }
    }

    /**
     * Collects the items not yet uploaded into a JSON array of {id, type, time} objects, using the
     * summary as the type and the timestamp as the time. A model whose isShowBadge is true is
     * treated as a group: its own id is never sent, only its children's ids. For example, a group
     * with children a and b, where a was sent before, plus a single book c gives [b, c], and b and
     * c join syncedIds at once. When nothing new remains, no request is made.
     */
    public void uploadShelfModels(Set<ShelfModel> items) {
        if(items == null || 0 >= items.size()) {
            return;
        }

        boolean isAllItemSynced = true;
        final JSONArray shelfItemsJson = new JSONArray();
        try {
            if (items != null && items.size() > 0) {
                for (ShelfModel itemData : items) {
                    if(itemData.isShowBadge()) {
                        for (ShelfModel book : itemData.getChildren()){
                            //该item已经被同步过
                            if (syncedIds.contains(book.getId())){
                                continue;
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("id", book.getId());
                            jsonObject.put("type", book.getSummary());
                            jsonObject.put("time", book.getTimestamp());
                            shelfItemsJson.put(jsonObject);
                            isAllItemSynced = false;
                            // The id is marked as synced before the request runs, so a second call
                            // while this upload is pending skips the same item.
                            syncedIds.add(book.getId());
                        }
                        continue;
                    }
                    //该item已经被同步过
                    if (syncedIds.contains(itemData.getId())){
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", itemData.getId());
                    jsonObject.put("type", itemData.getSummary());
                    jsonObject.put("time", itemData.getTimestamp());
                    shelfItemsJson.put(jsonObject);
                    isAllItemSynced = false;
                    syncedIds.add(itemData.getId());
                }
            }
        } catch (Exception e) {
            // A JSON error ends the loop, but any entries added before it are still uploaded.
            e.printStackTrace();
        }

        //所有的item都已经同步过，不在同步
        if (isAllItemSynced){
            return;
        }
        // The whole array goes in one POST, and the response's data object is parsed into
        // BookBeans.
        final PrisRequestPost request = new PrisRequestPost<BookBeans>();
        request.withShelfItem(shelfItemsJson.toString()).setConverter(new BaseConverter<ResponseEntity, BookBeans>() {

            @Override
            public BookBeans convert(ResponseEntity input) {
                JSONObject json = input.getJsonObject();
                BookBeans result = null;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null){
                        result = new BookBeans(data);
                    }
                }
                return result;
            }
        }).setCallBack(new BaseCallBack<BookBeans>() {

            @Override
            public void onSuccess(final BookBeans bookBeans) {
                SchedulersUtil.executeWork(new UpdateAllThenui() {
                    @Override
                    public void doWork() {
                        // Returned books go through updateBooks here, whereas a full shelf load
                        // stores them with saveBooks.
                        ShelfManagerBookBean.getInstance().updateBooks(bookBeans.getBooks());
                    }

                    @Override
                    public void updateUi() {
                        if(view != null) {
                            view.onShelfDataUpdated();
                        }
                        if (postRequests.contains(request)){
                            postRequests.remove(request);
                        }
                    }
                });
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    view.onShelfDataUpdateFailed();
                }
                // Every id in this failed payload is taken back out of syncedIds so that the next
                // upload sends it again.
                for (int i = 0; i < shelfItemsJson.length(); i++) {
                    JSONObject item = shelfItemsJson.optJSONObject(i);
                    if (item != null) {
                        syncedIds.remove(item.optString("id"));
                    }
                }
                if (postRequests.contains(request)){
                    postRequests.remove(request);
                }
            }
        });
        if (postRequests != null){
            postRequests.add(request);
        }
    }

    public void fetchRecommendBook(){
        final PrisRequestGet request = new PrisRequestGet<ShelfPopRecommendBook>();
        request.withDefault().setConverter(new BaseConverter<ResponseEntity, ShelfPopRecommendBook>() {

            @Override
            public ShelfPopRecommendBook convert(ResponseEntity input) {
                JSONObject json = input.getJsonObject();
                ShelfPopRecommendBook result = null;
                if (json != null) {
                    // Unlike the other loads, this one hands the whole response JSON to
                    // ShelfPopRecommendBook rather than its data object.
                    result = new ShelfPopRecommendBook(json);
                }
                return result;
            }
        }).setCallBack(new BaseCallBack<ShelfPopRecommendBook>() {

            @Override
            public void onSuccess(final ShelfPopRecommendBook shelfPopRecommendBook) {
                if(view != null){
                    view.onPopRecommendBookLoaded(shelfPopRecommendBook);
                }
                if (getRequests != null){
                    getRequests.remove(request);
                }
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    view.onPopRecommendBookFailed();
                }
                if (getRequests != null){
                    getRequests.remove(request);
                }
            }
        });
        if (getRequests != null){
            getRequests.add(request);
        }
    }

    /**
     * Copies the local shelf to the server in one combined POST. It holds an add-shelf part
     * listing the unlocked items as {id, type}, followed by a save-group part built from the full
     * item list. An empty shelf skips the request, clears the no-login copy flag and reports the
     * shelf as fetched. On success the flag is cleared as well, but on error it stays set.
     */
    public void uploadLocalShelf(){
        final List<ShelfItemData> itemDatas = ShelfManager.getInstance().getShelfItems();

        if (itemDatas == null || itemDatas.size() == 0) {
            PrefConfig.setNoLoginUserCopyShelf(false);
            if(view != null){
                view.onShelfDataFetched();
            }
            return;
        }
        JSONArray shelfItemsJson = new JSONArray();
        boolean shelfNumEmpty = true;
        String shelfNumStr = "";
        try {
            for (ShelfItemData itemData : itemDatas) {
                // Locked items are left out of the add-shelf list, although groupIds below is
                // built from the unfiltered itemDatas.
                if (itemData.isLocked()) continue;
                shelfNumEmpty = false;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", itemData.getBookId());
                jsonObject.put("type", itemData.getType());
                shelfItemsJson.put(jsonObject);
            }
            shelfNumStr = shelfItemsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //没有需要同步的书籍，直接交由界面处理
        if (shelfNumEmpty){
            PrefConfig.setNoLoginUserCopyShelf(false);
            if(view != null){
                view.onShelfDataFetched();
            }
            return;
        }
        final String groupIds = RquestBodyUtil.buildRequestBody(itemDatas);
        final PrisRequestPost request = new PrisRequestPost<String>();
        JSONArray jsonArray = new JSONArray();
        // In the combined body, the add-shelf part comes before the save-group part.
        jsonArray.put(request.buildAddShelfRequest(shelfNumStr));
        jsonArray.put(request.buildSaveGroupRequest(groupIds));
        request.withTag(jsonArray.toString()).setCallBack(new BaseCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                PrefConfig.setNoLoginUserCopyShelf(false);
                if(view != null) {
                    view.onShelfDataFetched();
                }
                if (postRequests != null){
                    postRequests.remove(request);
                }
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    view.onShelfDataFetchFailed();
                }
                if (postRequests != null){
                    postRequests.remove(request);
                }
            }
        }
        );
        if (postRequests != null){
            postRequests.add(request);
        }
    }

    public void fetchBanner() {
        final PrisRequestGet request = new PrisRequestGet<ShelfBannerItems>();
        request.withHome().setConverter(new BaseConverter<ResponseEntity, ShelfBannerItems>() {

            // The converter builds ShelfBannerItems from the response's data object and returns
            // null when either the JSON or the data object is missing.
            @Override
            public ShelfBannerItems convert(ResponseEntity input) {
                JSONObject json = input.getJsonObject();
                ShelfBannerItems result = null;
                if (json != null) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null){
                        result = new ShelfBannerItems(data);
                    }
                }
                return result;
            }
        }).setCallBack(new BaseCallBack<ShelfBannerItems>() {

            @Override
            public void onSuccess(ShelfBannerItems shelfBannerItems) {
                if(view != null) {
                    // Only the item list is passed to the view, not the ShelfBannerItems wrapper.
                    view.onBannersLoaded(shelfBannerItems.getItems());
                }
                if (getRequests != null){
                    getRequests.remove(request);
                }
            }

            @Override
            public void onError(ResponseError error) {
                if(view != null) {
                    view.onBannersFailed();
                }
                if (getRequests != null){
                    getRequests.remove(request);
                }
            }
        }
        );
        // Each callback removes this request from getRequests when it finishes.
        if (getRequests != null){
            getRequests.add(request);
        }
    }

}
