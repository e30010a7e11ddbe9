/*
 * Static helpers for the main grid screen, shared by its activity and shelf cells. hasPendingWork
 * and cancelPendingTasks use the same five checks: the PRISAPI task queue, the font state, the
 * social upload, the new-version download and the plugin download. cancelPendingTasks also stops
 * the download whose id is kept in the static MainGridActivity.downloadTaskId, where -1 means
 * none. showMainGridDialog maps a numeric dialog id to a CustomAlertDialog built from string
 * resources. The binding helpers fill a shelf cell's corner tag and cover views.
 */
package com.netease.pris.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.NotifyUtils;
import com.netease.bookshelf.manager.ui.ManagerShelfModel;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.social.SocialService;

import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

public class MainGridUtil {
	   /**
	    * Returns true as soon as one check holds. Because || short-circuits, the later getters are
	    * not called once an earlier one is true. A true isFontReady counts as pending work here,
	    * the same as queued tasks.
	    */
	   static public boolean hasPendingWork() { 
	        return PRISAPI.getInstance().hasPendingTasks()
	        		|| PRISAPI.getInstance().isFontReady()
	        		|| SocialService.isUploading()
	        		|| PrisAppLike.Instance().isNowDownloadNewVersion()
	        		|| PrisAppLike.Instance().isNowDownloadPlug();
	    }

