/*
 * Shows a full-screen update prompt with the action bar hidden; its single button hands off to
 * VersionManager.goToPlayStore.
 */
package gov.norraren.views.home;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import gov.norraren.R;
import gov.norraren.controllers.VersionManager;

public class UpdateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_update);
        Button buttonUpdate = findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionManager.goToPlayStore();
            }
        });
    }
}
