/*
 * Lets a page supply the event id and properties for its duration report.
 */
package com.cydanex.mobidroid.pageview.pageinterface;

import com.cydanex.mobidroid.pageview.HubblePageInfo;

public interface IHubblePageInfo {
    HubblePageInfo getPageInfo();
}
