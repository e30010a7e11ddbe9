/*
 * Transaction of type 14 whose execution only asks `PhoneUtil` to refresh the network state from
 * the application context; it sends no request and no notification itself.
 */
package com.netease.service.pris;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.PhoneUtil;

public class PRISTransactionCheckNetwork extends PRISBaseTransaction {

    public static PRISTransactionCheckNetwork createNetworkCheck() {
        return new PRISTransactionCheckNetwork(14);
    }

    protected PRISTransactionCheckNetwork(int type) {
        super(type);
    }
    
    @Override
    public void execute() {
        PhoneUtil.refreshNetState(ContextUtil.getContext());
    }
}
