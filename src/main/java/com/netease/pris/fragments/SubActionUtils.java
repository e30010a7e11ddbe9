/*
 * Routes taps on store categories, ad entries and subscriptions to the screen or service that
 * matches their action code. openCategory first swaps an ad wrapper for the category it carries,
 * logs statistics and gives the ad handler a chance to take the click; otherwise it switches on
 * getPAction to start an activity, a service call or a dialog. It returns false for a null
 * category or action 0 and true in every other path. isSupportedAction answers from its own fixed
 * list of codes, and openItem sends a SubCenterCategory to openCategory and a Subscribe to a
 * reader or subscription screen.
 */
package com.netease.pris.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.netease.activity.util.ActivityUtil;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.library.ui.store.BookDiscountActvity;
import com.netease.library.ui.store.BookListActivity;
import com.netease.library.ui.store.BookRankingActivity;
import com.netease.library.ui.store.BundleSaleActivity;
import com.netease.pris.PRISAPI;
import com.netease.pris.activity.BaoyuePackageDetailActivity;
import com.netease.pris.activity.BaoyueSpecialActivity;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.activity.DuibaActivity;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.WonderfulCommentActivity;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.communication.util.CommonRouterUtil;
import com.netease.pris.mall.view.activity.BookCategoryDetailActivity;
import com.netease.pris.mall.view.activity.BookstoreDetailActivity;
import com.netease.pris.mall.view.activity.BookstoreDistountDetailActivity;
import com.netease.pris.mall.view.activity.MallCommonListActivity;
import com.netease.pris.mall.view.activity.MallShareBookListActivity;
import com.netease.pris.mall.view.activity.MallUserListActivity;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;
import com.netease.pris.task.MainGridUtil;
import com.netease.pris.util.IntentUtils;
import com.netease.service.pris.PRISService;
import com.netease.social.activity.UserHomePageActivity;
import com.netease.update.CheckVersionService;

public class SubActionUtils
{
    /**
     * Same as the three-argument form with requestCode -1.
     */
    public static boolean openCategory(Activity activity, SubCenterCategory category)
    {
        return openCategory(activity, category, -1);
    }

