/*
 * Lets the user edit and post a share text to a weibo account, then reports the outcome to
 * statistics and to SocialService. Static launchers pack intent extras under one action. onCreate
 * maps that action to shareType and fields, setUpViews builds the preview image (downloaded,
 * composed locally or fetched from the server), and requestPrisData asks PRISAPI for share info
 * whose link is appended to the post. The send button checks text length, image state and the
 * pending share-info request, then sendWeibo hands off to a background worker that posts through
 * SinaService or QqService or submits a long weibo request. Both outcomes arrive in transListener,
 * directly or through prisCallback, which onCreate registers and onDestroy removes.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.Log.NTLog;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.http.cache.CacheManagerEx;
import com.netease.image.ImageUtilities;
import com.netease.library.net.model.AudioSource;
import com.netease.network.base.GetBaseRequest;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.activity.view.AttachmentImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.CoverEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.book.manager.DrawSpecialPageHelp;
import com.netease.pris.database.ManagerWeiboAccount;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.protocol.ProtocolUtil;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.social.SocialCallback;
import com.netease.pris.social.SocialService;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.util.AndroidUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.mblog.Qq.QqService;
import com.netease.service.mblog.base.BaseTransListener;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.sina.SinaService;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.GuysPickActivity;
import com.netease.social.utils.SocialLoginUtils;
import com.netease.util.ImageUtilNew;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkInterface;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own text field to keep the character counter current, and to its own views for
 * clicks on the at button, the send header and the long-weibo switch.
 */
public class PRISForwardActivity extends ActivityEx implements TextWatcher, View.OnClickListener
{
	/**
	 * Values of textState: afterTextChanged sets TEXT_EXCEED once the text passes 119 characters,
	 * and the send click refuses to post in that state.
	 */
	private static final int TEXT_NORMAL = 0;

	private static final int TEXT_EXCEED = 1;

	/**
	 * Remaining-character count at or below which the counter switches to the warning colour; with
	 * 109 characters typed, 10 are left and the warning format is used.
	 */
	private static final int TEXT_LIMIT = 10;

	/**
	 * Intent actions; onCreate picks a branch by action and sets shareType: comment forward 0,
	 * icon forward 1, share source 2, local image 3, cover 4, special topic 5, baoyue 6, book text
	 * 7. Any other action, or none, finishes the activity at once.
	 */
	private static final String ACTION_COMMENT_FORWARD = "action_comment_forward";

	private static final String ACTION_ICON_FORWARD = "action_icon_forward";

	private static final String ACTION_SHARE_SOURCE = "action_share_source";

	private static final String ACTION_SHARE_COVER = "action_share_cover";

	private static final String ACTION_SHARE_LOCALIMAGE = "action_share_localimage";

	private static final String ACTION_SHARE_BAOYUE = "action_share_baoyue";

	private static final String SHARE_SPECIAL_TOPIC = "share_special_topic";
	
	private static final String ACTION_SHARE_FROM_BOOK_TEXT = "action_share_from_book_text";

	private static final String EXTRA_SHOW_TYPE = "extra_show_type";

	private static final String EXTRA_FROM = "extra_from";

	private static final String EXTRA_ARTICLE_TITLE = "extra_article_title";

	private static final String EXTRA_ARTICLE_URL = "extra_article_url";

	private static final String EXTRA_ICON_URL = "extra_icon_url";
	
	private static final String EXTRA_TOPIC_ID = "extra_topic_id";
	
	private static final String EXTRA_ICON_TITLE = "extra_icon_title";	

	private static final String EXTRA_SUBSCRIBE = "extra_subscribe";	

	private static final String EXTRA_ARTICLE = "extra_article";

	private static final String EXTRA_COPY = "extra_copy";

	private static final String EXTRA_UID = "extra_uid";
	
	/**
	 * Boolean extra read into longWeiboImage, only when weiboType is 3, in the comment-forward and
	 * special-topic branches.
	 */
	private static final String EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE_URL = "extra_share_to_sina_weibo_with_image_url";
	
	/**
	 * Boolean extra read into shareBookRead: it picks the book-read share-info URL and adds a
	 * toast statistic after a successful post.
	 */
	private static final String EXTRA_SHARE_BOOK_READ = "extra_share_book_read";
	
	private static final String EXTRA_IS_AUDIO = "extra_is_audio";
	
	private static final String EXTRA_FROM_HANDSEL = "extra_from_handsel";
	
	/**
	 * Key of a boolean extra read into createImage; launchShareSource and launchShareBookText set
	 * it true, so the preview becomes a share image made for the book.
	 */
	private static final String EXTRA_URL = "";
	
	private static final String EXTRA_SHARE_BOOK_CHAPTER_NAME = "extra_share_book_chapter_name";
	
	private static final String EXTRA_SHARE_BOOK_SELECTED_TEXT = "extra_share_book_selected_text";
	
	private static final String EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID = "extra_share_book_selected_article_id";		
	
	/**
	 * Created on first use by getProgressDialog, shown while a post is in flight and dismissed by
	 * both transListener outcomes and by onTextSynced.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Read from the cover_entry_id extra in the cover branch; feeds the cover statistics and
	 * SocialService.shareCover after success.
	 */
	private String coverId;
	
	private static final String EXTRA_SHARE_COVER_SUMMARY = "extra_share_cover_summary";
	
	/**
	 * Set by launchShareAudio; makes requestPrisData ask for the audio share URL built from the
	 * subscribe id.
	 */
	private boolean isAudio = false;
	
	private boolean fromHandsel = false;

	/**
	 * Header text that acts as the send button; its clicks run the send checks in onClick.
	 */
	private TextView headTextNum;

	/**
	 * Whether this container is visible decides, in postWeiboInBackground, if a downloaded icon
	 * image goes with the post.
	 */
	private View imageContainer;

	/**
	 * Progress panel over the book image; hidden once a cover or made image is shown, or when
	 * creation fails.
	 */
	private View progressPanel;

	/**
	 * Local file attached to the post: the saved share image once one is made, or the cached file
	 * of iconUrl looked up lazily by postWeiboInBackground.
	 */
	private String imagePath;

	private String contentText;

	private AttachmentImageView attachmentImage;

	private ImageView bookImageView;

	private ImageView atButton;

	private EditText inputView;

	private TextView counterView;

	/**
	 * Target account type, read from EXTRA_SHOW_TYPE; only 3 and 2 are posted from this screen,
	 * any other value ends as a failed post.
	 */
	private int weiboType = -1;

	private int shareType;

	/**
	 * Initial editor text: the web_format_text string filled with title, or with an empty string
	 * when title is null.
	 */
	private String forwardText;

	private String articleUrl;

	/**
	 * Preview image URL from the intent; for book-text shares socialCallback replaces it with the
	 * image URL sent back by the server.
	 */
	private String iconUrl;

	private String title;
	
	/**
	 * Filled by onTextPairUpdated only when the reply is not an image; infoUrl is then appended,
	 * after a space, to the posted text.
	 */
	private String infoId = null;
	
	private String infoUrl = null;
	
	/**
	 * Text before the first "//" in the editor, set by sendWeibo and passed to SocialService after
	 * success; null when "//" is absent or starts the text.
	 */
	private String shareContent = null;
	
	private String topicId;
	
	private Subscribe subscribe;
	
	private Article article;
	
	private String coverSummary;
	
	private String copyText;

	/**
	 * Id used for statistics, as the draft key in onDestroy and as the subject of several
	 * share-info and long weibo requests; onCreate fills it from the article, the subscribe or the
	 * topic id, depending on the action.
	 */
	private String uid;
	
	/**
	 * Id of the long weibo request sent by postWeiboInBackground; the prisCallback methods that
	 * finish a post act only on replies carrying this id.
	 */
	private int weiboRequestId = -1;
	
	/**
	 * Id of the share-info request sent by requestPrisData, whatever the share type; back to -1
	 * once its reply is in, and sending waits for that.
	 */
	private int baoyueRequestId = -1;
	
	/**
	 * Editor text as prepared by sendWeibo, with a leading "//" removed; the posted text is this
	 * plus any infoUrl.
	 */
	private String weiboText = null;

	// text sent once the long weibo request returns
	private String longWeiboText = "";
	
