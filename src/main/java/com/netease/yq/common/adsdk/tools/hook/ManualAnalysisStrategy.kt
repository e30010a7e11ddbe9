/*
 * Declares an analysis strategy type with no members.
 */
package com.netease.yq.common.adsdk.tools.hook

import com.netease.yq.common.adsdk.tools.analysis.AdAnalysisStrategy

class ManualAnalysisStrategy : AdAnalysisStrategy {
    companion object {

    }
}
