package com.huawei.openalliance.ad.inter;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the HiAd ads SDK's entry point: it keeps what it was set to, one per context. */
public class HiAd {
	private static final Map<Context, HiAd> INSTANCES = new WeakHashMap<>();
	public boolean userInfoEnabled;
	public boolean logEnabled;
	public int logLevel;

	public static HiAd getInstance(Context context) {
		return INSTANCES.computeIfAbsent(context, c -> new HiAd());
	}

	public void enableUserInfo(boolean enable) {
		userInfoEnabled = enable;
	}

	public void initLog(boolean enable, int level) {
		logEnabled = enable;
		logLevel = level;
	}
}
