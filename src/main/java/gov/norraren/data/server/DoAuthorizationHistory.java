/*
 * Loads the authorization log of one Form A submission for a list screen and reuses an earlier
 * result when one is cached. The constructor keeps the request object and takes the cache key from
 * its "cid". run then either passes the cached list to deliverLists, or posts the object to the
 * server and turns the "lis" array into AuthorizationHistory items. A "0000" status with a list is
 * cached and delivered, "0001" becomes a message, and any other reply or malformed item ends in
 * forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.AuthorizationHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoAuthorizationHistory extends SmartRecycler {
    public static final String TAG = "authHistory";
    public JSONObject jsObj;
    /**
     * Holds the "cid" text so that each submission gets its own cache entry; if "cid" is absent it
     * stays empty and every such request shares the key "authHistory".
     */
    public String subKey = "";

    public DoAuthorizationHistory(SmartHolder smartHolder, JSONObject obj) {
        super(smartHolder);
        this.jsObj = obj;
        this.subKey = obj.optString("cid", "");
    }

    @Override
    public void run() {
        // For cid 57 the key is "authHistory57". A hit skips the network entirely, so the list
        // stays as first fetched until that entry is removed from cacheArrayMap.
        if (cacheArrayMap.containsKey(TAG + subKey)) {
            deliverLists(cacheArrayMap.get(TAG + subKey));
        } else {
            JsonResponseListener listener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }

                @Override
                public void onGoodJsonResponse(JSONObject response) {
                    try {
                        if (response.optString("sta", "").equals("0000")
                                && response.has("lis")
                                && response.get("lis") instanceof JSONArray) {     //Valid response
                            JSONArray list = response.getJSONArray("lis");
                            int cnt = list.length();
                            ArrayList<AuthorizationHistory> listAuthorizationHistory = new ArrayList();

                            JSONObject item;
                            for (int i = 0; i < cnt; i++) {
                                item = list.getJSONObject(i);
                                AuthorizationHistory aHistory = new AuthorizationHistory();
                                // Role and user fall back to "N/A" and "-", but the other five
                                // fields use getString, so one item missing any of them throws and
                                // the whole list is replaced by an error.
                                aHistory.logRole = item.optString("rol", "N/A");
                                aHistory.logDate = item.getString("dti");
                                aHistory.logFileName = item.getString("fil");
                                aHistory.logTransFormA = item.getString("frm");
                                aHistory.logTransPayment = item.getString("trs");
                                aHistory.logUserID = item.optString("usr", "-");
                                aHistory.logApprovalStatus = item.getString("apv");

                                listAuthorizationHistory.add(aHistory);
                            }

                            // Only a fully parsed list is cached; "0001" and error replies are
                            // never stored, so they are requested again on the next run.
                            cacheArrayMap.put(TAG + subKey, listAuthorizationHistory);
                            deliverLists(listAuthorizationHistory);
                        } else if (response.optString("sta", "").equals("0001")) { //Empty result
                            // getString throws if "msg" is missing, which sends control to the
                            // catch block and from there to the general error text.
                            deliverMessage(response.getString("msg"));
                        } else
                            throw new Exception();
                    } catch (Exception ex) {
                        // The server's "msg" is preferred over the general error text, even when
                        // the status was "0000" and only an item failed to parse.
                        if (response.has("msg"))
                            forwardError(response.optString("msg"));
                        else
                            forwardError(App.getResString(R.string.msg_err_general));
                    }

                }
            };
            CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest(TAG);
            jsObjectRequest.postParamRequest("s/doFormAHistoryAuthorization", jsObj, listener);
        }
    }

}
