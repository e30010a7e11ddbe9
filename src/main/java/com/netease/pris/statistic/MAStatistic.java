package com.netease.pris.statistic;

import android.content.Context;

import com.netease.eventstatis.EventStatisManager;
import com.netease.mobidroid.DATracker;
import com.netease.service.pris.PRISService;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics facade of the app. Point events ("a7-2" and the like, with their values) go to the
 * point table of EventStatisManager; action/category/label events and the named UI events go to
 * the DA tracker. Nothing is reported before DAManager has opened the trackers, which happens
 * only after the user agreed to the app protocol.
 */
public class MAStatistic {

    public static void trackPoint(String code, String... values) {
        if (DAManager.isOpened() && code != null) {
            EventStatisManager.trackWithPointNo(code, values == null ? new String[0] : values);
        }
    }

    public static void trackTopic(boolean special, String title) {
        trackNamed(special ? "special_topic" : "topic", title);
    }

    public static void logEvent(String code, String... values) {
        trackPoint(code, values);
    }

    public static void trackEvent(String code, String... values) {
        trackPoint(code, values);
    }

    public static void onEvent(String code, String... values) {
        trackPoint(code, values);
    }

    public static void reportEvent(String code, String... values) {
        trackPoint(code, values);
    }

    public static void trackBaoyueEnter(String code, String... values) {
        trackPoint(code, values);
    }

    public static void trackTabStay(String code, String... values) {
        trackPoint(code, values);
    }

    public static void trackBaoyueSort(String code, String... values) {
        trackPoint(code, values);
    }

