/*
 * Drives the history and posted-list screens: it logs in through a module tile, waits for the
 * RecyclerView each screen shows, then checks row counts, rendered text, summary fields and which
 * sections are visible. The modules field holds the activity on top. Each test sets it through
 * openList, login or openTile, and the helpers shown, text, back and waitForList all read from it,
 * so it must be set before they run. Summary tests open a row by clicking its card and waiting for
 * the summary layout. The receipt test then delivers the storage permission grant by hand and
 * reads the PDF written to external storage. Failure paths cover a refused user, an empty history
 * and a failed request that is retried.
 */
package gov.norraren;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Form A history (with the receipt from the summary), the access-denied notice and the posted list archive. */
public class HistoryTest extends AppTestBase {
    /**
     * Activity on top for the current test; it is reassigned whenever a new screen opens, because
     * the helpers find views through it rather than through a parameter.
     */
    private Activity modules;

    @Test
    public void historyListSummaryEmployeeRecordsAndLog() {
        // This account sees two history entries. Row 1 is the January submission, so the summary's
        // totals are checked there: 833 from the employer plus 711 from employees gives the 1,544
        // total.
        RecyclerView list = openList(R.id.linearLayoutMainFormAHistory, "acme01", "Acme#2024");
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(screen(modules).contains("textViewHistoryMonth: Contribution for January 2024\n"
                + "textViewHistoryDate: 12/01/2024 10:15:22\ntextViewHistorySubmitMethod: MOBILE\n"
                + "textViewHistoryFormAStatus: Submitted\ntextViewHistoryPaymentMethod: FPX\n"
                + "textViewHistoryPaymentStatus: Successful\ntextViewHistoryFileName: FA202401_501\n"));
        // Position 0 holds the February entry, as the next test shows, so the January entry with
        // the receipt is at position 1.
        openSummary(list, 1);
        assertEquals("Contribution for January 2024", text(R.id.textViewContMonYear));
        assertEquals("Wages for December 2023", text(R.id.textViewWage));
        assertEquals("Acme Trading Sdn Bhd", text(R.id.textViewOrgName));
        assertEquals("4", text(R.id.textViewRecords));
        assertEquals("833", text(R.id.textViewTotalOrgAmt));
        assertEquals("711", text(R.id.textViewTotalMemberAmt));
        assertEquals("1,544", text(R.id.textViewTotalAmt));
        assertEquals("2401120000000501", text(R.id.textViewFPXTrxId));
        assertEquals("SO240112000501", text(R.id.textViewSellerOrder));
        assertTrue(shown(R.id.linearLayoutDownloadFPXReceipt));

        // Employee records opens another list screen, and waitForList reads recycler_view from
        // modules again, so the list returned is the member list; its four rows match the records
        // count of 4 on the summary.
        modules.findViewById(R.id.linearLayoutEmployeeRecords).performClick();
        RecyclerView members = waitForList();
        assertEquals("Employee records", modules.getTitle().toString());
        assertEquals(4, members.getAdapter().getItemCount());
        assertTrue(screen(modules).contains("textViewMLName: LIM AH KOW\ntextViewMLNo: 12345678\n"
                + "textViewIDType: NRIC : 900101145678\n-: Wage (RM)\ntextViewMLWage: 1,500.00\n"));

        // Back must bring the summary into view before the history-log link is clicked, because
        // that link lives on the summary layout.
        back();
        waitFor(() -> shown(R.id.linearLayoutSummary));
        modules.findViewById(R.id.linearLayoutHistoryLog).performClick();
        RecyclerView log = waitForList();
        assertEquals("Authorization history", modules.getTitle().toString());
        assertEquals(3, log.getAdapter().getItemCount());
        assertTrue(screen(modules).contains("textViewLogRole: Administrator\ntextViewLogUserID: User ID: acme01\n"
                + "textViewLogDate: 12/01/2024 10:14:05\ntextViewLogTransFormAStatus: Submitted\n"));
    }

    @Test
    public void paymentOnlySummaryHidesSharesAndEmployeeRecords() {
        // Position 0 is a payment-only entry with no member records, so the records count, both
        // share layouts and the employee-records link are hidden and only the 500 total stands.
        openSummary(openList(R.id.linearLayoutMainFormAHistory, "acme01", "Acme#2024"), 0);
        assertEquals("Contribution for February 2024", text(R.id.textViewContMonYear));
        assertEquals("PRN2403050001", text(R.id.textViewRefNo));
        assertEquals("500", text(R.id.textViewTotalAmt));
        for (int id : new int[]{R.id.textViewRecords, R.id.layoutEmployer, R.id.layoutEmployee, R.id.linearLayoutEmployeeRecords})
            assertFalse(shown(id));
        // Paid by FPX but with no receipt on record.
        assertTrue(shown(R.id.textViewSellerOrder));
        assertFalse(shown(R.id.linearLayoutDownloadFPXReceipt));
    }

