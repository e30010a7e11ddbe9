// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

import android.content.Context;

public interface OnMessageItemClickListener {
    void onURLClicked(Context context, String url);
}
