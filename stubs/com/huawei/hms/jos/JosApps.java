package com.huawei.hms.jos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the HMS game service's entry point: one client of each kind per context. */
public final class JosApps {
	private static final Map<Context, JosAppsClient> APPS = new WeakHashMap<>();
	private static final Map<Context, AppUpdateClient> UPDATES = new WeakHashMap<>();

	public static JosAppsClient getJosAppsClient(Activity activity) {
		return APPS.computeIfAbsent(activity, c -> new JosAppsClient());
	}

	public static AppUpdateClient getAppUpdateClient(Context context) {
		return UPDATES.computeIfAbsent(context, c -> new AppUpdateClient());
	}

	/** The stand-in knows of no newer version, so its result carries a status and no upgrade info. */
	public static class AppUpdateClient {
		public static final int NO_UPGRADE = 3;
		public CheckUpdateCallBack callback;
		public ApkUpgradeInfo shownUpgrade;

		public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
			this.callback = callback;
			callback.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE));
		}

		public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
			shownUpgrade = info;
		}
	}
}
