/*
 * Loads the employee lines of one Form A submission, keyed by the request's "cid", and delivers
 * them as Member items. run returns the cached list for that cid when there is one; otherwise it
 * posts the request object, parses "lis", and caches and delivers the result. "0001" becomes a
 * message, and other statuses or parse failures go to forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Member;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoFormAHistoryMemberList extends SmartRecycler {
    public static final String TAG = "authHistoryMember";
    public JSONObject jsObj;
    /**
     * For cid 88 the cache key becomes "authHistoryMember88"; without a cid, all requests share
     * "authHistoryMember".
     */
    public String subKey = "";

    public DoFormAHistoryMemberList(SmartHolder smartHolder, JSONObject obj) {
        super(smartHolder);
        this.jsObj = obj;
        this.subKey = obj.optString("cid", "");
    }

    @Override
    public void run() {
        // A hit returns the lines as first fetched for that cid and makes no request.
        if (cacheArrayMap.containsKey(TAG + subKey)) {  //Read from cache
            deliverLists(cacheArrayMap.get(TAG + subKey));
        } else {    //Read from server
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
                            ArrayList<Member> listMember = new ArrayList<>();

                            JSONObject item;
                            for (int i = 0; i < cnt; i++) {
                                item = list.getJSONObject(i);

                                Member authHistoryMember = new Member();
                                // Contributions are read as ints, so a value sent as 12.5 is
                                // stored as 12, and a missing one becomes 0; the wage is read as a
                                // double and keeps its fraction.
                                authHistoryMember.compContribution = item.optInt("mco", 0);
                                authHistoryMember.selfContribution = item.optInt("eco", 0);
                                // The identity and EPF fields default to empty strings, so an
                                // incomplete line is still listed.
                                authHistoryMember.IdNo = item.optString("idn", "");
                                authHistoryMember.IdTypeCode = item.optString("itc", "");
                                // The name is the only required field; if it is missing the whole
                                // list is replaced by an error.
                                authHistoryMember.memberName = item.getString("nam");
                                authHistoryMember.wage = item.optDouble("wag", 0);
                                authHistoryMember.IdType = item.optString("idt", "");
                                authHistoryMember.epfNo = item.optString("epf", "");
                                listMember.add(authHistoryMember);
                            }

                            // Only a fully parsed list is cached, so "0001" and failed replies are
                            // requested again next time.
                            cacheArrayMap.put(TAG + subKey, listMember);
                            deliverLists(listMember);
                        } else if (response.optString("sta", "").equals("0001")) { //Empty result
                            // A missing "msg" throws here, and the catch then shows the general
                            // error text.
                            deliverMessage(response.getString("msg"));
                        } else
                            throw new Exception();

                    } catch (Exception ex) {
                        // The server's "msg" is preferred; without one the general error text is
                        // shown.
                        if (response.has("msg"))
                            forwardError(response.optString("msg"));
                        else
                            forwardError(App.getResString(R.string.msg_err_general));
                    }

                }
            };

            CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest(TAG);
            jsObjectRequest.postParamRequest("s/doFormAHistoryEmployee", jsObj, listener);
        }
    }

}
