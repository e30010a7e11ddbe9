package com.netease.yq.common.adsdk.fragment

import com.netease.yq.common.adsdk.feeds.framework.baidu.AdClickReporter

// The click report of the SDK (AdClickReporter) under the names this package calls it by.
typealias AdClickTask = AdClickReporter
typealias AdCreativeClickTask = AdClickReporter
typealias AdClickHandler = AdClickReporter
typealias BZClickTask = AdClickReporter
typealias CsjClickTask = AdClickReporter
typealias GdtAdClickTask = AdClickReporter
typealias KsAdClickTask = AdClickReporter
typealias MSAdClickTask = AdClickReporter
typealias ZYAdClickTask = AdClickReporter
typealias ClickReportTask = AdClickReporter
