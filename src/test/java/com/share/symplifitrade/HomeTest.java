/*
 * Exercises the logged-in home screen through Robolectric: its tip list, tabs, search, ad slider,
 * image cache and details list. Each test first seeds the backend, usually through the inherited
 * loggedIn, then opens a screen and polls with idleUntil, because loads and usage reports finish
 * on later looper turns. The private helpers read what the screen shows. rows scrolls the
 * RecyclerView so each holder is bound before it is read, remarks snapshots the reported usage
 * remarks under their lock, and colour samples an image's top-left pixel. serveHttpsFromStandIn
 * installs a process-wide https handler that fetches the same address over http.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.symplifitrade.Utils.Cache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.HttpsURLConnection;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends WithService {

    @Test
    public void homeShowsAccountTipsAndReportedTabs() {
        // loggedIn returns the backend account, so the test can change it directly afterwards.
        Backend.Account a = loggedIn("9876500001", "asha@example.com");
        synchronized (backend) {
            // Three days ahead less one minute makes the remaining-day count read 3, not 4. The
            // write holds the backend's monitor, as every direct edit of backend state in these
            // tests does.
            a.expiry = System.currentTimeMillis() + 3 * 86400000L - 60000;
        }
        MainActivity home = home();
        // The label is filled only after the account details load, so the test waits for it
        // instead of reading it at once.
        idleUntil(() -> text(home, R.id.rem_days).equals("RemainingDays :3"));
        assertEquals("Demo User", text(home, R.id.usertype));
        // The same count is stored in the session preferences and read back through a fresh
        // Symplify instance.
        assertEquals("3", new Symplify(app).getUserDetails().get("RemainingDays"));
        // The expected order is the list's display order; rows() binds every position, so
        // off-screen rows are included too.
        assertEquals(Arrays.asList("BANKNIFTY 48000 PE", "RELIANCE", "NIFTY 22500 CE", "TATASTEEL", "INFY", "GOLD APR FUT"), shown(home));

        int[] tabs = {R.id.txt_level, R.id.txt_contact, R.id.txt_donate, R.id.txt_latest};
        int active = app.getColor(R.color.Tab_Active);
        // For each tapped tab, exactly one label carries the active colour: the tapped one.
        for (int tab : tabs) {
            tap(home, tab);
            for (int other : tabs)
                assertEquals(other == tab, ((TextView) home.findViewById(other)).getCurrentTextColor() == active);
        }
        // Each tab reports its own usage remark. The reports arrive asynchronously, so the test
        // waits until all four are present, in any order.
        idleUntil(() -> remarks().containsAll(Arrays.asList("NCDEX", "Contact", "Donote", "Tips")));
        WebView donate = home.findViewById(R.id.webview_donote);
        // The donate tab loads the donote_url string resource into its WebView.
        assertEquals(home.getString(R.string.donote_url), shadowOf(donate).getLastLoadedUrl());
    }

    @Test
    public void searchFieldAndSearchIntentListOnlyMatchingTips() {
        loggedIn("9876500002", "asha@example.com");
        MainActivity home = home();
        // Typing the query leaves four of the six tips, although none of the headings contains it.
        type(home, R.id.et_search, "buy");
        assertEquals(Arrays.asList("BANKNIFTY 48000 PE", "RELIANCE", "NIFTY 22500 CE", "GOLD APR FUT"), shown(home));
        // A second MainActivity launched with ACTION_SEARCH applies the query from the
        // SearchManager.QUERY extra, and reports the search as usage.
        MainActivity searched = open(MainActivity.class,
                new Intent(app, MainActivity.class).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SELL"));
        assertEquals(Arrays.asList("INFY"), shown(searched));
        idleUntil(() -> remarks().contains("Tip Searched"));
    }

    @Test
    public void sliderPagesOpenTheirAdsWebsite() {
        loggedIn("9876500003", "asha@example.com");
        // imageSlider is static on AppController and outlives a test, so it is cleared before the
        // home screen fills it again.
        AppController.imageSlider.clear();
        MainActivity home = home();
        idleUntil(() -> AppController.imageSlider.size() == 2);
        assertEquals("https://www.example.org/", AppController.imageSlider.get(0).get("WebsiteName"));
        assertEquals("https://www.example.net/", AppController.imageSlider.get(1).get("WebsiteName"));
        ViewPager pager = home.findViewById(R.id.pager_slider);
        assertEquals(2, pager.getAdapter().getCount());
        // Waits until imageView2 holds an image whose first pixel has the expected colour.
        idleUntil(() -> colour(home.findViewById(R.id.imageView2)) == 0xffe53935);
        // The pager advances by itself. A scroll offset that is a whole multiple of the width
        // means it is resting on a page: width 480 with scrollX 960 gives page 2.
        idleUntil(() -> pager.getWidth() > 0 && pager.getScrollX() % pager.getWidth() == 0);
        int page = pager.getScrollX() / pager.getWidth();
        ImageView shown = null;
        // The visible page is the child whose left edge equals the scroll offset; the other
        // children are neighbouring pages kept off-screen.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i).findViewById(R.id.swipeImageView);
        // Copied into an effectively final local so the lambda below can capture it.
        ImageView image = shown;
        // Each page shows its own image, recognised by the top-left pixel colour expected for that
        // page index.
        idleUntil(() -> colour(image) == (page == 0 ? 0xff43a047 : 0xff1e88e5));
        image.performClick();
        // A click on the image must open that page's WebsiteName with ACTION_VIEW and report an ad
        // click.
        Intent site = nextScreen();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(AppController.imageSlider.get(page).get("WebsiteName"), site.getDataString());
        idleUntil(() -> remarks().contains("Client Advertisement Clicked"));
        // The slider keeps advancing on its own after the click.
        idleUntil(() -> pager.getCurrentItem() != page);
    }

    @Test
    public void sliderCachesEachPageUnderItsOwnPlace() throws Exception {
        loggedIn("9876500004", "asha@example.com");
        AppController.imageSlider.clear();
        MainActivity home = home();
        idleUntil(() -> AppController.imageSlider.size() == 2);
        // Evicting after the first load means the size check below counts only entries written by
        // the direct call.
        Cache.getInstance().getLru().evictAll();
        serveHttpsFromStandIn();
        // The ads are fetched directly from the service, and their addresses are rewritten to
        // https so the handler installed just above serves them.
        JSONArray ads = new JSONObject(call("LoadAdvertisement").replace("http://", "https://")).getJSONArray("Data");
        // getImageSliderResult is private, so it is reached by reflection and invoked on the live
        // screen with the fetched array.
        Method result = MainActivity.class.getDeclaredMethod("getImageSliderResult", JSONArray.class);
        result.setAccessible(true);
        result.invoke(home, ads);
        idleUntil(() -> Cache.getInstance().getLru().size() == 2);
        // Keys are "Home Images " plus the page index, so two pages give two separate entries
        // instead of one entry overwritten.
        assertEquals(0xff43a047, ((Bitmap) Cache.getInstance().getLru().get("Home Images 0")).getPixel(0, 0));
        assertEquals(0xff1e88e5, ((Bitmap) Cache.getInstance().getLru().get("Home Images 1")).getPixel(0, 0));
    }

    @Test
    public void detailsListTipsWithDateHeaders() {
        // The splash screen is opened and its next screen consumed first, so that
        // AppController.AllTips is filled before the details screen reads it.
        open(Splash_Activity.class);
        nextScreen();
        MainActivityDetails_Activity details = open(MainActivityDetails_Activity.class);
        // Each row is read as its date, then "|", then its header's visibility constant.
        List<String> rows = rows(details, row -> text(row, R.id.txt_date) + "|" + row.findViewById(R.id.LL_date).getVisibility());
        assertEquals(6, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String date = AppController.AllTips.get(i).get("TipDate");
            // A header shows on the first row and wherever the date differs from the row above, so
            // consecutive rows with the same date share one header.
            boolean header = i == 0 || !date.equals(AppController.AllTips.get(i - 1).get("TipDate"));
            assertEquals(date + "|" + (header ? View.VISIBLE : View.GONE), rows.get(i));
        }
    }

    @Test
    public void homeTakesPushBroadcastsAndTabsWithoutPhonePermissionQuietly() {
        loggedIn("9876500005", "asha@example.com");
        MainActivity home = activeHome();
        // Sends a pushNotification broadcast to the home screen's local receivers; the test only
        // requires that this causes no failure.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("pushNotification"));
        // The permission is denied after the broadcast and before the tab tap that would need it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Dialogs are counted before the tap, so the check below ignores any dialogs shown
        // earlier.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tap(home, R.id.txt_contact);
        // Idles for one wall-clock second to let any delayed dialog or usage report appear, before
        // asserting that none did.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(remarks().contains("Contact"));
    }

    @Test
    public void closeActivityFinishesAtOnce() {
        // setup drives the activity through create, start and resume; it must already be finishing
        // by the end.
        assertTrue(Robolectric.buildActivity(CloseActivity.class).setup().get().isFinishing());
    }

    private List<String> shown(Activity screen) {
        return rows(screen, row -> text(row, R.id.textView_heading));
    }

    /** Scrolls through the tips list as a user would, reading each row as it is bound. */
    private List<String> rows(Activity screen, Function<View, String> read) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Scrolling to each position forces its holder to be bound, and idling 100 ms lets layout
        // finish. Without this, findViewHolderForAdapterPosition returns null for a row that is
        // off-screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            rows.add(read.apply(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    private List<String> remarks() {
        List<String> remarks = new ArrayList<>();
        // Copies the remarks while holding the usage list's lock, so callers can iterate without
        // racing concurrent writers.
        synchronized (backend.usage) {
            for (java.util.Map<String, String> row : backend.usage) remarks.add(row.get("Remarks"));
        }
        return remarks;
    }

    private static int colour(ImageView image) {
        // Returns 0 while no drawable is set. The colours the tests wait for are opaque, so they
        // never equal 0 and polling continues.
        return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** MainActivity casts ad connections to HttpsURLConnection: serve https addresses from the http stand-in. */
    private static void serveHttpsFromStandIn() {
        try {
            // A JVM accepts setURLStreamHandlerFactory only once. Returning null for other
            // protocols keeps their default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    // The connection reads the same host, port and file over http. connect and
                    // disconnect do nothing, and the TLS queries return empty values because no
                    // TLS session exists.
                    return new HttpsURLConnection(u) {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            return new URL("http", u.getHost(), u.getPort(), u.getFile()).openStream();
                        }

                        @Override
                        public void connect() { }

                        @Override
                        public void disconnect() { }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }

                        @Override
                        public String getCipherSuite() {
                            return "";
                        }

                        @Override
                        public Certificate[] getLocalCertificates() {
                            return null;
                        }

                        @Override
                        public Certificate[] getServerCertificates() {
                            return null;
                        }
                    };
                }
            });
        } catch (Error alreadySetInThisJvm) {
        }
    }
}
