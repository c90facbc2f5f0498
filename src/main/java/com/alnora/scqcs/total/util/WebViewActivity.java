/*
 * Shows one URL, passed as the "url" intent extra, in a WebView built entirely in code, with a
 * toolbar on top and a bottom bar of back, forward, refresh and open-elsewhere buttons. initView
 * must run before initWebView and loadUrl, because both use the webView and progressBar fields it
 * creates. The WebViewClient callbacks flip the shared isLoading flag and swap the progress
 * spinner for the page. onPageFinished and every bottom-bar click call checkBackAndForward, which
 * repaints the button icons from the WebView's history and that flag. Page titles reported through
 * the WebChromeClient become the toolbar title.
 */
package com.alnora.scqcs.total.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;

public class WebViewActivity extends MyActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * True between onPageStarted and onPageFinished; while it is set, refresh clicks are ignored
     * and the refresh icon is drawn disabled.
     */
    private boolean isLoading = false;
    private Toolbar toolbar;


    /**
     * Clickable cells of the inflated bottom bar; all four share the onBottomPress listener, which
     * tells them apart by identity.
     */
    private LinearLayout ll_back;
    private LinearLayout ll_forward;
    private LinearLayout ll_refresh;
    private LinearLayout ll_otherapp;

    /**
     * Icon views inside those cells; their backgrounds are swapped between the enabled and
     * disabled drawables below.
     */
    private View view_back;
    private View view_forward;
    private View view_refresh;


    /**
     * Loaded once in initView and reused, so checkBackAndForward only swaps references instead of
     * reloading resources.
     */
    private Drawable drawable_back;
    private Drawable drawable_forward;
    private Drawable drawable_refresh;

    private Drawable drawable_back_disable;
    private Drawable drawable_forward_disable;
    private Drawable drawable_refresh_disable;

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link inside this same WebView; returning true tells the WebView
            // the navigation was handled, so no other app is asked to open it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clearing the flag before checkBackAndForward runs lets the refresh icon show as
            // enabled.
            isLoading = false;
            // The page is invisible only during the first load started by loadUrl; later loads
            // keep it visible and show the spinner over it.
            if (webView.getVisibility() == View.INVISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            if (progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            checkBackAndForward();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoading = true;
            // Shows the spinner for later navigations too; icons are not repainted here, so they
            // update when the page finishes or a button is pressed.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Called for each title the page reports, so the toolbar title follows navigation.
            setToolbarTitle(title);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("url");
        if (url == null) finish();
        // initView creates webView and progressBar, which initWebView and loadUrl dereference, so
        // this order is required.
        initView();
        initWebView();
        loadUrl(webView, url);
    }

    @SuppressLint("NewApi")
    private void initView() {
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //--------toolbar-----------
        toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        TypedValue tv = new TypedValue();
        // Fallback used when the theme has no actionBarSize; as a layout height, -2 equals
        // ViewGroup.LayoutParams.WRAP_CONTENT.
        int actionBarHeight = -2;
        // Converts the theme dimension to pixels for this display, e.g. a 56dp value becomes 112
        // px at density 2.0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
        toolbar.setLayoutParams(toolbarLp);
        toolbar.setBackgroundColor(getResources().getColor(R.color.total_color_primary));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mainLayout.addView(toolbar);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams relativeLayoutLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutLp);
        relativeLayout.setGravity(Gravity.CENTER);

        mainLayout.addView(relativeLayout);

        webView = new WebView(this);
        RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The bottom bar overlays the bottom of the same RelativeLayout at actionBarHeight, so
        // this margin keeps page content from sitting under it.
        webViewLp.bottomMargin = actionBarHeight;
        webView.setLayoutParams(webViewLp);
        relativeLayout.addView(webView);

        LinearLayout bottomLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_webview_bottom, null);
        bottomLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLinearLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        RelativeLayout.LayoutParams bottomLinearLayoutLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight);
        bottomLinearLayout.setLayoutParams(bottomLinearLayoutLp);
        // The rule is added after setLayoutParams but still applies, because the view holds this
        // same params object and layout has not happened yet.
        bottomLinearLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.addView(bottomLinearLayout);

        ll_back = (LinearLayout) bottomLinearLayout.findViewById(R.id.ll_back);
        ll_forward = (LinearLayout) bottomLinearLayout.findViewById(R.id.ll_forward);
        ll_refresh = (LinearLayout) bottomLinearLayout.findViewById(R.id.ll_refresh);
        ll_otherapp = (LinearLayout) bottomLinearLayout.findViewById(R.id.ll_otherapp);

        ll_back.setOnClickListener(onBottomPress);
        ll_forward.setOnClickListener(onBottomPress);
        ll_refresh.setOnClickListener(onBottomPress);
        ll_otherapp.setOnClickListener(onBottomPress);

        final Resources resources = getResources();
        drawable_back = resources.getDrawable(R.drawable.btn_webview_back);
        drawable_back_disable = resources.getDrawable(R.drawable.btn_webview_back_disable);

        drawable_forward = resources.getDrawable(R.drawable.btn_webview_forward);
        drawable_forward_disable = resources.getDrawable(R.drawable.btn_webview_forward_disable);

        drawable_refresh = resources.getDrawable(R.drawable.btn_webview_refresh);
        drawable_refresh_disable = resources.getDrawable(R.drawable.btn_webview_refresh_disable);

        view_back = bottomLinearLayout.findViewById(R.id.view_back);
        view_forward = bottomLinearLayout.findViewById(R.id.view_forward);
        view_refresh = bottomLinearLayout.findViewById(R.id.view_refresh);

        // Every button starts disabled until the first checkBackAndForward call, which comes when
        // a page finishes or a button is pressed.
        view_back.setBackgroundDrawable(drawable_back_disable);
        view_forward.setBackgroundDrawable(drawable_forward_disable);
        view_refresh.setBackgroundDrawable(drawable_refresh_disable);

        progressBar = new ProgressBar(this);
        int progressBarWidth = getResources().getDimensionPixelSize(R.dimen.progressBar_big_size);
        RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(progressBarWidth, progressBarWidth);
        progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLp);
        progressBar.setIndeterminate(true);
        // Added after the WebView so it draws above it, centred in the content area.
        relativeLayout.addView(progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only from API 21, hence the version check; the value is in pixels.
            toolbar.setElevation(8);
            bottomLinearLayout.setElevation(8);
        }
        setContentView(mainLayout);
    }

    /**
     * Attached as the toolbar navigation listener in setToolbarTitle; it closes the activity.
     */
    private View.OnClickListener finish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener onBottomPress = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Matches the clicked view by identity against the four cells; back and forward are
            // guarded by the history checks, so a press at either end of the history does nothing.
            if (v.equals(ll_back)) {
                if (webView.canGoBack()) webView.goBack();
            } else if (v.equals(ll_forward)) {
                if (webView.canGoForward()) webView.goForward();
            } else if (v.equals(ll_refresh)) {
                // Reload is skipped while a page is loading, which matches the disabled refresh
                // icon.
                if (!isLoading) webView.reload();
            } else if (v.equals(ll_otherapp)) {
                useOtherBrowserOpen();
            }
            // Repaints the icons after every press, including the open-elsewhere one.
            checkBackAndForward();
        }
    };

    private void initWebView() {
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        WebSettings webSettings = webView.getSettings();
        // JavaScript, the page cache and pinch zoom are on; display zoom controls are hidden, so
        // only gestures zoom.
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Together with the wide viewport, overview mode zooms out so a page wider than the screen
        // first fits its width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
    }

    private void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
        // The spinner stays visible and the page invisible until onPageFinished reverses both, so
        // a half-rendered first page is not shown.
        progressBar.setVisibility(View.VISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // setSupportActionBar is repeated for each title, and the navigation listener is attached
        // after it on each call.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(finish);
    }

    private void checkBackAndForward() {
        boolean canGoBack = webView.canGoBack();
        boolean canGoForward = webView.canGoForward();
        // Local copy of the field, read once for this repaint.
        boolean isLoading = this.isLoading;
        if (canGoBack) {
            view_back.setBackgroundDrawable(drawable_back);
        } else {
            view_back.setBackgroundDrawable(drawable_back_disable);
        }

        if (canGoForward) {
            view_forward.setBackgroundDrawable(drawable_forward);
        } else {
            view_forward.setBackgroundDrawable(drawable_forward_disable);
        }

        if (!isLoading) {
            view_refresh.setBackgroundDrawable(drawable_refresh);
        } else {
            view_refresh.setBackgroundDrawable(drawable_refresh_disable);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the page history first and leaves the activity only once no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private void useOtherBrowserOpen() {
        String url = webView.getUrl();
        // Nothing happens before any page has a URL.
        if (url == null || url.isEmpty()) return;
        // ACTION_VIEW with the current page URI lets the system pick an app that can show it, such
        // as a browser.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }
}
