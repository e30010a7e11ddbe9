// Stand-in for the live player SDK's native library loader.
package com.netease.neliveplayer.core;

public interface NELibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
