/*
 * Receives either the parsed reply or a display-ready error text for one server request.
 */
package gov.norraren.data;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onGoodJsonResponse(JSONObject response);

    void onErrorResponse(String errorMessage);
}
