/*
 * Shows one paged mall list. A request for listUrl goes out through PRISAPI, apiCallback matches
 * the reply by requestId, and the rows are then read back with a local cursor query on listUrl and
 * bound to MallListViewAdapter. Scrolling to the bottom sends the page-next link kept in nextUrl,
 * and only one list request is outstanding at a time. Add-subscription clicks from cells are
 * tracked in pendingAddIds, so only their results raise toasts and reset item views. When the
 * first page carries a zhuanti tag, its cover, description and link feed a header and a title-bar
 * share menu, whose asynchronous replies are matched through pendingShareId.
 */
package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.ActivityUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.fragment.BaseFragment;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.SubScribeAsyncCursorQuery;
import com.netease.framework.ui.adapter.ViewHolder;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.PRISForwardActivity;
import com.netease.pris.activity.view.ShareListsMenu;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.apshare.APShareUtil;
import com.netease.pris.apshare.ShareEntryActivity;
import com.netease.pris.atom.ATOMEntry;
import com.netease.pris.atom.ATOMFeedMetadata;
import com.netease.pris.atom.ATOMLink;
import com.netease.pris.atom.CustomizationType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.data.TopicEntry;
import com.netease.pris.database.ManagerSubCenter;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicViewItem;
import com.netease.pris.mall.view.InfoCategoryCell;
import com.netease.pris.mall.view.InfoSubCell;
import com.netease.pris.mall.view.activity.BookCategoryDetailActivity;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.base.ItemInfo;
import com.netease.pris.mall.view.base.MallListViewAdapter;
import com.netease.pris.protocol.PRISDocument;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.qq.QQShareUtil;
import com.netease.pris.share.ShareMenuUtil;
import com.netease.pris.social.SocialService;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.template.TemplateImage;
import com.netease.pris.util.FwdShareStringUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtil;
import com.netease.pris.util.Util;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.pris.wxapi.WXShareUtil;
import com.netease.pris.yxapi.YXEntryActivity;
import com.netease.pris.yxapi.YXShareUtil;
import com.netease.service.mblog.base.ErrDescrip;
import com.netease.service.mblog.base.LoginResult;
import com.netease.service.mblog.base.ResultObserver;
import com.netease.service.mblog.base.SendBlogResult;
import com.netease.util.ImageUtilNew;
import com.netease.xml.XMLTag;

import imageloader.core.loader.LoadCompleteCallback;

import java.util.LinkedList;

public class MallCommonListFragment extends BaseFragment implements View.OnClickListener {
	
	/**
	 * emptyView appears when a load ends with no rows and resends the list request when clicked.
	 * waitingView covers the list until the first result or failure arrives.
	 */
	private View             emptyView;
	private View             waitingView;
	private ListView         listView;
	
	private MallListViewAdapter listAdapter;
	
	private TextView         descText;
	
	String title;
	String prompt;
	String listUrl;
	/**
	 * Page-next link from the latest response. loadNextPage clears it as it sends the request, so
	 * it is empty while a page is in flight and after the last page, and further bottom-of-list
	 * events then do nothing.
	 */
	String nextUrl;
	
	/**
	 * type chooses what a BookItemCell click opens in onClick (1 opens the category detail) and is
	 * handed to the adapter through isNotLastInRow.
	 */
	int type;
	boolean needHeader;
	
	CustomizationType customType;
	
	/**
	 * Id of the one outstanding list request, or -1 when there is none. loadNextPage refuses to
	 * start while it is set, and each list callback ignores ids that differ from it.
	 */
	int requestId = -1;
	
	/**
	 * Request ids of subscription adds started from this list's cells. The callbacks consult it so
	 * that toasts and item-view resets happen only for those requests, and they drop the id once
	 * the result is known.
	 */
	private LinkedList<Integer> pendingAddIds = new LinkedList<Integer>();
	
	/**
	 * Topic data taken from the first page's zhuanti tag or from restored state. A non-empty
	 * topicId turns on the share button and the adapter's setZhuanti mode; the other fields fill
	 * the header and every share payload.
	 */
	private String topicId;
	private String topicCover;
	private String topicLink;
	private String topicDescription;
	private View shareButton;
	/**
	 * pendingShareId holds the id returned by the last bitmap-based share call, so the WX, YX and
	 * AP response listeners can recognise their reply. shareType is set by each share action and
	 * read later when the result is logged, so it always reflects the most recent share.
	 */
	private String pendingShareId;
	private int shareType;
	
	ShareListsMenu shareMenu;
	Context context;
	
	LinkedList<Integer> shareMenuIds;
	
