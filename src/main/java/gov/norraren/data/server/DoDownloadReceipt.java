/*
 * Requests a receipt for the given parameters and starts a file download when the server accepts.
 * Every failure is shown to the user as a long Toast on the application context. Nothing is handed
 * back to a caller, so the download and the Toasts are the only outcomes of run.
 */
package gov.norraren.data.server;

import android.widget.Toast;

import gov.norraren.R;
import gov.norraren.app.App;
import gov.norraren.data.CustomJsonObjectRequest;
import gov.norraren.data.JsonResponseListener;
import gov.norraren.utils.DownloadTask;

import org.json.JSONObject;

public class DoDownloadReceipt extends Thread {

    public static final String TAG = "DoDownloadReceipt";
    public JSONObject jsObj;

    /**
     * @param jsObj    parameters for download
     */
    public DoDownloadReceipt(JSONObject jsObj) {
        this.jsObj = jsObj;
    }

    @Override
    public void run() {

        JsonResponseListener listener = new JsonResponseListener() {

            @Override
            public void onErrorResponse(String msg) {
                // Transport errors show the message from the request layer unchanged.
                Toast.makeText(App.context, msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onGoodJsonResponse(JSONObject response) {
                if (response.optString("sta", "").equals("0000")) {
                    //0-normal, else negative
                    // The download address is built from "cei". If "cei" is absent, the id part is
                    // empty and the download still starts.
                    new DownloadTask(App.context, "https://files.portal.example/m/file?id=" + response.optString("cei",""));
                } else {
                    // A refusal shows the server's "msg" when one is present and otherwise the
                    // generic download error string.
                    Toast.makeText(App.context, response.optString("msg",App.getResString(R.string.msg_toast_error_when_download)), Toast.LENGTH_LONG).show();
                }
            }
        };

        CustomJsonObjectRequest jsObjectRequest = new CustomJsonObjectRequest("DoDownloadReceipt");
        jsObjectRequest.postParamRequest("s/doReceipt", jsObj, listener);
    }
}
