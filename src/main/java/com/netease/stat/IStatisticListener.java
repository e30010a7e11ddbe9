/*
 * Callback that supplies the statistics key and is told whenever that key is replaced.
 */
package com.netease.stat;

public interface IStatisticListener {
    public String getKey();
    public void onKeyChanged(String key);
}
