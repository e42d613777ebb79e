/*
 * Shows a one-time welcome screen, with the action bar hidden, that MainActivity opens until the
 * user taps Continue. Continue stores true under WelcomePreferences.WELCOME_PREF in the shared
 * settings file and closes the screen, returning to the activity beneath. Rooted devices are shut
 * out before any layout is shown.
 */
package gov.norraren.views.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import gov.norraren.R;
import gov.norraren.utils.CheckingRootedAndEmulator;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a rooted device a notice shows, then the task is finished and the process exits
        // before any layout is set.
        if (CheckingRootedAndEmulator.isRooted()) {
            Toast.makeText(this, "Close app", Toast.LENGTH_SHORT).show();
            finishAffinity();
            System.exit(0);
        }

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_welcome);

        final Activity activity = this;
        Button buttonContinue = findViewById(R.id.buttonContinue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences settings = activity.getSharedPreferences(WelcomePreferences.SETTING_PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean(WelcomePreferences.WELCOME_PREF, true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so MainActivity's next read already sees true.
                    editor.apply();
                    finish();
                }
        });
    }
}
