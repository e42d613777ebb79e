/*
 * Loads the user's Form A submission history without posting any parameters and delivers it as
 * FormAHistory items. The list is cached under the single key "formHistory", so all instances
 * share one entry, and a cached list answers run with no request. A "0000" status with a "lis"
 * array yields a list, "0001" becomes a message for the screen, and any other reply or parse
 * failure goes to forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.FormAHistory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoFormAHistory extends SmartRecycler {
    public static final String TAG = "formHistory";

    public DoFormAHistory(SmartHolder smartHolder, String... params) {
        super(smartHolder);
    }

    @Override
    public void run() {
        // A hit returns the list as first fetched; newer submissions appear only after the
        // "formHistory" entry is removed.
        if (cacheArrayMap.containsKey(TAG)) {
            deliverLists(cacheArrayMap.get(TAG));
        } else {
            JsonResponseListener listener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }

                @Override
                public void onGoodJsonResponse(JSONObject jsObj) {
                    try {
                        if (jsObj.optString("sta").equals("0000")
                                && jsObj.has("lis")
                                && jsObj.get("lis") instanceof JSONArray) {     //Valid response
                            JSONArray list = jsObj.getJSONArray("lis");
                            int cnt = list.length();
                            ArrayList<FormAHistory> listFormAHistory = new ArrayList();
                            JSONObject item;

                            for (int i = 0; i < cnt; i++) {
                                item = list.getJSONObject(i);

                                FormAHistory formHistory = new FormAHistory();
                                // Every field except "poy" is read with getInt or getString, so a
                                // single item that lacks any of them throws and the whole history
                                // becomes an error; only "poy" defaults, to false.
                                formHistory.id = item.getInt("cid");
                                formHistory.hFileName = item.getString("fil");
                                formHistory.hDate = item.getString("lup");
                                formHistory.hYear = item.getInt("yea");
                                formHistory.hMonth = item.getInt("mon");
                                formHistory.hSubmitMethod = item.getString("met");
                                formHistory.hFormAStatus = item.getString("fst");
                                formHistory.hPaymentMethod = item.getString("pmt");
                                formHistory.hPaymentStatus = item.getString("pst");
                                formHistory.hApprovalStatus = item.getString("app");
                                formHistory.isPaymentOnly = item.optBoolean("poy", false);

                                listFormAHistory.add(formHistory);
                            }

                            // The list is cached only after every item has parsed, and a "0001"
                            // reply is never cached, so an empty history is requested again on
                            // each run.
                            cacheArrayMap.put(TAG, listFormAHistory);
                            deliverLists(listFormAHistory);
                        } else if (jsObj.optString("sta", "").equals("0001")) { //Empty result
                            // getString throws if "msg" is missing, which sends control to the
                            // catch block and then to the general error text.
                            deliverMessage(jsObj.getString("msg"));
                        } else
                            throw new Exception();

                    } catch (Exception ex) {
                        // The server's "msg" is preferred over the general error text, even when
                        // only an item failed to parse.
                        if (jsObj.has("msg"))
                            forwardError(jsObj.optString("msg"));
                        else
                            forwardError(App.getResString(R.string.msg_err_general));
                    }

                }
            };

            CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest(TAG);
            jsObjectRequest.postParamRequest("s/doFormAHistory", null, listener);
        }
    }

}
