/*
 * Holds ARouter's injector for ModuleServiceManager. inject casts its target to
 * ModuleServiceManager and fills the three service fields. It does this by building each route
 * path and casting the navigation result to the matching service interface.
 */
package com.netease.pris.communication.communication;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.pris.communication.service.app.AppService;
import com.netease.pris.communication.service.boolShelf.BookShelfService;
import com.netease.pris.communication.service.readbook.ReadBookService;

public class ModuleServiceManager$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // If the target is not a ModuleServiceManager, this cast throws ClassCastException before any
    // field is assigned.
    ModuleServiceManager substitute = (ModuleServiceManager)target;
    // These literal paths equal the RouterPathConstants values named in the @Autowired
    // annotations, and the two must match.
    substitute.mReadBookService = (ReadBookService) ARouter.getInstance().build("/module_read_book/service").navigation();
    substitute.mBookShelfService = (BookShelfService) ARouter.getInstance().build("/module_book_shelf/service").navigation();
    substitute.mAppService = (AppService) ARouter.getInstance().build("/module_app/service").navigation();
  }
}
