/*
 * Posts the caller's JSON to the s/doAcknowledgement endpoint and turns the reply into one of
 * three displays. A success status becomes an Acknowledgment handed to showResult, and an
 * empty-record status sends the reply's message to showStatusMessage. Anything else, transport
 * failures included, ends in showError.
 */
package gov.norraren.data.server;

import gov.norraren.R;
import gov.norraren.adapters.recyclerView.Holder.SmartHolder;
import gov.norraren.adapters.recyclerView.Holder.SmartRecycler;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.models.Acknowledgment;

import org.json.JSONObject;

public abstract class DoAcknowledgement extends SmartRecycler {
    /**
     * Used as the request tag, so any CustomJsonObjectRequest built with this string can cancel
     * the pending request.
     */
    public static final String TAG = "Acknowledgement";
    /**
     * Sent as the request body itself, so run leaves the token, language and version keys added to
     * it.
     */
    public JSONObject jsonObject;

    public DoAcknowledgement(SmartHolder holder, JSONObject jsonObject) {
        super(holder);
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        final JsonResponseListener jsonResponseListener = new JsonResponseListener() {
            @Override
            public void onGoodJsonResponse(JSONObject response) {
                try {
                    String errorMessage;
                    // A missing status gives an empty string and falls to the default branch.
                    switch (response.optString(Constants.STATUS)) {
                        case Constants.STATUS_SUCCESSFUL: {
                            Acknowledgment acknowledgment = new Acknowledgment();
                            acknowledgment.statusCode = response.optString(Constants.FORM_FPX_STATUS);
                            acknowledgment.longMessage = response.optString(Constants.FORM_FPX_MESSAGE);
                            // The receipt flag defaults to "0"; every other field defaults to an
                            // empty string.
                            acknowledgment.receiptStatus = response.optString(Constants.FORM_SHOW_RECEIPT, "0");
                            acknowledgment.sellerOrderNo = response.optString(Constants.FORM_FPX_SELLER_ORDER_NO, "");
                            acknowledgment.trxStatus = response.optString(Constants.TRX_STATUS, "");
                            acknowledgment.trxAmount = response.optString(Constants.TRX_AMT, "");
                            acknowledgment.trxBank = response.optString(Constants.TRX_BANK, "");
                            acknowledgment.trxID = response.optString(Constants.TRX_ID, "");
                            acknowledgment.trxDate = response.optString(Constants.TRX_DATE, "");
                            showResult(acknowledgment);
                            break;
                        }
                        case Constants.STATUS_EMPTY_RECORD:
                            // getString throws when MESSAGE is missing; the catch then finds no
                            // MESSAGE and shows the general text.
                            errorMessage = response.getString(Constants.MESSAGE);
                            showStatusMessage(errorMessage);
                            break;
                        default:
                            // Thrown only to reach the catch, which shows the reply's MESSAGE if
                            // present. An exception from showResult or showStatusMessage lands
                            // there too.
                            throw new Exception();
                    }
                } catch (Exception e) {
                    if (response.has(Constants.MESSAGE))
                        showError(response.optString(Constants.MESSAGE));
                    else showError(App.getResString(R.string.msg_err_general));
                }
            }

            @Override
            public void onErrorResponse(String errorMessage) {
                showError(errorMessage);
            }
        };
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(TAG);
        // Not one of the login paths, so no device data is added.
        request.postParamRequest("s/doAcknowledgement", jsonObject, jsonResponseListener);
    }
}
