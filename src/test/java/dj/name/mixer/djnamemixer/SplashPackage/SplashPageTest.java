/*
 * Tests the home screen against the local list server that AppListServer starts and routes the
 * app's HTTP requests to. Each test starts the server with a list file and then builds
 * Splash_Page, so the request for the list goes to that server, and stopServer shuts it after the
 * test. The tests cover the app name and its font, the logo with no ad, the more-apps list and its
 * links, a reply that is not a list, the permission flow that opens MainActivity, and the store
 * link with its web fallback.
 */
package dj.name.mixer.djnamemixer.SplashPackage;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import dj.name.mixer.djnamemixer.ClassPackage.MainActivity;
import dj.name.mixer.djnamemixer.HostTestBase;
import dj.name.mixer.djnamemixer.R;
import dj.name.mixer.djnamemixer.host.AppListServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashPageTest extends HostTestBase {
    /**
     * Kept so that stopServer can shut the server that the test's start call opened.
     */
    private HttpServer server;

    private Splash_Page start(Path appList) throws Exception {
        // The server must run before the activity is built, because the activity asks for the list
        // while it starts.
        server = AppListServer.start(appList);
        return Robolectric.buildActivity(Splash_Page.class).setup().get();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    private static String started(Splash_Page home) {
        // Takes the next started intent off the shadow's queue and gives the name of its target
        // class.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeScreenShowsAppNameInItsFontAndKeepsLogoWithoutAd() throws Exception {
        Splash_Page home = start(AppListServer.APP_LIST);
        waitFor(() -> true);
        TextView name = home.findViewById(R.id.app_name);
        assertEquals(home.getString(R.string.app_name), name.getText().toString());
        // The very Typeface object that the activity loaded must be on the text view.
        assertSame(home.appTypeface, name.getTypeface());
        assertEquals(View.VISIBLE, home.findViewById(R.id.lin_logo).getVisibility());
        // With no ad, the ad view stays hidden and the logo is shown.
        assertEquals(View.GONE, home.findViewById(R.id.native_fb).getVisibility());
    }

    @Test
    public void moreAppsShowsTheServersAppsAndATapOpensTheLink() throws Exception {
        Splash_Page home = start(AppListServer.APP_LIST);
        RecyclerView list = home.findViewById(R.id.recy_service);
        // Waits for two rows and for the second row's icon, which is fetched from the icons path
        // after the list itself.
        waitFor(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.imglogo)).getDrawable() != null);
        View row = list.getChildAt(1);
        assertEquals("Beat Maker", ((TextView) row.findViewById(R.id.txtname)).getText().toString());
        // The tap goes to the row's card, which holds the click handler.
        row.findViewById(R.id.cardView).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.apps.example/beat-maker", link.getDataString());
    }

    @Test
    public void aBrokenReplyShowsNoList() throws Exception {
        Path broken = Files.createTempFile("apps", ".json");
        // An HTML body in place of the JSON list.
        Files.write(broken, "<html>not the app list</html>".getBytes());
        Splash_Page home = start(broken);
        long end = System.currentTimeMillis() + 3000;
        // A broken reply brings no state to wait on, so the looper is pumped for a fixed 3 seconds
        // to let the request and its parse fail.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(home.apps.isEmpty());
        // The more-apps section stays hidden when there is nothing to show.
        assertEquals(View.GONE, home.findViewById(R.id.linear_ads).getVisibility());
    }

    @Test
    public void startAsksForPermissionsAndOpensMainOnlyOnceGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO); // one of the three is not enough
        Splash_Page home = start(AppListServer.APP_LIST);
        home.findViewById(R.id.rec_photo).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // All three permissions are asked for, even the one already granted.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO}, asked);
        // Drained here, so the later null check sees only what the permission results start.
        shadowOf(home).getNextStartedActivity(); // the system's permission dialog
        home.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals("Permission Denied, You cannot access Write External Storage.", ShadowToast.getTextOfLatestToast());
        // A single denial leaves MainActivity unopened.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onRequestPermissionsResult(1, asked, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), started(home));
    }

    @Test
    public void startWithPermissionsOpensMainAtOnce() throws Exception {
        // With all three granted ahead, a tap goes straight on without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO);
        Splash_Page home = start(AppListServer.APP_LIST);
        waitFor(() -> true);
        home.findViewById(R.id.rec_photo).performClick();
        assertEquals(MainActivity.class.getName(), started(home));
    }

    @Test
    public void rateOpensTheStoreAppElseTheWebStore() throws Exception {
        Splash_Page home = start(AppListServer.APP_LIST);
        home.findViewById(R.id.rate).performClick();
        // The store link names the app's own package.
        assertEquals("market://details?id=dj.name.mixer.djnamemixer", shadowOf(home).getNextStartedActivity().getDataString());

        // Without a store app only a browser answers.
        ComponentName browser = new ComponentName("web.browser", "web.browser.Browser");
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        packages.addIntentFilterForActivity(browser, web);
        // From here startActivity throws ActivityNotFoundException for an intent that no activity
        // answers, so the market link fails and the app falls back.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.rate).performClick();
        // The fallback goes to the web store over http, which the browser registered above
        // answers.
        assertEquals("http://play.google.com/store/apps/details?id=dj.name.mixer.djnamemixer", shadowOf(home).getNextStartedActivity().getDataString());
    }
}
