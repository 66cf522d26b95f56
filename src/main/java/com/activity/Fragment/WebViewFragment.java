/*
 * Loads the page named by the activity's "url" extra into a WebView with JavaScript turned on. The
 * toolbar title comes from "headline", or the app name when that extra is missing. A WebViewClient
 * shows the progress bar while a page loads and hides it when loading finishes.
 */
package com.activity.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.resources.AppResources;

/**
 * A web tab: shows the page named by the activity extra "url" in a WebView, titled with the
 * "headline" extra when one is given.
 */
public class WebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutIds.web_view, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(AppResources.ViewIds.toolbar);
        WebView webView = (WebView) rootView.findViewById(AppResources.ViewIds.webView);
        final ProgressBar progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIds.progressBar);

        // Both extras are read from the hosting activity's intent, so that activity must carry
        // them.
        String url = getActivity().getIntent().getStringExtra("url");
        String headline = getActivity().getIntent().getStringExtra("headline");
        toolbar.setTitle(headline != null ? headline : getString(AppResources.StringIds.app_name));

        // JavaScript is on for every page this tab loads, including links followed inside it.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient also keeps link taps inside this WebView. The bar is shown on
        // every page start and hidden on every page finish, redirects included.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        } else {
            // Without a URL nothing loads, so no finish callback will come to hide the bar; it is
            // hidden here and the page stays blank.
            progressBar.setVisibility(View.GONE);
        }
        return rootView;
    }
}
