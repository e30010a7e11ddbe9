// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

import java.io.Serializable;

/** Where a consultation was opened from. */
public class ConsultSource implements Serializable {
    public String uri;
    public String title;
    public String custom;
    public long robotId;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
