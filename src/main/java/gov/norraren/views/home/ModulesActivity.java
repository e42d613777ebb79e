/*
 * Hosts the module screens: onCreate passes the "nextAction" extra to
 * ModulesActivityExt.replaceFragment, which picks the fragment shown. The menu offers logout and
 * shows the lock item only with a valid session. A new intent with the "terms" scheme opens the
 * terms link in a viewer.
 */
package gov.norraren.views.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import gov.norraren.R;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;

public class ModulesActivity extends ModulesActivityExt {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
        setContentView(R.layout.activity_modules);

        Intent intent = getIntent();
        // A missing extra yields -1, which is still passed to replaceFragment.
        int action = intent.getIntExtra("nextAction", -1);
        ModulesActivityExt.replaceFragment(action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        boolean isLoggedIn = SessionManager.isValidSession();
        MenuItem lockItem =  menu.findItem(R.id.menu_lock);
        if(isLoggedIn) {
            lockItem.setVisible(true);
        } else {
            lockItem.setVisible(false);
        }

        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {

        if(intent != null){
            try {
                Intent link = new Intent(Intent.ACTION_VIEW);
                String scheme = intent.getScheme();
                // getScheme can return null; the exception that follows, like a failure to start
                // the viewer, is swallowed by the catch below.
                if (scheme.equalsIgnoreCase("terms")) {
                    link.setData(Uri.parse(getString(R.string.tncLink)));
                    startActivity(link);
                } else {
                    super.onNewIntent(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_logout) {
            // Only logs out; unlike MainActivity, nothing here refreshes the menu afterwards.
            AuthenticationController.logout();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
