package com.huawei.hms.utils;

import android.content.Context;

/** Stand-in for the HMS SDK's holder of the context that it loads its resources from. */
public final class ResourceLoaderUtil {
	private static Context mContext;

	public static void setmContext(Context context) {
		mContext = context;
	}
}