	/**
	 * Requests here are cancelled and the list cleared in onDestroy.
	 */
	private List<GetBaseRequest> pendingRequests;
	
	/**
	 * When true, Sina shares show the long-weibo switch instead of the icon preview, and a post
	 * sent with the switch unchecked carries no image.
	 */
	private boolean longWeiboImage = false;
	
	/**
	 * The preview is a share image made for the book, composed locally or fetched from the server;
	 * sending then waits on imageCreating and imageCreateOk.
	 */
	private boolean createImage = false;
	
	private String selectedText;
	
	private String selectedArticleId;
	
	private boolean shareBookRead;
	
	private String chapterName;
	
	/**
	 * Starts true, so with createImage set the send is blocked until an image is saved or creation
	 * fails; it has no effect when createImage is false.
	 */
	private boolean imageCreating = true;
	
	/**
	 * Cleared by showImageCreateFailed; with createImage set, the send is then refused with a
	 * failure toast.
	 */
	private boolean imageCreateOk = true;
	
	/**
	 * Null unless setUpViews showed the long-weibo switch; when visible, its checked state is
	 * saved in onDestroy.
	 */
	private CheckBox longWeiboCheckBox;

	private int textState;

	/**
	 * Skin colours for the counter, written as #rrggbb into its HTML string.
	 */
	private int textEnoughColor;

	private int textAleftColor;

	/**
	 * Friend list handed back by the picker and passed to it again on the next at click;
	 * selectedFriends holds only the names just picked.
	 */
	private ArrayList<AppUserFriends> atFriends = new ArrayList<AppUserFriends>();

	private ArrayList<AppUserFriends> selectedFriends = new ArrayList<AppUserFriends>();

	// "@"插入的位置
	private int atCursorPosition;

	/**
	 * One file under the active cache root; every share image made or fetched overwrites it.
	 */
	private final String shareImagePath = CacheManagerEx.getActiveRoot() + "bookShareToWeibo.jpg";
	
	/**
	 * Source tag from EXTRA_FROM, passed on to statistics and SocialService calls;
	 * launchShareBaoyue does not set it, so it stays null there.
	 */
	private String from;
	
	/**
	 * Set only when a post succeeds; while it is false, onDestroy saves the editor text as a
	 * draft.
	 */
	private boolean sent;

	/**
	 * Receives the server-made book-text image requested by requestSocialAction for shareType 7;
	 * replies carrying another request id are ignored.
	 */
	private final SocialCallback socialCallback = new SocialCallback()
	{

		@Override
		public void onResultTextLoaded(int requestId, String imageUrl)
		{
			if (socialRequestId == requestId)
			{
				socialRequestId = -1;
				// An empty image URL counts as a failed creation, which shows the hint and blocks
				// sending.
				if (TextUtils.isEmpty(imageUrl))
				{
					socialRequestId = -1;
					imageCreating = false;
					showImageCreateFailed();
				}
				else
				{
					textBuilder = new StringBuilder();
					iconUrl = imageUrl;
					// With createImage set, the bitmap is saved to the share file by
					// applyBookImage; otherwise it only becomes the attachment preview.
					ImageUtilNew.loadImage(PRISForwardActivity.this, iconUrl,new LoadCompleteCallback() {
						
						@Override
						public void onLoadComplete(Object bitmap) {
							loadBitmap((Bitmap) bitmap);
							
						}

						@Override
						public void onLoadFailed(Exception e) {
							if (createImage)
							{
								imageCreating = false;
								showImageCreateFailed();
							}
							
						}

						public void loadBitmap(Bitmap bitmap) {
							if (bitmap != null)
							{		
								if (createImage)
								{
									findViewById(R.id.bookInfoImageContainer).setVisibility(View.VISIBLE);			
									applyBookImage(bitmap);
								}
								else
								{
									attachmentImage.setImageBitmap(bitmap);
									imageContainer.setVisibility(View.VISIBLE);
								}
							}
							else
							{
								if (createImage)
								{
									imageCreating = false;
									showImageCreateFailed();
								}		
							}
							
						}
					});
						
				}
			}
			
		}

		@Override
		public void onResultTextFailed(int requestId, int errorCode,
				String errorMessage) {
			if (socialRequestId == requestId)
			{
				socialRequestId = -1;
				imageCreating = false;
				showImageCreateFailed();
			}			
		}
	};
	
	
	/**
	 * Receives PRISAPI replies: share-info replies matched against baoyueRequestId and long weibo
	 * replies matched against weiboRequestId.
	 */
	private PRISCallback prisCallback = new PRISCallback()
	{

		// This method and onTextPrinted show their toasts for whatever request id arrives, with no
		// id check.
		@Override
		public void onDocumentMoved(int requestId, PRISDocument source)
		{
			ToastUtils.showText(PRISForwardActivity.this, getString(R.string.launch_comment_successfully_text));
		}

		@Override
		public void onTextPrinted(int requestId, int errorCode,
				String document)
		{
			// getErrorMessage returns null for codes it does not list, and the generic failure
			// text is shown then.
			String errorMessage = getErrorMessage(errorCode);
			ToastUtils.showText(PRISForwardActivity.this, errorMessage == null ? getString(R.string.launch_comment_failture_text) : errorMessage);
		}	

		@Override
		public void onTextPairUpdated(int requestId, String url,
				String otherUrl, boolean otherIsImage) {

			// Resetting the id unblocks the send button; when otherIsImage is true, infoId and
			// infoUrl keep their earlier values.
			if (baoyueRequestId == requestId)
			{
				baoyueRequestId = -1;
				Log.e("PRISForwardActivity","baoyue info otherUrl: " + otherUrl + " error: " + otherIsImage);
				if (!otherIsImage)
				{
					infoId = url;
					infoUrl = otherUrl;
				}
			}
		}
		
		@Override
		public void onMessageReceived(int requestId, String txt) {
			if (weiboRequestId == requestId)
			{
				// The stashed post text goes out with the reply text as the second argument, and
				// the result reaches transListener.
				SinaService.getInstance().publishBlog(longWeiboText, txt, null, null, transListener);
			}
		}

		@Override
		public void onTextSynced(int requestId, int errorCode, String oriText) {
			if (weiboRequestId == requestId)
			{
				// Long weibo generation failed: the dialog closes and an alert is shown, but the
				// activity stays open so the user can send again.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
		        CustomAlertDialog.showMessage(PRISForwardActivity.this, R.string.main_shortcut_title, R.string.forward_generate_long_weibo_failed,R.string.forward_generate_long_weibo_failed_btn_text);
			}			
		}
		
		@Override
		public void onUnlocked(int requestId) {
			if (requestId == weiboRequestId)
			{
				// Success of the long weibo request is handled as a normal successful post, which
				// finishes the activity.
				transListener.onResult(requestId, 0, null);
			}
			
		}

		@Override
		public void onTextCleared(int requestId, int errorCode, String errorMsg) {
			if (requestId == weiboRequestId)
			{				
				ErrDescrip ede = null;
				// Codes 501 and 502 carry the server message in an ErrDescrip of type 3; 10002,
				// 10003 and 10009 all become the no-network message; any other code passes null,
				// so onErrorResult shows the bare failure toast.
				switch (errorCode) {
				case 501:				
				case 502:
					ede = new ErrDescrip(3, errorCode, null,errorMsg);		
					break;
				case 10002:
				case 10003:
				case 10009:
					ede = new ErrDescrip(-1, -1, null,getString(R.string.error_ui_without_net));
					break;
				default:
					ede = null;
					break;
				}
				transListener.onErrorResult(requestId, 0, ede);
			}
			
		}
	};

	private StringBuilder textBuilder;

