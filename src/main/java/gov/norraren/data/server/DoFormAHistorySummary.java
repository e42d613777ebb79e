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
 * goes through the same cache and h call as the list loaders.
 */
public abstract class DoFormAHistorySummary extends SmartRecycler {
    public static final String TAG = "hSummary";
    public JSONObject jsObj;
    public String subKey = "";

    public DoFormAHistorySummary(SmartHolder cardAdapter, JSONObject obj) {
        super(cardAdapter);
        this.jsObj = obj;
        this.subKey = obj.optString("cid", "");
    }

    @Override
    public void run() {
        // Keyed by TAG plus "cid". Only a successful parse is cached, so failures are fetched
        // again.
        if (cacheArrayMap.containsKey(TAG + subKey)) {  //Read from cache
            deliverLists(cacheArrayMap.get(TAG + subKey));
        } else {    //Read from server
            JsonResponseListener listener = new JsonResponseListener() {
                @Override
                public void onErrorResponse(String msg) {
                    forwardError(msg);
                }

                @Override
                public void onGoodJsonResponse(JSONObject jsObj) {
                    try {
                        // There is no empty-result branch here. Any status other than 0000,
                        // including 0001, ends in the catch.
                        if (jsObj.optString("sta").equals("0000")) {     //Valid response
                            FormASummary summary = new FormASummary();

                            // "mon", "yea" and "pay" are required and throw if absent. The text
                            // fields fall back to null and the flags to false.
                            summary.contributionMonth = jsObj.getInt("mon");
                            summary.contributionYear = jsObj.getInt("yea");
                            summary.orgId = jsObj.optString("epf", null); //EPF No
                            summary.orgName = jsObj.optString("org", null);
                            summary.wageDate = jsObj.optString("wdt", null); //WageDate
                            summary.eft = jsObj.optString("eft", null);
                            summary.totalContribution = jsObj.getInt("pay");
                            // optInt without a default gives 0 for a missing total, so a real zero
                            // looks the same as an absent value.
                            summary.totalEmployerContribution = jsObj.optInt("tep");
                            summary.totalEmployeeContribution = jsObj.optInt("tmp");
                            summary.employeeRecords = jsObj.optInt("rec");
                            summary.bankAccount = jsObj.optString("bac", null);
                            summary.paymentType = jsObj.optString("pty", null);
                            summary.bankAccountInfo = jsObj.optString("bai", null);
                            summary.showBankInfo = jsObj.optBoolean("sbk", false);
                            summary.showFPXInfo = jsObj.optBoolean("sfi", false);
                            summary.showFPXReceipt = jsObj.optBoolean("src", false);
                            summary.fpxTransactionId = jsObj.optString("fti", null);
                            summary.sellerOrderNo = jsObj.optString("srn", null);
                            summary.flow = jsObj.optString("flw", null);
                            summary.referenceNo = jsObj.optString("prn", null);

                            ArrayList<FormASummary> listSummary = new ArrayList<>();
                            listSummary.add(summary);

                            cacheArrayMap.put(TAG + subKey, listSummary);
                            deliverLists(listSummary);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                        if (jsObj.has("msg"))
                            forwardError(jsObj.optString("msg"));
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
