/*
 * Adds "add to shelf" handling to the paged mall list. A click on a cell's add button hides that
 * button, records the book id, asks the shelf service to add the book and, for suggested books,
 * logs a statistics event. The shelf callback is registered in bindListView and removed in
 * destroy. It shows a success or failure toast only when the reported ids contain the recorded id.
 * Only one pending id is tracked, so a second click before the result arrives replaces the first.
 */
package com.netease.pris.mall.view.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.framework.ui.widget.SaveStatListView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.service.boolShelf.callback.AddShelfBookCallBack;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.ResourceUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public abstract class MallListAddView extends MallListView implements
        InfoSubCell.onViewClickListener {

    private String logTag = "MallListAddView";

    /**
     * Cleared on every bindListView and set to null by destroy, so subclasses must not use it
     * after destroy.
     */
    protected HashSet<String>  addedIds = new HashSet<String>();

    /**
     * The statistics event is logged only when this is non-empty; it is set through setStatParams.
     */
    private String           statSource;

    private String           statExtra;

    private LinkedList<Integer> addedPositions = new LinkedList<Integer>();

    /**
     * Id of the most recently clicked book, cleared once a matching success or failure arrives so
     * the same toast is not shown twice.
     */
    private String              addedBookId;

    public MallListAddView(final Context context) {
        super(context);
    }

    public MallListAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void bindListView(final SaveStatListView listView) {
        super.bindListView(listView);
        // The listener is registered here and must be matched by destroy, which removes the same
        // instance.
        addedIds.clear();
        ModuleServiceManager.getInstance().getBookShelfService().addShelfCallBackListener(shelfCallback);
    }

    public void setStatParams(String source, String extra) {
        statSource = source;
        statExtra = extra;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (addedIds != null) {
            addedIds.clear();
            addedIds = null;
        }
        if (addedPositions != null) {
            addedPositions.clear();
            addedPositions = null;
        }
        // Unregistering stops the shelf service from calling back into a destroyed view.
        ModuleServiceManager.getInstance().getBookShelfService().removeShelfCallBackListener(shelfCallback);
    }

    @Override
    public void onSubscribeClick(View v, Subscribe sub) {
        // Reacts only to the view whose id resolves from the name "sub_addsubs", and only when a
        // Subscribe is given.
        if (v.getId() == ResourceUtil.getViewId(context, "sub_addsubs") && sub != null) {
            // The button is hidden before the result is known and is not shown again here when the
            // add fails.
            v.setVisibility(View.GONE);
            addedBookId = sub.getId();

            ModuleServiceManager.getInstance().getBookShelfService().addShelfBook(sub.getId());
            
            // Event 4121 is logged only for suggested books and only when setStatParams supplied a
            // source.
            if (!TextUtils.isEmpty(statSource) && sub.isSuggestion()) {
                PrisStatistic.logEvent(4121, sub.getId(), statSource, statExtra);
            }
        }
    }

    @Override
    public void onReadClick(Subscribe sub) {

    }

    @Override
    public void onItemLongClick(Subscribe sub) {
    }

    /**
     * Inside these methods, addedIds is the callback parameter, not the outer field of the same
     * name.
     */
    AddShelfBookCallBack shelfCallback = new AddShelfBookCallBack() {

        @Override
        public void onShelfAddSuccess(List<String> addedIds) {

            // Ignores empty reports and reports arriving when no add is pending.
            if (addedIds == null || addedIds.isEmpty() || TextUtils.isEmpty(addedBookId)) {
                return;
            }

            for (String id : addedIds) {
                if (addedBookId.equals(id)) {
                    
                    NTLog.info(logTag, "onShelfAddSuccess");
                    ToastUtils.showToastWithDuration(context,
                            ResourceUtil.getStringId(context, "mall_add_ok_book"),
                            Toast.LENGTH_SHORT);
                    // Clearing the pending id makes later reports for the same book silent.
                    addedBookId = null;
                    break;
                }
            }
        }

        @Override
        public void onShelfAddFailed(List<String> errorIds) {

            // The failure path mirrors the success path: it matches only the pending id and clears
            // it after one toast.
            if (errorIds == null || errorIds.isEmpty() || TextUtils.isEmpty(addedBookId)) {
                return;
            }

            for (String id : errorIds) {
                if (addedBookId.equals(id)) {
                    NTLog.info(logTag, "onShelfAddError");
                    ToastUtils.showToastWithDuration(context, ResourceUtil.getStringId(context, "mall_add_fail"), Toast.LENGTH_SHORT);
                    addedBookId = null;
                    break;
                }
            }
        }
    };
}
