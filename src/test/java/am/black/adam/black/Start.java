/*
 * Runs the app once under Robolectric and prints what the launch produced: the activity name,
 * whether it has an action bar, the loaded URL, the cache mode and any showing dialog's title and
 * message. It reuses the AppTest helpers, so it sees the same faked network and dialog state.
 */
package am.black.adam.black;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, not a test (see README): the launch intent starts the app, Robolectric is the phone. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case; otherwise Robolectric's default connected network stays.
        if (Boolean.getBoolean("offline"))
            AppTest.online(false);
        WebViewActivity activity = AppTest.launch().get();
        WebView webView = AppTest.webView(activity);
        // Only two labels exist, so any mode other than the default prints as cache-else-network.
        System.out.println(activity.getLocalClassName() + ", action bar: " + (activity.getSupportActionBar() != null)
                + "\nURL loaded: " + shadowOf(webView).getLastLoadedUrl() + "\nCache mode: "
                + (webView.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT ? "LOAD_DEFAULT" : "LOAD_CACHE_ELSE_NETWORK"));
        // A dismissed dialog is skipped, and null means none was shown.
        if (AppTest.dialog() != null && AppTest.dialog().isShowing())
            System.out.println("Dialog: " + AppTest.text(AppTest.TITLE) + ": " + AppTest.text(android.R.id.message));
    }
}
