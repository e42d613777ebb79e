/*
 * Fetches the member list for one form, keyed by the request's "cid", and passes it to the
 * SmartRecycler delivery methods. run checks the shared cacheArrayMap under TAG plus that id
 * first. On a hit it delivers a clone of the cached list. On a miss it posts the request to
 * s/doFindFormAEmployee, parses the reply into Member objects, caches a separate clone and
 * delivers the parsed list. Cloning on both sides keeps edits to delivered Member objects out of
 * the cached copy.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoFormAMemberList extends SmartRecycler {
    /**
     * Form id taken from the request's "cid", or 0 when absent. It is joined to TAG to make the
     * cache key, so cid 42 gives "formMember42".
     */
    public long subKey = 0;
    public JSONObject jsObj;
    public final static String TAG = "formMember";

    /**
     * jsObj must be non-null, because the constructor reads it at once; run later posts it
     * unchanged as the request body.
     */
    public DoFormAMemberList(SmartHolder smartHolder, JSONObject jsObj) {
        super(smartHolder);
        this.jsObj = jsObj;
        subKey = jsObj.optLong("cid", 0);
    }

    @Override
    public void run() {
        // A cache hit skips the network and delivers only the member list, so a server "msg" row
        // from the first reply is not shown again.
        if(cacheArrayMap.containsKey(TAG + subKey))
            deliverLists(new ArrayList[]{cloneMemberList((ArrayList<Member>) cacheArrayMap.get(TAG + subKey))});
        else {
            JsonResponseListener responseListener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }
                @Override
                public void onGoodJsonResponse(JSONObject jObj) {
                    try{
                        // Only status "0000" with a JSON array under "lis" is parsed. A "lis" of
                        // another type falls through to the "0001" check and then to the catch.
                        if(jObj.optString("sta", "").equals("0000") && jObj.has("lis") && jObj.get("lis") instanceof JSONArray) {
                            JSONArray jArr = jObj.getJSONArray("lis");
                            ArrayList<Member> arrayList = new ArrayList<>();
                            int size = jArr.length();
                            for(int i=0; i<size; i++){
                                // getJSONObject throws if an element is not an object, which
                                // abandons the whole list and reports through the catch below.
                                JSONObject js = jArr.getJSONObject(i);
                                Member member = new Member();
                                // Missing fields fall back to zero or empty text, except inValid,
                                // which defaults to true when "inv" is absent.
                                member.compContribution = js.optInt("mco", 0);
                                member.selfContribution = js.optInt("eco", 0);
                                member.IdNo = js.optString("idn", "");
                                member.IdTypeCode = js.optString("itc", "");
                                member.IdType = js.optString("idt", "");
                                member.memberName = js.optString("nam", "");
                                member.wage = js.optDouble("wag", 0);
                                member.epfNo = js.optString("epf", "");
                                member.is55 = js.optBoolean("i55", false);
                                member.inValid = js.optBoolean("inv", true);
                                arrayList.add(member);
                            }
                            // The cache gets its own copy, so the list delivered below can be
                            // changed without altering what later runs read.
                            cacheArrayMap.put(TAG + subKey, cloneMemberList(arrayList));
                            // A "msg" next to the list is delivered as a second, one-element list
                            // after the members.
                            if(jObj.has("msg")) {
                                ArrayList<String> errRow = new ArrayList<>();
                                errRow.add(jObj.optString("msg", ""));
                                deliverLists(new ArrayList[]{arrayList, errRow});
                            } else deliverLists(new ArrayList[]{arrayList});
                        } else if(jObj.optString("sta", "").equals("0001")) {
                            deliverMessage(jObj.getString("msg"));
                            // An empty list is cached for this id, so the next run delivers an
                            // empty list from the cache instead of asking again or showing the
                            // message.
                            cacheArrayMap.put(TAG + subKey, new ArrayList<>());
                        } else throw new Exception();
                    } catch (Exception e) {
                        // Parse failures and unknown statuses end here, and the server's "msg" is
                        // preferred over the general error text.
                        if(jObj.has("msg"))
                            forwardError(jObj.optString("msg"));
                        else forwardError(App.getResString(R.string.msg_err_general));
                    }
                }
            };
            CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
            cj.CancelRequest();
            cj.postParamRequest("s/doFindFormAEmployee", jsObj, responseListener);
        }
    }

    /**
     * Copies a list entry by entry with cloneMember, keeping order and size; an empty list gives
     * an empty list.
     */
    private ArrayList<?> cloneMemberList(List<Member> list) {
        ArrayList<Member> result = new ArrayList<>(list.size());
        for (Member member : list) result.add(member.cloneMember());
        return result;
    }
}
