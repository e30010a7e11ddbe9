// Stand-in for the Meishu ad SDK: an ad with a price, its material, and the bid's outcome.
package com.meishu.sdk.core.s2s;

import java.util.List;
import java.util.Map;

public interface ISBidding {
    /** The material of the ad and its price. */
    class AdData {
        private final MsAdInfo adInfo;

        public AdData(MsAdInfo adInfo) {
            this.adInfo = adInfo;
        }

        public MsAdInfo getAdInfo() {
            return adInfo;
        }

        public String getEcpm() {
            return "0";
        }
    }

    /** What the ad shows. */
    class MsAdInfo {
        private final String pid;

        public MsAdInfo(String pid) {
            this.pid = pid;
        }

        public String getTitle() {
            return "Meishu " + pid;
        }

        public String getDesc() {
            return "Meishu ad of slot " + pid;
        }

        public String[] getVideoUrls() {
            return new String[0];
        }

        public String[] getImgUrls() {
            return new String[0];
        }

        public String getIconUrl() {
            return "";
        }

        public Integer getCreative_type() {
            return 1;
        }
    }

    AdData getData();

    void sendWinNotification(Map<String, Object> info);

    void sendLossNotification(Map<String, Object> info);
}
