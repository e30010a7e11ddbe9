// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

/** The signed-in user shown to the service staff: the id and a JSON array of fields. */
public class YSFUserInfo {
    public String userId;
    public String data;
}
