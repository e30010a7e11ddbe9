package com.netease.library.net.base;

import com.netease.network.model.IConverter;

/**
 * 数据转化基类: callers give convert().
 */
public abstract class BaseConverter<X, Y> implements IConverter<X, Y> {
}
