/*
 * Drives the push-message service, the token upload, the screens' banner places and analytics
 * logging through Robolectric. A static block points the API base URL at a free loopback port
 * before NetworkUtil loads, so the token test's TokenBackend can listen where the app sends. The
 * push helper feeds a RemoteMessage to FcmService and returns the notification posted under id 0.
 * The tap helper fires that notification's content intent and checks it targets MainActivity. The
 * open helper builds MainActivity with that intent and idles the looper. Each test starts from
 * AppDriver.pastFirstUse with exact-alarm and notification permissions granted.
 */
package hu.calreno.ladiesdiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.messaging.RemoteMessage;

import hu.calreno.ladiesdiary.services.FcmService;
import hu.calreno.ladiesdiary.utils.NetworkUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import tokenbackend.TokenBackend;

/** Issue 9: push messages, the token backend, ad banners and telemetry (jobs 67-69, 71). */
@RunWith(RobolectricTestRunner.class)
public class RemoteServicesTest {

    static {
        // Read once, when NetworkUtil is first loaded: the test backend listens on a free port.
        System.setProperty("ladiesdiary.api.url", "http://127.0.0.1:" + freePort());
    }

    /**
     * Binding port 0 lets the system pick an unused loopback port. Try-with-resources closes the
     * socket before the number is returned, so the port is free again for the backend to bind.
     */
    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (IOException e) {
            // Rethrown unchecked because the caller is a static initializer, which cannot throw
            // checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() {
        AppDriver.pastFirstUse();
        // Granted up front so the app's alarm scheduling and notification posting run as if the
        // user had allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.SCHEDULE_EXACT_ALARM, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Arguments alternate key and value, so push("message", "Hello", "hiddenmsg", url) yields two
     * data entries. An odd count makes the last key read past the end of the array and throw.
     */
    private static Notification push(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A fresh service instance handles each push, so no state carries over between pushes
        // through the service object.
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads whatever the service posted under id 0. The second push in
        // laterPushReachesTheOpenApp is read back the same way and shows its own title.
        return shadowOf(nm).getNotification(0);
    }

    /** Taps the notification; returns the intent it starts MainActivity with. */
    private static Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent is recorded by Robolectric as a started activity, which
        // nextStarted then pops.
        n.contentIntent.send();
        Intent started = nextStarted();
        // Checks that the tap targets MainActivity before the intent is reused to build that
        // activity.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static AppDriver open(Notification n) throws Exception {
        // setup runs create, start and resume with the tapped intent, as a launch from the
        // notification would.
        AppDriver d = new AppDriver(Robolectric.buildActivity(MainActivity.class, tap(n)).setup());
        // Lets posted work, such as the message dialog, run before the caller asserts on it.
        AppDriver.idle();
        return d;
    }

    private static Intent nextStarted() {
        // Pops the oldest recorded start. It returns null when nothing was started, and
        // pushMessageWithoutLinkShowsOnlyOk relies on that.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushMessageWithLinkOpensTheLink() throws Exception {
        // The title and channel are asserted as fixed values, while the text comes from "message"
        // and the link from "hiddenmsg".
        Notification n = push("message", "Hello", "hiddenmsg", "https://example.org/news");
        assertEquals("Ladies Diary", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("holgynaptar_push", n.getChannelId());

        // Opening from the notification shows the message in a dialog, and its positive button
        // starts an ACTION_VIEW for the link.
        open(n);
        assertEquals("Hello", AppDriver.dialogMessage());
        AppDriver.pressPositive();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
    }

    @Test
    public void pushMessageWithoutLinkShowsOnlyOk() throws Exception {
        open(push("message", "Just news"));
        assertEquals("Just news", AppDriver.dialogMessage());
        // With no "hiddenmsg" the negative button is hidden, leaving only the positive one.
        assertEquals(View.GONE, AppDriver.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        AppDriver.pressPositive();
        // Null here means pressing the positive button launched nothing.
        assertNull(nextStarted());
    }

    /** A later push, tapped while the app is open, shows its own message and notification title. */
    @Test
    public void laterPushReachesTheOpenApp() throws Exception {
        AppDriver d = open(push("message", "First"));
        AppDriver.pressPositive();
        // "gcm.n.title" sets the notification title, while "message" still supplies the dialog
        // text.
        Notification n = push("gcm.n.title", "News", "gcm.n.body", "Body", "message", "Second");
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        // A singleTop activity is paused around onNewIntent, as on a device.
        d.controller.pause().newIntent(tap(n)).resume();
        // Runs the dialog work queued by onNewIntent before the assertion.
        AppDriver.idle();
        assertEquals("Second", AppDriver.dialogMessage());
    }

    @Test
    public void newTokenIsStoredByTheBackend() throws Exception {
        // The port is parsed from the base URL set in the static block, so the backend and the app
        // agree on the port.
        TokenBackend backend = new TokenBackend(URI.create(NetworkUtil.BASE_URL).getPort());
        try {
            Robolectric.buildService(FcmService.class).create().get().onNewToken("tok-1");
            // Polls every 50 ms for up to 10 seconds, because the upload does not finish inside
            // onNewToken. If nothing arrives, the lookup below finds no entry and the test fails
            // there.
            long end = System.currentTimeMillis() + 10000;
            while (backend.getTokens().isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The backend keys each stored body by its token, and the body is parsed as JSON to
            // check its fields.
            JSONObject sent = new JSONObject(backend.getTokens().get("tok-1"));
            assertEquals("android", sent.getString("platform"));
            assertEquals("holgynaptar_en", sent.getString("application_name"));
            assertEquals(7, sent.getInt("version"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            backend.stop();
        }
    }

    /** Each screen's banner place holds an ad view and, as the load fails, the fallback picture. */
    @Test
    public void screensShowTheFallbackBanner() {
        AppDriver d = AppDriver.start();
        // 0 stands for the starting screen, which needs no tap. Each other entry is tapped,
        // checked and left with back.
        for (int tab : new int[]{0, R.id.maintab02, R.id.maintab03, R.id.maintab04, R.id.weightmenu, R.id.periodmenu}) {
            if (tab != 0) {
                d.tap(tab);
            }
            ViewGroup place = d.view().findViewById(R.id.bannerplace);
            assertEquals(View.VISIBLE, place.getVisibility());
            // The ad view is expected as the last child of the place.
            assertTrue(place.getChildAt(place.getChildCount() - 1) instanceof AdManagerAdView);
            // The place's own background, created from R.drawable.banner, is what stays visible
            // when the ad does not load.
            assertEquals(R.drawable.banner, shadowOf(place.getBackground()).getCreatedFromResId());
            if (tab != 0) {
                d.back();
            }
        }
    }

    /** Screen views and events reach the Firebase stand-in, with Flurry running, and screens load. */
    @Test
    public void screenViewsAndEventsReachAnalytics() {
        // Cleared so only log lines from this test's screens are checked.
        ShadowLog.clear();
        AppDriver d = AppDriver.start().tap(R.id.maintab04).tap(R.id.dataedit);
        assertEquals(AppDriver.id(R.integer.DRSCREENEDIT), d.screen());
        StringBuilder logged = new StringBuilder();
        // Collects every FirebaseAnalytics-tagged message. The joined text doubles as the failure
        // message, so a failure shows what was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logged.append(item.msg).append('\n');
        }
        assertTrue(logged.toString(), logged.indexOf("screen_view") >= 0
                && logged.indexOf("event drscreen_edit_data_click") >= 0);
        assertTrue(FlurryAgent.isSessionActive());
    }
}
