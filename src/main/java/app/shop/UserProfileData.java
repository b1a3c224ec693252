package app.shop;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.parse.UserParser;

/**
 * The user's profile; gender is 0 male, 1 female or 2 other, and customFields are the shop's extra
 * profile fields as ShopFilter entries.
 */
public class UserProfileData {
    public String userId;
    public String firstName;
    public String lastName;
    public int gender;
    public String email;
    public String mobile;
    public ArrayList customFields;

    /**
     * Missing keys give empty strings, gender 0 and no custom fields.
     */
    public static UserProfileData fromJson(JSONObject json) throws JSONException {
        UserProfileData profile = new UserProfileData();
        profile.userId = json.optString("user_id");
        profile.firstName = json.optString("first_name");
        profile.lastName = json.optString("last_name");
        // A missing gender reads as 0, which is male.
        profile.gender = json.optInt("gender");
        profile.email = json.optString("email");
        profile.mobile = json.optString("mobile");
        // optJSONArray gives null when the key is absent or not an array, and that null is passed
        // on to parseUsers.
        profile.customFields = UserParser.parseUsers(json.optJSONArray("attributes"));
        return profile;
    }
}
