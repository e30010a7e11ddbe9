package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.netease.pris.atom.data.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import host.StandIn;
import server.StandInServer;

/** Shared links opened from outside: ContentShareActivity opens each type's screen and closes; a malformed one opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class ShareUriTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(); // the app's request bases are fixed by the first request of the run
        server.start();
        StandIn.pointAppAt(server.url());
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Opens the link as the system hands it to the exported VIEW activity and returns what that started. */
    private static Intent open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ContentShareActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ContentShareActivity share = Robolectric.buildActivity(ContentShareActivity.class, view).setup().get();
        assertTrue(share.isFinishing());
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent started) {
        return started.getComponent().getClassName();
    }

    @Test
    public void eachTypeOpensItsScreenAndAMalformedLinkNothing() {
        Intent book = open("samplereaderuri://type=2&entryid=epub01");
        assertEquals(BookInfoActivity.class.getName(), screen(book));
        assertEquals("epub01", ((Subscribe) book.getParcelableExtra("extra_subscribe")).getId());

        Intent page = open("samplereaderuri://type=3&url=http://h5.example/p");
        assertEquals(BrowserActivity.class.getName(), screen(page));
        assertEquals("http://h5.example/p", page.getStringExtra("extra_url"));
        Intent pack = open("samplereaderuri://type=4&entryid=by7");
        assertEquals(BaoyuePackageDetailActivity.class.getName(), screen(pack));
        assertEquals("by7", pack.getStringExtra("baoyue_package_id"));

        assertEquals(BaoyueSpecialActivity.class.getName(), screen(open("samplereaderuri://type=5")));
        Intent store = open("samplereaderuri://type=6");
        assertEquals(MainGridActivity.class.getName(), screen(store));
        assertEquals(MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1001).getExtras().toString(),
                store.getExtras().toString());
        Intent shelf = open("samplereaderuri://type=7");
        assertEquals(MainGridActivity.createIntent(RuntimeEnvironment.getApplication(), 1000).getExtras().toString(),
                shelf.getExtras().toString());
        Intent duiba = open("samplereaderuri://type=10&dbredirect=x");
        assertEquals(DuibaActivity.class.getName(), screen(duiba));
        assertEquals("type=10&dbredirect=x", duiba.getStringExtra("currentUrl"));

        assertNull(open("samplereaderuri://type=book&entryid=epub01"));
        assertNull(open("samplereaderuri://entryid=epub01"));
        assertNull(open("samplereaderuri://type=2"));
    }

    @Test
    public void actionLinksOpenTheBookAndThePageTheyName() {
        Intent book = open("nereader://reader.example/v1?type=200&id=epub01");
        assertEquals(BookInfoActivity.class.getName(), screen(book));
        assertEquals("epub01", ((Subscribe) book.getParcelableExtra("extra_subscribe")).getId());

        Intent page = open("nereader://reader.example/v1?type=1&url=http://h5.example/p");
        assertEquals(BrowserActivity.class.getName(), screen(page));
        assertEquals("http://h5.example/p", page.getStringExtra("extra_url"));
        // a url with its own query comes encoded, and opens as it was given
        Intent encoded = open("nereader://reader.example/v1?type=1&url=http%3A%2F%2Fh5.example%2Fp%3Fa%3D1%26b%3D2");
        assertEquals("http://h5.example/p?a=1&b=2", encoded.getStringExtra("extra_url"));
    }
}
