// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UICustomization uiCustomization;
    public OnMessageItemClickListener onMessageItemClickListener;
}
