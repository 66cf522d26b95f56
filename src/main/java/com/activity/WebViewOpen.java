/*
 * Shows the page whose address arrives in the "url" extra inside an in-app WebView with a toolbar
 * and a progress bar, or hands links for the social site's host off to its native app and then
 * closes. onCreate chooses the title and which path to take, resolveFacebookUrl picks the
 * deep-link form, and ProgressWebViewClient keeps tapped links inside the same WebView and hides
 * the progress bar once a page finishes.
 */
package com.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.resources.AppResources;
import com.baseActivity.BaseActivity;

public class WebViewOpen extends BaseActivity {
    private Toolbar toolbar;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.web_view);
        toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        webView = (WebView) findViewById(AppResources.ViewIds.webView);
        progressBar = (ProgressBar) findViewById(AppResources.ViewIds.progressBar);
        // Made visible here and hidden only in onPageFinished, so it stays visible until the first
        // page finishes.
        progressBar.setVisibility(View.VISIBLE);
        if (toolbar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The url extra must be present, because every branch below calls methods on it.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            //WebView Title
            if (url.contains("eventhub.example") || url.contains("requestdemo.typeform.com")) {
                toolbar.setTitle("Book your demo");
            } else {
                toolbar.setTitle(getString(AppResources.StringIds.app_name));
            }
            System.out.println("url in web view" + url);
            //Open facebook application.
            if (url.contains("www.facebook.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String facebookUrl = resolveFacebookUrl(getBaseContext(), url);
                intent.setData(Uri.parse(facebookUrl));
                startActivity(intent);
                finish();
                System.out.println("It is in facebook" + facebookUrl);
            } else {
                webView.getSettings().setJavaScriptEnabled(true); // enable javascript
                webView.setWebViewClient(new ProgressWebViewClient());
                webView.loadUrl(url);
                webView.setHorizontalScrollBarEnabled(false);
            }
        }
    }

    /**
     * If the native app is installed at or above the version threshold, the original url is
     * wrapped in a facewebmodal link; an older install gets a fixed page link. If the app is
     * absent, the exception is swallowed and the web url is returned unchanged.
     */
    public String resolveFacebookUrl(Context context, String fbUrl) {
        PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            boolean activatedFacebook = versionCode >= 3002850;
            if (activatedFacebook) {
                fbUrl = "fb://facewebmodal/f?href=" + fbUrl;
            } else {
                fbUrl = "fb://page/Facebook";
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return fbUrl;
    }

    public class ProgressWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The tapped link is loaded in this WebView; true keeps the WebView from loading it a second time.
            webView.loadUrl(request.getUrl().toString());
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every page load, including pages reached by tapped links, but the bar is
            // never shown again after the first page.
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
