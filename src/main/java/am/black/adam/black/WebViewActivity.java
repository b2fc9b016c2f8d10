/*
 * Shows the site in a full-screen WebView and keeps it usable when the network drops. onCreate
 * either restores saved history or loads the start page, then sets the cache mode from isOnline
 * and re-checks it on each touch. Load errors go through MyWebViewClient: offline they lead to the
 * no_connection screen, online to the connection dialog. Back walks the WebView history before
 * asking to quit, and onSaveInstanceState feeds the restore branch of onCreate.
 */
package am.black.adam.black;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends AppCompatActivity {


    /**
     * Set in onCreate from the layout; the touch listener, key handling and state saving all rely
     * on it being set there.
     */
    private WebView myWebView;
    /**
     * Kept as a field so the touch listener can switch the cache mode after onCreate returns.
     */
    WebSettings webSettings;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_main);
        myWebView = findViewById(R.id.webview);
        UrlQuerySanitizer.getUrlLegal();
        // A non-null bundle means the activity is being recreated, for example after rotation;
        // restoring brings back the page and its history instead of reloading the start URL.
        if (savedInstanceState != null)
            myWebView.restoreState(savedInstanceState);
        else
            myWebView.loadUrl("https://site.example/mob");

        webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        // 0x800000 is 8,388,608 bytes, the upper bound for the application cache.
        webSettings.setAppCacheMaxSize(0x800000);

        //program uses cache from requests
        if (!isOnline()) {
            // Offline, cached copies are used even when stale, and the network is tried only for
            // pages with no cached copy, so pages seen earlier can still open.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            noConnection();
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        // Connectivity is checked again on every touch, so the cache mode follows network changes.
        // While offline, each new touch, not each of its moves, shows the dialog again.
        myWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOnline()) {
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        noConnection();
                } else {
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });
        myWebView.setWebViewClient(new MyWebViewClient());

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the WebView state in the bundle that onCreate later passes to restoreState.
        myWebView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView history. With no history left, the quit
        // dialog opens and the key goes no further, so the dialog decides. Other keys go on as usual.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        if (myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        } else {
            openQuitDialog();
        }
        return true;
    }


    /**
     * Builds and shows a new dialog on each call. The positive button only closes it, leaving the
     * page and cache mode as they are; the negative one ends the activity.
     */
    private void noConnection() {


        context = this;
        AlertDialog.Builder connectionDialog = new AlertDialog.Builder(
                context);
        connectionDialog.setTitle("Կապի խնդիր");
        connectionDialog.setMessage(getString(R.string.noConnection));

        connectionDialog.setPositiveButton(getString(R.string.good), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        connectionDialog.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        connectionDialog.show();


    }

    /**
     * Yes ends the activity; no only closes the dialog, so the page and its history stay as they
     * were.
     */
    private void openQuitDialog() {
        context = this;
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(
                context);
        quitDialog.setTitle(getString(R.string.quitProgram));
        quitDialog.setMessage("");

        quitDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });

        quitDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        quitDialog.show();
    }

    /**
     * True only when there is an active network that is both connected and available; with no
     * active network at all it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Offline, a page load error hands over to the no_connection screen. Online, that screen
            // would send straight back here, so the dialog shows on this page instead.
            if (!isOnline())
                redirect();
            else
                noConnection();
        }
    }

    /**
     * Finishing here means Back on the no_connection screen does not return to the page that
     * failed.
     */
    public void redirect() {
        startActivity(new Intent(this, no_connection.class));
        this.finish();
    }

    /**
     * Online, the new instance gets no saved state, so it opens the start URL; offline, the click
     * does nothing.
     */
    public void onMyButtonClick(View v) {
        if (isOnline()) {
            startActivity(new Intent(this, WebViewActivity.class));
            this.finish();
        }


    }

}
