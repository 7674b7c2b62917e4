package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/** Stand-in for the HMS game service's init parameters. */
public class AppParams {
	public AppParams(AccountAuthParams authParams, AntiAddictionCallback callback) {
	}
}
