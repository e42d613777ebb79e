/*
 * Fetches the bank list by posting the caller's JSON to s/postBankList and parsing the reply into
 * Bank objects. No cache is read or written, so each run makes a new request. Status "0000"
 * delivers the list through deliverList and "0001" delivers the server message. Any other status,
 * or any parse failure, goes to forwardError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Bank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DoPostBankList extends SmartRecycler {
    /**
     * Sent as the request body and held by reference, so changes made to it before run starts are
     * sent.
     */
    public JSONObject jsonObject;
    public final static String TAG = "bankList";

    public DoPostBankList(SmartHolder smartHolder, JSONObject jsonObject) {
        super(smartHolder);
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        JsonResponseListener responseListener = new JsonResponseListener() {
            @Override
            public void onErrorResponse(String msg) {
                forwardError(msg);
            }
            @Override
            public void onGoodJsonResponse(JSONObject jObj) {
                try{
                    // optString without a default gives empty text when "sta" is absent, which
                    // reaches the default case.
                    switch(jObj.optString("sta")){
                        case "0000":
                            // getJSONArray throws when "lis" is missing or not an array, so such a
                            // reply ends in the catch.
                            JSONArray jArr = jObj.getJSONArray("lis");
                            int length = jArr.length();
                            ArrayList<Bank> arrayList = new ArrayList<>();
                            for (int i=0; i<length; i++){
                                JSONObject object = jArr.getJSONObject(i);
                                Bank bank = new Bank();
                                // Missing fields become empty text, and bankStatus becomes false.
                                bank.bankName = object.optString("bnm", "");
                                bank.bankStatus = object.optBoolean("bst", false);
                                bank.bankCode = object.optString("bcd", "");
                                bank.bankType = object.optString("bty", "");
                                arrayList.add(bank);
                            }
                            // The list itself goes to deliverList, where the other list classes
                            // pass an array of lists to deliverLists.
                            deliverList(arrayList);
                            break;
                        case "0001":
                            deliverMessage(jObj.getString("msg"));
                            break;
                        default:
                            // An unrecognised status is reported as a parse failure is, below.
                            throw new Exception();
                    }
                } catch (Exception e) {
                    // The server's "msg" is preferred; otherwise the general error string is used.
                    if(jObj.has("msg"))
                        forwardError(jObj.optString("msg"));
                    else forwardError(App.getResString(R.string.msg_err_general));
                }
            }
        };
        CustomJsonObjectRequest cj = new CustomJsonObjectRequest(TAG);
        cj.postParamRequest("s/postBankList", jsonObject, responseListener);
    }
}