    @Test
    public void receiptFromSummaryAsksStorageThenOpensPdf() throws Exception {
        // External storage is marked mounted first so the receipt can be written under the
        // external storage directory, where the test later reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openSummary(openList(R.id.linearLayoutMainFormAHistory, "acme01", "Acme#2024"), 1);
        modules.findViewById(R.id.linearLayoutDownloadFPXReceipt).performClick();
        // Idling lets the click's work run, so the permission request exists before it is
        // inspected.
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(modules).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Clearing the started activities before the grant means the next intent peeked afterwards
        // is the viewer opened because of the grant, not one queued earlier.
        shadowOf(modules.getApplication()).clearNextStartedActivities();
        shadowOf(modules.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant result is delivered by calling onRequestPermissionsResult directly, with the
        // request's own code and permission array, as if the user had accepted.
        modules.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The receipt arrives after the grant rather than at once, so the test polls until an
        // activity has been started.
        waitFor(() -> shadowOf(modules.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(modules.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("gov.norraren.employer.provider", uri.getAuthority());
        // The file name is the content URI's last path segment, under a fixed folder in external
        // storage; decoding as ISO-8859-1 maps each byte to one char, so the binary PDF header can
        // be compared as text.
        File pdf = new File(Environment.getExternalStorageDirectory(), "KWSP/" + uri.getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void clerkIsRefusedHistory() {
        // The clerk account logs in, but the history function refuses it: the title and notice
        // replace the list, and the notice's back button finishes the activity.
        modules = login(openTile(R.id.linearLayoutMainFormAHistory), "acme02", "Clerk#2024");
        idle();
        assertEquals("Access denied", modules.getTitle().toString());
        assertEquals("You are not allowed to use this function.", text(R.id.textViewLimitedDesc));
        assertFalse(shown(R.id.recycler_view));
        modules.findViewById(R.id.buttonBack).performClick();
        assertTrue(modules.isFinishing());
    }

    @Test
    public void postedListToBatchMembers() {
        // The archive's row for January shows the same figures as the January submission: 1,544 in
        // total over 4 records, and clicking its card lists those 4 employees.
        RecyclerView list = openList(R.id.linearLayoutMainPostedListArchive, "acme01", "Acme#2024");
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(screen(modules).contains("textViewPostedCalMonth: JAN\ntextViewPostedMonth: Contribution for 01/2024\n"
                + "textViewPostedDate: 15/01/2024\ntextViewPostedAmount: 1,544\ntextViewPostedRecord: 4\n"));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
        RecyclerView members = waitForList();
        assertEquals("Posted employees", modules.getTitle().toString());
        assertEquals(4, members.getAdapter().getItemCount());
        assertTrue(screen(modules).contains("textViewMLName: LIM AH KOW\ntextViewMLNo: 12345678\n"));
    }

    @Test
    public void noHistoryShowsServerMessage() {
        // An account with no history gets the server's own message in the retry area, and the
        // retry control stays hidden, unlike in the failed-request case below.
        openList(R.id.linearLayoutMainFormAHistory, "kedai01", "Kedai#2024");
        assertEquals("You have no Form A history yet.", text(R.id.retryMessage));
        assertFalse(shown(R.id.retryTap));
    }

    @Test
    public void failedHistoryRequestShowsRetryAndTapReloads() {
        // Logging in here leaves a session, so after closeScreens the history tile opens without a
        // login while requests are made to fail.
        openList(R.id.linearLayoutMainPostedListArchive, "acme01", "Acme#2024");
        closeScreens();
        server.setFailRequests(true);
        // The finally block turns failures off again even if the wait throws, so later requests
        // and tests do not keep failing.
        try {
            modules = openTile(R.id.linearLayoutMainFormAHistory);
            waitForList();
        } finally {
            server.setFailRequests(false);
        }
        assertEquals("Server error. Please try again later.", text(R.id.retryMessage));
        assertTrue(shown(R.id.retryTap));
        // With failures off, clicking the retry window requests the history again; the two rows
        // replace the message, which is hidden afterwards.
        modules.findViewById(R.id.retryWindow).performClick();
        RecyclerView list = waitForList();
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(shown(R.id.retryMessage));
    }

    /**
     * The activity is stored in modules before waiting, because waitForList looks for the list
     * through that field.
     */
    private RecyclerView openList(int tile, String uid, String pwd) {
        modules = login(openTile(tile), uid, pwd);
        return waitForList();
    }

    private void openSummary(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, so the
        // position must be one the list has already bound.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(R.id.linearLayoutSummary));
    }

    /** The list of the screen on top, once its rows or its message have come. */
    private RecyclerView waitForList() {
        // The wait ends on either outcome: a list with an adapter attached, or the retry message
        // shown. Since && binds tighter than ||, a list without an adapter alone does not end it.
        waitFor(() -> {
            RecyclerView list = modules.findViewById(R.id.recycler_view);
            return list != null && list.getAdapter() != null || shown(R.id.retryMessage);
        });
        // Idling after the wait lets the adapter bind its rows, so item counts and the screen text
        // reflect the loaded data.
        idle();
        // Returns null when the screen on top has no list, for example when only the message came.
        return modules.findViewById(R.id.recycler_view);
    }

    private void back() {
        // Only the key-down event is sent; the idle afterwards lets the resulting screen change
        // finish before the caller checks views.
        modules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * A view that is missing counts as hidden; isShown also needs every ancestor to be visible,
     * not just the view itself.
     */
    private boolean shown(int id) {
        View v = modules.findViewById(id);
        return v != null && v.isShown();
    }

    /**
     * The id must name a TextView on the screen on top; otherwise the cast or the null view
     * throws.
     */
    private String text(int id) {
        return ((TextView) modules.findViewById(id)).getText().toString();
    }
}
