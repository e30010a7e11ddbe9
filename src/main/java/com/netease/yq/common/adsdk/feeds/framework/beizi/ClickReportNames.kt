package com.netease.yq.common.adsdk.feeds.framework.beizi

import com.netease.yq.common.adsdk.feeds.framework.baidu.AdClickReporter

// The click report of the SDK (AdClickReporter) under the names this package calls it by.
typealias ClickReportTask = AdClickReporter
