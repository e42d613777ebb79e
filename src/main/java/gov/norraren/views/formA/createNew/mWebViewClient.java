/*
 * Empty WebViewClient subclass that the popup's client extends with its own error handling.
 */
package gov.norraren.views.formA.createNew;

import android.webkit.WebViewClient;

public class mWebViewClient extends WebViewClient {
}
