/*
 * Robolectric tests that drive sign-in and sign-out through the app's screens against the
 * replacement server, from `AppTestBase`. Each test starts at the home screen and taps the History
 * tile. That records a start of the login screen, which the test then builds itself from the
 * recorded intent. Credentials go in one step at a time: the user ID first, then the password.
 * Results are read from the views and from static app state (`LoginActivity.loginActivity`,
 * `SessionManager`, `Data.userProfile`, the token). `home` is shared with `summary`, so
 * `loginScreen` or `signIn` must run first in a test. Tests that change static or server-wide
 * settings undo them in `finally`.
 */
package gov.norraren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hms.support.api.safetydetect.SafetyDetect;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.VolleySingleton;
import gov.norraren.stores.Data;
import gov.norraren.views.formA.history.FormAHistoryFragment;
import gov.norraren.views.home.MainActivity;
import gov.norraren.views.home.ModulesActivity;
import gov.norraren.views.home.UpdateActivity;
import gov.norraren.views.login.LoginActivity;
import gov.norraren.views.login.LogoutActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in and out against the replacement server. */
public class LoginTest extends AppTestBase {
    /**
     * This tile both triggers the login and comes back as the `nextAction` extra, which the module
     * screen uses to open the History fragment after sign-in.
     */
    private static final int HISTORY = R.id.linearLayoutMainFormAHistory;
    /**
     * Set by each `loginScreen` call; `summary` and the tests read the intents it started and its
     * views, so it is null until `loginScreen` or `signIn` has run.
     */
    private ActivityController<MainActivity> home;

