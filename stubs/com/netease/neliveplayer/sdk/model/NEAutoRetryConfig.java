// Stand-in for the live player SDK's NEAutoRetryConfig value class (nothing reads its fields here).
package com.netease.neliveplayer.sdk.model;

public class NEAutoRetryConfig {
}
