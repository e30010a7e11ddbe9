package com.netease.eventstatis;

import java.util.Map;

/**
 * Makes the label of a tracked point from its keys and values.
 */
public interface LabelProxy {

    String getLabel(Map<String, String> keyValues);
}
