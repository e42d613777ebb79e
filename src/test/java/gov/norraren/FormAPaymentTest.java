/*
 * Drives Form A's wizard under Robolectric from the summary through terms, payment,
 * acknowledgement and receipt, checking screen text, dialog messages and the request sent for
 * payment. toSummary and toPayment walk the wizard from the home tile, and proceed, email, bankRow
 * and chooseBank work the payment step's rows. The controller kept in system is torn down by leave
 * after each test, and also between runs inside one test, so that preferences kept by one run are
 * seen by the next. Payment tests read the posted request, then pageDoesItsPart plays the page's
 * role by handing the server's answer to the app's script bridge.
 */
package gov.norraren;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gov.norraren.app.App;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.VolleySingleton;
import gov.norraren.views.formA.createNew.FPXPaymentFragment;
import gov.norraren.views.formA.createNew.FormAPaymentJavaScriptInterface;
import gov.norraren.views.formA.createNew.FormAStep1InfoFragment;
import gov.norraren.views.formA.createNew.FormAStep2MemberListFragment;
import gov.norraren.views.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form A steps 3 to 5, FPX payment, acknowledgement and receipt. */
public class FormAPaymentTest extends AppTestBase {
    /**
     * Address the payment request must be posted to; pageDoesItsPart also reports it as the
     * started page and posts to its rewritten form.
     */
    private static final String PAYMENT_PAGE = "https://secure.payments.example/m/s/doFPXRedirect";
    /** The wizard's activity as the system runs it (pause, resume, destroy). */
    private ActivityController<?> system;

    @After
    public void leave() {
        server.setFpxApprove(false);
        if (system != null) system.pause().stop().destroy();
        system = null;
    }

    @Test
    public void summaryShowsTotalsThenTermsLeadToPayment() {
        // The totals: 833 for the employer plus 711 for the members gives 1,544, shown with a
        // grouping comma; the payment step later shows the same figure with an RM prefix.
        Activity a = toSummary();
        assertEquals("Summary", a.getTitle().toString());
        assertEquals("4", text(a, R.id.textViewNoEmp));
        assertEquals("833", text(a, R.id.textViewPayEmp));
        assertEquals("711", text(a, R.id.textViewPayMem));
        assertEquals("1,544", text(a, R.id.textViewPayTotal));
        assertEquals("Acme Trading Sdn Bhd", text(a, R.id.textViewSummaryOrgName));
        assertEquals("E0012345", text(a, R.id.textViewSummaryEPF));
        // The first Next leaves the summary for the terms page, whose Next button is relabelled as
        // the agree text; pressing it again opens payment.
        next(a);
        assertEquals("Terms and conditions", a.getTitle().toString());
        assertEquals(a.getString(R.string.btn_agree), text(a, R.id.buttonNext));
        next(a);
        waitFor(() -> a.findViewById(R.id.buttonNext).isShown());
        assertEquals(a.getString(R.string.title_payment), a.getTitle().toString());
        assertEquals("RM 1,544", ((TextView) row(a, 2).findViewById(R.id.tv_details)).getText().toString());
    }

    @Test
    public void paymentStepRefusesBadEmailMissingOrOfflineBank() {
        Activity a = toPayment();
        // Checks run in order: a malformed address is refused first, an empty address passes the
        // email check and fails on the missing bank, and a bank marked offline is refused last.
        email(a, "boss@acme");
        assertEquals(a.getString(R.string.bank_insertEmail), proceed(a));
        email(a, "");
        assertEquals(a.getString(R.string.bank_selectBank), proceed(a));
        chooseBank(a, "Quiet Bank");
        assertEquals("Quiet Bank (" + a.getString(R.string.bank_offline) + ")", bankRow(a));
        assertEquals(a.getString(R.string.bank_bankOffline), proceed(a));
        // Corporate type: the retail bank is dropped and the corporate list is offered.
        row(a, 5).findViewById(R.id.ll_item).performClick();
        // Switching the type shows the progress bar; waiting for it to hide lets the change settle
        // before the bank row is read.
        waitFor(() -> !FPXPaymentFragment.progressBar.isShown());
        assertEquals(a.getString(R.string.bank_select), bankRow(a));
        chooseBank(a, "Example Bank Corporate");
        // With a corporate bank and an empty email no check fails, so the preference question is
        // shown instead of an error.
        assertEquals(a.getString(R.string.pref_message), proceed(a));
    }

