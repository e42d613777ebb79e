/*
 * Shows a page given by the fragment arguments in a WebView with JavaScript off, inside a
 * pull-to-refresh layout whose spinner tracks load progress. onCreateView reads url and secure
 * into fields, wires the views and clients, then calls load; each swipe calls reload, which passes
 * the same url to load.
 */
package gov.norraren.views.webView;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import gov.norraren.R;
import gov.norraren.clazz.ModuleFragmentExt;
import gov.norraren.controllers.AuthenticationController;

public class WebViewFragment extends ModuleFragmentExt {
    public WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public String url;
    public boolean secure;

    /**
     * Picks a plain GET or a token POST by secure, so the first load and every refresh use the
     * same mode.
     */
    private void load(String url) {
        if (!secure) {
            webView.loadUrl(url);
        } else {
            // The auth token is sent as a Base64-encoded POST body
            String postData = "token=" + AuthenticationController.getToken();
            webView.postUrl(url, Base64.encode(postData.getBytes(), Base64.DEFAULT));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing secure flag reads as false; a missing url throws before any view is inflated.
        url = getArguments().getString("url");
        secure = getArguments().getBoolean("secure");
        if (url == null) {
            throw new IllegalStateException("Invalid url");
        }

        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.SwipeRefreshLayoutWebView);
        webView = rootView.findViewById(R.id.webView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress below 100, such as 40, shows the spinner and 100 hides it, so
                // swipe-started reloads are tracked here too.
                if (newProgress < 100) {
                    getSwipeRefreshLayout().setRefreshing(true);
                } else if (newProgress == 100) {
                    getSwipeRefreshLayout().setRefreshing(false);
                }
            }
        });

        // An empty client keeps link navigation inside this WebView rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared here; the progress callback turns it back on once the reload reports
                // progress below 100.
                getSwipeRefreshLayout().setRefreshing(false);
                reload();
            }
        });

        swipeRefreshLayout.setColorSchemeColors(Color.RED);

        webView.getSettings().setJavaScriptEnabled(false);

        load(url);

        return rootView;
    }

    private void reload() {
        load(url);
    }

    private SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}
