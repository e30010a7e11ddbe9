// Stand-in for the vivo push SDK's call result listener (state 0 for success).
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
