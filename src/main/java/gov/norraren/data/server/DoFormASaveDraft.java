/*
 * Posts a form draft to s/doSaveFormADraft on its own thread and passes the caller's listener
 * straight through, so the caller handles every reply and no cache entry is touched.
 */
package gov.norraren.data.server;

import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;

import org.json.JSONObject;

public class DoFormASaveDraft extends Thread {
    public final static String TAG = "saveDraft";
    public JsonResponseListener listener;
    public JSONObject jsObj;

    public DoFormASaveDraft(JSONObject jsObj, JsonResponseListener listener) {
        this.listener = listener;
        this.jsObj = jsObj;
    }

    @Override
    public void run() {
        CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
        cj.postParamRequest("s/doSaveFormADraft", jsObj, listener);
    }
}
