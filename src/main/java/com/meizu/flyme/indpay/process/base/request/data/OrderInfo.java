/*
 * Holds order data parsed from a request and turns it into a DisplayOrder for the pay screen.
 * Subject and fee are copied as they are, and each supported channel is built through
 * PayChannelFactory. Channels the factory cannot build are logged and dropped.
 */
package com.meizu.flyme.indpay.process.base.request.data;

import android.content.Context;
import androidx.annotation.Keep;

import com.meizu.flyme.indpay.util.AppLogger;
import com.meizu.flyme.indpay.process.pay.DisplayOrder;
import com.meizu.flyme.indpay.process.pay.channel.PayChannelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付信息
 */
@Keep
public class OrderInfo {

  // 支付相关信息
  public String subject;
  public String total_fee;
  public String sign;
  public String sign_nonce;
  public String trade_no;

  // 支持的支付方式
  public List<PayChannel> support_pay_channels;

  /**
   * channels starts as an empty list, so callers get an empty list, not null, when
   * support_pay_channels is null or empty. Built channels keep the order of support_pay_channels.
   */
  public DisplayOrder toDisplayOrder(Context c) {
    DisplayOrder displayOrder = new DisplayOrder();
    displayOrder.subject = subject;
    displayOrder.totalFee = total_fee;
    displayOrder.channels = new ArrayList<>();
    if (support_pay_channels != null && support_pay_channels.size() > 0) {
      DisplayOrder.DisplayChannel channel;
      for (PayChannel payChannel : support_pay_channels) {
        channel = PayChannelFactory.create(
            c, payChannel.channel_id, payChannel.operation_activity_config_detail);
        if (channel != null) {
          displayOrder.channels.add(channel);
        } else {
          AppLogger.log("unknown channel id : " + payChannel.channel_id);
        }
      }
    }
    return displayOrder;
  }
}
