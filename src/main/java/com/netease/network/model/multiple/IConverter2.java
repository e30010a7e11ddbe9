package com.netease.network.model.multiple;

//两个数据合并转化
public interface IConverter2<X, Y, Z> {
    Z convert(X x, Y y);
}
