package gov.norraren;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.VolleySingleton;
import gov.norraren.server.ReplacementServer;
import gov.norraren.stores.Data;
import gov.norraren.views.home.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server, as a phone would reach its backend.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReplacementServer();
        System.setProperty(VolleySingleton.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetApp() {
        // The app keeps its session in static fields, which outlive one test in the same class loader.
        if (SessionManager.timer != null) SessionManager.timer.cancel();
        SessionManager.resetSession();
        AuthenticationController.resetToken();
        Data.userProfile = null;
    }

    @After
    public void endSession() {
        if (SessionManager.timer != null) SessionManager.timer.cancel();
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Home screen, then the tile: the activity that the tile starts, built as the system would. */
    public static Activity openTile(int tileId) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        home.findViewById(tileId).performClick();
        idle();
        return Robolectric.buildActivity(startedClass(home), shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> startedClass(Activity from) {
        try {
            return (Class<? extends Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Types the user id, then the password, on the login screen; returns the screen it leads to, if any. */
    public static Activity login(Activity loginActivity, String uid, String password) {
        EditText user = loginActivity.findViewById(R.id.editTextUserId);
        EditText pwd = loginActivity.findViewById(R.id.editTextPassword);
        user.setText(uid);
        loginActivity.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> pwd.getVisibility() == View.VISIBLE || loginActivity.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        if (pwd.getVisibility() != View.VISIBLE) return null;
        pwd.setText(password);
        loginActivity.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> loginActivity.isFinishing() || loginActivity.findViewById(R.id.error_message).getVisibility() == View.VISIBLE);
        if (!loginActivity.isFinishing()) return null;
        return Robolectric.buildActivity(startedClass(loginActivity), shadowOf(loginActivity).getNextStartedActivity()).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown view that has an id, as "id: text" lines. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 || view instanceof TextView) {
            String name = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            out.append(name);
            if (view instanceof TextView) out.append(": ").append(((TextView) view).getText());
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
