/*
 * Fetches the current user's Form A drafts without posting any parameters and delivers them to the
 * list screen as FormA items. A list cached under the fixed key "draft" is reused without a
 * request; otherwise the "lis" array is parsed, cached and delivered. Because the key has no
 * per-request part, only one draft list is held at a time. Replies other than "0000" or "0001",
 * and any item without "ref", end in forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.FormA;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoFormADraft extends SmartRecycler {
    public static final String TAG = "draft";

    public DoFormADraft(SmartHolder holder) {
        super(holder);
    }

    @Override
    public void run() {
        // A hit here means that drafts created or deleted since the first fetch stay out of view
        // until the "draft" entry is removed from cacheArrayMap.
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
                        if (jsObj.optString("sta", "").equals("0000")
                                && jsObj.has("lis")
                                && jsObj.get("lis") instanceof JSONArray) {     //Valid response
                            JSONArray list = jsObj.getJSONArray("lis");
                            int cnt = list.length();
                            ArrayList<FormA> draftList = new ArrayList();

                            JSONObject item;
                            for (int i = 0; i < cnt; i++) {
                                item = list.getJSONObject(i);
                                FormA draft = new FormA();
                                // "ref" is the only required field; getString throws if it is
                                // missing, and the whole list is abandoned.
                                draft.refNo = item.getString("ref");
                                // Missing numbers become 0, so a draft without "cid", "mon" or
                                // "yea" is still listed with zeros in those fields.
                                draft.id = item.optInt("cid", 0);
                                draft.formMonth = item.optInt("mon", 0);
                                draft.formYear = item.optInt("yea", 0);
                                // optString without a default yields an empty string when the key
                                // is absent.
                                draft.submitMethod = item.optString("met");
                                draft.formType = item.optString("fty");
                                draftList.add(draft);
                            }

                            cacheArrayMap.put(TAG, draftList);
                            deliverLists(draftList);
                        } else if (jsObj.optString("sta", "").equals("0001")) { //Empty result
                            // Unlike the other history loaders, an empty result goes to
                            // deliverLists as an empty list rather than to deliverMessage. It is
                            // not cached, so it is requested again on the next run.
                            deliverLists(new ArrayList());
                        } else
                            throw new Exception();
                    } catch (Exception ex) {
                        // The server's "msg" is preferred; without one the general error text is
                        // shown.
                        if (jsObj.has("msg"))
                            forwardError(jsObj.optString("msg"));
                        else
                            forwardError(App.getResString(R.string.msg_err_general));
                    }

                }
            };
            CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest(TAG);
            jsObjectRequest.postParamRequest("s/doFindFormADraft", null, listener);
        }
    }

}
