// Stand-in for the Tencent GDT (YLH) ad SDK: the price of a bidding ad and the bid's outcome.
package com.qq.e.comm.pi;

import java.util.Map;

public interface IBidding {
    void setBidECPM(int price);

    void sendWinNotification(Map<String, Object> info);

    void sendLossNotification(Map<String, Object> info);
}
