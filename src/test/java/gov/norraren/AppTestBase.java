package gov.norraren;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.controllers.VersionManager;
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

    /** The activities a test opened, with their last lifecycle step: a user leaves them all before the next test. */
    private final Map<Activity, String> opened = new LinkedHashMap<>();

    @Before
    public void resetApp() {
        // The app keeps its session and loaded lists in static fields, which outlive one test in the same class loader.
        if (SessionManager.timer != null) SessionManager.timer.cancel();
        SessionManager.resetSession();
        AuthenticationController.resetToken();
        Data.userProfile = null;
        SmartRecycler.cacheArrayMap.clear();
        SmartRecycler.cacheObjectMap.clear();
        VersionManager.sharedPrefs.edit().clear().commit();
        // FileProvider keeps the storage roots it first saw; each test has storage of its own, a phone one for good.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { opened.put(a, "created"); }
            public void onActivityStarted(Activity a) { opened.put(a, "started"); }
            public void onActivityResumed(Activity a) { opened.put(a, "resumed"); }
            public void onActivityPaused(Activity a) { opened.put(a, "started"); }
            public void onActivityStopped(Activity a) { opened.put(a, "created"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { opened.remove(a); }
        });
    }

    @After
    public void leaveApp() {
        if (SessionManager.timer != null) SessionManager.timer.cancel();
        closeScreens();
    }

    /** Backs out of every screen the test opened, as a user would. */
    public void closeScreens() {
        // The app keeps one fragment per screen for the process, so each screen must be gone before the next test opens it.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        List<Activity> open = new ArrayList<>(opened.keySet());
        Collections.reverse(open);
        for (Activity a : open) {
            if (!opened.containsKey(a)) continue;
            if (opened.get(a).equals("resumed")) system.callActivityOnPause(a);
            if (!opened.get(a).equals("created")) system.callActivityOnStop(a);
            system.callActivityOnDestroy(a);
        }
        idle();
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
        return startNext(home);
    }

    /** The activity that the given one started last, built as the system would. */
    public static Activity startNext(Activity from) {
        return Robolectric.buildActivity(startedClass(from), shadowOf(from).getNextStartedActivity()).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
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
        return startNext(loginActivity);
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