	   /**
	    * Each step runs only when its own check is true, so calling this with nothing pending does
	    * nothing. All steps share one try block. An exception in any step skips every step after
	    * it, and it is printed, not rethrown.
	    */
	   static public void cancelPendingTasks() { 
	        try {
	            if (SocialService.isUploading()) {
	                SocialService.cancelUpload();
	            }

	            if (PRISAPI.getInstance().isFontReady()) {
	                // A null or empty list skips the loop. Otherwise applyFont is called once for
	                // every font in the list. applyFont cancels the font's download and removes it
	                // from this live queue, so the loop walks a copy.
	                List<PrisFont> fonts = PRISAPI.getInstance().getFonts();
	                if (fonts != null && fonts.size() > 0) {
	                    for (PrisFont font : new ArrayList<PrisFont>(fonts)) {
	                        PRISAPI.getInstance().applyFont(font);
	                    }
	                }
	            }
	            // cancelAllTasks is reached only after the font loop above.
	            if (PRISAPI.getInstance().hasPendingTasks()) {
	                PRISAPI.getInstance().cancelAllTasks();
	            }
	            // Besides cancelling, this clears the new-version flag, so hasPendingWork stops
	            // reporting this download.
	            if(PrisAppLike.Instance().isNowDownloadNewVersion())
	            {
	            	PRISAPI.getInstance().cancelPrisTask();
	            	PrisAppLike.Instance().setIsNowDownloadNewVersion(false);
	            }            
	            // This only sets a cancel request. It does not clear isNowDownloadPlug, so
	            // hasPendingWork can still return true for the plugin right after this call.
	            if(PrisAppLike.Instance().isNowDownloadPlug())
	            {
	            	PrisAppLike.Instance().setCancelDownloadPlug(true);
	            }	              
	            // After stopping the task, the id is set back to -1, so a second call does not
	            // stop it again. The same step cancels notification 275.
	            if (MainGridActivity.downloadTaskId != -1) {
	            	PRISAPI.getInstance().stopTask(MainGridActivity.downloadTaskId);
	            	MainGridActivity.downloadTaskId = -1;
	            	NotifyUtils.cancelNotification(ContextUtil.getContext(), 275);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	   
	   /**
	    * Every dialog uses main_shortcut_title. Most cases pass the id and listener, with a
	    * positive and a negative button string. Cases 4, 10, 21, 22 and 23 pass one button string
	    * with no id or listener, and case 12 passes two button strings but no id or listener. In
	    * those cases the caller's listener is never handed to the dialog. Ids with no case, such
	    * as 1, 14, 15 and 30, fall to default and show nothing.
	    */
	   public static void showMainGridDialog(Context context, int id, CustomAlertDialog.DialogListener listener) {
	        switch (id) {
	            case 2:{
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.main_dialog_msg, R.string.main_bt_ok,
	                        R.string.main_bt_cancel, listener);
	                break;
	            }
	            case 3:{
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.confirm_exit, R.string.bt_ok,
	                        R.string.cancel, listener);
	                break;
	            }
	            case 4:{
	                // Unlike case 2, there is no id or listener here, so this call cannot report a
	                // button press back to the caller.
	                CustomAlertDialog.showMessage(context, R.string.main_shortcut_title,
	                        R.string.main_msg_sdcard,R.string.bt_ok);
	                break;
	            }
	            case 5:{
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.main_msg_nonetwork, R.string.main_bt_setting,
	                        R.string.cancel, listener);
	                break;
	            }
	            case 6:{
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.main_msg_3g, R.string.bt_ok,
	                        R.string.main_bt_opensetting, listener);
	                break;
	            }
	            case 7: {
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.main_textmode_message, R.string.main_textmode_positivebutton,
	                        R.string.cancel, listener);
	                break;
	            }
	            case 8: {
	            	CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.main_offline_download_message, R.string.main_textmode_positivebutton,
	                        R.string.cancel, listener);
	            	break;
	            }
	            case 9: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_dialog_msg_book,
	                        R.string.bt_ok, R.string.cancel, listener);

	                break;
	            }
	            case 10: {
	                CustomAlertDialog.showMessage(context,
	                		R.string.main_shortcut_title, R.string.main_book_not_support_desc,
	                		R.string.main_bt_know);
	                break;
	            }
	            case 11: {
	                CustomAlertDialog.showMessage(context, id,
	                		R.string.main_shortcut_title, R.string.main_book_new_version_support_desc,
	                		R.string.main_bt_now_update,R.string.cancel, listener);
	                break;
	            }
	            case 12: {
	                // The button arguments are cancel then bt_ok, the reverse of the order used in
	                // the two-button cases above.
	                CustomAlertDialog.showMessage(context,
	                		R.string.main_shortcut_title, R.string.main_msg_sdcard_book,
	                		R.string.cancel, R.string.bt_ok);
	                break;
	            }
	            case 13: {
	                CustomAlertDialog.showMessage(context, id,
	                		R.string.main_shortcut_title, R.string.main_prompt_not_found_local_book,
	                		R.string.info_remove_shelf, R.string.cancel,listener);
	                break;
	            }
	            case 16: {
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                        R.string.str_error_have_out_of_free, R.string.str_buy, R.string.cancel, listener);
	                break;
	            }
	            case 17: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_shortcut_message,
	                        R.string.main_shortcut_positivebutton,
	                        R.string.main_shortcut_negativebutton, listener);
	                break;
	            }
	            case 18: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.info_no_free_chapter,
	                        R.string.book_buy_ok, R.string.cancel, listener);
	                break;
	            }
	            case 19: {
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title,
	                		R.string.main_read_contact_tips, R.string.bt_ok, R.string.cancel,listener);
	                break;
	            }
	            case 20:
	                // Cases 20, 24 and 25 share the menu_quit and cancel buttons. Only the message
	                // differs, by which work is still running.
	                CustomAlertDialog.showMessage(context, id, R.string.main_shortcut_title, R.string.main_upload_book_exit_message,
	                                R.string.menu_quit, R.string.cancel, listener);
	                break;
	            case 21: {
	                CustomAlertDialog.showMessage(context,
	                		R.string.main_shortcut_title, R.string.main_dialog_msg_uploading_book,
	                		R.string.bt_ok);

	                break;
	            }
	            case 22: {
	                CustomAlertDialog.showMessage(context,
	                		R.string.main_shortcut_title, R.string.main_buy_book_no_network_space,
	                		R.string.bt_ok);
	                break;
	            }
	            case 23: {
	                CustomAlertDialog.showMessage(context,
	                		R.string.main_shortcut_title, R.string.main_buy_book_no_integral,
	                		R.string.bt_ok);
	                break;
	            }
	            case 24: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_download_font_exit_message,
	                        R.string.menu_quit, R.string.cancel, listener);
	                break;
	            }
	            case 25: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_task_not_finished_exit_message,
	                        R.string.menu_quit, R.string.cancel, listener);
	                break;
	            }
	            case 26: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_book_dialog_book_not_exists_message,
	                        R.string.main_book_dialog_book_not_exists_positive, R.string.main_book_dialog_book_not_exists_negative,
	                        listener);
	                break;
	            }
	            case 27: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.main_book_dialog_chapter_not_exists_message,
	                        R.string.main_book_dialog_book_not_exists_positive, R.string.main_book_dialog_book_not_exists_negative,
	                        listener);
	                break;
	            }
	            case 28: {
	                // Cases 28, 29 and 31 are the only ones that pass the extra true argument
	                // before the listener. Otherwise they match the other two-button cases.
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.dialog_need_login_message,
	                        R.string.dialog_need_login_positive, R.string.dialog_need_login_negative,
	                        true, listener);
	                break;
	            }
	         case 29: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.dialog_install_new_version_message,
	                        R.string.dialog_install_new_version_positive, R.string.dialog_install_new_version_negative,
	                        true, listener);
	                break;
	            }	            
	            case 31: {
	                CustomAlertDialog.showMessage(context, id,
	                        R.string.main_shortcut_title, R.string.dialog_update_new_version_message,
	                        R.string.dialog_update_new_version_positive, R.string.dialog_update_new_version_negative,
	                        true, listener);
	                break;
	            }
	            default:
	                break;
	        }

	    }

	   /**
	    * The shelf cell's corner tag of the book (the tag type the server set), hidden when the
	    * type has none.
	    */
	   public static void setBookTag(Book book, ImageView tagView) {
	       // A result of -1 from the lookup means the book's corner type has no tag drawable. The
	       // drawable is fetched through SkinManager for the view's own context.
	       int resId = ManagerShelfModel.getTagResIdForType(book.getCorner());
	       // Both branches set the visibility explicitly. So a view that earlier showed a tag is
	       // hidden again when this book has none, and the other way round.
	       if (resId != -1) {
	           tagView.setImageDrawable(SkinManager.getInstance(tagView.getContext()).getDrawable(resId));
	           tagView.setVisibility(View.VISIBLE);
	       } else {
	           tagView.setVisibility(View.GONE);
	       }
	   }

	   /** The recommended book's tag, in place of its corner tag. */
	   public static void setRecommendTag(Book book, ImageView tagView) {
	       // No corner lookup is done. The recommend drawable is always set and the view is always
	       // made visible, even if setBookTag had hidden it.
	       tagView.setImageDrawable(SkinManager.getInstance(tagView.getContext()).getDrawable(R.drawable.book_recommend_tag));
	       tagView.setVisibility(View.VISIBLE);
	   }

	   /**
	    * The book's cover in a shelf cell's cover layout (its book_cover image and book_cover_text):
	    * the cover picture when loadImage and the book has one, else the title on the blank cover,
	    * in small type for list cells and a group's small covers.
	    */
	   public static void bindBookCover(View layout, Book book, boolean isList, boolean isGroupChild, boolean loadImage) {
	       ImageView coverImage = layout.findViewById(R.id.book_cover);
	       TextView coverText = layout.findViewById(R.id.book_cover_text);
	       // The old drawable is cleared first, so a previous book's cover cannot remain in this
	       // view. That holds both when the text branch hides the image and before a new image
	       // arrives.
	       coverImage.setImageDrawable(null);
	       String url = book.getSourceCoverImage();
	       // The text branch is taken when loadImage is false or the URL is null or empty. For
	       // example, a group child gets at most 2 lines at 10sp. A list cell that is not a group
	       // child gets 4 lines at 10sp, and a plain grid cell gets 4 lines at 14sp.
	       if (!loadImage || TextUtils.isEmpty(url)) {
	           coverImage.setVisibility(View.GONE);
	           coverText.setVisibility(View.VISIBLE);
	           coverText.setMaxLines(isGroupChild ? 2 : 4);
	           // The ternary binds as (isGroupChild || isList) ? 10 : 14. So a group child gets
	           // 10sp whether or not isList is set.
	           coverText.setTextSize(TypedValue.COMPLEX_UNIT_SP, isGroupChild || isList ? 10 : 14);
	           coverText.setText(book.getTitle());
	       } else {
	           // Text and image are switched in opposite directions in each branch, so exactly one
	           // of the two views is visible after either path.
	           coverText.setVisibility(View.GONE);
	           coverImage.setVisibility(View.VISIBLE);
	           // The URL and target view are handed to ImageUtilNew.loadImage with the layout's
	           // context. This method returns without waiting for anything further from that call.
	           ImageUtilNew.loadImage(layout.getContext(), coverImage, url);
	       }
	   }
}
