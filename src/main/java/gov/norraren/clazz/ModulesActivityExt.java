/*
 * Host activity for module screens. Each module is a fragment looked up by integer key in
 * Data.moduleData, placed in one container and pushed onto the back stack with the key as the
 * entry name. Static fields hold the activity, its FragmentManager and the child fragment that may
 * veto back presses. This lets the static helpers work from anywhere, but only after onCreate has
 * run. Activity results go to a fragment nested in the child, and permission grants start the
 * pending download actions.
 */
package gov.norraren.clazz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import gov.norraren.R;
import gov.norraren.data.Jkey;
import gov.norraren.utils.LocaleHelper;
import gov.norraren.views.formA.createNew.AcknowledgementFragment;
import gov.norraren.views.formA.createNew.FPXPaymentFragment;
import gov.norraren.views.setting.GuidelinesModuleFragment;

public class ModulesActivityExt extends AppCompatActivity implements BackButtonPressedHandlerInterface {

    public static final String TAG = "ModulesActivityExt";
    public static final String FID = "FID";
    /**
     * Set through setSelectFragment and cleared on each replaceFragment; while set, its
     * allowBackPressed decides whether back does anything.
     */
    public static ModuleFragmentExt childFragment;
    public static Activity activity;
    public static Activity activitySearch;
    public static FragmentManager fragmentManager;


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    public void onCreate(Bundle savedInstanceState) {

        // Requested before super.onCreate, because window features must be set before any content
        // is added.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();

        activity = this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (childFragment != null) {
            if (intent != null) {
                // Looks up the target by the id in the "FID" extra, or 0 when it is absent, in the
                // child's own fragment manager rather than the activity's.
                Fragment targetFragment = childFragment.getChildFragmentManager().findFragmentById(intent.getIntExtra("FID", 0));
                if (targetFragment != null) {
                    targetFragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }

        // The bank selection request with RESULT_OK carries a bank choice. It is stored statically in
        // FPXPaymentFragment, and missing strings become "".
        if (requestCode == Jkey.BankSelectionIntentRequest && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String bankName = intent.getStringExtra("BankName") != null ? intent.getStringExtra("BankName") : "";
                String bankCode = intent.getStringExtra("BankCode") != null ? intent.getStringExtra("BankCode") : "";
                boolean bankStatus = intent.getBooleanExtra("BankStatus", false);
                FPXPaymentFragment.tempBankName = bankName;
                FPXPaymentFragment.tempBankCode = bankCode;
                FPXPaymentFragment.tempBankStatus = bankStatus;
            }
        }
    }

    public void setSelectFragment(ModuleFragmentExt fragment) {
        childFragment = fragment;
    }

    public void onUserInteraction() {
        SessionManager.updateLastActiveTime();
    }

    /**
     * Back-stack entry names are the module keys written by replaceFragment, so the top name
     * parses back to an int that finds its module. Returns true when fragmentManager has not been
     * set.
     */
    public static boolean isCurrentSecurePage() {
        if (fragmentManager != null) {
            FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            String name = topEntry.getName();
            gov.norraren.models.Module module = gov.norraren.stores.Data.moduleData.get(Integer.parseInt(name));
            return module.isRequireLogin();
        }
        return true;
    }

    /**
     * When one entry is left, popping would empty the container, so the activity finishes with no
     * transition animation instead.
     */
    public static void backKeyPressed() {
        if (fragmentManager.getBackStackEntryCount() == 1) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else {
            fragmentManager.popBackStack();
        }
    }

    /**
     * A back key-down goes to backKeyPressed unless the child fragment refuses it; either way the
     * method returns false and super never sees it. Every other event, including the back key-up,
     * goes to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (childFragment != null) {
                boolean isAllow = childFragment.allowBackPressed();
                if (isAllow) {
                    backKeyPressed();
                }
            } else {
                backKeyPressed();
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return false;
    }

    public static void replaceFragment(int moduleKey) {
        replaceFragment(moduleKey, null);
    }

    /**
     * An unknown key finishes the host activity and shows nothing. Otherwise the module's fragment
     * replaces the container's content, and the entry is named after the key: key 12 gives "12",
     * which isCurrentSecurePage later parses back.
     */
    public static void replaceFragment(int moduleKey, Bundle arguments) {
        gov.norraren.models.Module  module       = gov.norraren.stores.Data.moduleData.get(moduleKey);

        if (module == null) {
            try {
                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception e) {
            }

            return;
        }

        Fragment moduleFragmentExt = module.getModuleFragment();

        if(arguments != null) {
            moduleFragmentExt.setArguments(arguments);
        }

        if (moduleFragmentExt != null) {
            // Cleared so the previous screen's back veto does not carry over; the new fragment can
            // register itself through setSelectFragment.
            childFragment = null;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragmentModuleParentLayout, moduleFragmentExt);
            fragmentTransaction.addToBackStack("" + moduleKey);
            fragmentTransaction.commit();
        }
    }

    /**
     * Hides the soft keyboard of the focused view before finishing. Any exception is ignored, so
     * super.finish always runs.
     */
    public void finish() {
        try {


            InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null && mgr != null) {
                mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        } catch (Exception e) {
        }

        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes come from Permit. Only the first grant result is checked, a denial does
        // nothing, and any other code, including the call code, is ignored here.
        switch (requestCode) {
            case Permit.WRITE_EXTERNAL_STORAGE_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AcknowledgementFragment.downloadReceipt();
                }
                break;
            case Permit.WRITE_EXTERNAL_STORAGE_CODE_GUIDE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GuidelinesModuleFragment.doAction();
                }
                break;
        }
    }

}
