/*
 * Declares the cancel operation that request objects such as the download request implement.
 */
package com.netease.network.model;

public interface IRequest {
    //方法的取消操作
    void cancel();
}
