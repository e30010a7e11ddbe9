// Stand-in for the Meizu pay UI's back-key handler type.
package com.meizu.pay.ui.handler;

public interface BackHandlerProvider {

    boolean isShowing();

    void dismiss();
}
