/*
 * Submits a form to s/doFormASubmit on a separate thread and wraps the caller's listener. Errors
 * are passed on unchanged. On a good reply, cached history, draft and summary lists are first
 * removed from the shared SmartRecycler cache, and then the reply goes to the caller.
 */
package gov.norraren.data.server;

import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;

import org.json.JSONObject;

public class DoFormASubmit extends Thread {
    public JSONObject jsObj;
    public JsonResponseListener listener;
    public final static String TAG = "formSubmit";

    public DoFormASubmit(JSONObject jsObj, JsonResponseListener listener) {
        this.listener = listener;
        this.jsObj = jsObj;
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
                // Entries are removed before the listener runs, so a reload started by the
                // listener will not find them.
                SmartRecycler.cacheArrayMap.remove("formHistory");
                SmartRecycler.cacheArrayMap.remove("draft");
                // The id comes from the reply, not the request; a reply without "cid" gives keys
                // ending in 0, such as "hSummary0".
                long cid = jObj.optLong("cid", 0);
                SmartRecycler.cacheArrayMap.remove("hSummary" + cid);
                SmartRecycler.cacheArrayMap.remove("authHistoryMember" + cid);
                SmartRecycler.cacheArrayMap.remove("authHistory" + cid);
                listener.onGoodJsonResponse(jObj);
            }
        };
        CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
        cj.postParamRequest("s/doFormASubmit", jsObj, responseListener);
    }
}