	/**
	 * Packs the arguments into a Bundle. onActivityCreated reads them only on a fresh start; after
	 * that the saved-state keys take over.
	 */
	public static MallCommonListFragment newInstance(String title, String url, int type, boolean needhead, CustomizationType customType) {
		MallCommonListFragment fragment = new MallCommonListFragment();
		Bundle b = new Bundle();
		b.putString("extra_title", title);
		b.putString("extra_url", url);
		b.putInt("extra_type", type);
		b.putBoolean("extra_neadhead", needhead);
		// A null type is stored as Normal. The enum travels as its ordinal, so reordering
		// CustomizationType constants would change what saved bundles decode to.
		if (customType == null) {
			customType = CustomizationType.Normal;
		}
		b.putInt("extra_custom_type", customType.ordinal());
		fragment.setArguments(b);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// loginObserver and apiCallback are registered in onCreateView.
        
        WXEntryActivity.addResponseListener(wxResponseListener);
        
        YXEntryActivity.addResponseListener(yxResponseListener);
        ShareEntryActivity.addResponseListener(apResponseListener);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// These listeners span the fragment's whole life, not just its view's, so a share reply
		// that arrives while the view is recreated can still be matched through pendingShareId.
		WXEntryActivity.removeResponseListener(wxResponseListener);
		YXEntryActivity.removeResponseListener(yxResponseListener);
		ShareEntryActivity.removeResponseListener(apResponseListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mall_list_layout, container, false);
		
		emptyView   = v.findViewById(R.id.no_datas);
        // Clicks on the empty view go to onClick's no_datas case, which retries the request.
        emptyView.setOnClickListener(this);
		
		waitingView = v.findViewById(R.id.waiting);
		
		listView = (ListView)v.findViewById(R.id.malllist);
		
		ResultObserver.getInstance().addObserver(loginObserver);
		PRISAPI.getInstance().addCallback(apiCallback);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// context is cleared in onDestroyView, so any path that uses it after the view is gone
		// receives null.
		context = getActivity();
		
		shareMenu = new ShareListsMenu(this.context);
		
		// A fresh start reads the factory arguments. A restore reads the saved keys instead,
		// including the topic fields, so the header and share button can be rebuilt without
		// waiting for the network.
		if (savedInstanceState == null) {
			this.title = getArguments().getString("extra_title");
			this.type  = getArguments().getInt("extra_type", 0);
			this.needHeader = getArguments().getBoolean("extra_neadhead", false);
		} else {
			this.type = savedInstanceState.getInt("save_type", 0);
			this.prompt = savedInstanceState.getString("save_prompt");
			this.title = savedInstanceState.getString("save_title");
			this.needHeader = savedInstanceState.getBoolean("save_need", false);
			// prompt and topicDescription both come from the feed subtitle when a page loads, so
			// the saved prompt serves for both.
			this.topicDescription = this.prompt;
			topicLink = savedInstanceState.getString("save_topic_link");
			topicId = savedInstanceState.getString("save_topic_id");
			topicCover = savedInstanceState.getString("save_topic_cover");
		}
		
		// Runs before listAdapter exists. On a fresh start prompt and topicCover are still null,
		// so createHeaderView returns null and the header is added later from the first response.
		// On a restore the saved values can produce the header now.
		initListView();
		
		listAdapter = new MallListViewAdapter(context, 1, null, false);
		listAdapter.isNotLastInRow(type);
        
        // createHeaderView above saw a null adapter and could not set this, so a restored topic
        // sets it here.
        if (!TextUtils.isEmpty(topicId)) {
            listAdapter.setZhuanti(true);
        }
        
		listAdapter.setItemClickListener(this);
		listAdapter.setViewClickListener(new InfoSubCell.onViewClickListener() {
			@Override
			public void onReadClick(Subscribe item) {
			}
			
			@Override
			public void onSubscribeClick(View v, Subscribe item) {
				// Only the add button acts. It is hidden at once so it cannot be tapped twice. The
				// returned request id is recorded so onDocumentSaved, onTextResumed and
				// onTextFinished can report the result and restore the item on failure.
				if (v.getId() != R.id.sub_addsubs) {
					return;
				}
				
				if (item == null) {
					return;
				}
				v.setVisibility(View.GONE);
				
				int id = PRISAPI.getInstance().loadSubscription(item, 15);
				pendingAddIds.add(id);
			}
			
			@Override
			public void onItemLongClick(Subscribe item) {
			}
		});
		
		// A fresh start sends the list request, and apiCallback fills the list later. A restore
		// sends nothing and reads the rows already stored for listUrl. nextUrl is restored first
		// because onResult uses it to decide whether more pages exist.
		if (savedInstanceState == null) {
			this.listUrl = getArguments().getString("extra_url");
			this.customType = CustomizationType.values()[getArguments().getInt("extra_custom_type")];
			requestId = PRISAPI.getInstance().applyCustomization(this.listUrl, customType);
		} else {
			this.listUrl = savedInstanceState.getString("save_url");
			this.customType = CustomizationType.values()[savedInstanceState.getInt("extra_custom_type")];
			nextUrl = savedInstanceState.getString("save_next_url");
			
			SubScribeAsyncCursorQuery.execute(null, listUrl, new SubScribeAsyncCursorQuery.OnQueryResult() {
				@Override
				public void onResult(Cursor c) {
					// The query finishes asynchronously. If the view was destroyed meanwhile,
					// onDestroyView has nulled listAdapter, so the cursor is closed here instead
					// of being left open.
					if (listAdapter == null || listView == null) {
						if (c != null) {
							c.close();
						}
						return;
					}
					// The last argument of changeCursor is true only while a next-page link
					// exists.
					if (TextUtils.isEmpty(nextUrl)) {
						listAdapter.changeCursor(c, false, false);
					} else {
						listAdapter.changeCursor(c, false, true);
					}
					listView.setAdapter(listAdapter);
					waitingView.setVisibility(View.GONE);
				}
			});
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString("save_url", this.listUrl);
        bundle.putInt("extra_custom_type", customType.ordinal());
        bundle.putString("save_next_url", nextUrl);
        bundle.putInt("save_type", this.type);
        bundle.putString("save_prompt", this.prompt);
        bundle.putString("save_title", this.title);
        bundle.putBoolean("save_need", this.needHeader);
        bundle.putString("save_topic_link", this.topicLink);
        bundle.putString("save_topic_id", this.topicId);
        bundle.putString("save_topic_cover", this.topicCover);
        super.onSaveInstanceState(bundle);
    }
	
	@Override
	public void onResume() {
		// Rebinds the visible rows each time the fragment returns to the foreground.
		if (listAdapter != null) {
		    listAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		// apiCallback and loginObserver are unregistered here. The share response
		// listeners are removed in onDestroy.
		ResultObserver.getInstance().removeObserver(loginObserver);
		
		PRISAPI.getInstance().removeCallback(apiCallback);
		
		// The adapter is detached before it is closed, so the list never draws rows from a closed
		// adapter.
		listView.setAdapter(null);
		if (listAdapter != null) {
			listAdapter.close();
			listAdapter.setItemClickListener((View.OnClickListener)null);
			listAdapter.setViewClickListener((InfoSubCell.onViewClickListener)null);
			// The pending cursor callbacks check for this null to discard late results.
			listAdapter = null;
		}

		context = null;
		
		if (this.shareMenu != null) {
			this.shareMenu.release();
			this.shareMenu = null;
		}
		
		super.onDestroyView();
	}
	
	private void initListView() {
		this.listView.setOnScrollListener(scrollListener);
		View header = createHeaderView(this.title, this.prompt, this.topicCover);
		if (header != null) {
		    this.listView.addHeaderView(header);
		}
	}
	
	@Override
	public void markSkinDirty() {
		super.markSkinDirty();
		
		// The share button exists only after a topic header was built, so only then does a skin
		// change reapply its drawable.
		if (this.shareButton != null) {
		    this.shareButton.setBackgroundDrawable(SkinManager.getInstance(this.context).getDrawable2(R.drawable.but_topbar_share_bg));
		}
	}
	
	private ResultObserver.Observer loginObserver = new ResultObserver.Observer() {
		
		@Override
		public void onSendBlogResult(int errorCode, int errorType, SendBlogResult sendBlogResult) {
		}
		
		@Override
		public void onSendBlogFailure(int errorCode, int errorType, SendBlogResult sendBlogResult) {
		}
		
		@Override
		public void onLogin(int errorType, int errorCode, LoginResult loginResult) {
			if (loginResult == null) {
				return;
			}
			
			// Only results with status 5 are handled; any other status leaves the list untouched.
			if (loginResult.getStatus() != 5) {
				return;
			}
			
			// Any of these login types changes subscription state, so reload the list
			int loginType = loginResult.getType();
	        // Each handled login type gets the same refresh: requery the adapter's cursor if it is
	        // open, then notify. Any other type does nothing.
	        if (loginResult.getType() == -2
	        		|| loginResult.getType() == -3) {
	            if (listAdapter != null) {
	            	Cursor c = listAdapter.getCursor();
	            	if (c != null && !c.isClosed()) {
	            		c.requery();
	            	}
	                listAdapter.notifyDataSetChanged();
	            }
	        } else if (loginType == 1
	        		|| loginType == 3) {
	        	if (listAdapter != null) {
	        		Cursor c = listAdapter.getCursor();
	            	if (c != null && !c.isClosed()) {
	            		c.requery();
	            	}
	        		listAdapter.notifyDataSetChanged();
	        	}
	        } else if (loginType == -1) {
	        	if (listAdapter != null) {
	        		Cursor c = listAdapter.getCursor();
	            	if (c != null && !c.isClosed()) {
	            		c.requery();
	            	}
	        		listAdapter.notifyDataSetChanged();
	        	}
	        }
		}
		
		@Override
		public void onFailure(int errorCode, int errorType, ErrDescrip err) {
		}
		
		@Override
		public void onError(int errorCode, int errorType, ErrDescrip err) {
		}
		
		@Override
		public void onWarning(int errorCode, int errorType, ErrDescrip err) {
		}
		
	};
	
	PRISCallback apiCallback = new PRISCallback() {
		
		@Override
		public void onDocumentFlagSet(int contextId, final PRISDocument doc, final boolean isMore) {
			// Replies for other request ids, including subscription adds, are ignored here.
			if (requestId != contextId) {
				return;
			}
			
			// The id is cleared before anything else, so loadNextPage can send the following page
			// even if this reply turns out empty.
			requestId = -1;
			
			// An empty reply ends the load. A next-page spinner is stopped, and the empty view
			// shows only when the adapter has no rows.
			if (doc == null || doc.feedMetadata == null) {
				waitingView.setVisibility(View.GONE);
				if (isMore && listAdapter != null) {
					listAdapter.onScrollStop(listView);
				}
				if (listAdapter == null || listAdapter.getCount()==0) {
					emptyView.setVisibility(View.VISIBLE);
		        } else {
		        	emptyView.setVisibility(View.GONE);
		        }
				
				return;
			}
			
			XMLTag zhuanti = doc.feedMetadata.getZhuanti();
			// Topic data is taken only from the first page (324). A next page (325) does not overwrite it.
			if (!isMore && zhuanti != null) {
				updateTopicInfo(doc.feedMetadata, zhuanti);
			}
			
			// Null or empty on the last page. That stops loadNextPage and makes changeCursor below
			// drop its more-pages flag.
			nextUrl = doc.feedMetadata.getLinkHref(ATOMLink.ATOMLinkType.EPageNext);
			// The query runs on listUrl for both first and next pages, so each reply reloads every
			// stored row for the list rather than appending one page.
			SubScribeAsyncCursorQuery.execute(null, listUrl, new SubScribeAsyncCursorQuery.OnQueryResult() {
				@Override
				public void onResult(Cursor c) {
					if (listAdapter == null || listView == null) {
						if (c != null) {
							c.close();
						}
						return;
					}
					if (TextUtils.isEmpty(nextUrl)) {
						listAdapter.changeCursor(c, false, false);
					} else {
						listAdapter.changeCursor(c, false, true);
					}
					// For a next page only the cursor is swapped. The header, title and
					// waiting and empty views are left alone.
					if (isMore) {
						return;
					}
					// On the first page the subtitle becomes the header prompt. The feed title is
					// used only if no title was passed in, and it is then broadcast with code 12.
					if (doc != null && doc.feedMetadata != null) {
						prompt = doc.feedMetadata.getSubtitle();
						
						if (TextUtils.isEmpty(title)) {
							title = doc.feedMetadata.getTitle();
							if (!TextUtils.isEmpty(title)) {
								broadcast(12, title);
							}
						}
					}
					// The header is added before setAdapter. On a fresh start initListView added
					// none, so this is where it first appears.
					View header = createHeaderView(title, prompt, topicCover);
					if (header != null) {
						listView.addHeaderView(header);
					}
					listView.setAdapter(listAdapter);
					
					waitingView.setVisibility(View.GONE);
					
					// An earlier empty or failed reply may have left the empty view visible, so it
					// is hidden once rows arrive.
					if (emptyView.getVisibility() == View.VISIBLE) {
						emptyView.setVisibility(View.GONE);
					}
				}
			});
		}
		
		@Override
		public void onTextUnhighlighted(int contentId, int mark, String typemask, boolean isMore) {
			// Failure reply for the list request. It uses the same id matching and reset as a
			// successful reply, then shows a failure toast.
			if (requestId != contentId) {
				return;
			}
			requestId = -1;
			
			if (isMore) {
			    // Only a next-page request started the adapter's spinner through onScrollStart, so
			    // only then is it stopped.
			    listAdapter.onScrollStop(listView);
			}
			
			ToastUtils.showToast(context, R.string.loading_data_fail);
			
			// The adapter is attached even on failure, so rows already loaded stay visible. The
			// empty view shows only when there are no rows.
			listView.setAdapter(listAdapter);
			
			waitingView.setVisibility(View.GONE);
			if (listAdapter == null || listAdapter.getCount()==0) {
				emptyView.setVisibility(View.VISIBLE);
	        } else {
	        	emptyView.setVisibility(View.GONE);
	        }
		}
		
		@Override
		public void onDocumentSaved(int contentId, PRISDocument doc) {
			// A null document ends the request without a toast.
			if (doc == null) {
				pendingAddIds.remove(Integer.valueOf(contentId));
				return;
			}
			
			if (doc.entries.size() > 0) {
				ATOMEntry entry = doc.entries.getFirst();
				// The success toast is limited to adds started from this list; the entry's
				// isBookLike chooses between the two messages.
				if (pendingAddIds.contains(contentId)) {
					if (entry.isBookLike()) {
						ToastUtils.showTextWithDuration(context, ResourceUtil.getString(context, "mall_add_ok_book"), Toast.LENGTH_SHORT);
					} else {
						ToastUtils.showTextWithDuration(context, ResourceUtil.getString(context, "mall_add_ok"), Toast.LENGTH_SHORT);
					}
				}
				
				String entryId = entry.getId();
				ItemInfo info = new ItemInfo();
				info.id = entryId;
				
				pendingAddIds.remove(Integer.valueOf(contentId));
				
				if (listAdapter != null) {
					Cursor cursor = listAdapter.getCursor();
					if (cursor != null && !cursor.isClosed()) {
						// The cursor is requeried only when ManagerSubCenter.hasSubscribeUrl
						// matches the saved document against listUrl. The adapter is notified
						// either way so the item views redraw.
						if (ManagerSubCenter.hasSubscribeUrl(doc, listUrl)) {
							cursor.requery();
						}
					}
					listAdapter.notifyDataSetChanged();
				}
			} else if (doc.errors.size() > 0) {
				// remove returns true only when the id was pending, so only this list's requests
				// show the error text.
				if (pendingAddIds.remove(Integer.valueOf(contentId))) {
					ToastUtils.showTextWithDuration(context, doc.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
				}
				// The first error's id names the item whose views are reset: spinner and added
				// mark hidden, and the plain view shown again so the add can be retried.
				String waitingId = doc.errors.getFirst().getId();
				
				setItemWaitVisible(waitingId, false);
				setItemAddedVisible(waitingId, false);
				setItemVisible(waitingId, true);
			}
		}
		
		@Override
		public void onTextResumed(int contentId, int mark, String typemask) {
			// Another failure path. The id is dropped, and a generic failure toast appears only if
			// the id was pending.
			if (pendingAddIds.remove(Integer.valueOf(contentId))) {
				ToastUtils.showTextWithDuration(context, ResourceUtil.getString(context, "mall_add_fail"), Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		public void onTextFinished(int contentId, int mark, String typemask) {
			// Resets the item named by typemask the same way as an error reply, but leaves the id
			// in pendingAddIds.
			if (pendingAddIds.contains(contentId) && typemask != null) {
	            String tmpIdTemp1 = typemask;
	            setItemWaitVisible(tmpIdTemp1, false);
				setItemAddedVisible(tmpIdTemp1, false);
				setItemVisible(tmpIdTemp1, true);
			}
		}
		
	};
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (view == null) {
				return;
			}
			
			// Reached the bottom of the list: fetch the next page
			if (firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0 && listAdapter != null) {
				loadNextPage();
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (view == null || listAdapter == null) {
				return;
			}
			
			// Also tries the next page when the last visible position equals the adapter's row
			// count. Repeat calls do nothing extra because loadNextPage checks nextUrl and
			// requestId.
			if (view.getLastVisiblePosition() == listAdapter.getCount()) {
				loadNextPage();
			}
			
			if (listAdapter == null) {
				return;
			}
			
			// Any state other than idle, whether touch scrolling or fling, marks the adapter as
			// scrolling.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				listAdapter.updateScrolling(false, view);
			} else {
				listAdapter.updateScrolling(true, view);
			}
		}
		
	};
	
	/**
	 * Finds an item's spinner by a tag ItemInfo whose id is the item id plus "wait".
	 * findViewWithTag matches with equals, so the lookup depends on how ItemInfo compares. If no
	 * view carries the tag, nothing changes.
	 */
	private void setItemWaitVisible(String id, final boolean isShow) {
		ItemInfo info = new ItemInfo();
		info.id = id + "wait";
		final View addView = listView.findViewWithTag(info);
		if (addView != null) {
			// The change is posted to the view's queue rather than applied directly, because these
			// helpers are called from API callbacks.
			addView.post(new Runnable() {
				public void run() {
					// Showing is skipped when the view is already shown; isShown also requires
					// every ancestor to be visible.
					if (isShow && !addView.isShown()) {
						addView.setVisibility(View.VISIBLE);
					} else if (!isShow) {
						addView.setVisibility(View.GONE);
					}
				}
			});
		}
		
	}
	
	/**
	 * Same lookup with the bare item id, used for the view restored when an add fails.
	 */
	private void setItemVisible(String id, final boolean isShow) {
		ItemInfo info = new ItemInfo();
		info.id = id;
		final View addView = listView.findViewWithTag(info);
		if (addView != null) {
			addView.post(new Runnable() {
				public void run() {
					if (isShow && !addView.isShown()) {
						addView.setVisibility(View.VISIBLE);
					} else if (!isShow) {
						addView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Same lookup with the suffix "added".
	 */
	private void setItemAddedVisible(String id, final boolean isShow) {
		ItemInfo info = new ItemInfo();
		info.id = id + "added";
		final View addView = listView.findViewWithTag(info);
		if (addView != null) {
			addView.post(new Runnable() {
				public void run() {
					if (isShow && !addView.isShown()) {
						addView.setVisibility(View.VISIBLE);
					} else if (!isShow) {
						addView.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.topic_desp_explore:
				// The tag holds whether the description is expanded and starts false in
				// createHeaderView. When true, the text collapses to three lines; when false, it
				// expands to up to 100. The label and arrow flip to match.
				final boolean canExplore = (Boolean)v.getTag();
				if (canExplore) {
					v.setTag(false);
					this.descText.setMaxLines(3);
					
					TextView explore = (TextView)v;
					explore.setText(R.string.book_topic_head_explore);
					explore.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					        SkinManager.getInstance(getActivity()).getDrawable2(R.drawable.special_ic_down), null);
				} else {
					v.setTag(true);
					this.descText.setMaxLines(100);
					
					TextView explore = (TextView)v;
					explore.setText(R.string.book_topic_head_collect);
					explore.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					        SkinManager.getInstance(getActivity()).getDrawable2(R.drawable.special_ic_up), null);
				}
				break;
			case R.id.no_datas:
				// Retry from the empty view: the first-page request is sent again and the spinner
				// is shown.
				emptyView.setVisibility(View.GONE);
				waitingView.setVisibility(View.VISIBLE);

				requestId = PRISAPI.getInstance().applyCustomization(listUrl, customType);
				break;
			case R.id.click_container: {
				// The tag carries the BookTopicViewItem. An item without a preview link opens as a
				// list with header; otherwise its preview link opens in the browser.
				BookTopicViewItem headView = (BookTopicViewItem)v.getTag();
				Subscribe item = headView.getSubscribe();
				if (TextUtils.isEmpty(item.getLink_SubPreview())) {
					 MallCommonListActivity.startWithHeader(this.context, item.getTitle(), item.getLink_Alernate(), true);
				} else {
					 BrowserActivity.startBrowser(this.context, item.getLink_SubPreview(), 100, 40);
				}
				break;
		    }
			default:
				// Item cells keep a ViewHolder in their tag, and its tag field is the bound
				// Subscribe.
				if (v instanceof BookItemCell) {
					BookItemCell cell = (BookItemCell)v;
					ViewHolder holder = (ViewHolder)cell.getTag();
					Subscribe sub = (Subscribe)holder.tag;
					// type 1 opens category detail only when both link and title are present; any
					// other type opens the subscription.
					switch (type) {
						case 1:
							String link = sub.getLink_Alernate();
							String name = sub.getTitle();
							if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(name)) {
								BookCategoryDetailActivity.start(this.context, link, name, null);
							}
							break;
						default:
							ActivityUtil.openSubscribe(this.context, sub);
							break;
					}
				} else if (v instanceof InfoCategoryCell) {
					InfoCategoryCell cell = (InfoCategoryCell)v;
					ViewHolder holder = (ViewHolder)cell.getTag();
					Subscribe sub = (Subscribe)holder.tag;
					MallCommonListActivity.startWithHeader(getActivity(), sub.getTitle(), sub.getLink_Alernate(), false);
				} else if (v instanceof BookTopicCell) {
					BookTopicCell cell = (BookTopicCell)v;
					ViewHolder holder = (ViewHolder)cell.getTag();
					Subscribe sub = (Subscribe)holder.tag;
					MallCommonListActivity.startWithHeader(getActivity(), sub.getTitle(), sub.getLink_Alernate(), true);
				}
				break;
		}
	}

	private void loadNextPage() {
		// Returns when no further page is known or a request is still outstanding, so a burst of
		// scroll events sends only one request.
		if (TextUtils.isEmpty(nextUrl)) {
			return;
		}
		
		if (requestId != -1) {
			return;
		}
		
		// Starts the adapter's loading indicator; the reply handlers call onScrollStop for isMore
		// replies.
		listAdapter.onScrollStart(listView);
		
		requestId = PRISAPI.getInstance().applyCustomizationWithValue(nextUrl, listUrl, customType);
		// The link is cleared right after sending, and neither failure handler restores it, so a
		// failed page is not re-sent by further scrolling.
		nextUrl = null;
	}
	
    private LinkedList<Integer> getShareMenuIds() {
        // Built once; the values are the menu entry ids passed to ShareListsMenu.inflateItems.
        if (this.shareMenuIds == null) {
            this.shareMenuIds = new LinkedList<Integer>();
            this.shareMenuIds.add(9);
            this.shareMenuIds.add(15);
            this.shareMenuIds.add(12);
            this.shareMenuIds.add(13);
            this.shareMenuIds.add(14);
            this.shareMenuIds.add(5);
            this.shareMenuIds.add(8);
        }
        
        return this.shareMenuIds;
    }
	
    ShareListsMenu.IShareListener shareListener = new ShareListsMenu.IShareListener() {

		@Override
		public void shareToSocialFeed() {

		}

		@Override
		public void shareToAccount3() {
			// Account shares open the forward screen through forwardShare. Only types 3 and 2 log
			// a share event at click time.
			forwardShare(3);
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(3), 1, 6);
		}

		@Override
		public void shareToTencentWeibo() {
			forwardShare(2);
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(2), 1, 6);
		}

		@Override
		public void shareToAccount1() {
			forwardShare(1);
		}

		@Override
		public void shareToSohuWeibo() {
			forwardShare(4);
		}

		@Override
		public void shareToAccount6() {
			forwardShare(6);
		}

		@Override
		public void shareToAccount7() {
			forwardShare(7);
		}

		@Override
		public void shareToAccount5() {
			forwardShare(5);
		}

		@Override
		public void saveImage() {
			// Sets shareType 8 and calls QQShareUtil.shareWebPageToQQ with the flag true; copyLink
			// makes the same call with false and type 14. The result arrives through
			// qqResponseListener.
			shareType = 8;
		    QQShareUtil.shareWebPageToQQ(getActivity(), topicLink, 
		    		TemplateImage.toThumbImagePath(topicCover), title, 
		    		topicDescription, true, qqResponseListener);
		    PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToPrivateMessage() {

		}

		@Override
		public void shareToPlatformR() {

		}

		@Override
		public void shareToMail() {

		}

		@Override
		public void shareToSms() {

		}

		@Override
		public void sendToYoudaoNote() {

		}

		@Override
		public void shareToSystem() {
			shareType = 32;
			
			// Loads the cover bitmap asynchronously and shares once it arrives, keeping the
			// returned id in pendingShareId for apResponseListener. If loading fails, nothing is
			// shared.
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					pendingShareId = APShareUtil.shareWebPage(PrisAppLike.Instance().getIAPAPI(), topicLink, title, topicDescription, bitmap, false, false);
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
			
			
			// The share is logged as soon as it starts, before the bitmap finishes loading or the
			// target replies.
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToWeixinFriend() {
			shareType = 15;
			
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					// Same flow as shareToSystem but through WXShareUtil. The last flag is false
					// here and true in shareToWeixinTimeline.
					pendingShareId = WXShareUtil.shareWebpage(PrisAppLike.Instance().getIWXAPI(), topicLink, title, topicDescription, bitmap, false, false);
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
			
			
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToWeixinTimeline() {
			shareType = 16;
			
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					pendingShareId = WXShareUtil.shareWebpage(PrisAppLike.Instance().getIWXAPI(), topicLink, title, 
							topicDescription, bitmap, false, true); 
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToOtherApps() {
			shareType = 24;
			// Builds the text from the title plus a space and the topic link, then hands it to
			// ShareMenuUtil.shareText. No reply is tracked on this path.
			String shareText = FwdShareStringUtil.getTopicShareText(title, shareType);
			shareText += " " + topicLink;
			ShareMenuUtil.shareText(context, title, shareText);
			
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToYixinFriend() {
			shareType = 27;
			
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					// YXShareUtil takes a last argument of 0 here, 1 in the timeline variant and 2
					// in the collection variant; replies go to yxResponseListener.
					pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(), topicLink, title, 
							topicDescription, bitmap, false, 0); 
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
			
			
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void shareToYixinTimeline() {
			shareType = 28;
			
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(), topicLink, title, 
							topicDescription, bitmap, false, 1); 
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});
			
			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void sendToEvernote() {

		}

		@Override
		public void shareToYixinCollection() {
			shareType = 29;
			
			ImageUtilNew.loadBitmap(context, topicCover,new LoadCompleteCallback() {
				@Override
				public void onLoadComplete(Object object) {
					onBitmapLoaded((Bitmap)object);
				}
				
				public void onBitmapLoaded(Bitmap bitmap) {
					pendingShareId = YXShareUtil.shareWebpage(PrisAppLike.Instance().getIYXAPI(), topicLink, title
							, topicDescription, bitmap, false, 2); 
				}
				
				@Override
				public void onLoadFailed(Exception e) {
					
				}
			});

			PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

		@Override
		public void copyLink() {
			shareType = 14;
		    QQShareUtil.shareWebPageToQQ(getActivity(), topicLink, 
		    		TemplateImage.toThumbImagePath(topicCover), title, 
		    		topicDescription, false, qqResponseListener);
		    PrisStatistic.logShare(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
		}

    };

    
    private QQShareUtil.QQShareResponseListener qqResponseListener = new QQShareUtil.QQShareResponseListener() {

        @Override
        public void onFailure(String msg) {
            // Failure logs result 0. Success goes through shareTopic, which logs 1.
            PrisStatistic.logShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 0, 6);
        }

        @Override
        public void onSuccess() {
            shareTopic();
        }
        
    };
	 
    /**
     * Opens the forward screen with share text built for the given type, a thumbnail path derived
     * from the cover, and an empty source.
     */
    private void forwardShare(int type) {
        String content = FwdShareStringUtil.getTopicShareText(title, type);
        String imageUrl = TemplateImage.toThumbImagePath(topicCover);
        String linkUrl = topicLink;
        String source = "";

        PRISForwardActivity.launchShareSpecialTopic(getActivity(), type, content, topicId, linkUrl, imageUrl, source);
    }
    
    /**
     * Reports the completed share to SocialService with the current shareType, then logs a
     * successful result.
     */
    private void shareTopic() {
        SocialService.shareTopic(new TopicEntry(topicId), null, shareType, "");

        PrisStatistic.logShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 1, 6);
    }
    
    
    /**
     * Called only for first pages that carry a zhuanti tag. The id and description come from the
     * feed metadata; the cover and link come from the tag's attributes.
     */
    private void updateTopicInfo(ATOMFeedMetadata feed, XMLTag zhuanti) {
        if (zhuanti != null) {
            topicId = feed.getId();
            topicDescription = feed.getSubtitle();
            topicCover = zhuanti.getAttributeValue("cover");
            topicLink = zhuanti.getAttributeValue("href");
            
            // Without an href attribute, the link is built from the topic id.
            if (TextUtils.isEmpty(topicLink)) {
                topicLink = "http://books.example/book/subject/" + topicId;
            }
        }
    }
    
	
	private WXEntryActivity.OnWXResponseListener wxResponseListener = new WXEntryActivity.OnWXResponseListener() {
    	
    	@Override
    	public void onSuccess(String requestId) {
			// Only the reply to this fragment's last share call, matched through pendingShareId,
			// is handled; the YX and AP listeners below use the same check.
			if (pendingShareId == null
					|| !pendingShareId
							.equals(requestId)) {
				return;
			}
			shareTopic();
    	};
    	
    	@Override
    	public void onError(String requestId, String errInfo) {
    		if (pendingShareId == null
					|| !pendingShareId
							.equals(requestId)) {
				return;
			}
            // A failed share logs result 0 under the current shareType.
            PrisStatistic.logShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 0, 6);
    	}
    };
    
	
	private YXEntryActivity.OnYXResponseListener yxResponseListener = new YXEntryActivity.OnYXResponseListener()   {
    	
    	@Override
    	public void onSuccess(String requestId) {
			if (pendingShareId == null
					|| !pendingShareId
							.equals(requestId)) {
				return;
			}
			
			shareTopic();
    	};
    	
    	@Override
    	public void onError(String requestId, String errInfo) {
    		if (pendingShareId == null
					|| !pendingShareId
							.equals(requestId)) {
				return;
			}

            PrisStatistic.logShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 0, 6);
    	}
    };
    
	private ShareEntryActivity.OnAPResponseListener apResponseListener = new ShareEntryActivity.OnAPResponseListener() {
	    
	    @Override
	    public void onSuccess(String requestId) {
	        if (pendingShareId == null || !pendingShareId.equals(requestId)) {
	            return;
	        }
	        
	        shareTopic();
	    };
	    
	    @Override
	    public void onError(String requestId, String errInfo) {
	        if (pendingShareId == null || !pendingShareId.equals(requestId)) {
	            return;
	        }
	        
	        PrisStatistic.logShareResult(topicId, TableClassColumns.WeiboAccountColumn.nameForType(shareType), 0, 6);
	    }
	};
	
	
    // Builds the list header; for a topic it also enables the share button in the title bar.
    private View createHeaderView(String title, String prompt, String coverUrl) {
    	View head;
    	// The cover branch is taken when no plain header is wanted, the title or prompt is
    	// missing, or a cover exists. The BookTopicCell branch needs needHeader, a title and a
    	// prompt, and no cover.
    	if (!needHeader || TextUtils.isEmpty(title) 
    			|| TextUtils.isEmpty(prompt) 
    			|| !TextUtils.isEmpty(coverUrl)) {
    		// With a topic id, the host activity's add_content view becomes the share button. This
    		// needs the fragment to be attached to an activity that contains that view.
    		if (!TextUtils.isEmpty(topicId)) {
        		if (this.listAdapter != null) {
        		    this.listAdapter.setZhuanti(true);
        		}
            	this.shareButton = (TextView)getActivity().findViewById(R.id.add_content);
            	this.shareButton.setVisibility(View.VISIBLE);
            	this.shareButton.setBackgroundDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.but_topbar_share_bg));
            	this.shareButton.setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				// Menu items and listener are set on each click, and the menu is then
        				// shown using the common_container view's size.
        				shareMenu.inflateItems(getShareMenuIds());
        				shareMenu.setShareListener(shareListener);
        				
        				View container = getActivity().findViewById(R.id.common_container);
        				shareMenu.showAtLocation(container, container.getWidth(), container.getHeight(), 0);
        			}
        		});
        	}
    		// Without both a title and a cover no header is built, though the share button above
    		// may still have been enabled.
    		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(coverUrl)) {
    			return null;
    		}
    		head = LayoutInflater.from(this.context).inflate(R.layout.book_topic_head, null);
    		int[] screenSize = PhoneUtil.getScreenSize(context);
    		int newWidth = screenSize[0];
    		// The cover keeps a 500 to 1536 height-to-width ratio at full screen width. On a 1080
    		// px wide screen the height is 1080*500/1536 = 351 by integer division.
    		int newHeight = newWidth*500/1536;
    		UrlImageView cover = (UrlImageView)head.findViewById(R.id.topic_cover);
    		cover.getLayoutParams().height = newHeight;
    		ImageUtilNew.loadImage(this.context, cover, coverUrl);
    		TextView desp = (TextView)head.findViewById(R.id.topic_desp);
    		desp.setText(prompt);
    		this.descText = desp;
    		if (!TextUtils.isEmpty(prompt)) {
    			// Show the expand toggle only when the description exceeds three lines
    			StaticLayout staticLayout = new StaticLayout(prompt, desp.getPaint(), newWidth - Util.dpToPx(this.context, 32.0f), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    			// The StaticLayout above lays out the prompt at the screen width less 32 dp to
    			// count its lines. Past three lines the expand toggle appears, tagged false to
    			// mean collapsed.
    			if (staticLayout.getLineCount() > 3) {
    			    View explore = head.findViewById(R.id.topic_desp_explore);
    			    explore.setVisibility(View.VISIBLE);
    			    explore.setTag(false);
    			    explore.setOnClickListener(this);
    			}
    		} else {
    			// With no prompt, the whole description area is hidden.
    			View descContainer = head.findViewById(R.id.topic_desp_container);
    			descContainer.setVisibility(View.GONE);
    		}
    	} else {
    		// Plain header: a BookTopicCell bound without a Subscribe, with its image hidden and
    		// no line limits on the title and prompt.
    		BookTopicCell headView =  (BookTopicCell)LayoutInflater.from(this.context).inflate(R.layout.book_topic_cell, null);
    		head = headView;
    		headView.bind(null, title, prompt, false);
    		headView.setImageVisiable(false);
    		headView.setBackgroundResource(R.drawable.tile_zhuanti_head_bg);
    		headView.setTitleMaxLines(Integer.MAX_VALUE);
    		headView.setPromptMaxLines(Integer.MAX_VALUE);
    	}
    	return head;
    }
}
