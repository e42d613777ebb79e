/*
 * Loads one batch's members for the list either from the shared cache or from the server. On a
 * cache hit the cached value is delivered at once. Otherwise jsObj is posted as the request body
 * to Url.DO_POSTED_EMPLOYEE, and the answer is turned into Member objects, cached and delivered. A
 * "0001" status delivers the server's message instead. Any other status or parse failure ends in
 * forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Member;
import gov.norraren.stores.Url;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the members of one posted batch, picked by "bat" and "seq" in the request and cached per
 * batch and sequence.
 */
public abstract class DoPostedMemberList extends SmartRecycler {
    public final static String TAG = "postedMemberList";
    public JSONObject jsObj;
    public String subKey;

    public DoPostedMemberList(SmartHolder smartHolder, JSONObject obj) {
        super(smartHolder);
        this.jsObj = obj;
        // The cache key part joins the two fields with no separator, and a missing field adds "":
        // batch "B7" with sequence "2" gives "B72", so the cache key is "postedMemberListB72".
        this.subKey = obj.optString(Constants.POSTED_BATCH_NO, "") + obj.optString(Constants.POSTED_SEQUENCE_NO, "");
    }

    @Override
    public void run() {
        // cacheArrayMap is shared by every SmartRecycler, so a list loaded once for a batch and
        // sequence is reused by later runs in the same process without a request.
        if (cacheArrayMap.containsKey(TAG + subKey))
            deliverLists(cacheArrayMap.get(TAG + subKey));
        else {
            JsonResponseListener responseListener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }

                @Override
                public void onGoodJsonResponse(JSONObject jObj) {
                    try {
                        // The list is built only when "sta" is "0000" and "lis" is really an
                        // array; any other shape falls to the branches below.
                        if (jObj.optString("sta").equals("0000") && jObj.has("lis") && jObj.get("lis") instanceof JSONArray) {
                            JSONArray jArr = jObj.getJSONArray("lis");
                            int size = jArr.length();
                            ArrayList<Member> arrayList = new ArrayList<>();
                            for (int i = 0; i < size; i++) {
                                JSONObject item = jArr.getJSONObject(i);
                                Member member = new Member();
                                member.compContribution = item.optInt("mco", 0);
                                member.selfContribution = item.optInt("eco", 0);
                                member.IdNo = item.optString("idn", "");
                                member.IdTypeCode = item.optString("itc", "");
                                // Unlike the other fields, the name is required: an item without
                                // "nam" throws, which abandons the whole list and reports an error
                                // rather than delivering a partial one.
                                member.memberName = item.getString("nam");
                                member.wage = item.optDouble("wag", 0);
                                member.IdType = item.optString("idt", "");
                                member.epfNo = item.optString("epf", "");
                                arrayList.add(member);
                            }
                            // The cache is written only after every item parsed.
                            cacheArrayMap.put(TAG + subKey, arrayList);
                            deliverLists(new ArrayList[]{arrayList});
                        } else if (jObj.optString("sta").equals("0001"))
                            deliverMessage(jObj.getString("msg"));
                        else throw new Exception();
                    } catch (Exception e) {
                        // The server's "msg" wins when present. A "0001" answer without "msg"
                        // throws at getString above and ends here with the general error text.
                        if (jObj.has("msg"))
                            forwardError(jObj.optString("msg"));
                        else forwardError(App.getResString(R.string.msg_err_general));
                    }
                }
            };
            // The request is tagged with TAG.
            CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
            cj.postParamRequest(Url.DO_POSTED_EMPLOYEE, jsObj, responseListener);
        }
    }
}