    /** Home screen, then a login-required tile: the login screen. */
    private LoginActivity loginScreen() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        home.get().findViewById(HISTORY).performClick();
        idle();
        // Pausing the home screen here lets the tests later call `home.resume()`, so its resume
        // path runs again and refreshes the last-login card.
        home.pause();
        // `getNextStartedActivity` pops the intent the tile click recorded; building from it keeps
        // the tile's extras, such as `nextAction`.
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
    }

    /** Types the user id and presses Login; the login screen then shown. */
    private LoginActivity userStep(LoginActivity login, String uid) {
        ((TextView) login.findViewById(R.id.editTextUserId)).setText(uid);
        login.findViewById(R.id.buttonLogin).performClick();
        // The wait ends on either outcome: a different `LoginActivity` registered in the static
        // field, as after an unknown ID, or the phrase shown on the same screen. Returning the
        // static field gives the caller whichever screen is current.
        waitFor(() -> LoginActivity.loginActivity != login || shown(login, R.id.textViewPhase));
        return (LoginActivity) LoginActivity.loginActivity;
    }

    /**
     * Only `VISIBLE` counts, so `GONE` and `INVISIBLE` both read as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Signs in through the History tile; the module screen it opens. */
    private ModulesActivity signIn(String uid, String pwd) {
        // The cast assumes a successful sign-in opens `ModulesActivity`; any other screen makes
        // this throw `ClassCastException`.
        return (ModulesActivity) login(loginScreen(), uid, pwd);
    }

    /** The logout summary started from the home screen, once its rows show. */
    private String summary() {
        // `startedClass` only peeks, and the wait is needed because logout may be started from the
        // session timer thread; the next line then consumes that intent.
        waitFor(() -> startedClass(home.get()) == LogoutActivity.class);
        Activity logout = Robolectric.buildActivity(LogoutActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = logout.findViewById(R.id.recycler_view);
        // The rows fill in after setup, so reading the screen earlier could miss the
        // `textViewActivity` lines the tests look for.
        waitFor(() -> rows.getChildCount() > 0);
        return screen(logout);
    }

    @Test
    public void signInShowsImageAndPhraseOpensTheTileThenLastLoginCard() {
        // Only the user ID is sent here; the phrase and the password field appear only after the
        // server accepts the ID.
        LoginActivity login = userStep(loginScreen(), "kedai01");
        assertEquals("Your secret phrase: green tea", text(login, R.id.textViewPhase));
        assertTrue(shown(login, R.id.editTextPassword));
        // Waits until the security image for this ID is in Volley's image cache, looked up with no
        // size limits (0, 0).
        waitFor(() -> VolleySingleton.getInstance().getImageLoader().isCached("https://secure.portal.example/m2/img/secure/kedai01.png", 0, 0));
        // No dialog appears because `KNOWN_MALICIOUS_PACKAGES` is empty here, so the malicious-app
        // scan reports nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((TextView) login.findViewById(R.id.editTextPassword)).setText("Kedai#2024");
        login.findViewById(R.id.buttonLogin).performClick();
        // The login screen closes itself on success; the intent it started names the tile, and the
        // module screen turns that into `FormAHistoryFragment`.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HISTORY, next.getIntExtra("nextAction", 0));
        FragmentActivity module = Robolectric.buildActivity(ModulesActivity.class, next).setup().get();
        idle();
        assertTrue(module.getSupportFragmentManager().findFragmentById(R.id.fragmentModuleParentLayout) instanceof FormAHistoryFragment);

        // Resuming the paused home screen makes it reload the profile, after which the welcome and
        // last-login lines appear.
        home.resume();
        waitFor(() -> screen(home.get()).contains("textViewLastLogin"));
        String card = screen(home.get());
        assertTrue(card, card.contains("textViewEmployerName: Welcome, Tan Mei Ling\ntextViewOrgName: Kedai"));
        assertTrue(card, card.contains("textViewLastLogin: Last login: 20/02/2024 12:00:00"));
    }

    @Test
    public void loginRefusesEmptyIdAndShowsServersMessages() {
        LoginActivity login = loginScreen();
        // With an empty ID the button is disabled. The click below checks that nothing starts: the
        // ID field stays editable and the progress bar stays hidden.
        assertFalse(login.findViewById(R.id.buttonLogin).isEnabled());
        login.findViewById(R.id.buttonLogin).performClick();
        idle();
        assertTrue(login.findViewById(R.id.editTextUserId).isEnabled());
        assertFalse(shown(login, R.id.ProgressBarLogin));

        // An unknown ID yields a new login screen with the server's message, and the password
        // field stays hidden.
        login = userStep(login, "nobody");
        assertEquals("User ID not found.", text(login, R.id.error_message));
        assertTrue(shown(login, R.id.error_message));
        assertFalse(shown(login, R.id.editTextPassword));

        LoginActivity passwordStep = userStep(login, "acme01");
        passwordStep.findViewById(R.id.buttonLogin).performClick();
        // `idle` is enough here since no request is expected for an empty password.
        idle();
        // An empty password is not sent: the phrase stays (validatePassword hides it).
        assertTrue(shown(passwordStep, R.id.textViewPhase));
        ((TextView) passwordStep.findViewById(R.id.editTextPassword)).setText("wrong");
        passwordStep.findViewById(R.id.buttonLogin).performClick();
        // A wrong password also replaces the login screen, and no profile is loaded.
        waitFor(() -> LoginActivity.loginActivity != passwordStep);
        login = (LoginActivity) LoginActivity.loginActivity;
        assertEquals("Wrong user ID or password.", text(login, R.id.error_message));
        assertTrue(shown(login, R.id.error_message));
        assertNull(Data.userProfile);
    }

    @Test
    public void malwareDialogStopsLoginUntilIgnoreRisk() {
        LoginActivity login = loginScreen();
        // The package is installed in the shadow package manager and named in the stub's list, so
        // the stub scan reports it as a virus.
        PackageInfo spy = new PackageInfo();
        spy.packageName = "com.example.spy";
        shadowOf(login.getPackageManager()).installPackage(spy);
        SafetyDetect.KNOWN_MALICIOUS_PACKAGES.add(spy.packageName);
        try {
            ((TextView) login.findViewById(R.id.editTextUserId)).setText("acme01");
            login.findViewById(R.id.buttonLogin).performClick();
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Malware Detected", shadowOf(dialog).getTitle().toString());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("com.example.spy"));
            // The user-ID check has not started.
            assertTrue(login.findViewById(R.id.editTextUserId).isEnabled());

            // Pressing the positive button lets the user-ID check go ahead, and the phrase for
            // `acme01` then appears.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shown(login, R.id.textViewPhase));
            assertEquals("Your secret phrase: blue mango", text(login, R.id.textViewPhase));
        } finally {
            // The list is static and shared by every test in the JVM, so it is emptied even when
            // an assertion fails.
            SafetyDetect.KNOWN_MALICIOUS_PACKAGES.clear();
        }
    }

    @Test
    public void forgotAndFirstTimeLinksOpenTheBrowser() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.forgotLink).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, forgot.getAction());
        // Both links are opened as `ACTION_VIEW` intents on fixed pages of the portal host.
        assertEquals("https://secure.portal.example/employer/employer/forgot", forgot.getDataString());
        login.findViewById(R.id.firstTime).performClick();
        assertEquals("https://secure.portal.example/employer/employer/accountactivation", shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void heartbeatKeepsTheSessionAndIdleLogsOut() {
        ModulesActivity module = signIn("acme01", "Acme#2024");
        String token = AuthenticationController.getToken();
        // Near the deadline, as the timer sees it: the next tick sends s/doHeartBeat.
        SessionManager.sessionTimer = System.currentTimeMillis() + 20000;
        waitFor(() -> SessionManager.sessionTimer > System.currentTimeMillis() + 60000);
        assertEquals(token, AuthenticationController.getToken());
        assertTrue(SessionManager.isValidSession());

        // Idle longer than the limit: the next tick logs out.
        SessionManager.lastActiveTimeMillis = System.currentTimeMillis() - SessionManager.SESSION_TIME_OUT_IN_MILLISECONDS - 1000;
        // The timer thread logs out; the summary comes after it has closed the screens.
        assertTrue(summary().contains("textViewActivity: Logout"));
        assertFalse(SessionManager.isLogin);
        assertNull(Data.userProfile);
        // The timer-driven logout also finishes the open module screen.
        assertTrue(module.isFinishing());
    }

    @Test
    public void menuLogoutEndsServerSessionAndShowsSummary() {
        signIn("acme01", "Acme#2024");
        home.resume();
        waitFor(() -> screen(home.get()).contains("textViewLastLogin"));
        // The `PopupMenu` only inflates the logout menu to get a real `MenuItem`; the anchor view
        // plays no part.
        PopupMenu menu = new PopupMenu(home.get(), home.get().findViewById(HISTORY));
        menu.inflate(R.menu.menu_logout);
        home.get().onOptionsItemSelected(menu.getMenu().findItem(R.id.menu_logout));
        // The session and profile are already cleared when `onOptionsItemSelected` returns, before
        // the summary screen is built.
        assertFalse(SessionManager.isValidSession());
        assertNull(Data.userProfile);
        String shown = summary();
        assertTrue(shown, shown.contains("textViewSpecialMsg: You have logged out."));
        assertTrue(shown, shown.contains("textViewActivity: Login"));
        assertTrue(shown, shown.contains("textViewActivity: Logout"));
        assertFalse(screen(home.get()).contains("textViewLastLogin"));
    }

    @Test
    public void endedSessionAnswers8800AndForcesLogoutWithSummary() {
        signIn("acme01", "Acme#2024");
        home.resume();
        // Ends the session on the server only; the app learns of it from the reply to the
        // posted-list request made next.
        server.endSessions("acme01");
        home.get().findViewById(R.id.linearLayoutMainPostedListArchive).performClick();
        idle();
        Activity posted = Robolectric.buildActivity(ModulesActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
        String shown = summary();
        // The forced logout also finishes the module screen that sent the request.
        assertTrue(posted.isFinishing());
        assertTrue(shown, shown.contains("textViewSpecialMsg: Your session has ended. Please log in again."));
        assertTrue(shown, shown.contains("textViewActivity: Login"));
        assertFalse(SessionManager.isValidSession());
        assertNull(Data.userProfile);
    }

    @Test
    public void minVersionAboveAppsOpensUpdateScreenWhoseButtonGoesToStore() {
        // `finally` resets the minimum even when an assertion fails, so later tests sharing this
        // server do not see the raised value.
        server.setMinVersion("1.0.1");
        try {
            LoginActivity login = loginScreen();
            ((TextView) login.findViewById(R.id.editTextUserId)).setText("acme01");
            login.findViewById(R.id.buttonLogin).performClick();
            // The update screen is started from the home screen's context, not the login screen's,
            // and the login screen finishes.
            waitFor(() -> startedClass(home.get()) == UpdateActivity.class);
            Intent update = shadowOf(home.get()).getNextStartedActivity();
            assertTrue(login.isFinishing());
            Activity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
            screen.findViewById(R.id.buttonUpdate).performClick();
            Intent store = shadowOf(home.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The update button opens the store page for the app's own package id.
            assertEquals("market://details?id=gov.norraren.employer", store.getDataString());
        } finally {
            server.setMinVersion("");
        }
    }
}
