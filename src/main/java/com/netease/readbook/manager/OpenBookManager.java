/*
 * Opens a book by id in the viewer that fits its type. With a stored BookInfoData for the current
 * account, the book is converted to a BookEntity and the viewer is chosen from its mime category.
 * Without one, the caller's open type (or one remembered for the book) opens the book directly by
 * id, or else the book is fetched, stored and then opened. Categories 0 and 3 go to the reader,
 * with 3 first passing a plugin check; 1 goes to the cartoon viewer; 2 goes to the PDF viewer
 * after a plugin check and a library load. Once a route is chosen, the shelf service is told the
 * book was opened, whatever a later plugin check decides.
 */
package com.netease.readbook.manager;

import android.app.Dialog;
import android.content.Context;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.LibToastUtils;
import com.netease.bookparser.book.model.MimeType;
import com.netease.config.PrefConfig;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.model.ConvertException;
import com.netease.network.model.ResponseError;
import com.netease.pms.PluginCallback;
import com.netease.pms.PluginManager;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.atom.data.Subscribe;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.model.BookBaoYue;
import com.netease.pris.communication.model.bookShelf.BookStartPosition;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.newbook.Mime;
import com.netease.pris.plgin.PluginManagerCenter;
import com.netease.pris.util.PhoneUtil;
import com.netease.readbook.R;
import com.netease.readbook.communication.ReadBookRouterUtil;
import com.netease.readbook.db.BookInfoData;
import com.netease.readbook.db.ManagerBookInfo;
import com.netease.readbook.model.BookEntity;
import com.netease.readbook.protocol.PBookInfo;
import com.netease.service.pris.PRISService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OpenBookManager {
    /**
     * Holds the last known open type requested for each book id. Entries are never removed.
     */
    private static HashMap<String,Integer> bookOpenTypes = new HashMap<>();

    /**
     * Open types 0 to 3 are stored for this id, replacing any earlier value; other values are not
     * stored. Example: openBook("b", 2, ...) followed by openBook("b", 7, ...) with no local row
     * and a network connection sends the second call to the PDF route.
     */
    public static void openBook(Context context, String resId, int openType, BookStartPosition startPosition, boolean showComment) {
        if (openType == 0 || openType == 1 || openType == 2 || openType == 3) {
            bookOpenTypes.put(resId,openType);
        }
        NTLog.log("OpenBookManager", "open book bookId:" + resId + " openType:" + openType);

        final String accountId = PRISService.getInstance().getAccountId();
        BookInfoData info = ManagerBookInfo.getBookInfo(ContextUtil.getContext(), resId, accountId);
        // A stored row takes priority: the viewer is then chosen from the row's mime, and openType
        // plays no part.
        if (info != null) {
            BookEntity book = DataConvertManager.getInstance().toBookEntity(info);
            openBookEntity(context, book, startPosition, showComment);
        } else {
            // Without a connection nothing opens, even when openType alone could pick a viewer;
            // only a toast is shown.
            if (!PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                LibToastUtils.showToastText(ContextUtil.getContext(), "请检查网络连接");
            } else {
                // an unknown open type falls back to the one stored for this book
                if (openType != 0 && openType != 1 && openType != 2 && openType != 3) {
                    Integer type = bookOpenTypes.get(resId);
                    if (type != null) {
                        openType = type;
                    }
                }

                // Direct routes open by id with no entity, mime types or ext type, so the viewers
                // receive nulls for all of these. Only an open type that is still unknown after
                // the lookup reaches the server fetch.
                if (openType == 0 || openType == 3) {
                    routeWithCmccPlugin(context, resId, openType, null, null, null, null, startPosition, showComment);
                    OtherModuleServiceManager.getInstance().getBookShelfService().openBookItem(resId);
                } else if (openType == 1) {
                    ReadBookRouterUtil.openCartoon(context, resId, null, null, null, null, startPosition, showComment);
                    OtherModuleServiceManager.getInstance().getBookShelfService().openBookItem(resId);
                } else if (openType == 2) {
                    routeWithPdfPlugin(context, resId, null, null, null, null, showComment);
                    OtherModuleServiceManager.getInstance().getBookShelfService().openBookItem(resId);
                } else {
                    requestBookAndOpen(context,resId,accountId,startPosition,showComment);
                }
            }
        }
    }

    /**
     * Fetches the book and stores it and its nested baoyue records for the account inside convert,
     * then opens it on success; on error it shows a failure toast. If data.book is missing, the
     * converted value is null and onSuccess returns without opening anything or showing anything.
     */
    private static void requestBookAndOpen(final Context context, final String resId, final String accountId, final BookStartPosition startPosition, final boolean showComment) {
        NTLog.log("OpenBookManager", "get book info from server");

        new PrisRequestGet<>()
                .withWrapped(resId)
                .withConverter(new BaseConverter<ResponseEntity, BookInfoData>() {
                    @Override
                    public BookInfoData convert(ResponseEntity response) {
                        JSONObject jsonObject = response.getJsonObject();
                        BookInfoData book = null;
                        if (jsonObject != null) {
                            JSONObject bookJson = jsonObject.optJSONObject("data");
                            if (bookJson != null) {
                                JSONObject infoJson = bookJson.optJSONObject("book");
                                if (infoJson != null) {
                                    PBookInfo pBookInfo = new PBookInfo(infoJson);
                                    book = DataConvertManager.getInstance().toBookInfoData(pBookInfo);

                                    // Throwing here means convert never returns a row that failed
                                    // to save, so nothing is opened from unsaved data.
                                    if (!ManagerBookInfo.addBookInfo(ContextUtil.getContext(), book, accountId)) {
                                        throw ConvertException.of("");
                                    }

                                    ArrayList<BookBaoYue> baoyueList = new ArrayList<>();
                                    if (pBookInfo.getBaoYue() != null) {
                                        baoyueList.add(pBookInfo.getBaoYue());
                                    }
                                    if (pBookInfo.getBaoYueFree() != null) {
                                        baoyueList.add(pBookInfo.getBaoYueFree());
                                    }
                                    if (pBookInfo.getFreeRead() != null) {
                                        baoyueList.add(pBookInfo.getFreeRead());
                                    }
                                    if (baoyueList.size() > 0) {
                                        ManagerBook.saveBaoYueList(ContextUtil.getContext(), accountId, baoyueList);
                                    }
                                }
                            }
                        }
                        return book;
                    }
                })
                .enqueue(new BaseCallBack<BookInfoData>() {
                    @Override
                    public void onSuccess(BookInfoData bookInfoData) {
                        NTLog.log("OpenBookManager", "get book info success");

                        BookEntity bookEntity = DataConvertManager.getInstance().toBookEntity(bookInfoData);
                        if (bookEntity == null) {
                            return;
                        }
                        openBookEntity(context, bookEntity, startPosition, showComment);
                    }

                    @Override
                    public void onError(ResponseError error) {
                        NTLog.log("OpenBookManager", "get book info error");
                        LibToastUtils.showToastText(ContextUtil.getContext(), "获取书籍内容失败");
                    }
                });
    }

    /**
     * Marks shelf membership on the entity, then works out the mime types and the category. The
     * online flag forces the mime to "application/prismag" whatever mime is stored. A bookType of
     * -1 selects the SPECIAL ext type; any other value keeps NORMAL.
     */
    private static void openBookEntity(Context context, final BookEntity entity, final BookStartPosition startPosition, final boolean showComment) {
        boolean isInBookshelf = OtherModuleServiceManager.getInstance().getBookShelfService().isBookShelfBook(entity.getBookId());

        entity.setSubscribed(isInBookshelf);

        String mime = entity.getMime();
        String subMime = entity.getSubMime();
        if (entity.getOnline()) {
            mime = "application/prismag";
        }
        final MimeType mimeType = MimeType.parse(mime);
        final MimeType subMimeType = MimeType.parse(subMime);
        String extType = BookExtType.NORMAL;
        if (entity.getBookType() == -1) {
            extType = BookExtType.SPECIAL;
        }
        NTLog.log("OpenBookManager", "mime:" + mime + " subMime:" + subMime);
        // A category of -1 shows a not-supported message and reports nothing to the shelf. 0 or 3
        // are passed on as resType to routeWithCmccPlugin, 1 goes to the cartoon viewer, and 2
        // goes to the PDF route. Any other value opens nothing but still reaches openBookItem
        // below.
        int resId = Mime.getMimeCategory(mime, subMime);

        if (resId == -1) {
            //暂不支持格式
            CustomAlertDialog.showMessage(context, R.string.main_shortcut_title, R.string.main_book_not_support_desc, R.string.main_bt_know);
        } else {
            if (resId == 0 || resId == 3) {
                routeWithCmccPlugin(context, entity.getBookId(), resId, entity, mimeType, subMimeType, extType, startPosition, showComment);
            } else if (resId == 1) {
                ReadBookRouterUtil.openCartoon(context, entity.getBookId(), entity, mimeType, subMimeType, extType, startPosition, showComment);
            } else if (resId == 2) {
                routeWithPdfPlugin(context, entity.getBookId(), entity, mimeType, subMimeType, extType, showComment);
            }

            OtherModuleServiceManager.getInstance().getBookShelfService().openBookItem(entity.getBookId());
        }
    }

    /**
     * Only resType 3 checks "plugin_cmcc"; 0, like any other value, opens the reader at once. In
     * the check result, codes 0 and 1 open the plugin download screen. Code 2 does the same unless
     * PrefConfig reports code -1 as covered for this plugin, in which case the reader opens. Code
     * 3 shows the disabled dialog, 4 opens the reader, and any other code does nothing.
     */
    private static void routeWithCmccPlugin(final Context context, final String resId, final int resType, final BookEntity entity, final MimeType mimeType, final MimeType subMimeType, final String extType,
                                            final BookStartPosition startPosition, final boolean showComment) {
        final PluginManager manager = PluginManagerCenter.getInstance().getPluginManager();
        if (resType == 3) {
            manager.checkPlugin("plugin_cmcc", new PluginCallback() {

                @Override
                public void onResult(Object session, int operation, String msg) {
                    switch (operation) {
                        case 0:
                        case 1:
                        {
                            // On a direct route by id there is no entity, so a bare Subscribe is
                            // built from the id alone.
                            Subscribe subscribe = entity == null ? new Subscribe(resId) : entity.toSubscribe();
                            ReadBookRouterUtil.openPluginDownload(context, subscribe, mimeType, subMimeType, extType, "plugin_cmcc", false);
                            break;
                        }
                        case 2:
                        {
                            if (!PrefConfig.isResponseCodeCovered("plugin_cmcc", -1)) {
                                Subscribe subscribe = entity == null ? new Subscribe(resId) : entity.toSubscribe();
                                ReadBookRouterUtil.openPluginDownload(context, subscribe, mimeType, subMimeType, extType, "plugin_cmcc", false);

                            } else {
                                ReadBookRouterUtil.openReadBook(context, resId, entity, mimeType, subMimeType, extType, startPosition, showComment);
                            }
                            break;
                        }
                        case 3:
                            showPluginDisabledDialog(context);
                            break;

                        case 4:
                            ReadBookRouterUtil.openReadBook(context, resId, entity, mimeType, subMimeType, extType, startPosition, showComment);
                            break;

                        default:
                            break;
                    }
                }
            });
        } else {
            ReadBookRouterUtil.openReadBook(context, resId, entity, mimeType, subMimeType, extType, startPosition, showComment);
        }
    }

    private static void showPluginDisabledDialog(final Context context) {
        // The positive button opens the report screen; other buttons take no action in this
        // listener.
        CustomAlertDialog.showMessage(context, -1, R.string.main_shortcut_title, R.string.plugin_for_app_disable_msg, R.string.plugin_for_app_disable, R.string.cancel, new CustomAlertDialog.DialogListener() {
            @Override
            public void onResult(int which, int requestCode, boolean autoDisable) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        ReadBookRouterUtil.openActivityReport(context);
                        break;
                }
            }
        });
    }

    /**
     * Uses the same result codes as the cmcc route, but for "plugin_pdf": code 3 shows a toast
     * instead of a dialog, and opening needs the PDF library. When PDFCore.hasLoadLibrary is
     * false, the plugin is loaded first and the PDF opens only from the load callback.
     */
    private static void routeWithPdfPlugin(final Context context, final String resId, final BookEntity entity, final MimeType mimeType, final MimeType subMimeType, final String extType, final boolean showComment) {
        final PluginManager manager = PluginManagerCenter.getInstance().getPluginManager();
        manager.checkPlugin("plugin_pdf", new PluginCallback() {

            @Override
            public void onResult(Object session, int operation, String msg) {
                switch (operation) {
                    case 0:
                    case 1:
                    {
                        Subscribe subscribe = entity == null ? new Subscribe(resId) : entity.toSubscribe();
                        ReadBookRouterUtil.openPluginDownload(context, subscribe, mimeType, subMimeType, extType, "plugin_pdf", false);
                        break;
                    }
                    case 2:
                    {
                        if (!PrefConfig.isResponseCodeCovered("plugin_pdf", -1)) {
                            Subscribe subscribe = entity == null ? new Subscribe(resId) : entity.toSubscribe();
                            ReadBookRouterUtil.openPluginDownload(context, subscribe, mimeType, subMimeType, extType, "plugin_pdf", false);
                            break;
                        } else {
                            if (PDFCore.hasLoadLibrary()) {
                                ReadBookRouterUtil.openPdf(context, resId, entity, mimeType, subMimeType, extType, showComment);
                            } else {
                                manager.loadPlugin("plugin_pdf", new PluginCallback() {
                                    @Override
                                    public void onResult(Object session, int operation, String msg) {
                                        // Only load result 53 sets PDFCore's flag and opens the
                                        // PDF, so later opens skip the load. Any other result
                                        // leaves the flag false and opens nothing, with nothing
                                        // shown to the user.
                                        if (operation == 53) {
                                            PDFCore.setHasLoadLibrary(true);
                                            ReadBookRouterUtil.openPdf(context, resId, entity, mimeType, subMimeType, extType, showComment);
                                        }
                                    }
                                });
                            }
                        }
                        break;
                    }
                    case 3:
                        LibToastUtils.showToastText(ContextUtil.getContext(), "PDF插件暂不能使用");
                        break;
                    case 4:
                    {
                        // Uses the same load-then-open sequence as the covered branch of code 2.
                        if (PDFCore.hasLoadLibrary()) {
                            ReadBookRouterUtil.openPdf(context, resId, entity, mimeType, subMimeType, extType, showComment);
                        } else {
                            manager.loadPlugin("plugin_pdf", new PluginCallback() {
                                @Override
                                public void onResult(Object session, int operation, String msg) {
                                    if (operation == 53) {
                                        PDFCore.setHasLoadLibrary(true);
                                        ReadBookRouterUtil.openPdf(context, resId, entity, mimeType, subMimeType, extType, showComment);
                                    }
                                }
                            });
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
}
