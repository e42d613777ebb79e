/*
 * Routes the user to feature modules and handles the back key and network checks. startAction
 * looks up a Module in Data.moduleData by an int id, checks the network unless the module works
 * offline, then either opens LoginActivity carrying the requested action or opens ModulesActivity
 * with it. Before opening a module it may swap in the unsupported or access-denied string resource
 * id. showModule finishes the login screen when called from it, so a successful login lands
 * directly on the module. backKeyPressed exits only on a second press within two seconds.
 */
package gov.norraren.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.clazz.MainActivityExt;
import gov.norraren.clazz.SessionManager;
import gov.norraren.models.Module;
import gov.norraren.stores.Data;
import gov.norraren.views.home.ModulesActivity;
import gov.norraren.views.login.LoginActivity;

public class MainController {
    public static final String IS_SECURE = "secure";
    public static final String NEXT_ACTION = "nextAction";
    public static final String URL = "url";
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int NO_NETWORK = 3;
    public static final long DOUBLE_BACK_BUTTON_INTERVAL = 2000;

    public static long backBtnClickTime;

    /**
     * Example: a press at t=10000 stores the time and shows a toast; a second press at 11500 is
     * within 2000 ms, so the session is reset and the main activity finishes with RESULT_OK; at
     * 12500 it would just restart the window.
     */
    public static void backKeyPressed() {
        if (System.currentTimeMillis() - MainController.backBtnClickTime < DOUBLE_BACK_BUTTON_INTERVAL) {
            SessionManager.resetSession();
            Intent intent = new Intent();
            MainActivityExt.activity.setResult(Activity.RESULT_OK, intent);
            MainActivityExt.activity.finish();
        } else {
            MainController.backBtnClickTime = System.currentTimeMillis();
            Toast.makeText(App.context, R.string.msg_back_exit, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the active network to TYPE_WIFI or TYPE_MOBILE; any other type, no active network or no
     * ConnectivityManager gives NO_NETWORK.
     */
    public static int getNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager)
                App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // no active network means no connectivity
            if (networkInfo == null) {
                return NO_NETWORK;
            }
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
            }
        }
        return NO_NETWORK;
    }

    public static boolean validNetwork() {
        int status = getNetworkStatus();
        if (status == NO_NETWORK) {
            Toast.makeText(App.context, R.string.msg_no_network, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static void startAction(Activity activity, int nextAction) {
        // An id with no module does nothing.
        Module module = Data.moduleData.get(nextAction);
        if (module != null) {
            // Offline-capable modules skip the network check; otherwise validNetwork shows a toast
            // and the action is dropped.
            if (module.isAbleOffLine() || validNetwork()) {
                if (module.isRequireLogin() && SessionManager.isValidSession()) {
                    if (!module.isFunctionSupport()) {
                        nextAction = R.string.title_unsupported;
                    } else if (!module.isUserAllow()) {
                        if (module.isUserAllow()) {
                            try {
                                AuthenticationController.logout();
                            } catch (Exception e) {
                            }
                            return;
                        }
                        nextAction = R.string.title_access_denied;
                    }
                } else if (module.isRequireLogin() && !SessionManager.isValidSession()) {
                    showLogin(activity, nextAction);
                    return;
                } else if (module.isRequireLogin()) {
                    return;
                }
                // Reached for modules that need no login and for logged-in users, with nextAction
                // possibly replaced by the unsupported or access-denied id.
                showModule(activity, nextAction);

            }
        }

    }

    public static void showLogin(Activity activity, int nextAction) {
        Intent intent;
        intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(NEXT_ACTION, nextAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    public static void showModule(Activity activity, int nextAction) {
        Module module = Data.moduleData.get(nextAction);
        if (module != null)
            module.getModuleFragment().toString();
        Intent intent;
        intent = new Intent(activity, ModulesActivity.class);
        intent.putExtra(NEXT_ACTION, nextAction);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        // An exact class match, so only LoginActivity itself is closed here, not a subclass of it.
        if (activity.getClass().equals(LoginActivity.class)) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }

    }

}
