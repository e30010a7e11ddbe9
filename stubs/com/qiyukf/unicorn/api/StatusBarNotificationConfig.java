// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

/** How service messages are notified in the status bar; the app keeps the defaults. */
public class StatusBarNotificationConfig {
}
