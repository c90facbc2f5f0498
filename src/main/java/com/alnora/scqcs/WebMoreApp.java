/*
 * Shows a web page listing more apps inside an AsyncWebView, with the toolbar title taken from the
 * "title" extra. WebView setup runs 100 ms after onCreate. It enables JavaScript, DOM storage and
 * databases, disables caching, and loads the URL from DefinitionAdv.getMoreUrl. Page script can
 * call Android.show(package) to launch an installed app, or to open an APK download address when
 * that app is not installed.
 */
package com.alnora.scqcs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.service.AsyncWebView;

import java.net.URL;

public class WebMoreApp extends BaseAppCompatActivity {
    private AsyncWebView mAsyncWebView;
    private WebView mWebView;
    public ProgressDialog pd;
    public URL gUrl;

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.webmoreapp);
        Bundle bundle = this.getIntent().getExtras();
        String strBundle = "";
        if (bundle != null) {
            strBundle = bundle.getString("title");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(strBundle);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs init_setup 100 ms later on the main thread, after onCreate has returned; the layout
        // is already set, so findViewById works then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                init_setup();
            }
        }, 100);


    }

    private void init_setup() {
        mAsyncWebView = (AsyncWebView) findViewById(R.id.web);
        // The WebView is built in code and handed to the AsyncWebView container, which is then
        // given the URL.
        mWebView = new WebView(WebMoreApp.this);
        mAsyncWebView.addSubView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches WebAppInterface under the global name "Android"; only its
        // @JavascriptInterface methods are callable from the page.
        mWebView.addJavascriptInterface(new WebAppInterface(), "Android");
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes the WebView fetch from the network instead of using its cache.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String strDownURL = DefinitionAdv.getMoreUrl();
        mAsyncWebView.setUrl(strDownURL, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void quitSystem() {

    }

    final class MyWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /* 继承加载javascript */
    final class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView paramWebView, String paramString1,
                                 String paramString2, JsResult paramJsResult) {
            Log.v("startSocketMonitor", " onJsAlert called paramString1" + paramString1);
            Log.v("startSocketMonitor", " onJsAlert called paramString2" + paramString2);
            // Confirms the alert without showing any UI, and returning true tells the WebView the
            // alert was handled.
            paramJsResult.confirm();
            return true;
        }

        public boolean shouldOverrideUrlLoading(WebView paramWebView,
                                                String paramString) {
            paramWebView.loadUrl(paramString);
            return true;
        }
    }

    public class WebAppInterface {
        /**
         * Called from page JavaScript on a WebView background thread, not the main thread.
         */
        @JavascriptInterface
        public void show(String pkgName) {
            // A request naming this app's own package is ignored.
            if (!MyApp.getInstance().getPackageName().equalsIgnoreCase(pkgName)) {
                Intent mIntent = getPackageManager()
                        .getLaunchIntentForPackage(pkgName);
                if (mIntent != null) {
                    startActivity(mIntent);
                } else {
                    // Every "/s" is removed from the base URL before "Downloads/" + package +
                    // ".apk" is appended. For example, base "A/s/" and package p give
                    // "A/Downloads/p.apk".
                    String apkUrl = DefinitionAdv.getBaseUrl().replace("/s", "") + "Downloads/" + pkgName + ".apk";
                    Log.e("test", "WebMoreApp apkUrl " + apkUrl);
                    Intent intent = new Intent();
                    // The download address is opened with ACTION_VIEW, leaving it to whichever app
                    // handles that URL.
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(apkUrl);
                    intent.setData(content_url);
                    startActivity(intent);
                }
            }
        }
    }
}
