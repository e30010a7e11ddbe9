/*
 * One stored command row. The companion type codes are integers while cmdType is a String, so the
 * codes are compared through their toString() forms, for example "1" for start.
 */
package com.netease.wenman.pushservice.db.command

/**
 * # @Description: 存储原子命令的bean（一对应一行存储的数据）
 */
data class CommandBean(
    val product: String,
    val cmdType: String,
    val packageName: String,
    var extra: String
) {

    companion object{
        val startType = 1;
        val stopType = 2;
        val enableType = 3;
        val disableType = 4;
        val typeRegisterProduct = startType
        val typeUnregisterProduct = stopType
        val typeBindProductUser = enableType
        val typeUnbindProductUser = disableType
    }
}
