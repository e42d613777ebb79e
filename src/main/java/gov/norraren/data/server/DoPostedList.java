/*
 * Loads a list of Posted records from s/doPostedList and keeps it in the shared cacheArrayMap
 * under TAG alone. Every instance therefore shares one entry, and later runs deliver it without a
 * request. On a miss the reply is parsed, cached and delivered. Status "0001" delivers the server
 * message without caching anything, and any other reply goes to forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Posted;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoPostedList extends SmartRecycler {
    public final static String TAG = "postedList";

    public DoPostedList(SmartHolder smartHolder) {
        super(smartHolder);
    }

    @Override
    public void run() {
        // On a hit, the stored value goes to deliverLists as it is, while the miss path below
        // wraps the new list in an array.
        if(cacheArrayMap.containsKey(TAG))
            deliverLists(cacheArrayMap.get(TAG));
        else {
            JsonResponseListener responseListener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }
                @Override
                public void onGoodJsonResponse(JSONObject jObj) {
                    try{
                        // optString("sta") gives empty text when "sta" is absent, so such a reply
                        // falls through to the catch.
                        if(jObj.optString("sta").equals("0000") && jObj.has("lis") && jObj.get("lis") instanceof JSONArray) {
                            JSONArray jArr = jObj.getJSONArray("lis");
                            int size = jArr.length();
                            ArrayList<Posted> arrayList = new ArrayList<>();
                            for(int i=0; i<size; i++){
                                JSONObject js = jArr.getJSONObject(i);
                                Posted posted = new Posted();
                                // "bat", "seq" and "pdt" are read with getString and throw when
                                // missing, dropping the whole list; the number fields default to
                                // 0.
                                posted.batchNo = js.getString("bat");
                                posted.sequenceNo = js.getString("seq");
                                posted.contributionMonth = js.optInt("mon");
                                posted.contributionYear = js.optInt("yea");
                                posted.postedDate = js.getString("pdt");
                                posted.noOfRecord = js.optInt("rec", 0);
                                posted.totalPayment = js.optDouble("pay", 0);
                                arrayList.add(posted);
                            }
                            // The same list object is both cached and delivered.
                            cacheArrayMap.put(TAG, arrayList);
                            deliverLists(new ArrayList[]{arrayList});
                        } else if(jObj.optString("sta").equals("0001"))
                            deliverMessage(jObj.getString("msg"));
                        else throw new Exception();
                    } catch (Exception e) {
                        // The server's "msg" is preferred; otherwise the general error string is
                        // used.
                        if(jObj.has("msg"))
                            forwardError(jObj.optString("msg"));
                        else forwardError(App.getResString(R.string.msg_err_general));
                    }
                }
            };
            CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
            // The request is posted with a null body.
            cj.postParamRequest("s/doPostedList", null, responseListener);
        }
    }
}
