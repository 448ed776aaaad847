/*
 * Package checks used by UnitePinFactory. One tells whether the running app is the package named
 * by UnitePinFactory.checkPkgName. The other two tell whether a provider with a given authority is
 * declared, either by scanning every installed package or by looking up one named package.
 */
package com.ralvalor.unitepin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.List;

class UniteUtil {

	/**
	 * True only in the service package itself.
	 */
	public static boolean checkIsSelfPkg(Context context) {
		String pkgName = context.getPackageName();
		if (pkgName == null) {
			return false;
		}

		// Needs an exact, case-sensitive match of the full package name.
		if (pkgName.equals(UnitePinFactory.checkPkgName)) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * 通过Authority 获取Provider 信息 一个权限唯一
	 */
	public static boolean checkProviderIsExist(Context context, String authority) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();

		// GET_PROVIDERS is needed so that each PackageInfo has its providers array filled in.
		List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);

		// breakFlag carries the inner loop's break to the outer loop, so the scan stops at the
		// first package declaring the authority.
		int breakFlag = 0;
		for (int i = 0; i < list.size(); i++) {
			PackageInfo info = list.get(i);
			ProviderInfo[] pi = info.providers;
			if (pi != null) {
				for (int j = 0; j < pi.length; j++) {
					// A provider with a null authority throws inside this try and is skipped, so
					// the scan continues with the next provider.
					try {
						if (pi[j].authority.equals(authority)) {
							result = true;
							breakFlag = 1;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (breakFlag == 1) {
				break;
			}
		}
		return result;
	}

	/**
	 * 
	 * @Description: 通过Authority 获取Provider 信息
	 * @param context
	 * @param pkgName
	 *            包名
	 * @param authority
	 * @return boolean
	 */
	public static boolean checkProviderIsExist(Context context, String pkgName, String authority) {
		PackageManager pm = context.getPackageManager();
		try {
			// A package that is not installed throws NameNotFoundException, which is printed, and
			// the method returns false.
			PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_PROVIDERS);
			ProviderInfo[] providerInfos = info.providers;
			if (providerInfos == null) {
				return false;
			}
			for (ProviderInfo providerInfo : providerInfos) {
				if (providerInfo.authority.equals(authority)) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

}
