package gov.norraren;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Proxy;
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
import gov.norraren.views.formA.createNew.BankList;
import gov.norraren.views.formA.createNew.FormAPaymentFragment;
import gov.norraren.views.home.MainActivity;

import static org.junit.Assert.assertEquals;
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

    /** What the payment step's web view posted last: its URL and body. */
    protected Object[] posted;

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

    /** The FPX screen's row at position, scrolled into view as a user would. */
    public static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the bank row, picks the bank in BankList and hands its result back as the system would. */
    public static void chooseBank(Activity a, String name) {
        ActivityController<?> system = ReflectionHelpers.getField(shadowOf(a), "controller");
        row(a, 7).findViewById(R.id.ll_item).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        system.pause();
        BankList banks = Robolectric.buildActivity(BankList.class, started.intent).setup().get();
        RecyclerView list = banks.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View bank = list.getChildAt(i);
            String shown = ((TextView) bank.findViewById(R.id.tv_title)).getText().toString();
            if (shown.equals(name) || shown.startsWith(name + " (")) bank.findViewById(R.id.ll_item).performClick();
        }
        assertTrue(banks.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        system.resume();
        idle();
    }

    /**
     * Takes the preference dialog's button (0: no dialog), runs the main looper a task at a time until the payment
     * step's web view exists, records what it posts, and waits for the post (after the submit's answer).
     */
    public WebView paymentView(Activity a, int button) {
        if (button != 0) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        FragmentManager steps = ((FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentModuleParentLayout).getChildFragmentManager();
        for (int i = 0; i < 50 && !(steps.findFragmentById(R.id.fragmentFormA) instanceof FormAPaymentFragment
                && steps.findFragmentById(R.id.fragmentFormA).getView() != null); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        Fragment step = steps.findFragmentById(R.id.fragmentFormA);
        assertTrue(step instanceof FormAPaymentFragment);
        WebView web = ((FormAPaymentFragment) step).webView;
        Object provider = ReflectionHelpers.getField(web, "mProvider");
        Class<?> type = provider.getClass().getInterfaces()[0];
        posted = null;
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    if (method.getName().equals("postUrl")) posted = args;
                    return method.invoke(provider, args);
                }));
        waitFor(() -> posted != null);
        return web;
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
