/*
 * Sends login parameters to doLogin on a separate thread and relays the error and the good reply
 * to the caller's listener unchanged. The request object exists from construction, so cancel can
 * reach it before or during run.
 */
package gov.norraren.data.server;

import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;

import org.json.JSONObject;

public class DoLogin extends Thread {
    /**
     * Created per instance, so cancel acts on the same request that run posts.
     */
    public CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
    public JSONObject jsObj;

    public DoLogin(JSONObject jsObj, JsonResponseListener listener) {
        this.listener = listener;
        this.jsObj = jsObj;
    }

    public JsonResponseListener listener;
    public final static String TAG = "login";

    public void cancel(){
        cj.CancelRequest();
    }

    @Override
    public void run() {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                listener.onErrorResponse(msg);
            }
            @Override
            public void onGoodJsonResponse(JSONObject jObj) {
                listener.onGoodJsonResponse(jObj);
            }
        };
        // The path has no "s/" prefix, unlike the other requests here.
        cj.postParamRequest("doLogin", jsObj, responseListener);
    }
}
