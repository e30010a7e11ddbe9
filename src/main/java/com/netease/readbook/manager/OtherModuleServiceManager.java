/*
 * Gives this module the book-shelf service from another module. ARouter injects the field bound to
 * its route path when the single instance is created, and getBookShelfService returns that field.
 */
package com.netease.readbook.manager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.pris.communication.service.boolShelf.BookShelfService;

public class OtherModuleServiceManager {

    private static OtherModuleServiceManager instance;

    @Autowired(name = "/module_book_shelf/service")
    BookShelfService mBookShelfService;

    private OtherModuleServiceManager() {
        // Injection happens only here, once. If nothing is registered at that path, the field
        // stays null and getBookShelfService returns null.
        ARouter.getInstance().inject(this);
    }

    public static OtherModuleServiceManager getInstance() {
        if (instance == null) {
            instance = new OtherModuleServiceManager();
        }
        return instance;
    }

    public BookShelfService getBookShelfService() {
        return mBookShelfService;
    }

}
