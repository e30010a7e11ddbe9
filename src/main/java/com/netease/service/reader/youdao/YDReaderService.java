/*
 * Starts reader logins. A lazily created shared instance wraps each token pair in a
 * LoginTransaction and runs it through BaseService.execute with the caller's listener, returning
 * execute's int.
 */
package com.netease.service.reader.youdao;

import com.netease.service.mblog.base.BaseService;
import com.netease.service.mblog.base.BaseTransListener;

public class YDReaderService extends BaseService {
    private static YDReaderService instance = null;

    public static YDReaderService getInstance() {
        if (instance == null) {
            instance = new YDReaderService();
        }
        return instance;
    }

    public YDReaderService() {
        super(null, null);
    }

    public int login(String token, String tokenSecret,
            BaseTransListener listener) {
        return this.execute(new LoginTransaction(token, tokenSecret),
                listener);
    }
}
