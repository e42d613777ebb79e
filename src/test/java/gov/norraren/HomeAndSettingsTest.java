/*
 * Exercises the home screen and the screens opened from its tiles (settings, language, FAQ,
 * contact rows, guidelines, licences and access notices), plus app-wide parts: version checks,
 * push-token delivery, the crash handler and back-key handling. Activities are built with
 * Robolectric controllers through build and start, and next follows an activity's started intent
 * by building the class it names. Started intents, permission requests and loaded WebView URLs are
 * read from Robolectric shadows, and permission results are delivered by grant. Swipes on the home
 * list are made by calling the ItemTouchHelper callback, which is pulled out by reflection.
 * Several tests change process-wide state, such as the default time zone, the installed, latest
 * and minimum versions, the user profile and the app language.
 */
package gov.norraren;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import gov.norraren.app.App;
import gov.norraren.clazz.ReportActivity;
import gov.norraren.clazz.ReportHandler;
import gov.norraren.controllers.VersionManager;
import gov.norraren.data.VolleySingleton;
import gov.norraren.gcm.MyFirebaseMessagingService;
import gov.norraren.stores.Data;
import gov.norraren.views.contact.ContractModuleFragment;
import gov.norraren.views.home.LimitedFragment;
import gov.norraren.views.home.MainActivity;
import gov.norraren.views.home.ModulesActivity;
import gov.norraren.views.home.NotSupportFragment;
import gov.norraren.views.home.UpdateActivity;
import gov.norraren.views.home.WelcomeActivity;
import gov.norraren.views.login.LoginActivity;
import gov.norraren.views.setting.GuidelinesModuleFragment;
import gov.norraren.views.setting.SettingsFragment;
import gov.norraren.views.setting.SettingsLanguageFragment;
import gov.norraren.views.smartFAQ.SmartFAQFragment;
import gov.norraren.views.webView.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, settings and the other screens, from the app's start as a user reaches them.
 */
public class HomeAndSettingsTest extends AppTestBase {
    @Test
    public void welcomeShowsOnceUntilContinue() {
        // The first start of the home screen launches the welcome screen, and its Continue button
        // finishes it.
        MainActivity home = start(MainActivity.class, null);
        assertEquals(WelcomeActivity.class, startedClass(home));
        Activity welcome = next(home);
        welcome.findViewById(R.id.buttonContinue).performClick();
        assertTrue(welcome.isFinishing());
        start(MainActivity.class, null);
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void tilesOpenTheirModulesAndLoginFirstWhereNeeded() {
        // The settings and contact tiles open their fragments directly, while the new Form A tile
        // starts the login screen first.
        assertEquals(SettingsFragment.class, shown(openTile(R.id.linearLayoutMainSettings)).getClass());
        assertEquals(ContractModuleFragment.class, shown(openTile(R.id.linearLayoutMainContactUs)).getClass());
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.linearLayoutMainCreateNewFormA).performClick();
        assertEquals(LoginActivity.class, startedClass(home));
    }

