/*
 * Tests InnerBrowser under Robolectric. Each test launches the activity with a "url" extra and
 * finds its WebView. It then either checks how the page was loaded and configured or drives the
 * WebChromeClient's custom-view callbacks directly. Those callbacks are expected to put a video
 * view over the decor view in immersive full screen and keep it there when system UI visibility
 * changes. On closing, they must remove the view and restore the decor flags and orientation that
 * were set before.
 */
package id.mime.pro.dewavegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InnerBrowserTest {

    /**
     * The exact flags the decor view must carry while a custom view is shown; they are compared
     * with equals, so any extra or missing flag fails.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    private final int[] hidden = {0};
    /**
     * Counts calls to onCustomViewHidden. An array element lets the lambda change it, and each
     * test gets a fresh instance, so the count starts at zero.
     */
    private final WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

    private InnerBrowser start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InnerBrowser.class);
        intent.putExtra("url", url);
        // setup runs the lifecycle through resume, so onCreate has already loaded the URL when the
        // activity is returned.
        return Robolectric.buildActivity(InnerBrowser.class, intent).setup().get();
    }

    private static WebView webView(InnerBrowser browser) {
        return browser.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheUrlWithTheSavedUserAgentAndItsSettings() {
        // Stores the agent in the preference file and key that the activity reads, before the
        // activity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("live_chat", Context.MODE_PRIVATE)
                .edit().putString("useragent", "Agent/1.0").commit();
        WebView view = webView(start("https://page.example/room"));

        assertEquals("https://page.example/room", shadowOf(view).getLastLoadedUrl());
        WebSettings settings = view.getSettings();
        assertEquals("Agent/1.0", settings.getUserAgentString());
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled()
                && settings.getDatabaseEnabled() && settings.getLoadsImagesAutomatically()
                && settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        // Compares the exact class, so a subclass of WebViewClient would fail.
        assertEquals(WebViewClient.class, shadowOf(view).getWebViewClient().getClass());
    }

    @Test
    public void withoutTheSavedValueTheEmptyAgentLeavesTheWebViewDefault() {
        InnerBrowser browser = start("https://page.example/");
        // A fresh WebView supplies the platform default agent for comparison.
        assertEquals(new WebView(browser).getSettings().getUserAgentString(),
                webView(browser).getSettings().getUserAgentString());
    }

    @Test
    public void showCoversTheDecorViewAndAVisibilityChangeReappliesFullScreen() {
        InnerBrowser browser = start("https://page.example/video");
        FrameLayout decor = (FrameLayout) browser.getWindow().getDecorView();
        View video = new View(browser);

        shadowOf(webView(browser)).getWebChromeClient().onShowCustomView(video, callback);
        assertSame(decor, video.getParent());
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) video.getLayoutParams();
        // Moves the video off its full-screen layout and clears the flags. The dispatched change
        // then shows the listener resetting them: topMargin 40 becomes 0 and height 100 becomes
        // -1, which is MATCH_PARENT.
        params.topMargin = 40;
        params.height = 100;
        decor.setSystemUiVisibility(0);
        video.dispatchSystemUiVisibilityChanged(0);
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility());
        assertEquals(0, ((FrameLayout.LayoutParams) video.getLayoutParams()).topMargin);
        assertEquals(-1, video.getLayoutParams().height);
    }

    @Test
    public void aSecondShowClosesTheViewAndHideRestoresTheWindow() {
        InnerBrowser browser = start("https://page.example/video");
        View decor = browser.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        browser.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WebChromeClient chrome = shadowOf(webView(browser)).getWebChromeClient();
        View first = new View(browser);
        View second = new View(browser);

        chrome.onShowCustomView(first, callback);
        // A second show while a view is already up closes the current view instead of showing the
        // new one. Neither view ends up attached, and the callback runs once.
        chrome.onShowCustomView(second, callback);
        assertNull(first.getParent());
        assertNull(second.getParent());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        assertEquals(1, hidden[0]);

        // With nothing shown, the same view now goes up. Hiding it removes it, restores
        // LOW_PROFILE and the landscape orientation set earlier, and raises the count to 2.
        chrome.onShowCustomView(second, callback);
        chrome.onHideCustomView();
        assertNull(second.getParent());
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, decor.getSystemUiVisibility());
        assertEquals(2, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
    }
}
