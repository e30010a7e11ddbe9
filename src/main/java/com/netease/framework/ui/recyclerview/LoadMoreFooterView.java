/*
 * A list footer that shows a loading view, an error view or neither, depending on its Status.
 * setStatus stores the status and updates visibility at once. canLoadMore reads the stored status,
 * and a click on the error view calls the retry listener with this footer.
 */
package com.netease.framework.ui.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.pris.base.R;

public class LoadMoreFooterView extends FrameLayout{

    private View loadingView;
    private View errorView;
    private Status status;
    private OnRetryListener retryListener;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.layout_irecyclerview_load_more_footer_view, this, true);
        this.loadingView = findViewById(R.id.loadingView);
        this.errorView = findViewById(R.id.errorView);
        // Taps are ignored until setOnRetryListener has supplied a listener.
        this.errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryListener != null) retryListener.onRetry(LoadMoreFooterView.this);
            }
        });
        // Starts in GONE, so status is set before any caller reads it and canLoadMore is true at
        // first.
        setStatus(Status.GONE);
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * {@link #status} will be used to track current footer status for calling {@link #canLoadMore()}
     * @param status the footer status
     */
    public void setStatus(Status status) {
        this.status = status;
        updateViews();
    }

    public boolean canLoadMore() {
        // GONE and ERROR allow another load; LOADING blocks a duplicate request, and THE_END
        // blocks loading until the status is changed.
        return status == Status.GONE || status == Status.ERROR;
    }

    private void updateViews() {
        // Status must not be null, since switching on a null enum throws NullPointerException.
        switch (status) {
            case ERROR:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                break;
            case LOADING:
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                break;
            case GONE:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                break;
            // THE_END hides both views just like GONE; the two differ only in canLoadMore.
            case THE_END:
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                break;
        }
    }

    public enum Status {
        GONE,
        LOADING,
        ERROR,
        THE_END,
    }

    public interface OnRetryListener {
        void onRetry(LoadMoreFooterView view);
    }

}
