/*
 * Loads the summary of one submission, identified by the request's "cid", and reads its fields
 * from the top level of the response rather than from a "lis" array. run returns the cached entry
 * for that cid or posts the request. Only status "0000" is accepted, so there is no separate
 * empty-result message, and every other reply, "0001" included, ends in forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.FormASummary;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fetches the single summary of one Form A submission and wraps it in a one-element list, so it
 * goes through the same cache and deliverLists call as the list loaders.
 */
public abstract class DoFormAHistorySummary extends SmartRecycler {
    public static final String TAG = "hSummary";
    public JSONObject jsObj;
    /**
     * The cache key is "hSummary" followed by the cid text, for example "hSummary57"; an absent
     * cid gives the shared key "hSummary".
     */
    public String subKey = "";

    public DoFormAHistorySummary(SmartHolder smartHolder, JSONObject obj) {
        super(smartHolder);
        this.jsObj = obj;
        this.subKey = obj.optString("cid", "");
    }

    @Override
    public void run() {
        // A hit returns the summary as first fetched, even if its payment state has changed on the
        // server since then.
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
                        // Any status other than "0000" throws at once, so no fields are read from
                        // a rejected reply.
                        if (response.optString("sta").equals("0000")) {     //Valid response
                            FormASummary summary = new FormASummary();

                            // Month, year and "pay" are required; getInt throws when any of them
                            // is absent or not a number, and the catch turns that into an error
                            // rather than a partial summary.
                            summary.contributionMonth = response.getInt("mon");
                            summary.contributionYear = response.getInt("yea");
                            // Optional text fields default to null rather than an empty string, so
                            // an absent value stays null.
                            summary.orgId = response.optString("epf", null); //EPF No
                            summary.orgName = response.optString("org", null);
                            summary.wageDate = response.optString("wdt", null); //WageDate
                            summary.eft = response.optString("eft", null);
                            summary.totalContribution = response.getInt("pay");
                            // Missing totals and the record count become 0, the optInt default, so
                            // a 0 here may mean either a real zero or an absent field.
                            summary.totalEmployerContribution = response.optInt("tep");
                            summary.totalEmployeeContribution = response.optInt("tmp");
                            summary.employeeRecords = response.optInt("rec");
                            summary.bankAccount = response.optString("bac", null);
                            summary.paymentType = response.optString("pty", null);
                            summary.bankAccountInfo = response.optString("bai", null);
                            // The three display flags default to false when the server leaves them
                            // out.
                            summary.showBankInfo = response.optBoolean("sbk", false);
                            summary.showFPXInfo = response.optBoolean("sfi", false);
                            summary.showFPXReceipt = response.optBoolean("src", false);
                            summary.fpxTransactionId = response.optString("fti", null);
                            summary.sellerOrderNo = response.optString("srn", null);
                            summary.flow = response.optString("flw", null);
                            summary.referenceNo = response.optString("prn", null);

                            ArrayList<FormASummary> listSummary = new ArrayList<>();
                            listSummary.add(summary);

                            // Only a complete summary is cached; a failed reply leaves no entry,
                            // so the next run asks the server again.
                            cacheArrayMap.put(TAG + subKey, listSummary);
                            deliverLists(listSummary);
                        } else {
                            throw new Exception();
                        }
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
            jsObjectRequest.postParamRequest("s/doFormASummary", jsObj, listener);
        }
    }

}