    public static boolean openCategory(final Activity activity, SubCenterCategory category,
            int requestCode)
    {
        // A null category returns false at once, with no statistics and no navigation.
        boolean isHandled = category != null;
        if (isHandled)
        {
            // An ad that wraps an AdItemEx is replaced by the category it carries (its JSON). All
            // later statistics and dispatch use the inner category.
            if (category.isFromAd() && category.getAdItem() instanceof AdItemEx
                    && ((AdItemEx) category.getAdItem()).getJson() != null)
            {
                category = new SubCenterCategory(((AdItemEx) category.getAdItem()).getJson());
            }

            // Action 4167 is logged for every non-null category, ad or not, before any dispatch;
            // openItem logs the same code for Subscribe items.
            PrisStatistic.logAction(4167, category.getSTag(),
                    category.getUrl(), category.getPAction(), category.getParam2());

            if (category.isFromAd())
            {
                // 广告的统计
                MAStatistic.trackAd(category.getStatisticId(), category.getTitle(), true);
                // If the ad handler takes the click, the action switch and recordAdClick are
                // skipped; a channel request is sent only when the ad has an id and the user is
                // logged in, and the method returns true.
                if (PrisAdUtil.handleAdItemClick(activity, category.getAdItem())) {
                    AdItem adItem = category.getAdItem();
                    if (adItem != null && adItem.getId() != null && PRISService.getInstance().isLoggedIn()) {
                        PRISAPI.getInstance().submitChannelRequest(adItem.getId());
                    }
                    return isHandled;
                }
            }
            else
            {
                // Non-ad categories send their DA click event when one is attached.
                DAEvent event = category.getDaClick();
                if (event != null)
                {
                    MAStatistic.trackEvent(event.getAction(), event.getCategory(), event.getLabel());
                }
            }

            // The category URL is the parameter for most actions; many cases below open nothing
            // when it is empty but still count as handled.
            String actionParam = category.getUrl();
            switch (category.getPAction())
            {
                // The only case that returns false for a non-null category; it also skips
                // recordAdClick.
                case 0:
                    return false;
                case 1:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BrowserActivity.startBrowser(activity, actionParam, 0, 40);
                    }
                    break;
                // Action 101 opens nothing but still reaches recordAdClick and returns true.
                case 101:
                    break;
                // Actions 110/111 and 116/117 open the same list screen and differ only in the
                // final flag, false here and true for 116/117.
                case 110:
                case 111:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        MallCommonListActivity.startWithHeader(activity, category.getTitle(),
                                actionParam, false);
                    }
                    break;
                case 112:
                case 113:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookCategoryDetailActivity.start(activity, actionParam,
                                category.getTitle(), category.getCategoryParam());
                    }
                    break;
                case 114:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        MallCommonListActivity.startWithType(activity, category.getTitle(),
                                actionParam, 0);
                    }
                    break;
                // Same screen as 114 with type 3 instead of 0.
                case 115:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        MallCommonListActivity.startWithType(activity, category.getTitle(),
                                actionParam, 3);
                    }
                    break;
                case 116:
                case 117:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        MallCommonListActivity.startWithHeader(activity, category.getTitle(),
                                actionParam, true);
                    }
                    break;
                case 118:
                    // Unlike its neighbours, 118 starts even when actionParam is empty.
                    BaoyueSpecialActivity.start(activity, actionParam);
                    break;
                // Tries the URL, then PId, then the secondary id, and opens the first non-empty
                // one; for example an empty URL with PId "42" opens package "42". If all three are
                // empty nothing opens.
                case 120:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BaoyuePackageDetailActivity.openByUrl(activity, actionParam);
                        break;
                    }
                    if (!TextUtils.isEmpty(category.getPId()))
                    {
                        BaoyuePackageDetailActivity.open(activity, category.getPId());
                        break;
                    }
                    if (!TextUtils.isEmpty(category.getSecondaryId()))
                    {
                        BaoyuePackageDetailActivity.open(activity, category.getSecondaryId());
                    }
                    break;
                case 200:
                {
                	// Nothing opens when the category cannot be converted to a Subscribe.
                	Subscribe sub = category.toSubscribe();
                	if (sub != null) {
                		SubsInfoActivity.launch(activity, sub);
                	}
                	break;
                }
                case 203:
                    // Passes getUrl without an emptiness check.
                    MallUserListActivity.start(activity, category.getTitle(), category.getUrl());
                    break;
                // Actions 204 and 208 both open the user page for PId.
                case 204:
                    UserHomePageActivity.startWithUserId(activity, category.getPId());
                    break;
                case 206:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookstoreDetailActivity.start(activity, category.getTitle(), actionParam, 206);
                    }
                    break;
                case 207:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookstoreDetailActivity.start(activity, category.getTitle(), actionParam, 207);
                    }
                    break;
                case 208:
                    UserHomePageActivity.startWithUserId(activity, category.getPId());
                    break;
                case 210:
                    MessageDetails.start(activity, category.getPId(), 0);
                    break;
                case 211:
                    CheckVersionService.start(activity, true);
                    break;
                case 212:
                    MallShareBookListActivity.start(activity, null);
                    break;
                case 213:
                    DuibaActivity.startWithCurrentUrl(activity, actionParam);
                    break;
                // Any exception from starting the URI intent is swallowed, so a URI that cannot be
                // resolved leaves the user on the current screen and the call still returns true.
                case 300:
                    try
                    {
                        if (!TextUtils.isEmpty(actionParam))
                            IntentUtils.startByUri(activity, actionParam);
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                case 450:
                case 451:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookstoreDistountDetailActivity.start(activity, category.getTitle(),
                                actionParam);
                    }
                    break;
                case 452:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookDiscountActvity.start(activity, actionParam);
                    }
                    break;
                case 453:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BundleSaleActivity.start(activity, actionParam);
                    }
                    break;
                case 460:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookRankingActivity.start(activity, actionParam);
                    }
                    break;
                case 461:
                    if (!TextUtils.isEmpty(actionParam))
                    {
                        BookListActivity.start(activity, actionParam);
                    }
                    break;
                case 463:
                	WonderfulCommentActivity.start((Context) activity);
                    break;
                // OpenBookTools needs the activity's content view; without it nothing opens. A
                // Subscribe of type 8 is built from PId to supply the id and the audio-book flag.
                case 500:
                {
                    View view = activity.findViewById(android.R.id.content);
                    if (view != null) {
                        OpenBookTools openBookTools = new OpenBookTools(activity, view);
                        Subscribe sub = new Subscribe(category.getPId(), null, 8);
                        openBookTools.openBook(sub.getId(), sub.isAudioBook(), 0);
                    }
                    break;
                }
                case 501:
                    BrowserActivity.startByTypeWithStat(activity, 1, null, 1);
                    break;
                case 502:
                    ModuleServiceManager.getInstance().getReadBookService().openPushBook(activity, category.getPId());
                    break;
                // PId is used as the tag, with the secondary id as fallback when PId is empty.
                case 800:
                {
                    String mallTag = category.getPId();
                    if (TextUtils.isEmpty(mallTag))
                    {
                        mallTag = category.getSecondaryId();
                    }
                    
                    CommonRouterUtil.openAudioBook(mallTag, false, 0, false);
                    break;
                }
                // Unrecognised codes show dialog 31; the listener checks the same request code,
                // and only the positive button starts the version check. This path returns true
                // and skips recordAdClick.
                default:
                    MainGridUtil.showMainGridDialog(activity, 31,
                            new CustomAlertDialog.DialogListener() {
                                @Override
                                public void onResult(int which, int requestCode,
                                        boolean checked) {
                                    switch (requestCode) {
                                        case 31:
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                CheckVersionService.start(activity, true);
                                            }
                                            break;
                                    }
                                }
                            });
                    return true;
            }

            // Reached by every case that breaks out of the switch, not by action 0, unknown codes
            // or ad clicks taken by the ad handler.
            PrisAdManager.recordAdClick(category.getAdItem(), 1);
        }
        return isHandled;
    }

    /**
     * The list is independent of openCategory's switch; for example 100 returns true here while
     * openCategory sends 100 to its default dialog.
     */
    public static boolean isSupportedAction(int action)
    {
        switch (action)
        {
            case 1:
            case 100:
            case 101:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 120:
            case 199:
            case 200:
            case 201:
            case 202:
            case 210:
            case 211:
            case 212:
            case 300:
            case 450:
            case 451:
            case 452:
            case 453:
            case 460:
            case 461:
            case 463:
            case 500:
            case 501:
            case 502:
            case 600:
            case 800:
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Null items and types other than SubCenterCategory and Subscribe are ignored.
     */
    public static void openItem(Activity activity, Object item)
    {
        if (item != null)
        {
            if (item instanceof SubCenterCategory)
            {
                SubCenterCategory subCenterCategory = (SubCenterCategory) item;
                openCategory(activity, subCenterCategory);
            
                // The group-key statistic is sent after openCategory regardless of its return
                // value.
                if (!TextUtils.isEmpty(subCenterCategory.getGroupKey()))
                {
                    MAStatistic.trackBaoyueEnter(subCenterCategory.getGroupKey(), subCenterCategory.getGroupArgs());                
                }
            }
            else if (item instanceof Subscribe)
            {
                Subscribe subs = (Subscribe) item;
                
                // Codes 500 and 502 go through the read-book service by subscription id; every
                // other code opens the subscription screen.
                if (subs.getPAction() == 500) {
                	ModuleServiceManager.getInstance().getReadBookService().openBook(activity, subs.getId());
                } else if(subs.getPAction() == 502) {
                    ModuleServiceManager.getInstance().getReadBookService().openPushBook(activity, subs.getId());
                } else {
                	ActivityUtil.openSubscribe(activity, subs);
                }
                // Logs action code 200 for book subscriptions and 199 for the rest, next to the
                // same 4167 event openCategory uses.
                PrisStatistic.logAction(4167, subs.getSTag(),
                		subs.getId(), subs.isBookStatus()?200:199, subs.getModuleName());                
                if (!TextUtils.isEmpty(subs.getEventId()))
                {
                    MAStatistic.trackBaoyueEnter(subs.getEventId(), subs.getEventParams());
                }
            }
        }
    }
}
