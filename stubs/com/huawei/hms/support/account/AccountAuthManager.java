package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.WeakHashMap;

/** Stand-in for the HMS account sign-in service: one service per activity. */
public final class AccountAuthManager {
	private static final Map<Context, AccountAuthService> SERVICES = new WeakHashMap<>();

	public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
		return SERVICES.computeIfAbsent(activity, c -> new AccountAuthService());
	}

	/**
	 * Silent sign-in gives a stand-in account unless a test queued a status code. The sign-in page
	 * is not rebuilt: its intent names an action that nothing here handles.
	 */
	public static class AccountAuthService {
		public final Queue<Integer> failures = new ArrayDeque<>();

		public Task<AuthAccount> silentSignIn() {
			return new Task<>(failures, new AuthAccount("Player", null));
		}

		public Intent getSignInIntent() {
			return new Intent("com.huawei.hms.account.SIGN_IN");
		}
	}
}
