/*
 * A base activity that wraps its context with the saved locale and records itself in static
 * fields. On every user interaction it refreshes SessionManager's last-active time, and it sends
 * back-key presses to MainController.
 */
package gov.norraren.clazz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import gov.norraren.controllers.MainController;
import gov.norraren.utils.LocaleHelper;

public class MainActivityExt extends AppCompatActivity {

    public static Context context;
    public static Activity activity;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Each new instance overwrites activity and context, so both point at the most recently
     * created activity.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = this;
        context = activity;
    }

    public void onStart() {
        super.onStart();
    }


    public void onUserInteraction() {
        SessionManager.updateLastActiveTime();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MainController.backKeyPressed();
            // Returns false without calling super, so the framework's own back handling never
            // receives this key-down.
            return false;
        }
        // Back key-down is handled above; every other key event takes the default handling.
        return super.dispatchKeyEvent(event);
    }

}