    public static void trackBookClick(String code, Object... values) {
        String[] v = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            v[i] = String.valueOf(values[i]);
        }
        trackPoint(code, v);
    }

    public static void trackTimerEvent(String code) {
        if (DAManager.isOpened()) {
            EventStatisManager.trackTimer(code);
        }
    }

    public static void trackCustomEvent(String action, String category, String label) {
        DATracker tracker = tracker();
        if (tracker != null && action != null) {
            tracker.trackEvent(action, category, label);
        }
    }

    public static void reportDaEvent(String action, String category, String label) {
        trackCustomEvent(action, category, label);
    }

    public static void logDaEvent(String action, String category, String label) {
        trackCustomEvent(action, category, label);
    }

    public static void logClickEvent(String action, String category, String label) {
        trackCustomEvent(action, category, label);
    }

    /** Binds the trackers to the signed-in account. */
    public static void updateUser(Context context) {
        if (DAManager.isOpened()) {
            EventStatisManager.loginUser(PRISService.getInstance().getResolvedAccount());
        }
    }

    public static void updateUserForActivity(Context context) {
        updateUser(context);
    }

    /** Called from each screen's onResume: the trackers resume sending. */
    public static void noOp() {
        onActivityResume();
    }

    public static void onActivityResume() {
        if (DAManager.isOpened()) {
            EventStatisManager.resumeStatis();
        }
    }

    public static void onActivityPause() {
        uploadStatis();
    }

    public static void uploadStatis() {
        if (DAManager.isOpened()) {
            EventStatisManager.uploadStatis();
        }
    }

    public static void trackCommentLikeClick(Object... args) {
        trackNamed("trackCommentLikeClick", args);
    }

    public static void trackCommentUsernameClick(Object... args) {
        trackNamed("trackCommentUsernameClick", args);
    }

    public static void trackSelfCicleItemClick(Object... args) {
        trackNamed("trackSelfCicleItemClick", args);
    }

    public static void logBaoyueDetail(Object... args) {
        trackNamed("logBaoyueDetail", args);
    }

    public static void trackCommentTab(Object... args) {
        trackNamed("trackCommentTab", args);
    }

    public static void trackButtonClick(Object... args) {
        trackNamed("trackButtonClick", args);
    }

    public static void trackShareTitle(Object... args) {
        trackNamed("trackShareTitle", args);
    }

    public static void trackNoteEnterClick(Object... args) {
        trackNamed("trackNoteEnterClick", args);
    }

    public static void trackNoteButtonClick(Object... args) {
        trackNamed("trackNoteButtonClick", args);
    }

    public static void trackMusicClick(Object... args) {
        trackNamed("trackMusicClick", args);
    }

    public static void trackBookShare(Object... args) {
        trackNamed("n", args);
    }

    public static void trackCommentAvatarClick(Object... args) {
        trackNamed("trackCommentAvatarClick", args);
    }

    public static void trackResultClick(Object... args) {
        trackNamed("trackResultClick", args);
    }

    public static void trackBookExportNote(Object... args) {
        trackNamed("trackBookExportNote", args);
    }

    public static void onBookGroupDelete(Object... args) {
        trackNamed("onBookGroupDelete", args);
    }

    public static void onSubscribeGroupDelete(Object... args) {
        trackNamed("onSubscribeGroupDelete", args);
    }

    public static void trackAdCenterText(Object... args) {
        trackNamed("trackAdCenterText", args);
    }

    public static void logSelectTalkPicture(Object... args) {
        trackNamed("logSelectTalkPicture", args);
    }

    public static void trackSelfCicleCommentSend(Object... args) {
        trackNamed("trackSelfCicleCommentSend", args);
    }

    public static void trackSelfMasterIconClick(Object... args) {
        trackNamed("trackSelfMasterIconClick", args);
    }

    public static void trackSelfMasterMineShow(Object... args) {
        trackNamed("trackSelfMasterMineShow", args);
    }

    public static void trackSelfMasterOthersShow(Object... args) {
        trackNamed("trackSelfMasterOthersShow", args);
    }

    public static void N(Object... args) {
        trackNamed("N", args);
    }

    public static void trackBdBookSendComment(Object... args) {
        trackNamed("trackBdBookSendComment", args);
    }

    public static void trackAdCenterBanner(Object... args) {
        trackNamed("trackAdCenterBanner", args);
    }

    public static void trackLinkClick(Object... args) {
        trackNamed("trackLinkClick", args);
    }

    public static void trackAdBookText(Object... args) {
        trackNamed("trackAdBookText", args);
    }

    public static void logDeleteGroup(Object... args) {
        trackNamed("logDeleteGroup", args);
    }

    public static void trackChooseBaoyueClick(Object... args) {
        trackNamed("trackChooseBaoyueClick", args);
    }

    public static void trackOpenGroup(Object... args) {
        trackNamed("trackOpenGroup", args);
    }

    public static void trackCloseGroupListClick(Object... args) {
        trackNamed("trackCloseGroupListClick", args);
    }

    public static void trackImportLocalClick(Object... args) {
        trackNamed("trackImportLocalClick", args);
    }

    public static void trackMasterlistFaqClick(Object... args) {
        trackNamed("trackMasterlistFaqClick", args);
    }

    public static void logBaoyueBookClick(Object... args) {
        trackNamed("logBaoyueBookClick", args);
    }

    public static void logBaoyueSort(Object... args) {
        trackNamed("logBaoyueSort", args);
    }

    public static void logSelectionCommentSend(Object... args) {
        trackNamed("logSelectionCommentSend", args);
    }

    public static void logGroupButtonClick(Object... args) {
        trackNamed("logGroupButtonClick", args);
    }

    public static void trackTopicCreateSubmitClick(Object... args) {
        trackNamed("trackTopicCreateSubmitClick", args);
    }

    public static void trackCommentSent(Object... args) {
        trackNamed("trackCommentSent", args);
    }

    public static void trackUserLikeClick(Object... args) {
        trackNamed("trackUserLikeClick", args);
    }

    public static void trackShareMenu(Object... args) {
        trackNamed("trackShareMenu", args);
    }

    public static void trackPreview(Object... args) {
        trackNamed("trackPreview", args);
    }

    public static void trackShareType(Object... args) {
        trackNamed("trackShareType", args);
    }

    public static void trackTopicCreateClick(Object... args) {
        trackNamed("trackTopicCreateClick", args);
    }

    public static void trackTopicListVisit(Object... args) {
        trackNamed("trackTopicListVisit", args);
    }

    public static void trackNoteShareClick(Object... args) {
        trackNamed("trackNoteShareClick", args);
    }

    public static void trackNoteDeleteClick(Object... args) {
        trackNamed("trackNoteDeleteClick", args);
    }

    public static void trackNoteOutputClick(Object... args) {
        trackNamed("trackNoteOutputClick", args);
    }

    public static void trackEndGuessInterestShow(Object... args) {
        trackNamed("trackEndGuessInterestShow", args);
    }

    public static void trackLauchSkipClick(Object... args) {
        trackNamed("trackLauchSkipClick", args);
    }

    public static void trackNoteItemRefresh(Object... args) {
        trackNamed("trackNoteItemRefresh", args);
    }

    public static void trackNoteBookItemClick(Object... args) {
        trackNamed("trackNoteBookItemClick", args);
    }

    public static void trackToastShow(Object... args) {
        trackNamed("trackToastShow", args);
    }

    public static void logCommentInputClick(Object... args) {
        trackNamed("logCommentInputClick", args);
    }

    public static void trackShareReadClick(Object... args) {
        trackNamed("c", args);
    }

    public static void trackBookShareTo(Object... args) {
        trackNamed("d", args);
    }

    public static void trackDetailButtonClick(Object... args) {
        trackNamed("e", args);
    }

    public static void trackAuthorClick(Object... args) {
        trackNamed("g", args);
    }

    public static void trackShareChannel(Object... args) {
        trackNamed("h", args);
    }

    public static void trackAuthorizerClick(Object... args) {
        trackNamed("l", args);
    }

    public static void trackBookBaoyueClick(Object... args) {
        trackNamed("p", args);
    }

    public static void trackMoreShareBookClick(Object... args) {
        trackNamed("o", args);
    }

    public static void trackCommentSendSuccess(Object... args) {
        trackNamed("m", args);
    }

    public static void trackTopicDiscussLikeClick(Object... args) {
        trackNamed("trackTopicDiscussLikeClick", args);
    }

    public static void logRecommendItemClick(Object... args) {
        trackNamed("logRecommendItemClick", args);
    }

    public static void logGroupItemClick(Object... args) {
        trackNamed("logGroupItemClick", args);
    }

    public static void logBookItemClick(Object... args) {
        trackNamed("logBookItemClick", args);
    }

    public static void trackManageSelectBook(Object... args) {
        trackNamed("trackManageSelectBook", args);
    }

    public static void trackPinToTop(Object... args) {
        trackNamed("trackPinToTop", args);
    }

    public static void trackUnpinFromTop(Object... args) {
        trackNamed("trackUnpinFromTop", args);
    }

    public static void trackCancelNotify(Object... args) {
        trackNamed("trackCancelNotify", args);
    }

    public static void trackRenameGroup(Object... args) {
        trackNamed("trackRenameGroup", args);
    }

    public static void trackSubsOrderManage(Object... args) {
        trackNamed("trackSubsOrderManage", args);
    }

    public static void trackSubsManage(Object... args) {
        trackNamed("trackSubsManage", args);
    }

    public static void trackBaoyueManage(Object... args) {
        trackNamed("trackBaoyueManage", args);
    }

    public static void logLocalBookFilterClick(Object... args) {
        trackNamed("logLocalBookFilterClick", args);
    }

    public static void logGroupFilterClick(Object... args) {
        trackNamed("logGroupFilterClick", args);
    }

    public static void logBaoyueFilterClick(Object... args) {
        trackNamed("logBaoyueFilterClick", args);
    }

    public static void trackMoveToShelf(Object... args) {
        trackNamed("trackMoveToShelf", args);
    }

    public static void logZoneBookClick(Object... args) {
        trackNamed("logZoneBookClick", args);
    }

    public static void logGroupClick(Object... args) {
        trackNamed("logGroupClick", args);
    }

    public static void logBookClick(Object... args) {
        trackNamed("logBookClick", args);
    }

    public static void trackGroupPopupClose(Object... args) {
        trackNamed("trackGroupPopupClose", args);
    }

    public static void trackCreateGroup(Object... args) {
        trackNamed("trackCreateGroup", args);
    }

    public static void trackSearchType(Object... args) {
        trackNamed("trackSearchType", args);
    }

    public static void trackSearchSubmit(Object... args) {
        trackNamed("trackSearchSubmit", args);
    }

    public static void trackLoadMore(Object... args) {
        trackNamed("trackLoadMore", args);
    }

    public static void trackSortFilter(Object... args) {
        trackNamed("trackSortFilter", args);
    }

    public static void trackChannelFilter(Object... args) {
        trackNamed("trackChannelFilter", args);
    }

    public static void trackSearchFilterClick(Object... args) {
        trackNamed("trackSearchFilterClick", args);
    }

    public static void trackLabelClick(Object... args) {
        trackNamed("trackLabelClick", args);
    }

    public static void trackTopicClick(Object... args) {
        trackNamed("trackTopicClick", args);
    }

    public static void trackBookNoteItemClick(Object... args) {
        trackNamed("trackBookNoteItemClick", args);
    }

    public static void trackImportLocalBook(Object... args) {
        trackNamed("trackImportLocalBook", args);
    }

    public static void trackWifiTransfer(Object... args) {
        trackNamed("trackWifiTransfer", args);
    }

    public static void trackSwitchToCoverMode(Object... args) {
        trackNamed("trackSwitchToCoverMode", args);
    }

    public static void trackSwitchToListMode(Object... args) {
        trackNamed("trackSwitchToListMode", args);
    }

    public static void trackBookManage(Object... args) {
        trackNamed("trackBookManage", args);
    }

    public static void logViewProfile(Object... args) {
        trackNamed("logViewProfile", args);
    }

    public static void trackGroupDialogClose(Object... args) {
        trackNamed("trackGroupDialogClose", args);
    }

    public static void reportSearchLocalBook(Object... args) {
        trackNamed("reportSearchLocalBook", args);
    }

    public static void reportSearchSpecialTopic(Object... args) {
        trackNamed("reportSearchSpecialTopic", args);
    }

    public static void reportSearchLabel(Object... args) {
        trackNamed("reportSearchLabel", args);
    }

    public static void reportShareListBookClick(Object... args) {
        trackNamed("reportShareListBookClick", args);
    }

    public static void logSearchLocalBook(Object... args) {
        trackNamed("logSearchLocalBook", args);
    }

    public static void logSearchTopic(Object... args) {
        trackNamed("logSearchTopic", args);
    }

    public static void logSearchLabel(Object... args) {
        trackNamed("logSearchLabel", args);
    }

    public static void logShareListClick(Object... args) {
        trackNamed("logShareListClick", args);
    }

    public static void logShelfMenuClick(Object... args) {
        trackNamed("logShelfMenuClick", args);
    }

    public static void logShelfSearchClick(Object... args) {
        trackNamed("logShelfSearchClick", args);
    }

    public static void logReadHistoryClick(Object... args) {
        trackNamed("logReadHistoryClick", args);
    }

    public static void logShelfFilterClick(Object... args) {
        trackNamed("logShelfFilterClick", args);
    }

    public static void trackBottomClickSelf(Object... args) {
        trackNamed("trackBottomClickSelf", args);
    }

    public static void trackAd(Object... args) {
        trackNamed("trackAd", args);
    }

    public static void trackDeleteGroupConfirm(Object... args) {
        trackNamed("bb", args);
    }

    public static void trackDeleteGroupBooksChecked(Object... args) {
        trackNamed("K", args);
    }

    public static void trackDeleteGroupWithBooks(Object... args) {
        trackNamed("bd", args);
    }

    public static void trackDeleteGroupKeepBooks(Object... args) {
        trackNamed("bc", args);
    }

    private static DATracker tracker() {
        return DAManager.isOpened() ? DATracker.getInstance() : null;
    }

    /** A UI event named by its method, with its arguments as arg0, arg1... */
    private static void trackNamed(String name, Object... args) {
        DATracker tracker = tracker();
        if (tracker == null) {
            return;
        }
        Map<String, String> props = new HashMap<String, String>();
        for (int i = 0; args != null && i < args.length; i++) {
            props.put("arg" + i, String.valueOf(args[i]));
        }
        tracker.trackEvent(name, props);
    }
}