    @Test
    public void amountMustLieWithinTheBankTypesLimits() throws Exception {
        Activity a = toPayment();
        chooseBank(a, "Example Bank");
        // The config is swapped after the bank is chosen, so the limits are read when Proceed is
        // tapped. With the 1,544 total, a retail maximum of 1,543 fails and the message quotes the
        // bounds 1 and 1,543 with grouping commas.
        App.setConfig(cfg(1, 1543, 1, 1000000));
        String between = a.getString(R.string.msg_toast_access_between);
        assertEquals(a.getString(R.string.msg_toast_retail_access) + "1" + between + "1,543", proceed(a));
        row(a, 5).findViewById(R.id.ll_item).performClick();
        waitFor(() -> !FPXPaymentFragment.progressBar.isShown());
        chooseBank(a, "Example Bank Corporate");
        App.setConfig(cfg(1, 30000, 1545, 1000000));
        // A corporate minimum of 1,545 is one above the total, so it fails too.
        assertEquals(a.getString(R.string.msg_toast_corporate_access) + "1,545" + between + "1,000,000", proceed(a));
        // Minimum and maximum both equal to 1,544 pass, so both bounds are inclusive.
        App.setConfig(cfg(1, 30000, 1544, 1544));
        assertEquals(a.getString(R.string.pref_message), proceed(a));
    }

    @Test
    public void emailCheckAcceptsOnlyWholeAddresses() {
        // An address without a dotted domain, without @, or with nothing before the @ is refused.
        assertTrue(FPXPaymentFragment.isValidEmail("boss@acme.example"));
        assertFalse(FPXPaymentFragment.isValidEmail("boss@acme"));
        assertFalse(FPXPaymentFragment.isValidEmail("boss acme.example"));
        assertFalse(FPXPaymentFragment.isValidEmail("@acme.example"));
    }

