/*
 * Looks up one member by ID type and number and stores the result in the static
 * memberSearchResult. run first checks the request against FormAStep2MemberListFragment.members
 * and stops with a duplicate message if the ID is already listed. Otherwise it serves a clone from
 * cacheObjectMap, keyed by the request's JSON text, or posts to s/doFindEmployee, caches the
 * parsed Member and clones it into memberSearchResult. memberSearchResult is always set before
 * deliverResult(true) is called.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Member;
import gov.norraren.views.formA.createNew.FormAStep2MemberListFragment;

import org.json.JSONObject;

public abstract class DoMemberLookup extends SmartRecycler {
    /**
     * The whole request JSON text is the key, so the same ID sent with any other differing field
     * gets its own cache entry.
     */
    public String subKey = "";
    public final static String TAG = "searchMember";
    public JSONObject jsObj;
    /**
     * Shared by all instances and reset to null by each constructor, so a lookup ending in a
     * duplicate or a message never leaves an earlier result in place.
     */
    public static Member memberSearchResult;

    public DoMemberLookup(SmartHolder smartHolder, JSONObject jsObj) {
        super(smartHolder);
        subKey = jsObj.toString();
        this.jsObj = jsObj;
        memberSearchResult = null;
    }

    @Override
    public void run() {
        // Skip the lookup when the member is already in the form's list
        boolean isDuplicate = false;
        // "EF" IDs are compared as numbers, so a stored epfNo of " 00123" matches a request of
        // "123". A request ID that is not a number counts as 0.
        if(jsObj.optString("itc", "").equals("EF")) {
            int IdValue;
            try {
                IdValue = Integer.parseInt(jsObj.optString("idn", "0").trim());
            } catch (NumberFormatException e) {
                IdValue = 0;
            }
            // An ID of 0 or less skips the duplicate check, so a non-numeric "EF" request always
            // goes on to the cache or server.
            if (IdValue > 0 && FormAStep2MemberListFragment.members != null) {
                for (int i=0; i<FormAStep2MemberListFragment.members.size(); i++) {
                    try{
                        // A stored epfNo that is null or not a number throws, and the empty catch
                        // skips that member.
                        if (Integer.parseInt(FormAStep2MemberListFragment.members.get(i).epfNo.trim()) == IdValue) {
                            deliverMessage(App.getResString(R.string.msg_duplicate));
                            isDuplicate = true;
                            break;
                        }
                    } catch (Exception e){
                    }
                }
            }
        } else {
            // Other ID types are compared as exact strings against IdNo, so case and spaces
            // matter; an empty request ID matches a member whose IdNo is empty.
            String IdValue = jsObj.optString("idn", "");
            if (FormAStep2MemberListFragment.members != null) {
                for (int i=0; i<FormAStep2MemberListFragment.members.size(); i++) {
                    if (IdValue.equals(FormAStep2MemberListFragment.members.get(i).IdNo)) {
                        deliverMessage(App.getResString(R.string.msg_duplicate));
                        isDuplicate = true;
                        break;
                    }
                }
            }
        }

        if(!isDuplicate) {
            // The cached Member is cloned, so changes to memberSearchResult do not reach the
            // cache.
            if (cacheObjectMap.containsKey(TAG + subKey)) {
                memberSearchResult = ((Member) cacheObjectMap.get(TAG + subKey)).cloneMember();
                deliverResult(true);
            } else {
                JsonResponseListener responseListener = new JsonResponseListener() {
                    @Override
                    public void onErrorResponse(String msg) {
                        forwardError(msg);
                    }

                    @Override
                    public void onGoodJsonResponse(JSONObject jObj) {
                        try {
                            switch (jObj.optString("sta", "")) {
                                case "0000":
                                    Member member = new Member();
                                    // Contributions and wage are not read from the reply and start
                                    // at zero.
                                    member.compContribution = 0;
                                    member.selfContribution = 0;
                                    // getString throws when "nam", "itc" or "epf" is missing,
                                    // which sends the reply to the catch and its message instead
                                    // of a result.
                                    member.memberName = jObj.getString("nam");
                                    member.wage = 0.00;
                                    member.IdTypeCode = jObj.getString("itc");
                                    // For "PP", the ID type and number are left empty whatever the
                                    // reply holds.
                                    if(member.IdTypeCode.equals("PP")){
                                        member.IdType = "";
                                        member.IdNo = "";
                                    } else {
                                        member.IdType = jObj.optString("idt", "");
                                        member.IdNo = jObj.optString("idn", "");
                                    }
                                    member.epfNo = jObj.getString("epf");
                                    member.is55 = jObj.optBoolean("i55", false);
                                    member.isMalaysian = jObj.optBoolean("imy", false);
                                    // The cached Member and memberSearchResult are separate
                                    // objects.
                                    cacheObjectMap.put(TAG + subKey, member);
                                    memberSearchResult = member.cloneMember();
                                    deliverResult(true);
                                    break;
                                case "0001":
                                    // Status "0001" delivers the server message and caches
                                    // nothing, so repeating the same request asks the server
                                    // again.
                                    deliverMessage(jObj.getString("msg"));
                                    break;
                                default:
                                    throw new Exception();
                            }
                        } catch (Exception e) {
                            // Failures here go through deliverMessage, not forwardError as in the
                            // list classes, preferring the server's "msg".
                            if (jObj.has("msg"))
                                deliverMessage(jObj.optString("msg"));
                            else deliverMessage(App.getResString(R.string.msg_err_general));
                        }
                    }
                };
                CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
                cj.postParamRequest("s/doFindEmployee", jsObj, responseListener);
            }
        }
    }
}
