/*
 * Socket state code and optional extra text, read from state broadcasts.
 */
package com.netease.wenman.pushservice.receiver

data class WMPushSocketState(val socketState: Int, val extra: String?)
