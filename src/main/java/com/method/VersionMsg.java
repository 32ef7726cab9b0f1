/*
 * Reads the installed package's own version code and version name from the package manager,
 * falling back to 0 and an empty string when the package lookup fails.
 */
package com.method;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionMsg {
	/**
	 * 本机安装的版本号
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 本机安装的版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
