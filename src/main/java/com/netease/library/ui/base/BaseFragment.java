/*
 * Fragment base that shows subclass content under a shared loading-state container and wires in a
 * presenter. onCreateView inflates the base layout, places the subclass view, shows the loading
 * state, attaches the presenter made by createPresenter and starts the first load. onDestroy
 * cancels the presenter's requests. The show methods move the container between its states.
 */
package com.netease.library.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.network.model.ResponseError;
import com.netease.pris.base.R;

public abstract class BaseFragment<P extends BasePresenter> extends Fragment implements BaseView {

    private View rootView;
    private View contentView;
    private LoadingStateContainer loadingContainer;
    private P presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        RelativeLayout rlRoot = (RelativeLayout)rootView.findViewById(R.id.layout_root);
        contentView = createContentView(inflater, container, savedInstanceState);
        // Index 0 puts the content first among the root's children, so views added later in the
        // layout, such as the state container, draw above it.
        rlRoot.addView(contentView, 0);
        loadingContainer = (LoadingStateContainer) rootView.findViewById(R.id.loading_state_container);

        showLoading();

        presenter = createPresenter();
        // The presenter may be null, in which case no view is attached and onDestroy cancels
        // nothing.
        if (getPresenter() != null) getPresenter().attachView(this);

        // Runs only after attachView, so a presenter can deliver results back to this view.
        loadData(true);

        return rootView;
    }

    public P getPresenter() {
        return presenter;
    }

    public void setActivityTitle(CharSequence title) {
        getActivity().setTitle(title);
    }


    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    public void showLoading() {
        loadingContainer.showLoading();
    }

    public void showContent() {
        loadingContainer.hideContent();
    }

    public void showError(ResponseError error) {
        // Code -200 selects the no-network state; every other code shows the general load-error
        // state.
        if (error.code == -200) {
            loadingContainer.showNoNetwork();
        } else {
            loadingContainer.showLoadError();
        }
    }

    public void onRequestError(ResponseError error) {

    }

    public boolean keepState;

    public abstract P createPresenter();


    @Override
    public void onDestroy() {
        if (getPresenter() != null) getPresenter().cancelRequests();
        super.onDestroy();
    }
}
