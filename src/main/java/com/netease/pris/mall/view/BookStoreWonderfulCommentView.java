/*
 * Shows one store module as a titled, horizontally scrolling list of AppActionInfo items with a
 * "more" link, and records which items were on screen for exposure statistics. bindModule stores
 * the module and its position, then builds a fresh adapter and LinearLayoutManager over the
 * module's item list. startExposure takes a snapshot of the attached children that pass the
 * visibility test and stamps the time. reportExposure later sends one tracking point per
 * snapshotted item if enough time has passed, then resets. The call order matters: bindModule must
 * run with data, then startExposure, and only then can reportExposure send anything.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

public class BookStoreWonderfulCommentView extends BookStoreModuleView implements View.OnClickListener{

    private TextView tvTitle;
    private TextView tvMore;
    private View mRefreshView;
    private RecyclerView recyclerView;
    private LinearLayoutManager mlLayoutManager;
    private CenterModule module;
    /**
     * Stays -1 until bindModule runs. It is handed back to the click listener together with the
     * module.
     */
    private int position = -1;

    /**
     * Built by startExposure and emptied by reportExposure. It is null until the first
     * startExposure call, and the size check in reportExposure depends on that.
     */
    private List<AppActionInfo> exposableActionInfos;
    // 开始曝光的时间
    private long exposureTime;
    private final Context mContext;


    public BookStoreWonderfulCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public BookStoreWonderfulCommentView(Context context) {
        this(context,null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvTitle = (TextView) findViewById(R.id.tv_module_name);
        tvMore = (TextView) findViewById(R.id.tv_more);
        tvMore.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    /**
     * Null or empty data returns before the title, the "more" link and the adapter are touched.
     * The views keep whatever they showed before, and mlLayoutManager is cleared so that
     * startExposure finds zero children.
     */
    @Override
    public void bindModule(CenterModule module, int position) {
        this.module = module;
        this.position = position;
        final List<AppActionInfo> data = module.getAppActionInfos();
        if (data == null || data.size() == 0) {
            mlLayoutManager = null;
            return;
        }

        // A null or empty name leaves the title text from the layout or from an earlier bind in
        // place.
        if (!TextUtils.isEmpty(module.getName())) {
            tvTitle.setText(module.getName());
        }

        tvMore.setVisibility(View.VISIBLE);

        module.getModule();
        BookStoreWonderfulCommentAdapter adapter = new BookStoreWonderfulCommentAdapter(getContext(),data);
        // A new layout manager is created on every bind. startExposure reads the children from
        // this instance, so it must match the adapter set on the next lines.
        mlLayoutManager = new LinearLayoutManager(mContext);
        mlLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mlLayoutManager);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_refresh:
                if (itemClickListener != null) {
                    mRefreshView.findViewById(R.id.refresh_image).setVisibility(View.GONE);
                    mRefreshView.findViewById(R.id.refresh_progress).setVisibility(View.VISIBLE);
                    itemClickListener.onObjectPositionClicked(module, position);
                }
                break;
            // The "more" link passes the module's sub-category to the listener, not the module
            // itself.
            case R.id.tv_more:
                if (itemClickListener != null) {
                    itemClickListener.onObjectClicked(module.getSubCenterCategory());
                }
                break;
        }
    }


    @Override
    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        super.setItemClickListener(itemClickListener);
    }

    @Override
    public void reportExposure() {
        // exposureTime is positive only after a startExposure call that found at least one visible
        // item. Without such a call this method does nothing.
        if(exposureTime > 0 && exposableActionInfos != null && exposableActionInfos.size() > 0){
            // When the interval has not elapsed, no points are sent, yet the reset below still
            // runs. A short glimpse is therefore dropped rather than counted on a later call.
            if (ViewUtil.isIntervalElapsed(exposureTime)) {
                String exposureEventId = module.getExposureEventId();
                if(!TextUtils.isEmpty(exposureEventId)){
                    for (AppActionInfo exposureActionInfo : exposableActionInfos) {
                        // All points share the module's event id and differ only in their per-item
                        // parameters.
                        MAStatistic.trackPoint(exposureEventId, module.getExposureEventParams(exposureActionInfo));
                    }
                }
            }
            // 统计完一次模块内的曝光点后，置0.
            exposureTime = 0;
            exposableActionInfos.clear();
        }
    }

    /**
     * mlLayoutManager is created only in bindModule past its empty-data check, so without a bind
     * with data nothing is recorded. Each attached child's adapter position indexes
     * getAppActionInfos().
     */
    @Override
    public void startExposure(int visibleLimit) {
        // State is reset first, so a call that finds no visible child leaves reportExposure a
        // no-op.
        exposureTime = 0;
        exposableActionInfos = new ArrayList<AppActionInfo>();
        int itemCnt = mlLayoutManager == null ? 0 : mlLayoutManager.getChildCount();
        for (int i = 0; i < itemCnt; i++) {
            View child = mlLayoutManager.getChildAt(i);
            if (ViewUtil.isViewVisibleEnough(child, visibleLimit)) {
                // Example: if the children at adapter positions 2 and 3 pass the visibility check,
                // entries 2 and 3 of the module's list are added, in child order.
                exposableActionInfos.add(module.getAppActionInfos().get(mlLayoutManager.getPosition(child)));
            }
        }
        // 有一个action满足规则，则记录当前时间。
        if(exposableActionInfos.size() > 0){
            exposureTime = System.currentTimeMillis();
        }

    }
}
