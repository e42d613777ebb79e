/*
 * Hosts the home screen. On launch it opens WelcomeActivity until the welcome flag is set,
 * attaches MainFragment and keeps the lock menu item in line with the session. Static flags record
 * whether the activity is visible and whether a settings change calls for a recreate on the next
 * restart. When Google services are in use, a local broadcast receiver subscribes to the "global"
 * messaging topic once a "registrationComplete" broadcast arrives; it is registered in onResume
 * and removed in onPause.
 */
package gov.norraren.views.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.messaging.FirebaseMessaging;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.clazz.MainActivityExt;
import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.utils.CheckingRootedAndEmulator;

public class MainActivity extends MainActivityExt {
    public BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Set true in onResume and onRestart and false in onPause; being static, it is shared by every
     * instance of this activity.
     */
    public static boolean isActivityVisible = true;

    public static boolean activityVisible; // Variable that will check the
    // current activity state

    public static boolean SettingChange = false;
    /**
     * Points at the fragment in R.id.fragmentParentViewGroup; onOptionsItemSelected casts it to
     * MainFragment.
     */
    public Fragment mainFragment;
    public Menu menu;

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        9000).show();
            } else {
                finish();
            }

            return false;
        }

        return true;
    }

    private void setFirebase() {
        // Without GMS the receiver stays null, and onResume and onPause wrap registering and
        // unregistering in try blocks that ignore whatever is thrown.
        if(!App.isUsingGMS) {
            return;
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (intent != null && "registrationComplete".equals(intent.getAction())) {
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                    }
                } catch (Exception ex) {
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Root detection ends the task and the process before any layout is set.
        if (CheckingRootedAndEmulator.isRooted()) {
            finishAffinity();
            System.exit(0);
            Toast.makeText(this, "Close app", Toast.LENGTH_SHORT).show();
        }

        try{
            // Asks Play services to update the security provider if needed; any failure is ignored
            // and startup goes on.
            ProviderInstaller.installIfNeeded(this);
        } catch (Exception e){
        }
        setContentView(R.layout.activity_main);

        SharedPreferences pref = getSharedPreferences(WelcomePreferences.SETTING_PREFS_NAME, MODE_PRIVATE);
        boolean welcomeShown = pref.getBoolean(WelcomePreferences.WELCOME_PREF, false);

        // WelcomeActivity sets this flag when Continue is pressed, so until then each creation of
        // this activity starts the welcome screen on top of it.
        if (!welcomeShown) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }

        mainFragment = new MainFragment();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores fragments from saved state, and the restored one is used.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragmentParentViewGroup, mainFragment)
                    .commit();
        } else mainFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentParentViewGroup);

        setFirebase();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        // Kept so that showHideLock can reach the lock item; until this runs, menu is null and
        // showHideLock does nothing.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_logout) {
            // After logout, showLastLogin re-checks the session so the home list's last-login row
            // matches it, and showHideLock does the same for the lock item.
            AuthenticationController.logout();
            ((MainFragment)mainFragment).showLastLogin();
            showHideLock();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        isActivityVisible = true;

        // SettingChange is static so other screens can set it; recreate rebuilds this activity
        // once, and clearing the flag keeps the next restart from repeating it.
        if (SettingChange) {
            recreate();
            SettingChange = false;
        }

        showHideLock();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityVisible = true;

        showHideLock();

        try {
            // Registered only while resumed, pairing with the unregister in onPause.
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));
        } catch (Exception ex) {
        }

    }

    private void showHideLock() {
        if(menu != null) {
            if(SessionManager.isValidSession())
                menu.findItem(R.id.menu_lock).setVisible(true);
            else
                menu.findItem(R.id.menu_lock).setVisible(false);
        }
    }
}
