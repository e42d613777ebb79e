/*
 * Tracks the activity in the foreground: each subclass stores itself in a shared static on resume
 * and clears it on pause, so getForegroundInstance may return null.
 */
package gov.norraren.clazz;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class ReportingActivity extends AppCompatActivity {

    public static Activity sForegroundInstance;

    public ReportingActivity() {
    }

    public static Activity getForegroundInstance() {
        return sForegroundInstance;
    }

    @Override
    public void onPause() {
        super.onPause();
        sForegroundInstance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        sForegroundInstance = this;
    }
}
