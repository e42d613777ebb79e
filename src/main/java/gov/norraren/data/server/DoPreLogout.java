package gov.norraren.data.server;

import gov.norraren.clazz.SessionManager;
import gov.norraren.controllers.AuthenticationController;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.stores.Url;

import org.json.JSONObject;

/**
 * Ends the session on the server after the local logout, with the token that session had, and
 * opens the logout summary the server answers with. Errors are ignored: the user is already logged
 * out here.
 */
public class DoPreLogout extends Thread {
    public final static String TAG = "preLogout";
    public String token;

    public DoPreLogout(String token) {
        this.token = token;
    }

    @Override
    public void run() {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
            }

            @Override
            public void onGoodJsonResponse(JSONObject jObj) {
                // Every handled response passes its token to UpdateNewToken, which would start the
                // session again, so it is reset once more.
                SessionManager.resetSession();
                AuthenticationController.resetToken();
                DoLogout.setArrayList(jObj);
            }
        };
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put(Constants.TOKEN, token);
        } catch (Exception e) {
        }
        new CustomJsonObjectRequest(TAG).postParamRequest(Url.DO_LOGOUT, jsObj, responseListener);
    }
}
