package com.huawei.hms.support.account.request;

/** Stand-in for the HMS account sign-in parameters' builder. */
public class AccountAuthParamsHelper {
	public AccountAuthParamsHelper(AccountAuthParams params) {
	}

	public AccountAuthParamsHelper setAuthorizationCode() {
		return this;
	}

	public AccountAuthParams createParams() {
		return new AccountAuthParams();
	}
}
