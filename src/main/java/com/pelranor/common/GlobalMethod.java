/*
 * Reads one integer from the application's manifest meta-data through the package manager. It
 * returns 0 for a null argument, a missing bundle, a missing key or a failed package lookup.
 */
package com.pelranor.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

public class GlobalMethod {
	/**
	 * The int meta-data of the application, 0 when it is missing.
	 */
	public static int getMetaIntValue(final Context context, final String metaKey) {
		int iMetaValue = 0;
		if (context == null || metaKey == null) {
			return 0;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (null != metaData) {
				// Bundle.getInt gives 0 when the key is missing or holds another type.
				iMetaValue = metaData.getInt(metaKey);
			}
		} catch (NameNotFoundException e) {
		}
		return iMetaValue;
	}
}
