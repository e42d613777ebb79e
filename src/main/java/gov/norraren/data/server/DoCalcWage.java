/*
 * Asks the server to calculate wages for a given parameter object and keeps successful answers in
 * a static map shared by all instances, so repeated identical requests are answered from memory.
 * run checks the map first; otherwise it posts the parameters through a wrapping listener that
 * forwards every reply and then stores the replies whose status is "0000".
 */
package gov.norraren.data.server;

import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DoCalcWage extends Thread {

    public JSONObject jsObj;
    public JsonResponseListener listener;
    public static final String TAG = "DoCalcWage";

    public static Map<String, JSONObject> cacheWageMap = new ConcurrentHashMap<String, JSONObject>();    //memory cache
    public String key;

    /**
     * @param jsObj    parameters for calculate
     * @param listener response
     */
    public DoCalcWage(JSONObject jsObj, JsonResponseListener listener) {
        this.listener = listener;
        this.jsObj = jsObj;
        // The key is the parameter object's string form, taken at construction, so later changes
        // to jsObj do not change which entry is looked up.
        this.key = jsObj.toString();
    }

    @Override
    public void run() {
        if (cacheWageMap.containsKey(key))
            listener.onGoodJsonResponse(cacheWageMap.get(key));
        else {
            JsonResponseListener cachingListener = new JsonResponseListener() {

                @Override
                public void onErrorResponse(String msg) {
                    listener.onErrorResponse(msg);
                }

                @Override
                public void onGoodJsonResponse(JSONObject response) {
                    // The caller is told first and the reply is cached afterwards; replies other
                    // than "0000" still reach onGoodJsonResponse but are never stored.
                    listener.onGoodJsonResponse(response);
                    if (response.optString("sta", "").equals("0000")) {
                        cacheWageMap.put(key, response);  //save into cache
                    }
                }
            };

            CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest("DoCalcWage");
            jsObjectRequest.postParamRequest("s/doCalcWage", jsObj, cachingListener);
        }
    }
}
