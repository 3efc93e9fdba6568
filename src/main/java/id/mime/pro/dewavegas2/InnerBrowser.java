/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript and DOM storage
 * turned on, using a user agent stored in the "live_chat" preferences. WebChromeClientCustom
 * handles full-screen content: it lays the view the WebView supplies over the window's decor view,
 * and saves the system UI flags and requested orientation so they can be restored on hide.
 * onShowCustomView must run before onHideCustomView, which uses the view and callback saved on
 * show.
 */
package id.mime.pro.dewavegas2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class InnerBrowser extends Activity {

    /**
     * SYSTEM_UI_FLAG_IMMERSIVE is not sticky, so a swipe brings the bars back and clears these
     * flags. The visibility listener in onShowCustomView then sets them again.
     */
    private static final int FULL_SCREEN_SETTING = View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN;
    private WebView myWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inner_browser);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        myWebView = findViewById(R.id.webview);
        myWebView.getSettings().setLoadsImagesAutomatically(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);

        SharedPreferences sharedPref =
                getSharedPreferences("live_chat", Context.MODE_PRIVATE);
        // If no "useragent" was stored, the empty string is passed on, and WebView then uses its
        // default user agent.
        String userAgent = sharedPref.getString("useragent", "");
        myWebView.getSettings().setUserAgentString(userAgent);
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClientCustom());
        myWebView.loadUrl(url);

    }

    private class WebChromeClientCustom extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onHideCustomView()
        {
            ((FrameLayout)getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            // Telling the WebView the custom view is gone lets it return to inline playback. The
            // callback is then cleared so the next show starts fresh.
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
        {
            // A second show request while one view is up hides the current view and ignores the
            // new one, and its callback is never called.
            if (this.mCustomView != null)
            {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Saved before the full-screen flags and orientation change below, so onHideCustomView
            // can put back the exact prior state.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout)getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
            // SCREEN_ORIENTATION_USER lets the full-screen view follow the user's rotation even if
            // the activity was locked.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            this.mCustomView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                public void onSystemUiVisibilityChange(int visibility) {
                    WebChromeClientCustom.this.updateControls();
                }
            });
        }

        public void updateControls()
        {
            // The cast holds because onShowCustomView added the view with
            // FrameLayout.LayoutParams. This method must run only while a custom view is shown,
            // since mCustomView is null otherwise.
            FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams)this.mCustomView.getLayoutParams();
            localLayoutParams.bottomMargin = 0;
            localLayoutParams.topMargin = 0;
            localLayoutParams.leftMargin = 0;
            localLayoutParams.rightMargin = 0;
            localLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            localLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            this.mCustomView.setLayoutParams(localLayoutParams);
            getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
        }
    }

}
