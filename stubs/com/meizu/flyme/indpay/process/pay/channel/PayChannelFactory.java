// Stand-in for the Meizu pay SDK's channel factory: no pay channel is known here.
package com.meizu.flyme.indpay.process.pay.channel;

import android.content.Context;

import com.meizu.flyme.indpay.process.base.request.data.OrderOperationInfo;
import com.meizu.flyme.indpay.process.pay.DisplayOrder;

public class PayChannelFactory {

    public static DisplayOrder.DisplayChannel create(Context context, int channelId, OrderOperationInfo detail) {
        return null;
    }
}
