// Stand-in for the Meizu pay SDK's order callback.
package com.meizu.flyme.indpay.process.pay.controller;

import com.meizu.flyme.indpay.process.pay.DisplayOrder;

public interface PayCallback {

    void onOrderLoaded(DisplayOrder order);
}
