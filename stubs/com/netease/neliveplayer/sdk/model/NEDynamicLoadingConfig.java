// Stand-in for the live player SDK's dynamic library loading settings.
package com.netease.neliveplayer.sdk.model;

public class NEDynamicLoadingConfig {
    public enum ArchitectureType {
    }
}
