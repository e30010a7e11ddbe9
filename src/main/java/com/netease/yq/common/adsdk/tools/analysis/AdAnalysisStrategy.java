package com.netease.yq.common.adsdk.tools.analysis;

/**
 * How clicks on network ads are found for analysis; the SDK's one way is by hand, the ad's own
 * click callback reporting it (ManualAnalysisStrategy).
 */
public interface AdAnalysisStrategy {
}
