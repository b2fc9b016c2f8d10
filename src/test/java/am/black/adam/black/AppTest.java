/*
 * Drives WebViewActivity and the no_connection screen under Robolectric, faking the network
 * through the shadow ConnectivityManager and reading results back from shadows. Each test sets the
 * network with network() or online(), creates an activity with launch() or noConnectionScreen(),
 * then acts through touches, keys, button clicks or the WebViewClient. It then checks the latest
 * dialog, the web settings and the next started activity. The helpers share Robolectric's per-test
 * state: dialog() and press() act on the most recently shown dialog, and started() consumes
 * started intents one at a time, so the order of calls matters.
 */
package am.black.adam.black;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** One test for each job in ../shared/JOBS.md, then the online rule. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Short names for the two cache modes the app switches between: cache-else-network while
     * offline, the default mode while online.
     */
    static final int CACHE = RoboWebSettings.LOAD_CACHE_ELSE_NETWORK, DEFAULT = RoboWebSettings.LOAD_DEFAULT;
    /**
     * Button roles differ per dialog: in the no-connection dialog GOOD keeps the screen, while in
     * the quit dialog GOOD finishes the activity.
     */
    static final int GOOD = AlertDialog.BUTTON_POSITIVE, EXIT = AlertDialog.BUTTON_NEGATIVE;
    /**
     * The support AlertDialog puts its title in this appcompat view, so titles are read from it
     * rather than from a framework id.
     */
    static final int TITLE = android.support.v7.appcompat.R.id.alertTitle;

    /**
     * Both flags false installs no active network at all, not a disconnected one. A mixed pair
     * gives a network info that reports only one of the two states, which the last test uses to
     * show that both are needed.
     */
    static void network(boolean connected, boolean available) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                connected || available ? ShadowNetworkInfo.newInstance(null, 1, 0, available, connected) : null);
    }

    static void online(boolean online) {
        network(online, online);
    }

    /**
     * Resolves the package's real launch intent and asserts it targets WebViewActivity before
     * building. setup() drives the activity to resumed and visible, so any dialog or load from
     * startup already exists. The controller is returned so a test can recreate the activity.
     */
    static ActivityController<WebViewActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Built with a default intent, so any redirect or dialog the screen makes on creation is
     * visible as soon as this returns.
     */
    static no_connection noConnectionScreen() {
        return Robolectric.buildActivity(no_connection.class).setup().get();
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Returns null when no dialog has been shown in the current test, which the back-key test
     * relies on.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /**
     * The click's work is posted to the main looper, so idling it runs the dismissal or activity
     * start before the caller asserts.
     */
    static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The activity is used only to resolve the expected message string.
     */
    static void assertNoConnectionDialog(Activity activity) {
        assertTrue(dialog().isShowing());
        assertEquals("Կապի խնդիր", text(TITLE));
        assertEquals(activity.getString(R.string.noConnection), text(android.R.id.message));
    }

    /**
     * Each call consumes one started intent, so a second call returns null unless another activity
     * was started in between.
     */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * No network is set here, so Robolectric's default active connection counts as online. The app
     * cache limit expected is 8 * 1024 * 1024 = 8388608 bytes.
     */
    @Test
    public void opensTheSiteOnline() {
        WebViewActivity activity = launch().get();
        RoboWebSettings settings = (RoboWebSettings) webView(activity).getSettings();
        assertNull(activity.getSupportActionBar());
        assertEquals("https://site.example/mob", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getSavePassword());
        assertEquals(8 * 1024 * 1024, settings.getAppCacheMaxSize());
        assertEquals(DEFAULT, settings.getCacheMode());
    }

    /**
     * The second launch is still offline, so it shows its own dialog, and EXIT there is what
     * finishes the activity.
     */
    @Test
    public void startsOfflineWithTheCacheAndTheDialog() {
        online(false);
        WebViewActivity activity = launch().get();
        assertEquals(CACHE, webView(activity).getSettings().getCacheMode());
        assertNoConnectionDialog(activity);
        press(GOOD);
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
        activity = launch().get();
        press(EXIT);
        assertTrue(activity.isFinishing());
    }

    /**
     * The touch listener returns false in every case, so the WebView still handles the touch. A
     * second touch while the first dialog is up leaves that same dialog as the latest one, and
     * once online a touch restores the default cache mode.
     */
    @Test
    public void everyTouchFollowsTheNetwork() {
        WebViewActivity activity = launch().get();
        WebView webView = webView(activity);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        online(false);
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));
        AlertDialog first = dialog();
        touch.setAction(MotionEvent.ACTION_MOVE);
        shadowOf(webView).getOnTouchListener().onTouch(webView, touch);
        assertSame(first, dialog());
        assertEquals(CACHE, webView.getSettings().getCacheMode());
        assertNoConnectionDialog(activity);
        online(true);
        press(GOOD);
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, touch));
        assertEquals(DEFAULT, webView.getSettings().getCacheMode());
        assertFalse(dialog().isShowing());
    }

    /**
     * The assertions expect the newest history entry as the loaded URL with a back step still
     * possible, rather than a fresh load of the home address.
     */
    @Test
    public void recreateRestoresThePageWithoutLoadingAgain() {
        ActivityController<WebViewActivity> controller = launch();
        for (String url : new String[] {"https://site.example/mob", "https://site.example/mob/page"})
            shadowOf(webView(controller.get())).pushEntryToHistory(url);
        controller.recreate();
        assertEquals("https://site.example/mob/page", shadowOf(webView(controller.get())).getLastLoadedUrl());
        assertTrue(webView(controller.get()).canGoBack());
    }

    /**
     * A non-back key must not go back. Back with history calls goBack once and shows no dialog;
     * back without history asks to quit, where EXIT just closes the dialog and GOOD finishes.
     */
    @Test
    public void backStepsThroughHistoryThenAsksToQuit() {
        WebViewActivity activity = launch().get();
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, shadowOf(webView(activity)).getGoBackInvocations());
        back(activity);
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(dialog());
        shadowOf(webView(activity)).setCanGoBack(false);
        back(activity);
        assertEquals(activity.getString(R.string.quitProgram), text(TITLE));
        assertFalse(activity.isFinishing());
        press(EXIT);
        assertFalse(dialog().isShowing());
        assertFalse(activity.isFinishing());
        back(activity);
        press(GOOD);
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full press, key down then key up, as a real back button does.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Error code -2 is WebViewClient.ERROR_HOST_LOOKUP. Online, the error leaves the activity
     * running; offline, it finishes the activity, shows the dialog and starts the no_connection
     * screen. The final null shows that only one start happened across both errors.
     */
    @Test
    public void pageLoadErrorHandsOverToTheNoConnectionScreen() {
        WebViewActivity activity = launch().get();
        WebView webView = webView(activity);
        for (boolean online : new boolean[] {true, false}) {
            online(online);
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", "https://site.example/mob");
            assertNotEquals(online, activity.isFinishing());
        }
        assertNoConnectionDialog(activity);
        assertEquals(no_connection.class.getName(), started(activity));
        assertNull(started(activity));
    }

    /**
     * Offline the button does nothing; online it starts a new WebViewActivity and finishes the
     * current one.
     */
    @Test
    public void reloadButtonRestartsTheWebScreenOnlyOnline() {
        WebViewActivity activity = launch().get();
        online(false);
        activity.findViewById(R.id.button).performClick();
        assertNull(started(activity));
        assertFalse(activity.isFinishing());
        online(true);
        activity.findViewById(R.id.button).performClick();
        assertEquals(WebViewActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    /**
     * Online at creation, the screen redirects at once to WebViewActivity. Offline, GOOD while
     * still offline replaces the dialog with a new one and keeps the screen; GOOD once online
     * restarts no_connection itself and finishes.
     */
    @Test
    public void noConnectionScreenWaitsForTheNetwork() {
        no_connection screen = noConnectionScreen();
        assertEquals(WebViewActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        online(false);
        screen = noConnectionScreen();
        AlertDialog first = dialog();
        press(GOOD);
        assertNotSame(first, dialog());
        assertNoConnectionDialog(screen);
        assertFalse(screen.isFinishing());
        online(true);
        press(GOOD);
        assertEquals(no_connection.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        online(false);
        screen = noConnectionScreen();
        press(EXIT);
        assertTrue(screen.isFinishing());
    }

    /**
     * The button restarts the screen without waiting for the dialog, and no new dialog appears.
     */
    @Test
    public void noConnectionButtonRedirectsOnline() {
        online(false);
        no_connection screen = noConnectionScreen();
        AlertDialog first = dialog();
        online(true);
        screen.findViewById(R.id.button).performClick();
        assertEquals(no_connection.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
        assertSame(first, dialog());
    }

    /**
     * The four rounds are (connected, available) = (true, true), (false, true), (true, false) and
     * (false, false); only round 0 counts as online for both activities.
     */
    @Test
    public void onlineNeedsAnActiveNetworkThatIsConnectedAndAvailable() {
        WebViewActivity activity = launch().get();
        no_connection screen = noConnectionScreen();
        for (int i = 0; i < 4; i++) {
            network(i % 2 == 0, i < 2);
            assertEquals(i == 0, activity.isOnline());
            assertEquals(i == 0, screen.isOnline());
        }
    }
}
