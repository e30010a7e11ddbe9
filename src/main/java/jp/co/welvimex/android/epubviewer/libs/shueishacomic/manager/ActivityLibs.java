/*
 * Static helpers that build and swap the reader's views. Two factories set up a horizontal and a
 * vertical pager in the same way apart from direction. The shared scroll decider lets a pager ask
 * a ZoomView child whether it can still scroll before the pager takes the swipe itself. The
 * remaining helpers replace a container's only child and show a progress view for one second. The
 * intent keys and ViewState are shared names for callers; ViewState covers the four pairings of
 * orientation and zoom mode.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.viewpager.HorizontalViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.VerticalViewPager;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

/**
 * Activity内のView制御用のライブラリクラス.
 *
 */
public class ActivityLibs {
    
    private static final String LOG_TAG = ActivityLibs.class.getSimpleName();
    
    public static final String INTENT_KEY_FILE_PATH = "FILE_PATH";
    public static final String INTENT_KEY_SHOWN = "SHOWN";
    public static final String INTENT_KEY_CURRENT_PAGE = "CURRENT_PAGE";
    public static final String INTENT_KEY_VIEW_STATE = "VIEW_STATE";
    public static final int DEFAULT_PAGE = 0;
    
    /**
     * Manager maps each value to its own adapter and uses the vertical pager only for
     * LANDSCAPE_ZOOM.
     */
    public enum ViewState{
        PORTRAIT_STANDARD, PORTRAIT_ZOOM, LANDSCAPE_STANDARD, LANDSCAPE_ZOOM;
    }
    
    /**
     * MainViewの内容をviewとコールバックContentsに変更する.
     * 
     * @param mainView 変更対象となるMainView
     * @param contents MainViewに新規で設定するView
     * @param callback MainView更新後に実行したいContents
     */
    public static void setMainView(ViewGroup mainView, ViewGroup contents, Runnable callback){
        // Clearing first leaves the container with exactly one child. The added view must have no
        // other parent, because Android refuses to add a view that is still attached elsewhere.
        mainView.removeAllViews();
        mainView.addView(contents);
        
        // The callback runs synchronously, after the new content is attached; null skips it.
        if(callback != null){
            callback.run();
        }
    }
    
    /**
     * Progressを表示する.
     * @param progress ロード中を示すプログレスバー等のView、同時に非表示にするView
     * @param handler 非同期にでプログレスを非表示にするHandler
     */
    public static void showProgress(final View progress, Handler handler){
        // A delayed runnable always hides the view after 1000 ms, whether or not loading has
        // finished. Each call posts its own runnable, so calls that overlap each hide the view
        // when their own delay ends.
        progress.setVisibility(View.VISIBLE);
        
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                progress.setVisibility(View.GONE);
            }
        }, 1000L);
    }
    
    /**
     * フリック可能かどうかを判断するobjectを生成する.
     * @return 判断クラス
     */
    public static CanScrollDecider createScrollDecider(){
        // Only a ZoomView target can take a scroll. For any other view both checks return false,
        // so the pager handles the gesture itself.
        return new CanScrollDecider(){
            @Override
            public boolean canScrollVertically(View target, float dy){
                if(target instanceof ZoomView){
                    ZoomView zoomView = (ZoomView)target;
                    // The float delta is truncated to int, so any delta strictly between -1 and 1
                    // is passed as 0.
                    boolean res = zoomView.canScrollVertically((int)dy);
                    LogUtil.v(LOG_TAG, "canScroll dy=" + dy + ", res=" + res);
                    return res;
                } else {
                    return false;
                }
            }
            @Override
            public boolean canScrollHorizontally(View target, float dx){
                if(target instanceof ZoomView){
                    ZoomView zoomView = (ZoomView)target;
                    boolean res = zoomView.canScrollHorizontally((int)dx);
                    LogUtil.v(LOG_TAG, "canScroll dx=" + dx + ", res=" + res);
                    return res;
                } else {
                    return false;
                }
            }
        };
    }
    
    /**
     * 横方向に移動する{@link ViewPager}を作成.
     * @param listener ページング用リスナー
     * @return ViewPager
     */
    public static HorizontalViewPager createHorizontalViewPager(Context context, AbsViewPager.OnPageChangeListener listener, CanScrollDecider scrollDecider){
        HorizontalViewPager pager = new HorizontalViewPager(context);
        // Both factories use the same margin of 40 and the same fill setting, so switching pagers
        // keeps the spacing between pages.
        pager.setFillChildToMargin(true);
        pager.setPageMargin(40);
        pager.setOnPageChangeListener(listener);
        pager.setCanScrollDecider(scrollDecider);
        return pager;
    }
    /**
     * 縦方向に移動する{@link ViewPager}を作成.
     * @param listener ページング用リスナー
     * @return ViewPager
     */
    public static VerticalViewPager createVerticalViewPager(Context context, AbsViewPager.OnPageChangeListener listener, CanScrollDecider scrollDecider){
        VerticalViewPager pager = new VerticalViewPager(context);
        pager.setFillChildToMargin(true);
        pager.setPageMargin(40);
        pager.setOnPageChangeListener(listener);
        pager.setCanScrollDecider(scrollDecider);
        return pager;
    }
}
