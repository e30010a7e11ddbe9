/*
 * Switches among four inflated state screens: loading, load error, no content and no network.
 * ViewAnimator shows one at a time by fixed index. Each show method makes the container visible
 * before picking its child, and hideContent removes it from layout. Taps on the error and
 * no-network screens are forwarded to a LoadStateListener as retry requests.
 */
package com.netease.library.ui.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.netease.pris.base.R;

/**
 * 异步加载时的公用state处理
 */
public class LoadingStateContainer extends ViewAnimator implements View.OnClickListener {

    /**
     * Views inside the no-content screen, kept so showNoContentWithImage can replace its image and
     * tip.
     */
    private ImageView noContentImage;
    private TextView noContentTip;
    private LoadStateListener loadStateListener;

    public LoadingStateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupChildViews(context);
    }


    private void setupChildViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no root, so each screen uses this container's default layout params when
        // added.
        View loading = inflater.inflate(R.layout.view_common_loading_layout, null, false);
        View loadError = inflater.inflate(R.layout.view_common_load_error_layout, null, false);
        View noContent = inflater.inflate(R.layout.view_common_nocontent_layout, null, false);
        noContentImage = (ImageView) noContent.findViewById(R.id.nocontent_image);
        noContentTip = (TextView) noContent.findViewById(R.id.nocontent_tip);
        View noNetwork = inflater.inflate(R.layout.view_common_nonetwork_layout, null, false);

        // All four screens get this listener, but onClick reacts only to the load-error and
        // no-network layout ids.
        loading.setOnClickListener(this);
        loadError.setOnClickListener(this);
        noContent.setOnClickListener(this);
        noNetwork.setOnClickListener(this);

        // Add order fixes the child indices the show methods rely on: 0 loading, 1 load error, 2
        // no content, 3 no network. Reordering these calls breaks them.
        addView(loading);
        addView(loadError);
        addView(noContent);
        addView(noNetwork);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.common_load_error_layout ) {
            // Taps are ignored until a listener is set.
            if(loadStateListener != null) {
                loadStateListener.onRetry();
            }
        } else if(id == R.id.common_no_network_layout) {
            if(loadStateListener != null) {
                loadStateListener.onNoNetworkRetry();
            }
        }
    }


    public void showLoading() {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setDisplayedChild(0);
    }

    public void showLoadError() {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setDisplayedChild(1);
    }

    public void showNoContent() {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setDisplayedChild(2);
    }

    /**
     * Both arguments are resource ids. The new image and tip stay in place for later showNoContent
     * calls, since nothing resets them.
     */
    public void showNoContentWithImage(int resId, int tip) {
        noContentImage.setImageDrawable(getContext().getResources().getDrawable(resId));
        noContentTip.setText(tip);
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setDisplayedChild(2);
    }

    public void showNoNetwork() {
        if(getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        setDisplayedChild(3);
    }

    /**
     * Any show method makes the container visible again.
     */
    public void hideContent() {
        if(getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    public void setLoadStateListener(LoadStateListener listener) {
        loadStateListener = listener;
    }

    public interface LoadStateListener {
        void onRetry();
        void onNoNetworkRetry();
    }
}
