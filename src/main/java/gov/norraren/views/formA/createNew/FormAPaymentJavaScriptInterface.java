/*
 * Takes a payment result from page script through a JavaScript bridge and hands the result JSON to
 * the wizard fragment it was built with.
 */
package gov.norraren.views.formA.createNew;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

public class FormAPaymentJavaScriptInterface {
    public Fragment fragment;

    /** Instantiate the interface with the fragment to notify */
    public FormAPaymentJavaScriptInterface(Fragment receiver) {
        fragment = receiver;
    }

    /**
     * Called from page script; the result is dropped unless the fragment is a FormAWizardFragment,
     * so null or any other fragment gets nothing.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void acknowledgment(String resultJson) {

        // Notify any listening fragment
        if (fragment != null)
            if (fragment instanceof FormAWizardFragment)
                ((FormAWizardFragment) fragment).gotoGoodRespAcknowledgement(resultJson);

    }

}