    @Test
    public void keptPreferenceIsShownLaterAndNeverAskStopsTheQuestion() {
        Activity a = toPayment();
        chooseBank(a, "Example Bank");
        email(a, "boss@acme.example");
        assertEquals(a.getString(R.string.pref_message), proceed(a));
        // The positive answer keeps the bank and email, so after leave and a fresh wizard both are
        // filled in again.
        paymentView(a, DialogInterface.BUTTON_POSITIVE);
        leave();
        a = toPayment();
        assertEquals("Example Bank", bankRow(a));
        assertEquals("boss@acme.example", ((EditText) row(a, 8).findViewById(R.id.et_email)).getText().toString());
        chooseBank(a, "Sample Bank");
        assertEquals(a.getString(R.string.pref_message), proceed(a));
        // The negative answer stops the question: in the next run, choosing the same bank and
        // tapping Next opens no new dialog, so the latest dialog stays the same object.
        paymentView(a, DialogInterface.BUTTON_NEGATIVE);
        leave();
        a = toPayment();
        chooseBank(a, "Sample Bank");
        Dialog asked = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.buttonNext).performClick();
        assertSame(asked, ShadowDialog.getLatestDialog());
        // Zero matches none of the DialogInterface button constants, which are all negative, so no
        // preference answer is given here.
        paymentView(a, 0);
    }

    @Test
    public void paymentPostsToFpxAndUnpaidResultShowsFailure() throws Exception {
        Activity a = toPayment();
        chooseBank(a, "Example Bank");
        email(a, "boss@acme.example");
        proceed(a);
        WebView web = paymentView(a, DialogInterface.BUTTON_NEUTRAL);
        // posted holds the address and the raw bytes of the request made for the payment page.
        assertEquals(PAYMENT_PAGE, posted[0]);
        String body = new String((byte[]) posted[1], StandardCharsets.UTF_8);
        // The body is form-encoded as json= followed by URL-encoded JSON, so the prefix is cut
        // before decoding; cid must match the saved form's id, which is above 1.
        JSONObject sent = new JSONObject(URLDecoder.decode(body.substring("json=".length()), "UTF-8"));
        assertTrue(FormAStep1InfoFragment.formA.id > 1);
        assertEquals(FormAStep1InfoFragment.formA.id, sent.getLong("cid"));
        assertEquals("RB01", sent.getString("bcd"));
        assertEquals("boss@acme.example", sent.getString("eml"));
        assertEquals(AuthenticationController.getToken(), sent.getString("tok"));
        pageDoesItsPart(web, body);
        assertEquals(a.getString(R.string.title_acknowledgement), a.getTitle().toString());
        // Without approval the answer leads to the unsuccessful acknowledgement, with the amount
        // in two decimals and no download button.
        assertEquals(a.getString(R.string.icon_exclamation_circle), text(a, R.id.txtViewAckIcon));
        assertEquals("Unsuccessful", text(a, R.id.textView_status));
        assertEquals("RM 1544.00", text(a, R.id.textView_amount));
        assertEquals("Example Bank", text(a, R.id.textView_bank));
        assertFalse(a.findViewById(R.id.btnDownload).isShown());
    }

    @Test
    public void approvedPaymentShowsSuccessAndOpensTheReceipt() throws Exception {
        server.setFpxApprove(true);
        // Mounted storage lets the receipt file be written under external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        Activity a = toPayment();
        chooseBank(a, "Example Bank");
        proceed(a);
        WebView web = paymentView(a, DialogInterface.BUTTON_NEUTRAL);
        pageDoesItsPart(web, new String((byte[]) posted[1], StandardCharsets.UTF_8));
        assertEquals(a.getString(R.string.icon_check_circle), text(a, R.id.txtViewAckIcon));
        assertEquals("Successful", text(a, R.id.textView_status));
        String order = text(a, R.id.textView_merchant_order);
        a.findViewById(R.id.btnDownload).performClick();
        // The storage permission is asked for, and the user grants it.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Robolectric records the request but never answers it, so the grant is made on the
        // application and the result callback is called by hand with the same code 3.
        assertEquals(3, asked.requestCode);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing earlier started activities makes the next one seen the PDF viewer.
        shadowOf(app).clearNextStartedActivities();
        a.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = viewer.getData();
        assertEquals("gov.norraren.employer.provider", uri.getAuthority());
        // The file name is the provider URI's last path segment inside the KWSP folder; ISO-8859-1
        // maps each byte to one character, so the %PDF header and the order number can be found in
        // binary content.
        File saved = new File(Environment.getExternalStorageDirectory(), "KWSP/" + uri.getLastPathSegment());
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains(order));
    }

    /** Home tile, login if asked, step 1 as it comes (latest posted), step 2's list loaded, Next to the summary. */
    private Activity toSummary() {
        // Opening the tile may land on login instead, and login returns the activity that follows
        // it.
        Activity a = openTile(R.id.linearLayoutMainCreateNewFormA);
        if (a instanceof LoginActivity) a = login(a, "acme01", "Acme#2024");
        // The controller is read from the shadow's private field so leave can drive this
        // activity's lifecycle.
        system = ReflectionHelpers.getField(shadowOf(a), "controller");
        // wizard is a final copy because a is reassigned above and the lambda needs an effectively
        // final variable.
        Activity wizard = a;
        waitFor(() -> wizard.findViewById(R.id.formAInfoLayout) != null && wizard.findViewById(R.id.formAInfoLayout).isShown());
        next(a);
        // Waiting for the static members list to be set makes sure step 2's list has loaded before
        // leaving it.
        waitFor(() -> FormAStep2MemberListFragment.members != null);
        next(a);
        return a;
    }

    private Activity toPayment() {
        Activity a = toSummary();
        // Summary to terms, then agreeing opens payment; the Next button becomes visible once that
        // step is ready.
        next(a);
        next(a);
        waitFor(() -> a.findViewById(R.id.buttonNext).isShown());
        return a;
    }

    private static void next(Activity a) {
        a.findViewById(R.id.buttonNext).performClick();
        // Each tap is followed by idle so work posted by the click has run before the next lookup.
        idle();
    }

    private static String bankRow(Activity a) {
        // Row 7 of the payment list holds the chosen bank, or a placeholder when none; row 8 holds
        // the email field.
        return ((TextView) row(a, 7).findViewById(R.id.tv_details)).getText().toString();
    }

    private static void email(Activity a, String address) {
        ((EditText) row(a, 8).findViewById(R.id.et_email)).setText(address);
    }

    /** Taps Proceed and returns the message of the dialog it shows; a check's dialog is closed with OK. */
    private static String proceed(Activity a) {
        a.findViewById(R.id.buttonNext).performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // The preference question is left open for paymentView to answer; any other message is a
        // refusal and is closed so the next Proceed starts from the payment step.
        if (!message.equals(a.getString(R.string.pref_message))) {
            d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        }
        return message;
    }

    /** The FPX page's part: it starts loading, and its script hands the stand-in's result to the app's bridge. */
    private void pageDoesItsPart(WebView web, String body) throws Exception {
        ShadowWebView shadow = shadowOf(web);
        // Robolectric's WebView loads no pages and runs no script, so the page start is reported
        // to the client and the request is repeated here by hand.
        shadow.getWebViewClient().onPageStarted(web, PAYMENT_PAGE, null);
        HttpURLConnection c = (HttpURLConnection) new URL(VolleySingleton.rewrite(PAYMENT_PAGE)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The non-greedy match takes the object literal up to the first "});" after var ack, which
        // is the result the page's script would pass on; assertTrue prints the page if it is
        // missing.
        Matcher ack = Pattern.compile("var ack = (\\{.*?\\});").matcher(page);
        assertTrue(page, ack.find());
        ((FormAPaymentJavaScriptInterface) shadow.getJavascriptInterface("displayInterface")).acknowledgment(ack.group(1));
        // Lets work started by the bridge call finish before the caller asserts on the
        // acknowledgement screen.
        idle();
    }

    /**
     * Builds a config with one cfg entry; only rin, rax, cin and cax vary, which the tests show
     * act as retail and corporate minimum and maximum, and the other fields are fixed.
     */
    private static JSONObject cfg(int rin, int rax, int cin, int cax) throws Exception {
        return new JSONObject(String.format("{\"cfg\":[{\"cex\":10,\"rin\":%d,\"rax\":%d,\"cin\":%d,\"cax\":%d,"
                + "\"fcm\":1,\"pcm\":3,\"smt\":2,\"syr\":2024}]}", rin, rax, cin, cax));
    }
}