    @Test
    public void dueDateCountdownShowsOnDays10To15Only() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // countdownOn shifts the default time zone so the local day of month equals the given
            // day. Day 10 gives five days to the 15th, day 15 gives "Due today", and days 9 and 16
            // hide both the month and the due text. The leading space in the first string belongs
            // to the shown text.
            assertEquals(" Due in 5 days", countdownOn(10));
            assertEquals("Due today", countdownOn(15));
            assertEquals("", countdownOn(9));
            assertEquals("", countdownOn(16));
        } finally {
            // The default time zone is process-wide, so it is put back even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void lastLoginCardShowsAfterLoginAndSwipingRecordsIt() throws Exception {
        // The login through a module tile only creates a session; a fresh home screen then shows
        // the last-login card.
        login(openTile(R.id.linearLayoutMainPostedListArchive), "acme01", "Acme#2024");
        MainActivity home = start(MainActivity.class, null);
        idle();
        String shown = screen(home);
        assertTrue(shown, shown.contains("textViewEmployerName: Welcome, Aminah Binti Ali\n"));
        assertTrue(shown, shown.contains("textViewLastLogin: Last login: "));
        // Swiping position 0, the last-login card, sets isLastLoginShowed on the shared profile
        // and takes the card off the list.
        swipe(home, 0);
        assertTrue(Data.userProfile.isLastLoginShowed);
        assertFalse(screen(home).contains("textViewEmployerName"));
    }

    @Test
    public void newVersionCardShowsUntilSwipedToday() throws Exception {
        // A latest version above the installed one adds the update card, whose Update Now opens
        // the app's store listing by a market URI.
        VersionManager.setLatestNewVersion("9.0.0");
        MainActivity home = start(MainActivity.class, null);
        idle();
        home.findViewById(R.id.linearLayoutMainUpdateNow).performClick();
        assertEquals("market://details?id=gov.norraren.employer", shadowOf(home).getNextStartedActivity().getDataString());
        // The tiles card stays; the update card goes and is not shown again today.
        assertEquals(0, callback(home).getMovementFlags(recycler(home), recycler(home).findViewHolderForAdapterPosition(1)));
        // Swiping position 0, the update card, removes it, and a new home start still leaves it
        // out, so the dismissal outlives the activity. Zero movement flags for position 1 mean the
        // tiles card cannot be swiped.
        swipe(home, 0);
        assertTrue(home.findViewById(R.id.linearLayoutMainUpdateNow) == null);
        home = start(MainActivity.class, null);
        idle();
        assertTrue(home.findViewById(R.id.linearLayoutMainUpdateNow) == null);
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // As text, 1.10.0 sorts below 1.9.0.
        App.packageInfo.versionName = "1.9.0";
        // Installed 1.9.0 against latest 1.10.0 compares 9 with 10 as numbers, finds the newer
        // version and shows the update card.
        VersionManager.setLatestNewVersion("1.10.0");
        MainActivity home = start(MainActivity.class, null);
        idle();
        assertTrue(home.findViewById(R.id.linearLayoutMainUpdateNow) != null);
        // A minimum supported version above the installed one sends home to UpdateActivity instead
        // of showing the card.
        VersionManager.setMinSupportVersion("1.10.0");
        home = start(MainActivity.class, null);
        idle();
        assertEquals(UpdateActivity.class, startedClass(home));
    }

    @Test
    public void smartFaqLoadsPageSearchesCollapsesAndHandsLinksOn() {
        Activity modules = openTile(R.id.linearLayoutMainFAQ);
        SmartFAQFragment faq = (SmartFAQFragment) shown(modules);
        WebView web = modules.findViewById(R.id.webView);
        assertEquals("https://secure.provider.example/smartfaq/mobile/smartfaq_en.html", shadowOf(web).getLastLoadedUrl());
        MenuBuilder menu = new MenuBuilder(modules);
        faq.onCreateOptionsMenu(menu, modules.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.string.menu_search_faq).getActionView();
        // The apostrophe is escaped with a backslash so the query stays inside the single-quoted
        // JavaScript argument: it's is loaded as search('it\'s').
        search.setQuery("it's", false);
        assertEquals("javascript:search('it\\'s')", shadowOf(web).getLastLoadedUrl());
        // The collapse item is passed through the activity's onMenuItemSelected, which reaches the
        // fragment's handler; the URL it loads ends with a space.
        modules.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.string.menu_collapse));
        assertEquals("javascript:CollapseAll() ", shadowOf(web).getLastLoadedUrl());
        // The WebView client returns true for a web link and starts an activity with that URL, so
        // links open outside the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.provider.example/faq/1"));
        assertEquals("https://www.provider.example/faq/1", shadowOf(modules).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactRowsHandOnToCallBrowserAndSocialApps() {
        Activity modules = openTile(R.id.linearLayoutMainContactUs);
        ListView rows = modules.findViewById(R.id.listViewContactUs);
        // The array has five slots so each index matches its row; row 0, the call row, is left for
        // later because it goes through a dialog and a permission.
        String[] opened = new String[5];
        for (int i = 1; i < 5; i++) {
            rows.getChildAt(i).performClick();
            opened[i] = shadowOf(modules).getNextStartedActivity().getDataString();
        }
        assertEquals("https://secure.provider.example/enquiry", opened[1]);
        assertEquals("https://www.provider.example/", opened[2]);
        assertEquals("https://www.facebook.com/100000000000", opened[3]);
        assertEquals("twitter://user?screen_name=exampleagency", opened[4]);
        // A row passed back for another entry, as a scrolled list does, shows and opens that entry.
        View reused = rows.getAdapter().getView(2, rows.getChildAt(3), rows);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.textViewContactUsDesc).getVisibility());
        reused.performClick();
        assertEquals(opened[2], shadowOf(modules).getNextStartedActivity().getDataString());
        // Call now asks for the call permission first and calls once it is granted.
        rows.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, no ACTION_CALL may start before the permission is
        // granted; the started intent may be null, which is why it is checked first.
        idle();
        Intent asked = shadowOf(modules).getNextStartedActivity();
        assertFalse(Intent.ACTION_CALL.equals(asked == null ? null : asked.getAction()));
        // Once the grant is delivered, the call intent dials the number as a tel URI.
        grant(modules, Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(modules).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0312345678", call.getDataString());
    }

    @Test
    public void settingsShowVersionAndLanguageSwitchesTextsRequestsAndHome() {
        // A controller is kept, not just the activity, so the home screen can later be paused,
        // stopped, restarted and resumed.
        ActivityController<MainActivity> home = build(MainActivity.class, null);
        home.get().findViewById(R.id.linearLayoutMainSettings).performClick();
        idle();
        Activity modules = next(home.get());
        assertEquals("1.0.0", ((TextView) modules.findViewById(R.id.textViewVersion)).getText().toString());
        modules.findViewById(R.id.linearLayoutLanguage).performClick();
        idle();
        assertEquals(SettingsLanguageFragment.class, shown(modules).getClass());
        // Choosing BM returns to the settings fragment and sets App.language to "MY".
        modules.findViewById(R.id.linearLayoutBM).performClick();
        idle();
        assertEquals(SettingsFragment.class, shown(modules).getClass());
        assertEquals("MY", App.language);
        // Back to the home screen, which is drawn again in the new language.
        modules.finish();
        home.pause().stop().restart().resume();
        idle();
        assertTrue(screen(home.get()), screen(home.get()).contains("Tetapan\n"));
        home.get().findViewById(R.id.linearLayoutMainCreateNewFormA).performClick();
        // The login activity is built from the intent home started, with the class it names.
        ActivityController<? extends Activity> login = build(startedClass(home.get()), shadowOf(home.get()).getNextStartedActivity());
        ((TextView) login.get().findViewById(R.id.editTextUserId)).setText("nobody");
        login.get().findViewById(R.id.buttonLogin).performClick();
        // The server answers in the language the request names; the login screen comes back with it.
        waitFor(() -> login.get().findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        assertEquals("ID pengguna tidak dijumpai.", ((TextView) login.get().findViewById(R.id.error_message)).getText().toString());
    }

    @Test
    public void termsOpenInTheBrowser() {
        Activity modules = openTile(R.id.linearLayoutMainSettings);
        modules.findViewById(R.id.linkTermConditions).performClick();
        assertEquals("https://secure.provider.example/terms-conditions", shadowOf(modules).getNextStartedActivity().getDataString());
        ((ModulesActivity) modules).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("terms://open")));
        assertEquals("https://secure.provider.example/terms-conditions", shadowOf(modules).getNextStartedActivity().getDataString());
    }

    @Test
    public void guidelineDownloadsAfterStoragePermissionAndOpensInPdfViewer() throws Exception {
        // External storage must be mounted so the guideline can be saved under the external
        // storage directory, where the test reads it back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity modules = openTile(R.id.linearLayoutMainSettings);
        modules.findViewById(R.id.linearLayoutGuidelines).performClick();
        idle();
        assertEquals(GuidelinesModuleFragment.class, shown(modules).getClass());
        ListView rows = modules.findViewById(R.id.listViewContactUs);
        // The first row's view, passed back for the second entry as a scrolled list does.
        rows.getAdapter().getView(1, rows.getChildAt(0), rows).performClick();
        grant(modules, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The download finishes after the grant, so the application's queue of started intents is
        // polled until the PDF viewer appears.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        File pdf = new File(Environment.getExternalStorageDirectory(), "KWSP/" + view.getData().getLastPathSegment());
        // PDF strings escape parentheses with backslashes, hence the escaped (EN) inside the text
        // object that is checked.
        assertTrue(Files.readString(pdf.toPath()).contains("(Guideline: blank Form A \\(EN\\)) Tj"));
    }

    @Test
    public void licencesOpenInTheWebView() {
        Activity modules = openTile(R.id.linearLayoutMainSettings);
        modules.findViewById(R.id.linkLicenses).performClick();
        idle();
        assertEquals(WebViewFragment.class, shown(modules).getClass());
        assertEquals("https://secure.provider.example/m/jsp/android_licenses.html",
                shadowOf((WebView) modules.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void refusedUserTypesSeeNoticesAndBackReturns() {
        // The clerk account is shown the limited notice for the Form A function, and the notice's
        // back button finishes the activity.
        Activity denied = login(openTile(R.id.linearLayoutMainCreateNewFormA), "acme02", "Clerk#2024");
        assertEquals(LimitedFragment.class, shown(denied).getClass());
        assertTrue(screen(denied).contains("textViewLimitedDesc: You are not allowed to use this function.\n"));
        denied.findViewById(R.id.buttonBack).performClick();
        assertTrue(denied.isFinishing());
        // A type the function is not offered to (m) gets the unsupported notice instead.
        Data.userProfile.userType = "m";
        // The profile's userType was set to "m" just before, so this tile gets NotSupportFragment
        // with its own message, not the limited notice.
        Activity unsupported = openTile(R.id.linearLayoutMainCreateNewFormA);
        assertEquals(NotSupportFragment.class, shown(unsupported).getClass());
        assertTrue(screen(unsupported).contains("textViewLimitedDesc: This function is not available for your account.\n"));
        unsupported.findViewById(R.id.buttonBack).performClick();
        assertTrue(unsupported.isFinishing());
    }

    @Test
    public void newPushTokenIsAnnouncedAndSentAtLogin() throws Exception {
        // Home screens of earlier tests, started without Play services, left null receivers with this
        // process-wide manager; a phone without them gets no token.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(null);
        // Collects the actions of local broadcasts that match the registrationComplete filter.
        List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("registrationComplete"));
        // A new token from the messaging service makes a registrationComplete broadcast, which
        // reaches the receiver after an idle.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-42");
        idle();
        assertEquals(List.of("registrationComplete"), heard);
        List<String> sent = new ArrayList<>();
        // Records the body of each POST request as it is queued; bodyOf turns getBody's checked
        // exception into an unchecked one for use in the lambda.
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getMethod() == Request.Method.POST) sent.add(new String(bodyOf(request)));
        };
        VolleySingleton.getInstance().getRequestQueue().addRequestEventListener(listener);
        try {
            // Logging in queues at least two POSTs, and the first two both carry the new token
            // under the "gcm" key.
            login(openTile(R.id.linearLayoutMainFormAHistory), "acme01", "Acme#2024");
        } finally {
            // The request queue is a singleton, so the listener is removed in finally to keep it
            // from recording later tests' requests.
            VolleySingleton.getInstance().getRequestQueue().removeRequestEventListener(listener);
        }
        assertEquals("push-42", new JSONObject(sent.get(0)).getString("gcm"));
        assertEquals("push-42", new JSONObject(sent.get(1)).getString("gcm"));
    }

    @Test
    public void uncaughtExceptionLeadsToCrashFiles() throws Exception {
        // The app has installed a ReportHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ReportHandler);
        boolean[] ended = {false};
        // endProcess is overridden so the handler's last step only sets a flag and does not end
        // the test's process.
        new ReportHandler(RuntimeEnvironment.getApplication()) {
            @Override
            protected void endProcess() {
                ended[0] = true;
            }
        }.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(ended[0]);
        // The handler's started intent is used to build ReportActivity, which finishes at once;
        // the crash log is then found under CRASH_REPORT in the files directory.
        Activity report = start(ReportActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(report.isFinishing());
        File[] files = new File(report.getFilesDir(), "CRASH_REPORT").listFiles((dir, name) -> name.endsWith("crashLog.txt"));
        String crash = Files.readString(files[0].toPath());
        // The log starts with the package name and gives the exception's message as the reason.
        assertTrue(crash, crash.startsWith("Package: gov.norraren") && crash.contains("Reason: boom"));
    }

    @Test
    public void backTwiceLeavesHomeAndModulesPopTheirStack() {
        MainActivity home = start(MainActivity.class, null);
        // Other keys reach the views: Enter on a focused tile opens it.
        home.findViewById(R.id.linearLayoutMainSettings).requestFocus();
        // A down and up Enter on the focused tile act as a click and start ModulesActivity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(ModulesActivity.class, startedClass(home));
        // The started intent is taken off the queue so later checks do not see it.
        shadowOf(home).getNextStartedActivity();
        // The first back press only shows a toast; the second finishes home with RESULT_OK.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        Activity modules = openTile(R.id.linearLayoutMainSettings);
        modules.findViewById(R.id.linearLayoutLanguage).performClick();
        idle();
        // Back inside modules pops the language fragment back to settings; a second back, with
        // nothing left to pop, finishes the activity.
        modules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(SettingsFragment.class, shown(modules).getClass());
        modules.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(modules.isFinishing());
    }

    private static byte[] bodyOf(Request<?> request) {
        try {
            // getBody declares a checked exception, which the request listener cannot throw, so it
            // is wrapped in a RuntimeException.
            return request.getBody();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The offset is the day difference in milliseconds. If the UTC date is the 20th and day is 10,
     * the zone is -10 × 86400000 ms, which moves the local date back to the 10th. Shifting between
     * days 1 and 31 of the same month never leaves it, so the month shown is the one expected.
     * Returns "" when both views are hidden.
     */
    private String countdownOn(int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone.setDefault(new SimpleTimeZone((day - utc.get(Calendar.DAY_OF_MONTH)) * 86400000, "Shifted"));
        MainActivity home = start(MainActivity.class, null);
        idle();
        TextView month = home.findViewById(R.id.textViewCurrentMonth);
        TextView due = home.findViewById(R.id.textViewDueDay);
        if (month.getVisibility() != View.VISIBLE && due.getVisibility() != View.VISIBLE) return "";
        // The expected month is built from the shifted default zone, so month and year match the
        // shifted date, for example "January 2024 - ".
        assertEquals(String.format(Locale.ENGLISH, "%tB %<tY - ", Calendar.getInstance()), month.getText().toString());
        return due.getText().toString();
    }

    private <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // setup runs the activity through create, start and resume; the idle then runs the work it
        // posted.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        return build(cls, intent).get();
    }

    private Activity next(Activity from) {
        // Takes the next intent started by from and builds the activity class it names, removing
        // that intent from the queue.
        return start(startedClass(from), shadowOf(from).getNextStartedActivity());
    }

    private static Fragment shown(Activity modules) {
        // The fragment in the module container; the cast fails for any activity other than
        // ModulesActivity.
        return ((ModulesActivity) modules).getSupportFragmentManager().findFragmentById(R.id.fragmentModuleParentLayout);
    }

    private void grant(Activity activity, String permission) {
        // Checks that the last request asked first for this permission before granting it.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // The queue is cleared so the next started intent found is one caused by the grant.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    private static RecyclerView recycler(MainActivity home) {
        return home.findViewById(R.id.recycler_view);
    }

    private static ItemTouchHelper.Callback callback(MainActivity home) throws Exception {
        // ItemTouchHelper attaches itself to the list as an item decoration, so decoration 0 is
        // taken as the helper and its private mCallback is read; the helper must be the list's
        // first decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(recycler(home).getItemDecorationAt(0));
    }

    /** The swipe's end as ItemTouchHelper reports it to the home list. */
    private static void swipe(MainActivity home, int position) throws Exception {
        // Calling onSwiped directly gives the end of a left swipe without any touch events or
        // animation; the idle lets the list update.
        callback(home).onSwiped(recycler(home).findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        idle();
    }
}
