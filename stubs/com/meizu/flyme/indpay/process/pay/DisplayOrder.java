// Stand-in for the Meizu pay SDK's order as the pay page shows it.
package com.meizu.flyme.indpay.process.pay;

import java.util.List;

public class DisplayOrder {

    public String subject;
    public String totalFee;
    public List<DisplayChannel> channels;

    public static class DisplayChannel {
        public final int channelId;
        public final String name;

        public DisplayChannel(int channelId, String name) {
            this.channelId = channelId;
            this.name = name;
        }
    }
}
