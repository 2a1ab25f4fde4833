/*
 * Lists installed apps that are not system apps and have a launcher activity, newest first.
 * Packages starting with com.google, com.android, com.miui or this app's own package name are left
 * out. The sort key is lastUpdateTime where available, otherwise the APK file's modification time.
 */
package com.brivovia.gamecenter.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageManagement {
	public static List<PackageInfo> getInstalledPackageInfoList(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		List<PackageInfo> listSource;
		try {
			// If the query fails, the method returns an empty list.
			listSource = pm.getInstalledPackages(0);
		} catch (Exception e) {
			listSource = new ArrayList<PackageInfo>();
		}
		// Makes Collections.sort use the legacy merge sort instead of TimSort, which can throw on
		// comparators that are not consistent.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		for (PackageInfo pack : listSource) {
			if (isNormalApp(context, pack))
				list.add(pack);
		}

		// PackageInfo.lastUpdateTime exists from API level 9.
		if (Build.VERSION.SDK_INT >= 9) {
			Collections.sort(list, new Comparator<PackageInfo>() {
				@SuppressLint("NewApi")
				@Override
				public int compare(PackageInfo lhs, PackageInfo rhs) {
					// Descending order: an update time of 200 sorts before 100, and equal times
					// compare as 0.
					return lhs.lastUpdateTime == rhs.lastUpdateTime ? 0
							: lhs.lastUpdateTime > rhs.lastUpdateTime ? -1
									: 1;
				}
			});
		} else {
		   //按安装时间排序
	        Collections.sort(list, new Comparator<PackageInfo>() {
                // Compares the APK files' modification times, newest first; equal times return 1.
                public int compare(PackageInfo o1, PackageInfo o2) {
                    File f1 = new File(o1.applicationInfo.sourceDir);
                    File f2 = new File(o2.applicationInfo.sourceDir);
                    if(f1.lastModified() > f2.lastModified()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
		}

		return list;
	}

	public static boolean isNormalApp(Context context, PackageInfo packageInfo) {
		// Prefix matching also drops any package whose name merely begins with this app's package
		// name.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM
				&& !packageInfo.packageName.startsWith("com.google")
				&& !packageInfo.packageName.startsWith("com.android")
				&& !packageInfo.packageName.startsWith("com.miui")
				&& !packageInfo.packageName.startsWith(context.getPackageName())
				&& isAPPCanLaunch(context, packageInfo.packageName);
	}

	public static boolean isAPPCanLaunch(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo;
		boolean isAppCanLaunch = false;
		try {
			// Throws for a package that is not installed, which the catch turns into false.
			packageInfo = packageManager.getPackageInfo(packagename, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageInfo.packageName);
			// The app counts as launchable only if at least one MAIN/LAUNCHER activity resolves in
			// that package.
			List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(resolveIntent, 0);
			if (resolveinfoList != null && resolveinfoList.size() > 0)
				isAppCanLaunch = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAppCanLaunch;
	}

}
