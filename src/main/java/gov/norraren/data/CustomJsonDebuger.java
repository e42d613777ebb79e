package gov.norraren.data;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hook that can take over a request in place of the network call.
 */
public class CustomJsonDebuger {
    // Never takes over a request; the caller always sends it over the network itself.
    public static boolean postParamRequest(String url, JSONObject params, Response.Listener<JSONObject> onGoodResponse){
        return false;
    }
    /**
     * Called with every successful network response before it is handled; does nothing here.
     */
    public static void postResponse(String url, JSONObject response){
    }
}
