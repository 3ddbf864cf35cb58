/*
 * Robolectric tests of SplashActivity against a local ConfigServer, which each test starts on a
 * free port. The splash reaches that server through the "sellenix.server" system property, which
 * RestClient reads when it is constructed, so the property must be set before launch. The tests
 * cover no network, an unreachable server with and without a cached reply, caching of the raw
 * reply, a reply that can't be decrypted, preloading of the saved interstitial, how
 * CreateAppConfig maps its arguments, and the GetRank call. The @After method clears the property,
 * so code run later falls back to Constants.BASE_URL.
 */
package com.sellenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() gives the base address to point the
        // app at.
        server = new ConfigServer(0);
        System.setProperty("sellenix.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("sellenix.server");
    }

    private SplashActivity launch() {
        // Launches with no intent extras and runs create, start and resume.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Runs the main looper without moving its clock until the reply is handled or cached. */
    private static void awaitReply(SplashActivity splash) throws InterruptedException {
        // A non-null GetPrefs means the raw reply is cached, and that is the sign the request has
        // finished.
        AppRun.idleUntil(() -> splash.GetPrefs() != null);
        assertNotNull("no reply cached", splash.GetPrefs());
    }

    private static void setNoNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The dialog the splash shows says message, and both Okay and cancelling close the splash. */
    private void assertDialogCloses(String message) throws Exception {
        // Checks the dialog twice, each time on a fresh splash: first pressing Okay, then
        // cancelling. Either way the splash must finish without starting another activity.
        for (boolean okay : new boolean[] {true, false}) {
            SplashActivity splash = launch();
            // Keeps draining the looper until a dialog is actually showing, because the dialog may
            // appear only after queued work has run.
            AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains(message));
            if (okay) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                dialog.cancel();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void appStartsUnderUILApplicationAndSplashShowsLogoAndProgress() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UILApplication);
        SplashActivity splash = launch();
        // The fullscreen bit must be set in the window flags. Masking keeps other flags from
        // affecting the check.
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shadowOf((View) splash.findViewById(R.id.logo)).getAnimations().get(0) instanceof AlphaAnimation);
        ProgressBar progress = splash.findViewById(R.id.progressBar);
        assertTrue(progress.isIndeterminate());
        assertEquals(View.VISIBLE, progress.getVisibility());
    }

    @Test
    public void noConnectionShowsNotConnectedDialog() throws Exception {
        setNoNetwork();
        assertDialogCloses("not connected to the internet");
    }

    @Test
    public void configFromServerOpensMainActivityAndIsCached() throws Exception {
        SplashActivity splash = launch();
        Intent next = AppRun.awaitStart(splash);
        // The server records the query of the last request: pkg is the app's package, and cc comes
        // out as "unk" in this environment.
        assertEquals("com.sellenix", server.lastHello.get("pkg"));
        assertEquals("unk", server.lastHello.get("cc"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        AppConfig config = (AppConfig) next.getSerializableExtra("config");
        assertEquals("banner-unit-1", config.AdmobBanner);
        assertEquals("interstitial-unit-1", config.AdmobInterstitial);
        assertTrue(config.hasVirality);
        assertTrue(config.hasMoreApps);
        assertEquals("https://apps.example/sellenix", config.MoreAppsUrl);
        assertEquals("Blog", config.menu_item1_text);
        assertEquals("https://help.example/", config.menu_item2_url);
        assertNull(config.menu_item3_text);
        assertTrue(splash.isFinishing());
        // GetPrefs holds the reply as received. Passing it through Decrypt must give back the JSON
        // text that contains the banner unit.
        assertTrue(splash.Decrypt(splash.GetPrefs()).contains("\"AdmobBanner\": \"banner-unit-1\""));
    }

    @Test
    public void interstitialUnitIsSavedThenPreloadedAndShownOnNextLaunch() throws Exception {
        SplashActivity first = launch();
        // Nothing is preloaded on a first launch, since no interstitial unit has been saved yet.
        assertFalse(first.mInterstitialAd.isLoaded());
        awaitReply(first);
        assertEquals("interstitial-unit-1", first.GetBkpAd());
        // Right after the reply nothing has started yet. Only after 3.5 seconds of looper clock
        // has MainActivity been started.
        assertNull(shadowOf(first).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        SplashActivity second = launch();
        // The second launch finds the saved unit and has an ad loaded straight away. Once
        // MainActivity starts, isLoaded turns false, which shows the ad was used.
        assertTrue(second.mInterstitialAd.isLoaded());
        Intent next = AppRun.awaitStart(second);
        assertFalse("the ad was not shown", second.mInterstitialAd.isLoaded());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsServerDownDialogOrOpensWithTheCachedReply() throws Exception {
        // Stopping the server before any reply is cached must lead to the "server is down" dialog.
        server.stop();
        assertDialogCloses("server is down");

        server = new ConfigServer(0);
        System.setProperty("sellenix.server", server.url());
        // The first launch against a new server caches the reply. With that server stopped, the
        // next launch must still start MainActivity with the config taken from the cache.
        AppRun.awaitStart(launch());
        server.stop();
        AppConfig config = (AppConfig) AppRun.awaitStart(launch()).getSerializableExtra("config");
        assertEquals("https://apps.example/sellenix", config.MoreAppsUrl);
        assertEquals("Blog", config.menu_item1_text);
    }

    @Test
    public void replyThatCannotBeDecryptedIsCachedAndStartsNothing() throws Exception {
        // A loopback server that answers every path with 200 and the same 8-byte body, "0badc0de".
        // Eight hex digits give ApiCrypter four bytes, which is not a whole AES block, so
        // decrypting fails.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 8);
            exchange.getResponseBody().write("0badc0de".getBytes());
            exchange.close();
        });
        bad.start();
        System.setProperty("sellenix.server", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
        try {
            SplashActivity splash = launch();
            awaitReply(splash);
            // The body is cached exactly as received, before any decryption.
            assertEquals("0badc0de", splash.GetPrefs());
            // Even after five seconds of clock a failed decryption starts nothing, shows no dialog
            // and leaves the splash open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(splash.isFinishing());
        } finally {
            bad.stop(0);
        }
    }

    @Test
    public void createAppConfigSwitchesOffEmptyAndZeroValuesAndHalfMenuItems() {
        // No network, so the launch itself fetches nothing and only this direct CreateAppConfig
        // call starts MainActivity.
        setNoNetwork();
        SplashActivity splash = launch();
        // An empty string, null and "0" must each switch their feature off. A menu text without
        // its URL is dropped, as with "Blog" for item 1, while "Help" paired with the help URL is
        // kept. No interstitial unit is saved.
        splash.CreateAppConfig("", null, "0", "0", "Blog", "Help", null, null, "https://help.example/", null);
        AppConfig config = (AppConfig) shadowOf(splash).getNextStartedActivity().getSerializableExtra("config");
        assertFalse(config.hasAdmobBanner);
        assertFalse(config.hasAdmobInterstitial);
        assertFalse(config.hasVirality);
        assertFalse(config.hasMoreApps);
        assertNull(config.menu_item1_text);
        assertEquals("Help", config.menu_item2_text);
        assertNull(splash.GetBkpAd());
    }

    @Test
    public void getRankReturnsTheRankingJson() throws Exception {
        AtomicReference<JsonElement> ranking = new AtomicReference<>();
        // Calls GetRank on the local server. The callback stores the body, and a failure rethrows
        // so the test fails.
        new RestClient().APICONTROL.GetRank(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement body, Response response) {
                ranking.set(body);
            }

            @Override
            public void failure(RetrofitError error) {
                throw error;
            }
        });
        // The reply arrives through the main looper, so the looper is drained until the body is
        // set. The body must be a two-row array whose first row has the package com.sellenix.
        AppRun.idleUntil(() -> ranking.get() != null);
        JsonArray rows = ranking.get().getAsJsonArray();
        assertEquals(2, rows.size());
        assertEquals("com.sellenix", rows.get(0).getAsJsonObject().get("package").getAsString());
    }
}
