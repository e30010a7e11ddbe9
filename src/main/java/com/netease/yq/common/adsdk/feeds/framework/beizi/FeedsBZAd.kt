/*
 * Holds a Beizi native unified ad loader, its response and the listeners for its load events, each
 * of them nullable.
 */
package com.netease.yq.common.adsdk.feeds.framework.beizi

import com.beizi.fusion.NativeUnifiedAd
import com.beizi.fusion.NativeUnifiedAdListener
import com.beizi.fusion.NativeUnifiedAdResponse

class FeedsBZAd(val adLoader: NativeUnifiedAd?, val response: NativeUnifiedAdResponse?,
                val loadListeners: List<NativeUnifiedAdListener>?)
