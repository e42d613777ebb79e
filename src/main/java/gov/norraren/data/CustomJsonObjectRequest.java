/*
 * Sends a JSON POST through the shared Volley queue and screens each reply before the caller sees
 * it. postParamRequest adds the token, language, app version and API version, plus device data for
 * login and secure-image calls, then queues the request under the instance's tag. Some replies are
 * handled here and never reach the JsonResponseListener: an invalid session, an invalid token, or
 * an unsupported version that carries both version limits. Every other reply refreshes the stored
 * token before the listener gets it.
 */
package gov.norraren.data;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.controllers.VersionManager;
import gov.norraren.data.server.Constants;
import gov.norraren.gcm.MyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonObjectRequest {
    /**
     * Allows two attempts at most: 5 s, then 10 s, since Volley's default backoff multiplier of 1
     * adds the timeout again. Each request gets its own copy, since a policy counts its retries.
     */
    public static final DefaultRetryPolicy DEFAULT_RETRY_POLICY = new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Read when the reply arrives, not captured per call, so a second postParamRequest on one
     * instance sends an earlier pending reply to the newer listener.
     */
    public JsonResponseListener jsonRespListener;
    /**
     * Instances sharing a tag cancel each other's requests through CancelRequest.
     */
    public String tag;

    public CustomJsonObjectRequest(String tag) {
        this.tag = tag;
    }

    /**
     * Puts outside a try pass a JSONException up to postParamRequest's catch. Inside each try, a
     * failure keeps the fields already put and skips the rest of that group, so a throwing
     * getDeviceId also drops the SIM and operator fields.
     */
    private JSONObject getPhoneInfo() throws JSONException {
        // Null unless READ_PHONE_STATE is granted, which skips the telephony block.
        TelephonyManager telephonyManager = (ContextCompat.checkSelfPermission(App.context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? (TelephonyManager) App.context.getSystemService(Service.TELEPHONY_SERVICE) : null);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        JSONObject ret = new JSONObject();
        ret.put(Constants.OPERATION_SYSTEM, Constants.ANDROID);
        ret.put(Constants.SDK, Build.VERSION.SDK_INT);
        try {
            ret.put(Constants.BRAND, Build.MANUFACTURER);
            ret.put(Constants.MODEL, Build.MODEL);
        } catch (Exception ignored) {
        }
        try {
            ret.put(Constants.PHONE_NAME, (bluetoothAdapter != null && bluetoothAdapter.getName() != null ? bluetoothAdapter.getName() : ""));
            ret.put(Constants.MAC, (bluetoothAdapter != null && bluetoothAdapter.getName() != null ? bluetoothAdapter.getAddress() : ""));
        } catch (Exception ignored) {
        }
        if (telephonyManager != null) {
            try {
                ret.put(Constants.DEVICE_ID, telephonyManager.getDeviceId());
                ret.put(Constants.SIM, telephonyManager.getSimSerialNumber());
                ret.put(Constants.SERVICE_PROVIDER, telephonyManager.getNetworkOperatorName());
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Volley delivers neither reply nor error for requests it cancels.
     */
    public void CancelRequest() {
        VolleySingleton.getInstance().getRequestQueue().cancelAll(tag);
    }

    public void postParamRequest(final String url, JSONObject params, JsonResponseListener jsonRespListener) {
        this.jsonRespListener = jsonRespListener;
        // A non-null object is filled in place, so the caller's JSONObject gains the keys added
        // below.
        if (params == null) {
            params = new JSONObject();
        }
        Response.Listener<JSONObject> onGoodResponse = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                CustomJsonDebuger.postResponse(url, response);
                // A missing status gives an empty string, which matches no code below, so the
                // reply is treated as normal.
                final String statusCode = response.optString(Constants.STATUS, "");
                if (statusCode.equals(Constants.STATUS_INVALID_SESSION)) {
                    AuthenticationController.forceLogout(response);
                    return;
                }
                // Dropped without logout, token update or listener call.
                if (statusCode.equals(Constants.STATUS_INVALID_TOKEN))
                    return;
                // A 9900 reply missing either version limit skips this branch and reaches the
                // listener. If the dialog call throws, no version is stored.
                if (statusCode.equals(Constants.STATUS_NOT_SUPPORT) && response.has(Constants.CONF_VERSION_MAX) && response.has(Constants.CONF_VERSION_MIN)) {
                    try {
                        AuthenticationController.showForceUpdateDialog();
                        VersionManager.setLatestNewVersion(response.getString(Constants.CONF_VERSION_MAX));
                        VersionManager.setMinSupportVersion(response.getString(Constants.CONF_VERSION_MIN));
                    } catch (Exception ignored) {
                    }
                    return;
                }
                // Runs for every reply that gets this far, error statuses included; with no token
                // in the reply it passes an empty string.
                AuthenticationController.UpdateNewToken(response.optString(Constants.TOKEN, ""));
                if (CustomJsonObjectRequest.this.jsonRespListener != null) {
                    CustomJsonObjectRequest.this.jsonRespListener.onGoodJsonResponse(response);
                }

            }
        };
        Response.ErrorListener onErrorResponse = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a NetworkError and gets the no-network text, while
                // ParseError or AuthFailureError get the general text. A null listener throws
                // here, and the catch then sends nothing.
                try {
                    if (error instanceof NetworkError) {
                        MyTracker.sendExceptionTacker("NetworkError");
                        CustomJsonObjectRequest.this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_no_network));
                    } else if (error instanceof TimeoutError) {
                        MyTracker.sendExceptionTacker("TimeoutError");
                        CustomJsonObjectRequest.this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_err_timeout));
                    } else if (error instanceof ServerError) {
                        MyTracker.sendExceptionTacker("ServerError");
                        CustomJsonObjectRequest.this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_err_server));
                    } else {
                        MyTracker.sendExceptionTacker("UnknownError");
                        CustomJsonObjectRequest.this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_err_general));
                    }
                } catch (Exception ignored) {
                    if ((CustomJsonObjectRequest.this.jsonRespListener != null) && (App.context != null))
                        CustomJsonObjectRequest.this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_err_general));
                }
            }
        };

        try {
            // A token set by the caller is kept, and putOpt omits the key if getToken returns
            // null. The next three puts overwrite caller values under the same keys.
            if (!params.has(Constants.TOKEN))
                params.putOpt(Constants.TOKEN, AuthenticationController.getToken());
            params.put(Constants.LANGUAGE, App.language);
            params.put(Constants.ANDROID, App.getVersion());
            params.put(Constants.API_VERSION, 2.1);

            // Matches exact paths only, so s/doAcknowledgement gets no device data. An FCM id that
            // was never stored is sent as an empty string.
            if (url.equals("doLogin") || url.equals("doSecureImage")) {
                params.put(Constants.PHONE_INFO, getPhoneInfo());
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.context);
                params.putOpt("gcm", sharedPrefs.getString("fcmDeviceId", ""));
            }
        } catch (JSONException ex) {
            MyTracker.sendExceptionTacker("UnableToSend");
            this.jsonRespListener.onErrorResponse(App.getResString(R.string.msg_err_general));
        }

        // A true result from the debug hook ends the call before anything is queued.
        if (CustomJsonDebuger.postParamRequest(url, params, onGoodResponse)) return;

        // The path is appended without a slash, so url must be relative.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, "https://secure.contrib.example/m/".concat(url), params, onGoodResponse, onErrorResponse);
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_RETRY_POLICY.getCurrentTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }
}
