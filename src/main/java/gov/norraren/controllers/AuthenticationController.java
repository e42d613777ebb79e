/*
 * Drives login, logout and session teardown. validate posts the user id and password through
 * DoLogin; on status "0000" it fills Data.userProfile from the reply, stores the config and hands
 * off to MainController.startAction. On "9900" it closes screens and opens the update screen, and
 * on other replies it sets LoginFragment.loginFailMessage and recreates the activity to show it.
 * validateUserName does a preliminary lookup that returns the "img" and "phs" values to the login
 * fragment. The token lives in a volatile static; UpdateNewToken stores a non-empty token and
 * extends the SessionManager deadline, while logout and forceLogout clear the session, token,
 * profile and cache and close the tracked activities.
 */
package gov.norraren.controllers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.clazz.MainActivityExt;
import gov.norraren.clazz.ModulesActivityExt;
import gov.norraren.clazz.SessionManager;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.data.VolleySingleton;
import gov.norraren.data.server.DoLogin;
import gov.norraren.data.server.DoLogout;
import gov.norraren.data.server.DoPreLogout;
import gov.norraren.models.UserProfile;
import gov.norraren.stores.Data;
import gov.norraren.views.home.UpdateActivity;
import gov.norraren.views.login.LoginActivity;
import gov.norraren.views.login.LoginFragment;
import gov.norraren.views.search.SearchMemberActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationController {
    /**
     * Kept so cancel can stop a login that is still in flight.
     */
    public static DoLogin login;
    public static CustomJsonObjectRequest cjSecureImage;
    /**
     * Empty means no token; volatile because logout, which resets it, can also run on the
     * heartbeat timer thread.
     */
    public static volatile String token = "";

    public static void resetToken() {
        token = "";
    }

    /**
     * Closes the tracked activities first, then launches UpdateActivity from
     * MainActivityExt.activity; a failure to start it is swallowed.
     */
    public static void showForceUpdateDialog() {
        closeAllActivity();
        try {
            Intent intent = new Intent(MainActivityExt.activity, UpdateActivity.class);
            MainActivityExt.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void validate(final Activity activity, final int nextAction, String uid, String pwd) {
        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                LoginFragment.loginFailMessage = msg;
                activity.recreate();
            }

            @Override
            public void onGoodJsonResponse(JSONObject obj) {
                try {
                    // The fields below are read with getString, so a "0000" reply missing "lst",
                    // "epf", "org", "rol", "cfg" or a wage message throws and ends in the catch,
                    // which shows the failure message instead of logging in.
                    if (obj.optString("sta").equals("0000") && obj.has("usr")) {

                        Data.userProfile = new UserProfile();
                        Data.userProfile.fullName = obj.getString("usr");
                        Data.userProfile.lastLogin = obj.getString("lst");
                        Data.userProfile.isLastLoginShowed = false;
                        Data.userProfile.epfNo = obj.getString("epf");
                        Data.userProfile.organizationName = obj.getString("org");
                        Data.userProfile.userType = obj.getString("rol");


                        // Only the first "cfg" element is used; optJSONArray leaves
                        // minimumContribution null when "mct" is absent.
                        JSONObject jsonObject = obj.getJSONArray("cfg").getJSONObject(0);
                        Data.userProfile.minimumContribution = jsonObject.optJSONArray("mct");
                        Data.userProfile.wageMandatoryMsgEN = obj.getString("wageMandatoryMessageEN");
                        Data.userProfile.wageMandatoryMsgBM = obj.getString("wageMandatoryMessageBM");

                        App.setConfig(obj);

                        MainController.startAction(activity, nextAction);


                    } else if (obj.optString("sta").equals("9900")) {
                        if (activity != null) {
                            activity.finish();
                            AuthenticationController.showForceUpdateDialog();
                        }
                    } else {
                        if (activity != null) {
                            // Falls back to the general error text when the reply has no "msg".
                            LoginFragment.loginFailMessage = obj.optString("msg", App.getResString(R.string.msg_err_general));
                            activity.recreate();
                        }
                    }
                } catch (Exception ex) {
                    LoginFragment.loginFailMessage = obj.optString("msg", App.getResString(R.string.msg_err_general));
                    activity.recreate();
                }
            }
        };

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("pwd", pwd);
            login = new DoLogin(jsonObject, listener);
            login.run();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels and clears both pending-request holders; any exception is ignored, so it can be
     * called whatever state they are in.
     */
    public static void cancel() {
        try {
            if (cjSecureImage != null) {
                cjSecureImage.CancelRequest();
                cjSecureImage = null;
            }
            if (login != null) {
                login.cancel();
                login = null;
            }

        } catch (Exception ignore) {
        }
    }

    public static void validateUserName(final Activity activity, final LoginFragment loginFragment, String uid) {
        doUserCheck(new JsonResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                LoginFragment.loginFailMessage = msg;
                activity.recreate();
            }

            @Override
            public void onGoodJsonResponse(JSONObject object) {
                try {
                    if (object.has("sta") && object.getString("sta").equals("0000")) {
                        // A missing "img" leaves just the fixed prefix, and a missing "phs" gives
                        // an empty string.
                        String imgPath = "https://secure.portal.example/m2" + object.optString("img", "");
                        String phsPath = object.optString("phs", "");

                        // With a null fragment a successful lookup has no visible effect.
                        if (loginFragment != null) {
                            loginFragment.postUserNameCheck(imgPath, phsPath);
                        }
                    } else {

                        // Failures take the same recreate path, with the general error text when
                        // there is no "msg".
                        onErrorResponse(object.optString("msg", App.getResString(R.string.msg_err_general)));
                    }

                } catch (Exception e) {
                    // Exceptions here are only printed, so the login screen is not recreated.
                    e.printStackTrace();
                }

            }
        }, uid);
    }

    /**
     * Stored in cjSecureImage so cancel can abort the lookup; if building the body throws, no
     * request is sent and the listener is never called.
     */
    public static void doUserCheck(JsonResponseListener listener, String userName) {
        cjSecureImage = new CustomJsonObjectRequest("secureImage");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userName);
            cjSecureImage.postParamRequest("doSecureImage", jsonObject, listener);
        } catch (JSONException e) {
        }
    }

    public static void logout() {

        try {
            // Canceling request
            VolleySingleton.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    String msg = ("request running: " + request.getTag().toString());

                    return true; // -> always true
                }
            });

            // With no profile there is nothing to tear down, but the cancellation above has
            // already happened.
            if (Data.userProfile == null) {
                return;
            }
            // Read before resetToken clears it, so DoPreLogout receives the old token rather than
            // an empty one.
            String token = getToken();
            DoLogout.logoutArrayList = null;
            SessionManager.resetSession();
            AuthenticationController.resetToken();
            Data.userProfile = null;
            SmartRecycler.cacheArrayMap.clear();
            closeAllActivity();
            // Started only after all local state is cleared and the screens are closed.
            new DoPreLogout(token).start();
        } catch (Exception e) {

        }


    }

    /**
     * Same local teardown as logout, but it cancels no requests and starts no DoPreLogout; the
     * server reply goes to DoLogout.setArrayList.
     */
    public static void forceLogout(JSONObject object) {
        SessionManager.resetSession();
        AuthenticationController.resetToken();
        Data.userProfile = null;
        SmartRecycler.cacheArrayMap.clear();
        closeAllActivity();
        DoLogout.setArrayList(object);
    }

    /**
     * Each screen is finished in its own try, so a null static for one screen does not stop the
     * others from closing.
     */
    public static void closeAllActivity() {
        try {
            ModulesActivityExt.activity.finish();
            ModulesActivityExt.activity.overridePendingTransition(0, 0);
        } catch (Exception ignore) {
        }
        try {
            LoginActivity.loginActivity.finish();
        } catch (Exception ignore) {
        }

        try {
            SearchMemberActivity.activity.finish();
            SearchMemberActivity.activity.overridePendingTransition(0, 0);
        } catch (Exception ignore) {
        }

    }

    public static String getToken() {
        return token;
    }

    /**
     * Null or empty tokens are ignored; each accepted token pushes the deadline fifteen minutes
     * ahead and, on the first one after logout, starts the heartbeat.
     */
    public static void UpdateNewToken(String tmpNewToken) {
        if (tmpNewToken != null && tmpNewToken.length() > 0) {
            token = tmpNewToken;
            SessionManager.updateNextSessionEndTime();
        }
    }
}
