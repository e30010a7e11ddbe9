/*
 * Base fragment that holds lazy-init and skin-dirty flags, sends broadcasts through the PRISAPI
 * singleton, and hands out request codes from a counter shared by every instance. Subclasses
 * override canInitialize and call tryInit to set initialized once.
 */
package com.netease.fragment;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.netease.pris.PRISAPI;
import com.netease.service.pris.v4.BroadcastData;

public class BaseFragment extends Fragment{
    protected boolean initialized;
    protected boolean active;
    /**
     * Static, so all fragments draw from one shared sequence.
     */
    static int sessionCounter = 0;
    private boolean pendingInit;
    public boolean skinDirty;

    public BaseFragment()
    {
        super();
        initialized = false;
        active = true;
        pendingInit = true;
        skinDirty = false;
    }

    /**
     * 处理键盘事件.
     *
     * @param keyCode 键值
     * @param event   KeyEvent对象
     * @return true-已处理, false-未处理
     */

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * 发送广播
     *
     * @param aType 广播ID
     * @param value 值对象
     */
    public void broadcast(int aType, Object value) {
        // The fields are filled in before the data object is passed to the PRISAPI singleton.
        BroadcastData data = new BroadcastData();
        data.value = value;
        data.type = aType;
        PRISAPI.getInstance().submitBroadcast(data);
    }

    public void setInitialized(boolean init){
        initialized = init;
    }

    public boolean isInitialized(){
        return initialized;
    }

    public boolean isActive(){
        return active;
    }

    public void tryInit(){
        // With the base canInitialize returning false, initialized stays false here until a
        // subclass overrides it or setInitialized is called.
        if(!initialized && canInitialize()){
            initialized = true;
        }
    }

    public boolean canInitialize(){
        return false;
    }

    public synchronized int nextRequestCode(){
        // Each call returns the next multiple of 200 across all instances: the first call gives
        // 200, the second 400.
        sessionCounter ++;
        return sessionCounter * 200;
    }

    public void markSkinDirty(){
        skinDirty = true;
    }
}
