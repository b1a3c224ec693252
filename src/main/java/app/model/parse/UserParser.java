/*
 * Parses user-related JSON into lists of shop model objects by passing each element to the model's
 * fromJson or parse method. Parse failures are logged under one tag and the partial result is
 * returned; two methods reverse the element order while building the list.
 */
package app.model.parse;

import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shop.Transaction;
import app.shop.UserProfileData;
import app.shop.ShopFilter;
import app.shop.Notice;
import app.shop.PaymentMethod;
import app.shop.ServiceLink;

public abstract class UserParser {
	public static ArrayList parseUsers(JSONArray items) {
		ArrayList<ShopFilter> filters = new ArrayList<ShopFilter>();
		if (items == null)
			return filters;
		// Per-element try: a bad entry is skipped and the rest are still parsed.
		for (int i = 0; i < items.length(); i++) {
			try {
				ShopFilter filter = ShopFilter.fromJson(items.getJSONObject(i));
				filters.add(filter);
			} catch (JSONException ex) {
				PlayerApp.logError("USER_PARSER", ex.getMessage(),
						ex.fillInStackTrace());
			}
		}
		return filters;
	}

	public static ArrayList parseUsersInContext(JSONArray json,
												PaymentMethod filter) {
		ArrayList<ServiceLink> res = new ArrayList<ServiceLink>();
		// Every link is built with the same filter passed in; the first bad element ends the loop
		// and keeps the links read so far.
		if (json == null || json.length() == 0)
			return res;
		try {
			for (int i = 0; i < json.length(); i++) {
				ServiceLink link = ServiceLink.fromJson(json.getJSONObject(i),
						filter);
				res.add(link);
			}
		} catch (JSONException ex) {
			PlayerApp.logError("USER_PARSER", ex.getMessage(),
					ex.fillInStackTrace());
		}
		return res;
	}

	public static ArrayList parseUserEntries(JSONArray json) {
		ArrayList<PaymentMethod> res = new ArrayList<PaymentMethod>();
		if (json == null || json.length() == 0)
			return res;
		try {
			for (int i = 0; i < json.length(); i++) {
				PaymentMethod link = PaymentMethod
						.fromJson(json.getJSONObject(i));
				res.add(link);
			}
		} catch (JSONException ex) {
			PlayerApp.logError("USER_PARSER", ex.getMessage(),
					ex.fillInStackTrace());
		}
		return res;
	}

	public static ArrayList parseUserListJson(String json) {
		ArrayList res = new ArrayList();
		// json must be non-null. An empty string or "[]" returns at once, without logging a parse
		// error.
		if (json.equals("") || json.equals("[]")) {
			return res;
		}
		try {
			JSONArray array = new JSONArray(json);
			// Walks backwards, so the result is the reverse of the array: for [a, b, c] it holds
			// the notices for c, b, a.
			for (int i = array.length() - 1; i >= 0; i--) {
				res.add(Notice.parse(array.getJSONObject(i)));
			}
		} catch (JSONException ex) {
			PlayerApp.logError("USER_PARSER", ex.getMessage(),
					ex.fillInStackTrace());
		}
		return res;
	}

	public static UserProfileData parseUserProfile(JSONObject obj) {
		UserProfileData res = new UserProfileData();
		// If fromJson throws, the failure is not logged and the default-constructed profile is
		// returned instead.
		try {
			res = UserProfileData.fromJson(obj);
		} catch (JSONException ex) {
		}
		return res;
	}

	public static ArrayList parseUserHistory(JSONArray json) {
		ArrayList res = new ArrayList();
		if (json == null)
			return res;
		try {
			// Also reversed: the last transaction in the array comes first in the list, and an
			// error stops at the element that failed.
			for (int i = json.length() - 1; i >= 0; i--) {
				res.add(Transaction.fromJson(json.getJSONObject(i)));
			}
		} catch (JSONException ex) {
			PlayerApp.logError("USER_PARSER", ex.getMessage(),
					ex.fillInStackTrace());
		}
		return res;
	}
}
