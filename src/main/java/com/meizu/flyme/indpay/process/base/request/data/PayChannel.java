package com.meizu.flyme.indpay.process.base.request.data;

import androidx.annotation.Keep;

/**
 * 支付方式
 */
@Keep
public class PayChannel {

  public int channel_id;
  public OrderOperationInfo operation_activity_config_detail;
}
