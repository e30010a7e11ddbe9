// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): the id a module is registered under.
package com.netease.android.extension.servicekeeper.service.proxy;

public class ProxyServiceUniqueId {
    private final String name;

    public ProxyServiceUniqueId(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProxyServiceUniqueId && name.equals(((ProxyServiceUniqueId) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
