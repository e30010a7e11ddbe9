/*
 * Declares an empty public class with no fields, methods or supertype.
 */
package com.netease.pris.push;

public class XiaoMiMessageReceiver {}
