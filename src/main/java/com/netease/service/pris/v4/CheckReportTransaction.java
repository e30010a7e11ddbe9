/*
 * Posts an error report to the server as an XML document and ignores the reply. execute builds an
 * "errors" root with one "http" child built from the message, adds the href attribute and, when
 * present, the error type, then sends it and releases the transaction. A null href or no network
 * connection releases without sending.
 */
package com.netease.service.pris.v4;

import android.text.TextUtils;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.http.PrisHttpRequest;
import com.netease.framework.http.THttpMethod;
import com.netease.framework.task.AsyncTransaction;
import com.netease.pris.util.PhoneUtil;
import com.netease.xml.XMLTag;
import com.netease.xml.XMLWriteAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.entity.ByteArrayEntity;

public class CheckReportTransaction extends AsyncTransaction{

    String href;
    String message;
    String errorType;
    boolean hasErrorType;
    public CheckReportTransaction(String href, String errorType, String message, boolean hasErrorType){
        super(0);
        this.href = href;
        this.message = message;
        this.errorType = errorType;
        this.hasErrorType = hasErrorType;
    }
    
    /**
     * Responses need no handling, so both callbacks are left empty.
     */
    @Override
    protected void onEvent(int transId, Object result) {
        
    }
    @Override
    protected void onComplete(int transId, Object result) {
        
    }
    
    @Override
    public void execute() {
        // Without an href there is nothing to report, so the transaction is released at once.
        if(this.href == null){
            release();
        }else{
            if(!PhoneUtil.isNetConnected(ContextUtil.getContext())){
                release();
            }else{
                PrisHttpRequest request = new PrisHttpRequest("/reportError.atom", THttpMethod.POST);
                XMLTag errors = new XMLTag("errors");
                XMLTag error = errors.addChild("http", message);
                error.addAttribute("href", this.href);
                // A null or empty error type leaves the type attribute out.
                if(!TextUtils.isEmpty(errorType)){
                    error.addAttribute("type", errorType);
                }
                ByteArrayOutputStream buffer = new ByteArrayOutputStream ();
                try {
                    XMLWriteAdapter adapter =  new XMLWriteAdapter (buffer);
                    adapter.write(errors);
                    adapter.flush();
                    buffer.close();
                } catch (IOException e) {
                }
                
                request.setEntity(new ByteArrayEntity (buffer.toByteArray()));
                sendResult(request);
                release();
            }
        }
    }


}
