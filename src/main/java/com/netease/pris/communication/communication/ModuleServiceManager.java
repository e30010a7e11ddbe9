/*
 * Holds one lazily created instance that gives access to three cross-module services: read-book,
 * book-shelf and app. Its constructor asks ARouter to inject the instance, which fills the
 * @Autowired fields through the generated injector. Each getter then returns the stored reference.
 */
package com.netease.pris.communication.communication;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.pris.communication.router.RouterPathConstants;
import com.netease.pris.communication.service.app.AppService;
import com.netease.pris.communication.service.boolShelf.BookShelfService;
import com.netease.pris.communication.service.readbook.ReadBookService;

public class ModuleServiceManager {

    private static ModuleServiceManager instance;

    /**
     * Injection runs once here. The service fields hold whatever ARouter navigation returned at
     * that moment.
     */
    private ModuleServiceManager() {
        ARouter.getInstance().inject(this);
    }

    public static ModuleServiceManager getInstance() {
        // The instance is created on the first call and the same one is returned on every later
        // call.
        if (instance == null) {
            instance = new ModuleServiceManager();
        }
        return instance;
    }

    @Autowired(name = RouterPathConstants.MODULE_READ_BOOK_SERVICE)
    ReadBookService mReadBookService;
    public ReadBookService getReadBookService() {
        return mReadBookService;
    }

    @Autowired(name = RouterPathConstants.MODULE_BOOK_SHELF_SERVICE)
    BookShelfService mBookShelfService;
    public BookShelfService getBookShelfService() {
        return mBookShelfService;
    }

    @Autowired(name = RouterPathConstants.MODULE_APP_SERVICE)
    AppService mAppService;
    public AppService getAppService() {
        return mAppService;
    }

}
