/*
 * Parses a stream or byte payload as an OPDS/ATOM document before delivery, acting as the parser's
 * listener. Each parse callback is forwarded to the document listener set by its creator. At
 * document end the payload becomes the parsed PRISDocument, and an ATOM error replaces it with the
 * error. A parse failure drops the payload, and for a direct notify it also sets mode 1 with code
 * 10012.
 */
package com.netease.service.pris;

import com.netease.Log.NTLog;
import com.netease.framework.task.AsyncTransaction;
import com.netease.framework.task.NotifyTransaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.http.cache.CacheResultEx;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMError;
import com.netease.pris.protocol.IPRISDocumentListener;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.PRISOPDSReader;
import com.netease.pris.protocol.PRISReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class PRISNotifyTransaction extends NotifyTransaction implements IPRISDocumentListener {
    IPRISDocumentListener documentListener;
    CacheResultEx cacheResult;
    
    public PRISNotifyTransaction(AsyncTransaction host, Object payload, int payloadType, int code) {
        super(host, payload, payloadType, code);
    }
    
    public PRISNotifyTransaction(Vector<AsyncTransaction> hosts, Object payload, int payloadType, int code) {
        super(hosts, payload, payloadType, code);
    }
    
    public void setListener(IPRISDocumentListener listener) {
        this.documentListener = listener;
    }

    @Override
    public void stringifyPayload() {
        if (getPayload() != null) {
            InputStream is = null;
            // A byte array is wrapped in a stream so both payload kinds go through the same
            // parser.
            if (getPayload() instanceof InputStream)
                is = (InputStream) getPayload();
            else if (getPayload() instanceof byte[]) {
                is = new ByteArrayInputStream((byte[]) getPayload());
            }
            // Only an InputStream or byte[] payload is parsed, and only when direct or getCode() is
            // 400. Every other payload is dropped.
            if (is != null && (isDirect() || getCode() == 400)) {
                try {
                    // PRISReader reports back to this object, so reader.parse drives the callbacks
                    // below.
                    PRISOPDSReader reader = new PRISOPDSReader(new PRISReader(this));
                    reader.parse(is);
                } catch (IOException e) {
                    e.printStackTrace();
                    NTLog.logThrowable(e);
                    // On failure any cache result is released and the payload dropped; only a
                    // direct notify is also turned into an error with code 10012.
                    CacheManagerEx.releaseCacheResult(cacheResult);
                    setPayload(null);
                    if (isDirect())
                        setModeAndCode(1, 10012);
                } catch (Exception e) {
                    e.printStackTrace();
                    NTLog.logThrowable(e);
                    CacheManagerEx.releaseCacheResult(cacheResult);
                    setPayload(null);
                    if (isDirect())
                        setModeAndCode(1, 10012);
                }
            } else {
                setPayload(null);
            }
        }
    }

    @Override
    public void onDocumentStart(PRISDocument document) {
        if (documentListener != null)
            documentListener.onDocumentStart(document);
    }

    @Override
    public void onDocumentEnd(PRISDocument document) {
        // The payload is swapped for the parsed document before the listener is told, so the
        // listener already sees the replaced payload.
        replacePayload(document, false);
        if (documentListener != null)
            documentListener.onDocumentEnd(document);
    }

    @Override
    public void onEntry(ATOMEntry entry) {
        // Entries are only forwarded; they do not change the payload.
        if (documentListener != null)
            documentListener.onEntry(entry);
    }

    @Override
    public void onAtomError(ATOMError error) {
        // An ATOM error replaces the payload, and after the listener runs the notify switches to
        // mode 1 with getCode().
        replacePayload(error, false);
        if (documentListener != null)
            documentListener.onAtomError(error);
        setModeAndCode(1, getCode());
    }
}
