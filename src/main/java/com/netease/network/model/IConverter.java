/*
 * Declares a one-step conversion from a value of type X to one of type Y.
 */
package com.netease.network.model;

//数据转化
public interface IConverter<X,Y> {
    Y convert(X x);
}
