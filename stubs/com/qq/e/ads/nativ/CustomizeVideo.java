// Stand-in for the Tencent GDT (YLH) ad SDK: the video of a native ad whose player the app supplies.
package com.qq.e.ads.nativ;

public interface CustomizeVideo {
    String getVideoUrl();
}
