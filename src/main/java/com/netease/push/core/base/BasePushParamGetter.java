/*
 * Empty abstract type; subclasses supply every parameter method that push clients use.
 */
package com.netease.push.core.base;

public abstract class BasePushParamGetter {
}
