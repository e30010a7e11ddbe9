// Stand-in for the Meishu ad SDK: the answer to a feed ad load.
package com.meishu.sdk.core.ad.recycler;

import com.meishu.sdk.core.utils.AdErrorInfo;

import java.util.List;

public interface RecyclerAdEventListener {
    void onAdReady(List<RecyclerAdData> ads);

    void onAdError(AdErrorInfo errorInfo);
}
