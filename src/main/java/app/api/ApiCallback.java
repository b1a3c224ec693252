/*
 * Receives a request's outcome: parsed JSON on success, or an error code and message.
 */
package app.api;

import org.json.JSONObject;

public interface ApiCallback {
    void onSuccess(JSONObject json);
    void onError(int errorCode, String errorMessage);
}
