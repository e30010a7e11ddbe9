/*
 * Fetches the eye-care update description. execute sends the request built by
 * Helpers.createEasyeyeRequest, and onComplete parses the response text into an UpdateDesc and
 * hands listeners a Bundle of it.
 */
package com.netease.service.pris.v4;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.AsyncTransaction;
import com.netease.update.Helpers;
import com.netease.update.UpdateDesc;

import java.io.ByteArrayInputStream;

public class CheckUpdateEasyEyeTransaction extends AsyncTransaction {

    public CheckUpdateEasyEyeTransaction() {
        // The fixed id 1630 is the transaction type this class always runs as.
        super(1630);
    }

    @Override
    protected void onEvent(int event, Object data) {
        notifyError(event, data);
    }

    @Override
    protected void onComplete(int id, Object result) {
        // A missing response becomes error event 0 through onEvent, not an empty description.
        if (result == null) {
            onEvent(0, null);
        } else {
            String content = String.valueOf(result);
            ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes());
            UpdateDesc desc = new UpdateDesc();
            try {
                desc.parse(stream);
            } catch (Exception e) {
                // parse errors are ignored
            }
            // Listeners get a bundle even when parsing threw, built from whatever the UpdateDesc
            // holds at that point.
            notifyListener(1, Helpers.toBundle(desc));
        }
    }

    @Override
    public void execute() {
        sendResult(Helpers.createEasyeyeRequest(ContextUtil.getContext()));
    }
}
