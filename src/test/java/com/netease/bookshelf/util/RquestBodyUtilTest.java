package com.netease.bookshelf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.netease.bookshelf.model.ShelfItemData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The shelf's group save body (sent after each shelf edit): a group's books carry its id and name, local books stay off the server. */
@RunWith(RobolectricTestRunner.class)
public class RquestBodyUtilTest {

    private static ShelfItemData book(String id, boolean local) {
        ShelfItemData b = new ShelfItemData();
        b.setBookId(id);
        b.setLocked(local);
        b.setStatus(0);
        return b;
    }

    @Test
    public void groupedBooksCarryTheirGroupAndLocalBooksAreLeftOut() throws Exception {
        ShelfItemData inGroup = book("audio01", false);
        inGroup.setGrouped(true);
        inGroup.setGroupKey("g1");
        inGroup.setDisplayName("收藏");
        ShelfItemData group = new ShelfItemData();
        group.setGroup(true);
        group.setChildren(Arrays.asList(inGroup, book("local-in-group", true)));

        JSONArray body = new JSONArray(RquestBodyUtil.buildRequestBody(
                Arrays.asList(book("epub01", false), group, book("local-novel", true))));

        assertEquals(2, body.length());
        assertEquals("epub01", body.getJSONObject(0).getString("id"));
        assertFalse(body.getJSONObject(0).has("groupId"));
        assertEquals("audio01", body.getJSONObject(1).getString("id"));
        assertEquals("g1", body.getJSONObject(1).getString("groupId"));
        assertEquals("收藏", body.getJSONObject(1).getString("groupName"));
    }
}
