/*
 * Fragment base for home pages that adds show and hide hooks, a skin refresh step and empty
 * drawer-listener callbacks for subclasses to override.
 */
package com.netease.fragment;

import android.os.IBinder;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.netease.framework.SkinManager;

public class HomeBaseFragment extends BaseFragment implements DrawerLayout.DrawerListener{

    protected IBinder windowToken;

    protected final String needLoadKey = "need_load_value";
    protected final String isInitedKey = "IsInited";
    
    public HomeBaseFragment()
    {
        super();

    }
    
    public void onPageShow()
    {
    }
    
    public void onPageHide()
    {
    }

    /**
     * -1 means no skin style, so applySkin does nothing until a subclass returns another value.
     */
    public int getSkinStyle() {
        return -1;
    }

    public void applySkin() {
        int skinStyle = getSkinStyle();
        if (skinStyle != -1) {
            // Needs an attached fragment, since getActivity must return the host to reach its
            // decor view's window token.
            windowToken = getActivity().getWindow().getDecorView().getWindowToken();

            SkinManager.getInstance(getActivity()).refreshViewsWithTag(windowToken, skinStyle);

            // Clears the flag set by markSkinDirty, but only when a refresh was actually
            // requested.
            skinDirty = false;
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }
}
