/*
 * Hosts pages that the payment fragment's WebView opens as new windows. onCreateWindow builds a
 * fresh WebView, adds it to the shared container and hands it back to WebView through the
 * message's transport. onCloseWindow removes and destroys a closing window and shows the main
 * WebView again. The same client is set on every popup, so windows opened from a popup come back
 * through the same path. popupView holds only the newest popup, and the optional menu's close item
 * is shown while a popup opens and hidden when one closes, once setMenu has supplied a menu.
 */
package gov.norraren.views.formA.createNew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import gov.norraren.R;

public class PopupWebChromeClient extends WebChromeClient {

    public Activity activity;
    public WebView popupView, webView;
    public RelativeLayout container;
    public ProgressBar progressBar;
    public Menu menu;
    public static final String JAVASCRIPT_CLOSE = "javascript: window.close() ;";
    /**
     * One LayoutParams instance is shared by every popup added to the container.
     */
    public static final RelativeLayout.LayoutParams MATCH_PARENT_PARAMS = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public FormAPaymentFragment paymentFragment;

    public static FormAPaymentFragment getFragment(PopupWebChromeClient client){
        return client.paymentFragment;
    }

    /**
     * The fragment must be attached, since requireActivity throws otherwise, and its webView must
     * already be set, because the reference is copied here once.
     */
    public PopupWebChromeClient(FormAPaymentFragment fragment, RelativeLayout container, ProgressBar progressBar) {
        this.activity = fragment.requireActivity();
        this.webView = fragment.webView;
        this.container = container;
        this.progressBar = progressBar;
        this.paymentFragment = fragment;
    }

    /**
     * Asks the newest popup to close itself by script, which ends in onCloseWindow; popupView is
     * only set after the first onCreateWindow.
     */
    public void closeWindow() {
        popupView.loadUrl(JAVASCRIPT_CLOSE);
    }

    @Override
    public void onCloseWindow(WebView window) {
        // The window that closes is the one hidden and let go, which need not be the newest.
        window.setVisibility(View.GONE);
        container.removeView(window);
        window.destroy();
        // The main page is made visible again whichever popup closed.
        webView.setVisibility(View.VISIBLE);
        if(null != menu)
            menu.findItem(R.id.menu_win_close).setVisible(false);
        super.onCloseWindow(window);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // The bar stays visible until onProgressChanged reports 100.
        progressBar.setVisibility(View.VISIBLE);
        if(null != menu)
          menu.findItem(R.id.menu_win_close).setVisible(true);

        WebSettings settings;
        popupView = new WebView(activity);
        popupView.setVisibility(View.VISIBLE);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        settings = popupView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Reusing this client makes the popup's own open and close requests and its progress
        // updates come back through these same methods.
        popupView.setWebChromeClient(this);
        popupView.setLongClickable(false);
        popupView.setHapticFeedbackEnabled(false);
        // Returning true consumes every long press, so it starts no further long-press handling.
        popupView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        popupView.getSettings().setBuiltInZoomControls(true);
        popupView.getSettings().setDisplayZoomControls(false);

        popupView.setWebViewClient(new mWebViewClient(){

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error in a popup goes to the payment fragment's error handler.
                getFragment(PopupWebChromeClient.this).doErrorHandler();
            }
        });

        popupView.setLayoutParams(MATCH_PARENT_PARAMS);

        container.addView(popupView);
        // resultMsg.obj carries the transport for the new window; setting popupView on it and
        // sending the message makes the requested page load there, and returning true reports that
        // a window was created.
        WebView.WebViewTransport webTransport = (WebView.WebViewTransport) resultMsg.obj;
        webTransport.setWebView(popupView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // newProgress runs from 0 to 100, so the bar gets 0 to 10000; at 45 it receives 4500.
        progressBar.setProgress(newProgress * 100);

        // This runs for whichever view reports, main or popup, and each time scrolls the main page
        // back to its top.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
            webView.scrollTo(0, 0);
        }

        super.onProgressChanged(view, newProgress);
    }

    public void setMenu(Menu value) {
        menu = value;
    }
}
