/*
 * Handles the user-info response by reading its "data" object, storing the optional id as the
 * server user id and the count as the badge count in UserSession.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiCallback;

class FetchUserInfoCallback implements ApiCallback
{
    @Override
    public void onSuccess(JSONObject result)
    {
        try
        {
            JSONObject data = result.getJSONObject("data");
            if (data.has("id"))
            {
                UserSession.setUserServerId(data.getLong("id"));
            }
            // When "count" is missing, getInt throws after any id has already been stored, so only
            // the badge update is skipped.
            int count = data.getInt("count");
            UserSession.setBadgeCount(count);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String message)
    {
    }
}
