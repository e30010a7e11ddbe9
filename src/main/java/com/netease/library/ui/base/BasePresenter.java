/*
 * Keeps each request added to it in a lazily created list so cancelRequests can cancel them all;
 * the list is never cleared, so repeated calls cancel the same requests again.
 */
package com.netease.library.ui.base;

import com.netease.network.base.GetBaseRequest;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePresenter<V extends BaseView> {

    private List<GetBaseRequest> requests;

    public void addRequest(GetBaseRequest request){
        if(requests==null){
            requests = new ArrayList<>();
        }
        requests.add(request);
    }

    public abstract void attachView(V view);

    public void cancelRequests(){
        if(requests!=null){
            for(GetBaseRequest request:requests){
                request.cancel();
            }
        }
    }

}
