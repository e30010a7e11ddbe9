package com.netease.pris.social;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.pris.social.data.AppUserActionInfo;
import com.netease.pris.social.data.AppUserCommentInfo;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserInfo;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.social.data.PrivateMessageInfo;
import com.netease.pris.social.db.ManagerSocialMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Screen;
import host.StandIn;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The social API (SocialService and its transactions) against the stand-in, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class SocialServiceJobTest {
    private StandInServer server;
    /** What each callback gave, by request id. */
    private final Map<Integer, Object> results = new HashMap<>();
    private final SocialCallback callback = new SocialCallback() {
        @Override
        public void onUserLevelLoaded(int id, AppUserInfo user, AppLevelPromptInfo level) {
            results.put(id, user);
        }

        @Override
        public void onUserActionUpdated(int id, boolean isFollow, AppUserActionInfo actions, String error) {
            results.put(id, actions);
        }

        @Override
        public void onUserFollowed(int id, AppUserFriendFollowInfo info) {
            results.put(id, info);
        }

        @Override
        public void onFriendFollowListLoaded(int id, int code, List<AppUserFriendFollowInfo> friends) {
            results.put(id, friends);
        }

        @Override
        public void onMessageSent(int id, PrivateMessageInfo message, AppPromptInfo prompt, String title) {
            results.put(id, message);
        }

        @Override
        public void onMessagesLoaded(int id, int code, String title, List<PrivateMessageInfo> messages) {
            results.put(id, messages);
        }

        @Override
        public void onCommentPosted(int id, AppUserCommentInfo comment, AppPromptInfo prompt, boolean quoted) {
            results.put(id, comment);
        }

        @Override
        public void onPromptUpdated(int id, AppPromptInfo prompt) {
            results.put(id, "praised");
        }

        @Override
        public void onCommentsLoaded(int id, boolean more, List<AppUserCommentInfo> comments, String error) {
            results.put(id, comments);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start();
        StandIn.pointAppAt(server.url());
        SocialService.getInstance().addCallback(callback);
    }

    @After
    public void tearDown() {
        SocialService.getInstance().removeCallback(callback);
        server.shutdown();
    }

    @SuppressWarnings("unchecked")
    private <T> T result(int requestId) {
        assertTrue("no answer; the stand-in answered " + server.requests(), Screen.waitFor(() -> results.containsKey(requestId)));
        return (T) results.get(requestId);
    }

    @Test
    public void profileTimelineFriendsMessagesAndComments() {
        AppUserInfo peer = result(SocialService.fetchUserInfo("20002"));
        assertEquals("江边客", peer.getDisplayName());
        AppUserActionInfo timeline = result(SocialService.requestUserActions("20002"));
        AppActionInfo first = timeline.getActionList().get(0);
        assertEquals("第三夜的故事让我想起老家。", first.getCommentInfo().getComment()); // 20002's newest comment

        result(SocialService.followUser("20002")); // 20002 follows me already: now friends
        List<AppUserFriendFollowInfo> friends = result(SocialService.fetchFriends());
        assertEquals("20002", friends.get(0).getUserId());

        PrivateMessageInfo sent = result(SocialService.sendPrivateMessage("20002", new PrivateMessageInfo("明天江边见。"), null));
        List<PrivateMessageInfo> talk = result(SocialService.requestMessageList("20002"));
        assertEquals(sent.getPmId(), talk.get(talk.size() - 1).getPmId());
        assertEquals("明天江边见。", talk.get(talk.size() - 1).getContent());

        AppUserCommentInfo posted = result(SocialService.postReply("txt01", 2, "灯下读完了。", null, null));
        result(SocialService.praiseComment(2, "txt01", posted.getCommentId(), null));
        List<AppUserCommentInfo> comments = result(SocialService.requestComments("txt01", 2));
        assertEquals("灯下读完了。", comments.get(0).getComment());
        assertEquals(1, comments.get(0).getLikes());
        assertTrue(comments.get(0).isPraised());
    }

    @Test
    public void aStoredMessageKeepsItsAttachment() {
        assertTrue(StandIn.signIn());
        ManagerSocialMessage.insertMessage("20002", new PrivateMessageInfo("看看这个。", new Subscribe("src01")));
        PrivateMessageInfo stored = ManagerSocialMessage.queryMessages("20002", 0, 0).get(0);
        assertEquals(PrivateMessageInfo.TYPE_SRC, stored.getMessageType());
        assertNotNull(stored.getSource());
    }
}