	/**
	 * Outcome of every post, called directly by SinaService or QqService, and by prisCallback for
	 * long weibo.
	 */
	private BaseTransListener transListener = new BaseTransListener()
	{

		@Override
		public void onResult(int requestCode, int suuid, Object data)
		{
			ToastUtils.showText(PrisAppLike.getApp(), getString(R.string.weibo_comment_successfully_text, getWeiboName(weiboType)));
			NTLog.info("onBlogSend+++++++++", "mWeiboType: "+weiboType);
			// Marks the share as sent so onDestroy skips the draft, and clears any saved draft.
			sent = true;
			PrefConfig.setRetweetFailSave(null);
			if (shareBookRead)
			{				
				MAStatistic.trackToastShow(getString(R.string.forward_success));							
			}
			// Baoyue shares report to SocialService here; the SocialService branches further down
			// do nothing for shareType 6 without a subscribe.
			if(shareType==6){
				SocialService.shareBaoyue(topicId, null, weiboType, "Baoyue");	
				PrisStatistic.trackShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 7);
			}
			// Statistics take the first match among article, subscribe, uid and coverId; for
			// example, a share that has both an article and a subscribe is tracked only as an
			// article.
			if (article != null)
			{
				PrisStatistic.trackShare(article.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 2);
				String platform = TableClassColumns.WeiboAccountColumn.codeForType(weiboType);
				if (!TextUtils.isEmpty(platform))
				{						
					MAStatistic.trackEvent("z-23","","s","2","1",article.getId(),"newsId","",platform);
				}
			}
			else if(subscribe != null)
			{
				// Subscribe statistics use kind 4 for uploaded books, otherwise 1 for books and 0
				// for everything else.
				if(subscribe.isBookStatus() && subscribe.isBookUpload()){
					PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 4);
				}else {
					PrisStatistic.trackShare(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType),subscribe.isBookStatus()?1:0);
				}
				String platform = TableClassColumns.WeiboAccountColumn.codeForType(weiboType);
				if (!TextUtils.isEmpty(platform))
				{					
					MAStatistic.trackEvent("z-23",subscribe.getId(),"s", subscribe.isBookStatus()?"1":"0","1","","feedId","",platform);
				}
				
			}
			else if (uid != null)
			{
				PrisStatistic.trackShareResult(uid, TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 1,5,from);
				String platform = TableClassColumns.WeiboAccountColumn.codeForType(weiboType);
				if (!TextUtils.isEmpty(platform))
				{					
					MAStatistic.trackEvent("z-23","","s","5","1",uid,"newsId","",platform);
				}			
			}
			else if (coverId != null)
			{
				PrisStatistic.trackCoverShare(coverId, TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 3, 0);	
				String platform = TableClassColumns.WeiboAccountColumn.codeForType(weiboType);
				if (!TextUtils.isEmpty(platform))
				{					
					MAStatistic.trackEvent("z-23","","s","3","1",coverId,"coverId","",platform);
				}					
			}
			// With a subscribe, shareType 0 with an article reports the article, and every other
			// type except 1 and 3 reports the subscribe. Without one, article forwards, covers (4)
			// and topics (5) are reported, and covers and topics pass no share text.
			if (subscribe != null)
			{
				if (shareType == 0 && article != null)
				{
					SocialService.shareArticle(subscribe, article, shareContent, weiboType, from);
				}
				else if(shareType != 1 && shareType != 3)
				{
					SocialService.shareSubscribe(subscribe, shareContent, weiboType, from);
				}
			}
			else
			{
				if (shareType == 0 && article != null)
				{
					SocialService.shareArticle(null, article, shareContent, weiboType, from);
				}
				if (shareType == 4)
				{
					CoverEntry cover = new CoverEntry();
					cover.setId(coverId);
					SocialService.shareCover(cover, null, weiboType, from);
				}
				if (shareType == 5)
				{
					TopicEntry te = new TopicEntry(topicId);
					SocialService.shareTopic(te, null, weiboType, from);
				}
			}
			if(getProgressDialog().isShowing()){
				getProgressDialog().dismiss();				
			}
			// RESULT_OK tells callers that used startActivityForResult that the post went out.
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onErrorResult(int requestCode, int suuid, ErrDescrip ede)
		{
			NTLog.info("onBlogSendError+++++++", "mWeiboType: "+weiboType);

			// The server message, when there is one, is appended after a colon.
			if (ede != null && ede.message != null)
			{
				ToastUtils.showText(PrisAppLike.getApp(), getString(R.string.weibo_comment_fail_text,getWeiboName(weiboType)) + ":" + ede.message);
			}
			else
			{
				ToastUtils.showText(PrisAppLike.getApp(), getString(R.string.weibo_comment_fail_text,getWeiboName(weiboType)));
			}

			// Failure statistics mirror the success ones but record result 0; cover shares record
			// none.
			if (article != null)
			{
				PrisStatistic.trackShareResult(article.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 0,2,from);				
			}
			else if(subscribe != null)
			{
				if (subscribe.isBookStatus())
				{				
					if(subscribe.isBookUpload()){
						PrisStatistic.trackShareResult(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 0, 4,from);
					}else {
						PrisStatistic.trackBookShareResult(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 0, 1,from,subscribe.isBookOriginal()?1 : 0);
					}
				}
				else
				{
					PrisStatistic.trackShareResult(subscribe.getId(), TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 0, 0,from);
				}
			}
			else if (uid != null)
			{
				PrisStatistic.trackShareResult(uid, TableClassColumns.WeiboAccountColumn.nameForType(weiboType), 0, 5,from);		
			}
			if(getProgressDialog().isShowing()){
				getProgressDialog().dismiss();				
			}			
			// No stored login for this type means the account is not bound: the binding screen
			// opens and this activity closes.
			if(ManagerWeiboAccount.getLoginResult(weiboType) == null){
				MBlogBindActivity.startBinding(PRISForwardActivity.this, weiboType);
				finish();
			}else if (ede != null)
			{
				// ErrDescrip type 3 paired with login type 2, and type 2 paired with login type 3,
				// offer a rebind dialog when the account is invalid.
				if (ede.type == 3)
				{

					if (ede.isAccountInvalid() && PRISService.getInstance().getLoginType() == 2)
					{
						String typeName = SocialLoginUtils.getAccountTypeName(PRISForwardActivity.this, 3);
						String warning = getResources().getString(
								R.string.already_bound_account_has_invalid_format_text, typeName, ede.getAccountName());
						SocialLoginUtils.showRebindDialog(PRISForwardActivity.this, R.string.main_shortcut_title, warning, 3);
					}
				}
				else if (ede.type == 2)
				{

					if (ede.isAccountInvalid() && PRISService.getInstance().getLoginType() == 3)
					{
						String typeName = SocialLoginUtils.getAccountTypeName(PRISForwardActivity.this, 2);
						String warning = getResources().getString(
								R.string.already_bound_account_has_invalid_format_text, typeName, ede.getAccountName());
						SocialLoginUtils.showRebindDialog(PRISForwardActivity.this, R.string.main_shortcut_title, warning, 2);
					}
				}
			}
		}
	};		

	/**
	 * Shares a book passage as a made image: sets the createImage flag plus the chapter name and
	 * selected text, which createBookShareImage draws together with the book cover.
	 */
	public static void launchShareSource(Context context, int weiboType, String title, String iconUrl, Subscribe subscribe,String chapterName,String selectedText, String from)
	{
		Intent intent = new Intent(context, PRISForwardActivity.class);
		intent.setAction(ACTION_SHARE_SOURCE);
		intent.putExtra(EXTRA_ARTICLE_TITLE, title);
		intent.putExtra(EXTRA_ICON_URL, iconUrl);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
		intent.putExtra(EXTRA_SUBSCRIBE, subscribe);			
		intent.putExtra(EXTRA_URL, true);	
		intent.putExtra(EXTRA_SHARE_BOOK_CHAPTER_NAME, chapterName);
		intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT, selectedText);
		intent.putExtra(EXTRA_FROM, from);	
		context.startActivity(intent);
	}
	
	/**
	 * Book text share (shareType 7): the image comes from SocialService for the subscribe, the
	 * selected article id and the selected text, so subscribe must not be null.
	 */
	public static void launchShareBookText(Context context, int weiboType, String originalText, Subscribe subscribe,String selectedText,String selectedArticleId,String from)
	{
		Intent intent = new Intent(context, PRISForwardActivity.class);
		intent.setAction(ACTION_SHARE_FROM_BOOK_TEXT);
		intent.putExtra(EXTRA_ARTICLE_TITLE, originalText);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
		intent.putExtra(EXTRA_SUBSCRIBE, subscribe);			
		intent.putExtra(EXTRA_URL, true);
		intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT, selectedText);	
		intent.putExtra(EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID, selectedArticleId);	
		intent.putExtra(EXTRA_FROM, from);	
		context.startActivity(intent);
	}

	/**
	 * Comment forward (shareType 0) started without a result; originalText is not put into the
	 * intent.
	 */
	public static void launchCommentForward(Context context, int weiboType, String originalText, String title,
	        String iconUrl,String articleUrl,String uid,String from)
	{
		Intent intent = new Intent(context, PRISForwardActivity.class);
		intent.setAction(ACTION_COMMENT_FORWARD);
		intent.putExtra(EXTRA_ARTICLE_TITLE, title);
		intent.putExtra(EXTRA_ICON_URL, iconUrl);
		intent.putExtra(EXTRA_ARTICLE_URL, articleUrl);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);			
		intent.putExtra(EXTRA_UID, uid);
		intent.putExtra(EXTRA_FROM, from);		
		context.startActivity(intent);
	}

	/**
	 * As launchCommentForward but with a result and a topic id; a non-empty topicId turns on the
	 * long-weibo flag, which onCreate reads only for type 3.
	 */
	public static void launchCommentForwardForResult(Activity activity, int requestCode, int weiboType, String originalText,
	        String title, String iconUrl,String articleUrl,String uid,String topicId,String from)
	{
		Intent intent = new Intent(activity, PRISForwardActivity.class);
		intent.setAction(ACTION_COMMENT_FORWARD);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, articleUrl);
        intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_TOPIC_ID, topicId);
        intent.putExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE_URL, !TextUtils.isEmpty(topicId));
        intent.putExtra(EXTRA_FROM, from);		
        activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Plain source share (shareType 2) with no image-creation flag.
	 */
	public static void launchShareSourceSimple(Context context, String title, String iconUrl, int weiboType, Subscribe sub,String from)
	{
		Intent intent = new Intent(context, PRISForwardActivity.class);
		intent.setAction(ACTION_SHARE_SOURCE);
		intent.putExtra(EXTRA_ARTICLE_TITLE, title);
		intent.putExtra(EXTRA_ICON_URL, iconUrl);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
		intent.putExtra(EXTRA_SUBSCRIBE, sub);
		intent.putExtra(EXTRA_FROM, from);
		context.startActivity(intent);
	}
	
	/**
	 * Handsel flag: requestPrisData asks for share info of url itself, and sendWeibo leaves any
	 * "//" in the text alone.
	 */
	public static void launchShareSourceForResult(Activity activity, String title, String url,String iconUrl, int weiboType, Subscribe sub, String from,int requestCode)
	{
		Intent intent = new Intent(activity, PRISForwardActivity.class);
        intent.setAction(ACTION_SHARE_SOURCE);
        intent.putExtra(EXTRA_ARTICLE_TITLE, title);
        intent.putExtra(EXTRA_ARTICLE_URL, url);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
        intent.putExtra(EXTRA_SUBSCRIBE, sub);
        intent.putExtra(EXTRA_FROM, from);	
        intent.putExtra(EXTRA_FROM_HANDSEL, true);
        activity.startActivityForResult(intent, requestCode);
	}

	
	/**
	 * Source share flagged as book reading, which switches requestPrisData to the book-read URL.
	 */
	public static void launchShareSourceBookRead(Activity activity, int requestCode, String title, String iconUrl, int weiboType, Subscribe sub,boolean isBookRead,String from)
	{
		Intent intent = new Intent(activity, PRISForwardActivity.class);
		intent.setAction(ACTION_SHARE_SOURCE);
		intent.putExtra(EXTRA_ARTICLE_TITLE, title);
		intent.putExtra(EXTRA_ICON_URL, iconUrl);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
		intent.putExtra(EXTRA_SUBSCRIBE, sub);
		intent.putExtra(EXTRA_SHARE_BOOK_READ, isBookRead);
		intent.putExtra(EXTRA_FROM, from);	
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Audio share: the AudioSource is wrapped in a Subscribe, and isAudio selects the audio
	 * share-info URL.
	 */
	public static void launchShareAudio(Activity activity, int requestCode, String title, String iconUrl, int weiboType, AudioSource sub,String from)
	{
		Intent intent = new Intent(activity, PRISForwardActivity.class);
		intent.setAction(ACTION_SHARE_SOURCE);
		intent.putExtra(EXTRA_ARTICLE_TITLE, title);
		intent.putExtra(EXTRA_ICON_URL, iconUrl);
		intent.putExtra(EXTRA_SHOW_TYPE, weiboType);
		intent.putExtra(EXTRA_SUBSCRIBE, new Subscribe(sub));
		intent.putExtra(EXTRA_FROM, from);	
		intent.putExtra(EXTRA_IS_AUDIO, true);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Source share carrying copyText; the url argument becomes iconUrl.
	 */
	public static void launchShareCopy(Context cxt, String title,String url, int showType, Subscribe subSource,String copyText,String from)
	{

	    Intent intent = new Intent(cxt, PRISForwardActivity.class);
	    intent.setAction(ACTION_SHARE_SOURCE);
	    intent.putExtra(EXTRA_ARTICLE_TITLE, title);
	    intent.putExtra(EXTRA_ICON_URL, url);
	    intent.putExtra(EXTRA_SHOW_TYPE, showType);
	    intent.putExtra(EXTRA_SUBSCRIBE, subSource);
	    intent.putExtra(EXTRA_COPY, copyText);
	    intent.putExtra(EXTRA_FROM, from);
	    cxt.startActivity(intent);
	}
	/**
	 * Local image share (shareType 3); the url extra is the preview image.
	 */
	public static void launchShareLocalImage(Context cxt, String title,String url, int showType, Subscribe subSource,String from)
	{
	    Intent intent = new Intent(cxt, PRISForwardActivity.class);
	    intent.setAction(ACTION_SHARE_LOCALIMAGE);
	    intent.putExtra(EXTRA_ARTICLE_TITLE, title);
	    intent.putExtra(EXTRA_ICON_URL, url);
	    intent.putExtra(EXTRA_SHOW_TYPE, showType);
	    intent.putExtra(EXTRA_SUBSCRIBE, subSource);
	    intent.putExtra(EXTRA_FROM, from);
	    cxt.startActivity(intent);
	}
	

	
	/*
	 * 分享专题/专论
	 */
	public static void launchShareSpecialTopic(Context context, int showType, String iconTitle, String topicId,String articleUrl,String iconUrl,String from)
	{
		// Special topic share (shareType 5); the long-weibo flag is always set here and takes
		// effect only for type 3.
		Intent intent = new Intent(context, PRISForwardActivity.class);
        intent.setAction(SHARE_SPECIAL_TOPIC);       
        intent.putExtra(EXTRA_SHOW_TYPE, showType);
        intent.putExtra(EXTRA_ICON_TITLE,iconTitle);
        intent.putExtra(EXTRA_TOPIC_ID,topicId);
        intent.putExtra(EXTRA_ICON_URL, iconUrl);
        intent.putExtra(EXTRA_ARTICLE_URL, articleUrl);
        intent.putExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE_URL, true);
        intent.putExtra(EXTRA_FROM, from);	
		context.startActivity(intent);
	}
	
	/**
	 * Baoyue share (shareType 6); no EXTRA_FROM is put, so from stays null.
	 */
	public static void launchShareBaoyue(Context context, int showType, String topicId, String title, String imageUrl)
	{
         Intent it = new Intent(context, PRISForwardActivity.class);
         it.setAction(ACTION_SHARE_BAOYUE);
         it.putExtra(EXTRA_SHOW_TYPE, showType);
         it.putExtra(EXTRA_TOPIC_ID, topicId);
         it.putExtra(EXTRA_ICON_TITLE, title); 
         it.putExtra(EXTRA_ICON_URL, imageUrl);
         context.startActivity(it);
	}

	/**
	 * Finishes at once on a missing or unknown action. The intent fields are read first, then the
	 * callbacks are registered, the views built and share info requested, because setUpViews and
	 * requestPrisData read those fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_forward_new);

		Intent intent = getIntent();
		String action = intent.getAction();

		if (TextUtils.isEmpty(action))
		{
			finish();
			return;
		}	

		pendingRequests = new ArrayList<GetBaseRequest>();
		if (action.equals(ACTION_COMMENT_FORWARD))
		{
			shareType = 0;
			title = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
			articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);		
									
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			subscribe = (Subscribe) intent.getParcelableExtra(EXTRA_SUBSCRIBE);
			article = (Article) intent.getParcelableExtra(EXTRA_ARTICLE);	
			copyText = intent.getStringExtra(EXTRA_COPY);				
			uid = intent.getStringExtra(EXTRA_UID);
			topicId = intent.getStringExtra(EXTRA_TOPIC_ID);			
			if (weiboType == 3)
			{
				longWeiboImage = intent.getBooleanExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE_URL, false);
				createImage = intent.getBooleanExtra(EXTRA_URL, false);
			}
			// uid comes from the article, else the subscribe, else a non-empty topic id, else
			// stays as the EXTRA_UID value.
			if (article != null)
			{
				uid = article.getId();			
			}
			else if (subscribe != null)
			{
				uid = subscribe.getId();	
				
			}
			else if (!TextUtils.isEmpty(topicId))
			{
				uid = topicId;				
			}			
		}
		else if (action.equals(ACTION_ICON_FORWARD))
		{
			shareType = 1;
			title = intent.getStringExtra(EXTRA_ICON_TITLE);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			subscribe = (Subscribe) intent.getParcelableExtra(EXTRA_SUBSCRIBE);
			article = (Article) intent.getParcelableExtra(EXTRA_ARTICLE);
			if (article != null)
			{
				uid = article.getId();			
			}
			else if (subscribe != null)
			{
				uid = subscribe.getId();				
			}		
    	}
		else if(action.equals(ACTION_SHARE_FROM_BOOK_TEXT))
		{
			shareType = 7;
			title = intent.getStringExtra(EXTRA_ARTICLE_TITLE);		
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			subscribe = (Subscribe) intent.getParcelableExtra(EXTRA_SUBSCRIBE);
			shareBookRead = intent.getBooleanExtra(EXTRA_SHARE_BOOK_READ, false);
			copyText = intent.getStringExtra(EXTRA_COPY);
			fromHandsel = intent.getBooleanExtra(EXTRA_FROM_HANDSEL, false);
			// Local books give no uid, so the draft key and statistics use null; onDestroy then
			// stores "null#" followed by the text.
			if (subscribe != null && !subscribe.isLocalBook())
			{				
				uid = subscribe.getId();
			}
			
			// launchShareBookText sets this flag, so the send waits for the server image to be
			// saved.
			createImage = intent.getBooleanExtra(EXTRA_URL, false);
			
			if(createImage)
			{
				selectedText = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT);
				selectedArticleId = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_ARTICLE_ID);								
			}
		}
		else if (action.equals(ACTION_SHARE_SOURCE))
		{
			shareType = 2;
			title = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			subscribe = (Subscribe) intent.getParcelableExtra(EXTRA_SUBSCRIBE);
			shareBookRead = intent.getBooleanExtra(EXTRA_SHARE_BOOK_READ, false);
			isAudio = intent.getBooleanExtra(EXTRA_IS_AUDIO, false);
			copyText = intent.getStringExtra(EXTRA_COPY);
			fromHandsel = intent.getBooleanExtra(EXTRA_FROM_HANDSEL, false);
			if(subscribe != null && !subscribe.isLocalBook()){				
				uid = subscribe.getId();
			}
		
			createImage = intent.getBooleanExtra(EXTRA_URL, false);
			
			if(createImage)
			{
				chapterName = intent.getStringExtra(EXTRA_SHARE_BOOK_CHAPTER_NAME);
				selectedText = intent.getStringExtra(EXTRA_SHARE_BOOK_SELECTED_TEXT);
			}
			articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
		}
		else if (action.equals(ACTION_SHARE_LOCALIMAGE))
		{
			shareType = 3;
			title = intent.getStringExtra(EXTRA_ARTICLE_TITLE);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			subscribe = (Subscribe) intent.getParcelableExtra(EXTRA_SUBSCRIBE);
			if (subscribe != null && !subscribe.isLocalBook())
			{				
				uid = subscribe.getId();
			}
		}		
		else if(action.equals(ACTION_SHARE_COVER))
		{
			shareType = 4;
			title = intent.getStringExtra(EXTRA_ICON_TITLE);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			coverSummary = intent.getStringExtra(EXTRA_SHARE_COVER_SUMMARY);
		
			// The cover id is read under a literal key, not under one of the EXTRA constants.
			coverId = intent.getStringExtra("cover_entry_id");
		
		}	
		else if(action.equals(SHARE_SPECIAL_TOPIC)){
			shareType = 5;
			title = intent.getStringExtra(EXTRA_ICON_TITLE);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);			
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
			articleUrl = intent.getStringExtra(EXTRA_ARTICLE_URL);
			// For topics uid is set only for type 3, where it is the subject of the long weibo
			// request.
			if(weiboType == 3){
				uid = topicId;
				longWeiboImage = intent.getBooleanExtra(EXTRA_SHARE_TO_SINA_WEIBO_WITH_IMAGE_URL, false);
			}
		}
		else if(action.equals(ACTION_SHARE_BAOYUE)){
		    shareType = 6;	
			title = intent.getStringExtra(EXTRA_ICON_TITLE);
			forwardText = getString(R.string.web_format_text, title == null ? "" : title);			
			weiboType = intent.getIntExtra(EXTRA_SHOW_TYPE, 0);
			iconUrl = intent.getStringExtra(EXTRA_ICON_URL);
			topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
		}
		else
		{
			finish();
			return;
		}

		from = intent.getStringExtra(EXTRA_FROM);

		textState = TEXT_NORMAL;

		textEnoughColor = SkinManager.getInstance(this).getColor(R.color.text_enough_format_text_color);

		textAleftColor = SkinManager.getInstance(this).getColor(R.color.text_aleft_format_text_color);

		// Registered before setUpViews, whose book-text image request answers socialCallback.
		SocialService.getInstance().addCallback(socialCallback);

		setUpViews();

		// Registered before requestPrisData, so the share-info reply is heard.
		PRISAPI.getInstance().addCallback(prisCallback);

		requestPrisData();
	}

	@Override
	protected void onDestroy()
	{
		// Unsent text is saved as uid, "#", text; uid 42 and text hi give 42#hi.
		if (!sent && inputView != null)
		{
			PrefConfig.setRetweetFailSave(uid+"#"+inputView.getText().toString());
		}
		// The switch state is kept only when the switch was shown, and setUpViews restores it next
		// time.
		if (longWeiboCheckBox != null && longWeiboCheckBox.getVisibility() == View.VISIBLE)
		{
			PrefConfig.setSendLongWeiboCheckStatus(longWeiboCheckBox.isChecked());
		}
		if (textBuilder != null)
		{
			textBuilder.setLength(0);			
		}
		if (attachmentImage != null)
		{
			attachmentImage.setImageBitmap(null);
			attachmentImage.clearCallbacks();
		}
		if (inputView != null)
		{
			inputView.removeTextChangedListener(this);
		}
		PRISAPI.getInstance().removeCallback(prisCallback);
		SocialService.getInstance().removeCallback(socialCallback);
		prisCallback = null;
		transListener = null;
		if (selectedFriends != null)
		{
			selectedFriends.clear();
			selectedFriends = null;
		}
		if (progressDialog != null)
		{
			progressDialog = null;
		}
		// Nulls and clears run before super.onDestroy; the fields above are not touched again in
		// this class after this point.
		if (pendingRequests != null)
		{
			for(GetBaseRequest req:pendingRequests)
			{
				req.cancel();
			}
			pendingRequests.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();		
	}

	/**
	 * Chooses the preview by shareType: 1 and 3 with an icon load a fixed-size attachment, 7 asks
	 * the server for an image, and the rest show the long-weibo switch, the cover, or the icon,
	 * which becomes a made image when createImage is set.
	 */
	private void setUpViews()
	{

		atButton = (ImageView) findViewById(R.id.at);
	
		// "@" is only offered for Sina (3) and Tencent (2) weibo
		if (weiboType == 3 || weiboType == 2)
		{
			atButton.setVisibility(View.VISIBLE);
			atButton.setOnClickListener(this);
		}

		progressPanel = findViewById(R.id.progressPanel);
		bookImageView = (ImageView) findViewById(R.id.bookInfoImage);
		imageContainer = findViewById(R.id.image_container);
		attachmentImage = (AttachmentImageView) findViewById(R.id.attachment);
		headTextNum = (TextView) findViewById(R.id.head_text_num);
		int paddingLeftAndRight = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
		headTextNum.setPadding(paddingLeftAndRight, 0, paddingLeftAndRight, 0);		
		int padding = getResources().getDimensionPixelSize(R.dimen.forward_head_button_padding_right);
		LinearLayout root = (LinearLayout)findViewById(R.id.head_linear_button);
		root.setPadding(0,0,padding,0);
		headTextNum.setVisibility(View.VISIBLE);
		headTextNum.setTextSize(14.0f);
		headTextNum.setText(R.string.forward_activity_title_text);
		setTitle(getWeiboName(weiboType));
		setHeadButtonVisibility(View.GONE);
		counterView = (TextView) findViewById(R.id.text_num_counter);
				
		// True for every shareType except 1 and 3, and also for 1 and 3 when there is no icon URL.
		if ((shareType != 1 && shareType != 3) || (iconUrl == null))
		{
			if (shareType == 7)
			{
				// Dereferences subscribe, so book-text shares need one.
				requestSocialAction(subscribe.getId(),selectedArticleId,selectedText);
			}
			else if (shareType != 0 && shareType != 2 && shareType != 4 && shareType != 5 && shareType != 6)
			{
				// 隐藏掉图标部分
				if (longWeiboImage)
				{
					// Reached only by shareType 1 or 3 without an icon URL, where only the
					// long-weibo switch can appear.
					imageContainer.setVisibility(View.GONE);
					View longWeiboSwitcher = findViewById(R.id.shareLongWeiboSwitcherPanel);
					longWeiboSwitcher.setOnClickListener(this);
					longWeiboCheckBox = (CheckBox) longWeiboSwitcher.findViewById(R.id.cbLongWeibo);
					longWeiboCheckBox.setChecked(PrefConfig.getSendLongWeiboCheckStatus());
					longWeiboSwitcher.setVisibility(View.VISIBLE);
				}
			}
			else
			{				
				// When a Sina long weibo may be sent, the icon preview is hidden. The long-weibo
				// switch is shown, with its checked state restored
				// from preferences.
				if (longWeiboImage)
				{
					imageContainer.setVisibility(View.GONE);
					View longWeiboSwitcher = findViewById(R.id.shareLongWeiboSwitcherPanel);
					longWeiboSwitcher.setOnClickListener(this);
					longWeiboCheckBox = (CheckBox) longWeiboSwitcher.findViewById(R.id.cbLongWeibo);
					longWeiboCheckBox.setChecked(PrefConfig.getSendLongWeiboCheckStatus());
					longWeiboSwitcher.setVisibility(View.VISIBLE);
				}
				else
				{
					// Covers skip the attachment preview and show the full image in the book image
					// view.
					if(shareType==4){
						
						imageContainer.setVisibility(View.GONE);
						loadCoverImage();
					}
					else if(!TextUtils.isEmpty(iconUrl))
					{
						// 显示图标部分
						
						textBuilder = new StringBuilder();
						ImageUtilNew.loadImage(this, iconUrl, new LoadCompleteCallback() {
							
							@Override
							public void onLoadComplete(Object bitmap) {
								loadBitmap((Bitmap) bitmap);
								
							}
							
							@Override
							public void onLoadFailed(Exception e) {
								if (createImage)
								{
									imageCreating = false;
									showImageCreateFailed();
								}		
								
							}
							
							public void loadBitmap(Bitmap bitmap) {
								
								if (bitmap != null)
								{		
									if (createImage)
									{
										findViewById(R.id.bookInfoImageContainer).setVisibility(View.VISIBLE);			
										// The downloaded cover is composed into the share image on
										// a worker thread, and sending waits until it is saved.
										createBookShareImage(bitmap);
									}
									else
									{
										attachmentImage.setImageBitmap(bitmap);
										imageContainer.setVisibility(View.VISIBLE);
									}
								}
								else
								{
									if (createImage)
									{
										imageCreating = false;
										showImageCreateFailed();
									}		
								}
								
							}
						});
						
					}
				}
			}
		}
		else
		{
			// Icon and local-image shares with a URL load the bitmap scaled to the preview
			// dimensions.
			int width = getResources().getDimensionPixelSize(R.dimen.forward_display_image_width_size);
			int height = getResources().getDimensionPixelSize(R.dimen.forward_display_image_height_size);
		
			ImageUtilNew.loadBitmap(PRISForwardActivity.this, iconUrl,width,height,new LoadCompleteCallback() {
				
				@Override
				public void onLoadComplete(Object bitmap) {
					loadBitmap((Bitmap) bitmap);					
				}
				
				@Override
				public void onLoadFailed(Exception e) {
				}
				
				public void loadBitmap(Bitmap bitmap) {
					attachmentImage.setImageBitmap(bitmap);
					imageContainer.setVisibility(View.VISIBLE);
				}
			});
		}

		inputView = (EditText) findViewById(R.id.ui_forward_input);
		inputView.addTextChangedListener(this);
		if (!TextUtils.isEmpty(forwardText))
		{
			// Setting the text runs afterTextChanged, which is why the listener is added first:
			// the counter is filled from the start.
			inputView.setText(forwardText);
		}
		inputView.setSelected(true);
		// The cursor starts before the prefilled text.
		inputView.setSelection(0);
		headTextNum.setOnClickListener(this);
	}

	/**
	 * Loads iconUrl into the book image view for cover shares and hides the progress panel; it
	 * does not set imagePath.
	 */
	private void loadCoverImage()
	{
		final ImageView view = (ImageView) findViewById(R.id.bookInfoImage);
		ImageUtilNew.loadImage(PRISForwardActivity.this, iconUrl, new LoadCompleteCallback() {
			
			@Override
			public void onLoadComplete(Object bitmap) {
				loadBitmap((Bitmap) bitmap);
			}
			
			public void loadBitmap(Bitmap bitmap) {
				
				findViewById(R.id.bookInfoImageContainer).setVisibility(View.VISIBLE);
				// On the AndroidUtil device check, the view gets the screen width minus twice
				// padding plus border, and a height kept to the aspect ratio: screen 1080, padding
				// 30 and border 2 give width 1016, and a 500x750 bitmap gives height 1524. A
				// zero-width bitmap throws before any size is set, and the catch leaves the layout
				// unchanged.
				if (AndroidUtil.isMeizu())
				{
					try {
						int width = PhoneUtil.getScreenSize(PRISForwardActivity.this)[0]
								- (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) +
								getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
						int height = width * bitmap.getHeight() / bitmap.getWidth();
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.width = width;
						lp.height = height;
					} catch (Exception e) {
						
					}
				}
				view.setImageBitmap(bitmap);
				progressPanel.setVisibility(View.GONE);
				
			}
			
			@Override
			public void onLoadFailed(Exception e) {
			}
		});
	}

	/**
	 * Counter rules on remaining = 119 - length: above 10 uses the normal colour (length 100 shows
	 * 19), 0 to 10 the warning colour (length 112 shows 7), and below 0 sets TEXT_EXCEED with the
	 * overflow text (length 125 shows 6).
	 */
	@Override
	public void afterTextChanged(Editable editable)
	{
		int length = editable.length();

		// a weibo takes at most 119 characters here
		if (TEXT_LIMIT < 119 - length)
		{
			textState = TEXT_NORMAL;
			// Masking drops the alpha byte so the format yields #rrggbb; for example 0xFF336699
			// becomes #336699.
			String format = String.format("#%06x", textEnoughColor & 0xFFFFFF);
			String summaryString = getString(R.string.text_enough_format_text, format, 119
			        - length);
			counterView.setText(Html.fromHtml(summaryString));
		}
		else if (0 <= 119 - length && 119 - length <= TEXT_LIMIT)
		{
			textState = TEXT_NORMAL;
			String format = String.format("#%06x", textAleftColor & 0xFFFFFF);
			String summaryString = getString(R.string.text_aleft_format_text, format, 119
			        - length);
			counterView.setText(Html.fromHtml(summaryString));
		}
		else if (119 - length < 0)
		{
			textState = TEXT_EXCEED;
			String summaryString = getString(R.string.text_error_format_text, length - 119);
			counterView.setText(Html.fromHtml(summaryString));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.at:
		    // The cursor is remembered so that onActivityResult inserts the picked names where the
		    // user was typing.
		    atCursorPosition = inputView.getSelectionStart();	
			GuysPickActivity.startPickForWeibo(this, atFriends,weiboType, from);
			break;
		case R.id.head_text_num:
			// Send checks run in this order: overflow, blank after trim, image still being made,
			// image failed, share info still loading. The post starts only when all of them pass.
			if (textState == TEXT_EXCEED)
			{
				ToastUtils.showToast(this, R.string.forward_activity_send_text_overflow);
			}
			else if (TextUtils.isEmpty(inputView.getEditableText().toString().trim()))
			{
				ToastUtils.showToast(this, R.string.forward_activity_send_text_empty);
			}
			else if (createImage && imageCreating)
			{
				ToastUtils.showToast(this, R.string.forward_creating_image_hint);
			}
			else if (createImage && !imageCreateOk)
			{
				ToastUtils.showToast(this, R.string.forward_create_image_failed);
			}
			else if (baoyueRequestId != -1)
			{
				// Sending waits for the share-info reply so that its link can be appended.
				ToastUtils.showToast(this, R.string.forward_loading_share_info_hint);
			}
			else
			{
				sendWeibo();
			}
			break;
		case R.id.shareLongWeiboSwitcherPanel:
			if (longWeiboCheckBox != null)
			{
				// Tapping anywhere on the panel toggles the box.
				longWeiboCheckBox.setChecked(!longWeiboCheckBox.isChecked());
			}
			break;
		}
	}

	/**
	 * Unless from handsel, a leading "//" is cut, so "//abc" posts "abc". A later "//" keeps the
	 * whole text but stores the part before it as shareContent, so "Nice//old" gives shareContent
	 * "Nice".
	 */
	private void sendWeibo()
	{
		weiboText = inputView.getText().toString();
		contentText = weiboText;
		
		int index = weiboText.indexOf("//");
		shareContent = null;
		
		if (!fromHandsel)
		{
			if (index == 0)
			{				
					weiboText = weiboText.substring(2);	//截断//
			
			}
			else if (index > 0)
			{
				shareContent = weiboText.substring(0, index);
				
			}	
		}
	
	
		// The dialog is shown on the UI thread before the background post starts; transListener or
		// onTextSynced dismiss it.
		getProgressDialog().show();

		postWeiboInBackground();
	}

	
	/**
	 * Runs on a SchedulersUtil worker: picks the image, appends the share link and posts for the
	 * account type. Results come back through transListener.
	 */
	private void postWeiboInBackground()
	{
		SchedulersUtil.executeWork(new IoworkInterface() {
			@Override
			public void doWork() {
				boolean showImage = true;
				String imagePath = null;
				// Icon forwards attach imagePath only when the preview overlay is shown.
				if (shareType == 1)
				{
					if (attachmentImage.isOverlayShown())
					{
						imagePath = PRISForwardActivity.this.imagePath;
					}
				}				
				if (shareType == 0 || shareType == 2
				        || shareType == 3 || shareType == 4 || shareType == 5 || shareType == 6 || shareType == 7)
				{
					showImage = imageContainer.getVisibility() == View.VISIBLE;
					// Made images and covers use the field as image creation left it, which may be
					// null.
					if (createImage || shareType == 4)
					{
						imagePath = PRISForwardActivity.this.imagePath;
					}
					else
					{
						if (showImage && attachmentImage.isOverlayShown())
						{
							// The cached file of iconUrl is looked up once and kept in the field
							// for later sends.
							if(PRISForwardActivity.this.imagePath == null){
								PRISForwardActivity.this.imagePath = ImageUtilNew.getCachedImagePath(PRISForwardActivity.this,iconUrl);								
							}
							imagePath = PRISForwardActivity.this.imagePath;
						}
					}		                
				}
				
				// Covers always append a fixed link.
				if (shareType == 4)
				{
					infoUrl = "http://books.example";
				}	
				
				String text = null;
				
				// The link from the share-info reply is appended after a space, e.g. weiboText
				// "Nice read" and infoUrl "u" give "Nice read u". When the reply gave no link,
				// only the text is posted.
				if (!TextUtils.isEmpty(infoUrl))
				{
					text = weiboText + " " + infoUrl;
				}
				else 
				{
					text = weiboText;
				}			
				
				// Only Sina (3) and Tencent (2) are posted from here; any other weiboType is
				// reported to transListener as a failed post.
				if (weiboType == 3)
				{
					if (longWeiboImage)
					{
						// When the long-weibo switch is shown and checked, the text is stashed in
						// longWeiboText and only a long-weibo request goes out (type 118: the server
						// posts the article as a picture to Sina; prisCallback.onUnlocked reports
						// success, onTextCleared the error).
						if (longWeiboCheckBox != null &&
								longWeiboCheckBox.getVisibility() == View.VISIBLE &&
								longWeiboCheckBox.isChecked())
						{
							longWeiboText = text;
							weiboRequestId = PRISAPI.getInstance().submitRequest(uid, text);	
							return;
						
						}
						// With the switch offered but unchecked, the post goes out as text with no
						// image.
						imagePath = null;
					}					
					SinaService.getInstance().publishBlogFull(null, text, imagePath , null, null, transListener);
				}
				else if ( weiboType == 2)
				{
					QqService.getInstance().postBlog(text, null, null, imagePath, null, transListener);
				}
				else
				{
					transListener.onTransactionError(0, 0, 0, null);
				}
		
			}
		});		
	}

	/**
	 * Creates the dialog on the first call and returns the same instance afterwards.
	 */
	private ProgressDialog getProgressDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.progress_dlg_message_text));
		}
		return progressDialog;
	}

	/**
	 * Maps types 1 to 7 to display names; any other value leaves resid at 0, which getString
	 * cannot resolve, so callers must pass one of these.
	 */
	private String getWeiboName(int weiboType)
	{
		int resid = 0;
		switch (weiboType)
		{
		case 1:
			resid = R.string.weibo_type_netease_name_text;
			break;
		case 2:
			resid = R.string.weibo_type_tencent_name_text;
			break;
		case 3:
			resid = R.string.weibo_type_sina_name_text;
			break;
		case 4:
			resid = R.string.weibo_type_sohu_name_text;
			break;
		case 5:
			resid = R.string.weibo_type_renren_name_text;
			break;
		case 6:
			resid = R.string.weibo_type_douban_name_text;
			break;
		case 7:
			resid = R.string.weibo_type_kaixin_name_text;
			break;
		}
		return getString(resid);
	}

	/**
	 * Returns null for any code it does not list; 10002 and 10009 share the no-network text.
	 */
	private String getErrorMessage(int errorCode)
	{
		String msg = null;
		switch (errorCode)
		{
		case 10002:
			msg = getString(R.string.error_ui_without_net_text);
			break;
		case 10003:
			msg = getString(R.string.error_ui_timeout_net_text);
			break;
		case 10006:
			msg = getString(R.string.error_ui_anonumous_text);
			break;
		case 10007:
		case 10008:
			msg = getString(R.string.program_exception_text);
			break;
		case 10009:
			msg = getString(R.string.error_ui_without_net_text);
			break;
		}

		return msg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Only a RESULT_OK pick changes anything; a cancelled pick leaves the text and both lists
		// as they were.
		case 4096:
			if (resultCode == RESULT_OK)
			{
				if (data != null)
				{
					// atFriends is replaced by whatever list the result holds, even when nothing
					// new was picked.
					atFriends = data.getParcelableArrayListExtra("data");
					selectedFriends = data.getParcelableArrayListExtra("data_select");
					// Each picked friend becomes "@name " inserted at the remembered cursor: text
					// "Hello world", cursor 6 and friends A and B give "Hello @A @B world", with
					// the cursor moved to 12.
					if (selectedFriends != null && selectedFriends.size() > 0)
					{
						String sb = "";
						for (AppUserFriends user : selectedFriends)
						{
							sb += ("@" + user.getScreenName() + " ");
						}
						StringBuilder builder = new StringBuilder(inputView.getText().toString());
						builder.insert(atCursorPosition, sb);
						// setText runs afterTextChanged again, so the counter includes the
						// inserted names.
						inputView.setText(builder.toString());
						atCursorPosition += sb.length();
						inputView.setSelection(atCursorPosition);
					}
				}

				break;
			}
		}
	}

	/**
	 * Chooses one share-info request by shareType and stores its id in baoyueRequestId. Cases that
	 * send nothing leave it at -1, so sending is never blocked for them, for example covers, or
	 * forwards with neither an article nor a URL.
	 */
	private void requestPrisData()
	{
		boolean intMungo = true, formatPlain = false;
		// Type 1 accounts request the plain format and clear the other flag.
		if (weiboType == 1)
		{
			intMungo = false;
			formatPlain = true;
		}
		if (shareType != 0 && shareType != 1 && shareType != 5)
		{
			// Types 4, 6 and 7 enter here, and 4 sends nothing. infoId is still null when onCreate
			// calls this, so types 2 and 3 fall through to the branches below.
			if ((shareType != 2 && shareType != 3) || !TextUtils.isEmpty(infoId))
			{
				if (shareType == 6)
				{
					Log.e("PRISForwardActivity","baoyue info mSpecialTopicId: "+ topicId);
					baoyueRequestId = PRISAPI.getInstance().submitPagedSyncRequest(topicId, weiboType, formatPlain, intMungo);
				}
				else if (shareType == 7)
				{
					String url = ProtocolUtil.buildBookTextUrl(this.subscribe);
					baoyueRequestId = PRISAPI.getInstance().submitPagedRetryRequest(url, weiboType, formatPlain, intMungo);
				}
			}
			else if (shareType == 2 && shareBookRead)
			{
				String url = ProtocolUtil.buildBookReadUrl(this.subscribe);
				baoyueRequestId = PRISAPI.getInstance().submitPagedRetryRequest(url, weiboType, formatPlain, intMungo);
			}
			else if (shareType == 2 && isAudio)
			{
				String url = ProtocolUtil.buildAudioUrl(this.subscribe.getId());
				baoyueRequestId = PRISAPI.getInstance().submitPagedRetryRequest(url, weiboType, formatPlain, intMungo);
			}
			else if (shareType == 2 && fromHandsel)
			{
				String url = this.articleUrl;
				baoyueRequestId = PRISAPI.getInstance().submitPagedRetryRequest(url, weiboType, formatPlain, intMungo);
			}
			else
			{
				// The remaining source shares and local-image shares request by uid, which is null
				// for local books.
				baoyueRequestId = PRISAPI.getInstance().submitPagedAltRequest(uid, weiboType, formatPlain, intMungo);
			}
		}
		else if(article != null && !article.isCustomization() && (subscribe == null || subscribe.getCustomizationType() == CustomizationType.Normal))
		{
			// Forwards (0, 1 and 5) use the article id only for non-customized articles whose
			// subscribe is absent or Normal; otherwise they fall back to articleUrl.
			baoyueRequestId = PRISAPI.getInstance().submitPagedRequest(uid, weiboType, formatPlain, intMungo);
		}
		else if(!TextUtils.isEmpty(articleUrl))
		{
			// The host string in the URL is rewritten with replaceAll before the URL is requested.
			articleUrl=articleUrl.replaceAll("m.books.example", "books.example");
			baoyueRequestId = PRISAPI.getInstance().submitPagedRetryRequest(articleUrl, weiboType, formatPlain, intMungo);
		}
	}	

	/**
	 * Hides the keyboard on every finish once the editor exists, including after a success or
	 * after opening the binding screen.
	 */
	@Override
	public void finish()
	{
		if (inputView != null)
		{
			hideSoftInput(inputView);
		}
		super.finish();
	}

	/**
	 * Composes the share image from title, chapter, author, selected text and the cover on a plain
	 * thread, saves it as a JPEG to shareImagePath, then on the UI thread shows it, sets imagePath
	 * and clears imageCreating so sending can go ahead. A null result or a failed save ends in
	 * showImageCreateFailed.
	 */
	private void createBookShareImage(final Bitmap originalImage)
	{
		new Thread(){

			@Override
			public void run() {
				final Bitmap shareBitmap = DrawSpecialPageHelp.createShareBitmap(PRISForwardActivity.this, subscribe.getTitle(), chapterName, subscribe.getBookAuthor(), selectedText, originalImage);
				// The cover is recycled right after composing, since this path displays only the
				// composed bitmap.
				originalImage.recycle();
				if (shareBitmap != null)
				{
					if (ImageUtilities.saveBitmap(shareBitmap, shareImagePath, Bitmap.CompressFormat.JPEG, PRISForwardActivity.this))
					{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (AndroidUtil.isMeizu())
								{
									try {
										int width = PhoneUtil.getScreenSize(PRISForwardActivity.this)[0]
												- (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) +
												getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
										int height = width * shareBitmap.getHeight() / shareBitmap.getWidth();
										ViewGroup.LayoutParams lp = bookImageView.getLayoutParams();
										lp.width = width;
										lp.height = height;
									} catch (Exception e) {
										
									}
								}
								bookImageView.setImageBitmap(shareBitmap);
								// imagePath is set only after the file is saved, and this is the
								// path postWeiboInBackground attaches.
								imagePath = shareImagePath;
								imageCreating = false;

								if (progressPanel.getVisibility() == View.VISIBLE)
								{
									progressPanel.setVisibility(View.GONE);
								}
							}							
						});
					}
					else
					{
						notifyCreateFailed();
						shareBitmap.recycle();
					}
				}
				else
				{
					notifyCreateFailed();
				}
			}

			void notifyCreateFailed() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showImageCreateFailed();
					}
				});
			}			
		}.start();
	}

	/**
	 * Marks creation as finished and failed; onClick then refuses to send while createImage is
	 * set.
	 */
	private void showImageCreateFailed()
	{
		imageCreateOk = false;
		imageCreating = false;
		if (progressPanel.getVisibility() == View.VISIBLE)
		{
			progressPanel.setVisibility(View.GONE);
		}
		findViewById(R.id.tvCreateImageFailHint).setVisibility(View.VISIBLE);
	}
	
	/**
	 * -1 while no book-text image request is pending.
	 */
	private int socialRequestId = -1;
	
	private void requestSocialAction(String subscribeId, String articleId, String desc)
	{
		// Skips a second request while one is still pending.
		if (socialRequestId == -1)
		{
			socialRequestId = SocialService.requestBookTextImage(subscribeId, articleId, desc);
		}
	}
	

	/**
	 * Unlike createBookShareImage, saves the server image as it is and keeps showing that same
	 * bitmap, so it is recycled only when saving fails.
	 */
	private void applyBookImage(final Bitmap originalImage)
	{
		new Thread(){

			@Override
			public void run() {
			
				if (originalImage != null)
				{
					if (ImageUtilities.saveBitmap(originalImage, shareImagePath, Bitmap.CompressFormat.JPEG, PRISForwardActivity.this))
					{

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (AndroidUtil.isMeizu())
								{
									try {
										int width = PhoneUtil.getScreenSize(PRISForwardActivity.this)[0]
												- (getResources().getDimensionPixelSize(R.dimen.forward_layout_padding) +
												getResources().getDimensionPixelSize(R.dimen.forward_input_border_width)) * 2;
										int height = width * originalImage.getHeight() / originalImage.getWidth();
										ViewGroup.LayoutParams lp = bookImageView.getLayoutParams();
										lp.width = width;
										lp.height = height;
									} catch (Exception e) {
										
									}
								}
								bookImageView.setImageBitmap(originalImage);
								imagePath = shareImagePath;
								imageCreating = false;
								if (progressPanel.getVisibility() == View.VISIBLE)
								{
									progressPanel.setVisibility(View.GONE);
								}
							}							
						});
					}
					else
					{
						notifyCreateFailed();
						originalImage.recycle();
					}
				}
				else
				{
					notifyCreateFailed();
				}
			}

			void notifyCreateFailed() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showImageCreateFailed();
					}
				});
			}			
		}.start();
	}

}
