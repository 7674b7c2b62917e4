package com.huawei.hms.support.account.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in page's result. Its JSON text is
 * {"statusCode":0,"account":{"displayName":"...","authorizationCode":"..."}}, the account absent
 * when sign-in failed.
 */
public class AccountAuthResult {
	private Status status;
	private AuthAccount account;

	public AccountAuthResult fromJson(String json) throws JSONException {
		JSONObject result = new JSONObject(json);
		status = new Status(result.getInt("statusCode"));
		JSONObject signedIn = result.optJSONObject("account");
		account = signedIn == null ? null
				: new AuthAccount(signedIn.getString("displayName"), signedIn.getString("authorizationCode"));
		return this;
	}

	public Status getStatus() {
		return status;
	}

	public AuthAccount getAccount() {
		return account;
	}

	public static class Status {
		private final int statusCode;

		public Status(int statusCode) {
			this.statusCode = statusCode;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}
}
