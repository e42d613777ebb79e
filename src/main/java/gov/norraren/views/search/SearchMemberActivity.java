/*
 * Hosts the member search screens in one container, LayoutSearchMember. The launching intent's
 * ACTION_NEW extra picks the first fragment: the search form when true, the result screen
 * otherwise. The same extra decides whether the remote-member menu is inflated. The activity
 * publishes itself through the static activity field and ModulesActivityExt.activitySearch. The up
 * arrow and the back key both go through backKeyPressed, which walks back through the fragment
 * stack. The delete item ends the activity with MEMBER_DELETE and the caller's FID, and each user
 * interaction refreshes the session's last-active time.
 */
package gov.norraren.views.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import gov.norraren.R;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.clazz.SessionManager;

public class SearchMemberActivity extends AppCompatActivity
{
    public static final int REQUESTS_CODE = 2;
    public static final int MEMBER_ADD = 10;
    /**
     * Passed to setResult as the result code when the delete menu item is chosen.
     */
    public static final int MEMBER_DELETE = 20;
    /**
     * Intent extra key, which SearchMemberFragment also rewrites on this activity's intent after a
     * lookup.
     */
    public static final String ACTION_NEW = "NEW";

    public FragmentManager fragmentManager;

    /**
     * Static reference set on every onCreate, so it always points at the most recently created
     * instance.
     */
    public static Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_member);

        activity = this;

        fragmentManager = getSupportFragmentManager();

        ModulesActivityExt.activitySearch = this;

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment;

        // The flag is read from the current intent, so it reflects any value the search form has
        // written back after a lookup.
        if (getIntent().getBooleanExtra(ACTION_NEW, false))
        {
            fragment = new SearchMemberFragment();
        } else
        {
            fragment = new SearchMemberResultFragment();
        }

        // After a recreation the fragment manager restores the existing fragments and back stack,
        // so the fragment built above is only added on a first launch.
        if (savedInstanceState == null)
        {
            // The first fragment is itself back-stacked, so the stack count starts at 1 and
            // backKeyPressed finishes instead of popping to an empty container.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.LayoutSearchMember, fragment)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getIntent().getBooleanExtra(ACTION_NEW, false))
        {
            // Returning false means no options menu is shown for a new search.
            return false;
        } else
        {
            getMenuInflater().inflate(R.menu.menu_member_remote, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.menu_delete:
                Intent returnIntent = new Intent();
                // The FID the caller passed in is echoed back, with 0 when the extra is absent.
                returnIntent.putExtra("FID", getIntent().getIntExtra("FID", 0));
                setResult(MEMBER_DELETE, returnIntent);
                finish();
                return true;
            case android.R.id.home:
                backKeyPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void backKeyPressed()
    {
        // For example, form then result gives two entries, so back pops to the form; with only one
        // entry left the activity finishes.
        if (fragmentManager.getBackStackEntryCount() == 1)
        {
            finish();
        } else
        {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onUserInteraction()
    {
        SessionManager.updateLastActiveTime();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the down event of the back key is routed to backKeyPressed and kept from super;
        // every other event goes through the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                backKeyPressed();
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish()
    {
        super.finish();
        // The close animation is applied after every finish, whether it comes from delete, up or
        // back.
        overridePendingTransition(R.anim.my_fab_in_close, R.anim.my_fab_out_close);
    }

    public void hideSoftKeyboard()
    {
        try
        {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Nothing is done when no view has focus, and any exception is only printed.
            if ((getCurrentFocus() != null) && (mInputMethodManager != null))
            {
                mInputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
