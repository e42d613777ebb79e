/*
 * Hosts the login screen in a single activity. onCreate hides the action bar, inflates the layout,
 * records this instance in a static field and copies the launching intent's "url", "secure" and
 * "nextAction" extras into the arguments of a new LoginFragment. Both the BACK key and any other
 * finish go through the overridden finish, which hides the soft keyboard first and turns off the
 * closing animation. onDestroy clears the static field only while it still points at this
 * instance.
 */
package gov.norraren.views.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import gov.norraren.R;

public class LoginActivity extends AppCompatActivity {
    
    /**
     * Assigned the newest instance in onCreate and kept in a static field until it is destroyed or
     * the next one replaces it.
     */
    public static Activity loginActivity;
    public static final String TAG = "loginAct";
    
    /**
     * Intercepts the BACK key press and finishes the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the ACTION_DOWN half of the BACK press is acted on, so finish runs once per press;
        // returning true keeps the default back handling from also running.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * 重寫 finish() 用於 hide keyboard
     */
    @Override
    public void finish() {
        // The keyboard is hidden before super.finish, while the focused view and its window token
        // are still there to hide it from.
        hideSoftKeyboard();
        super.finish();
        // Called after finish so that the closing transition is replaced by no animation at all.
        this.overridePendingTransition(0, 0);
    }
    
    /**
     * hide soft keyboard
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view holds focus, and there is then no window token
            // to pass; any exception is swallowed so that finish still completes.
            if (this.getCurrentFocus() != null && inputManager != null)
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request action bar overlay before setContentView
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        //hide action bar here
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_login);
        loginActivity = this;
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Defaults to true when the launching intent has no "secure" extra.
        boolean secure = intent.getBooleanExtra("secure", true);
        Bundle bundle = new Bundle();
        //next action
        int nextAction = intent.getIntExtra("nextAction", -1);
        bundle.putInt("nextAction", nextAction);
        bundle.putString("url", url);
        bundle.putBoolean("secure", secure);
        Fragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        // The fragment is added only on a first creation; after a restore the fragment manager
        // re-attaches the saved fragment with its saved arguments, and adding again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentParentViewGroup, loginFragment)
                    .commit();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated lets the menu be shown, but with no items.
        return true;
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // A newer login screen may already have taken the field.
        if (loginActivity == this) loginActivity = null;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
}
