// Stand-in for the live player SDK's definition (stream quality) value class.
package com.netease.neliveplayer.sdk.model;

public class NEDefinitionData {
    public enum DefinitionType {
    }
}
