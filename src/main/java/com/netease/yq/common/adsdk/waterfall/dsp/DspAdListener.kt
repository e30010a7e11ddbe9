/*
 * Declares DspAdListener as an empty interface with no members.
 */
package com.netease.yq.common.adsdk.waterfall.dsp

interface DspAdListener
