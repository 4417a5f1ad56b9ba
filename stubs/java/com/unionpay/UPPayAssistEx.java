// Stand-in for the UnionPay payment SDK, which can't be had here. Like the SDK, it hands the trade
// number to UnionPay's payment plug-in (the app com.unionpay.uppay) and answers PLUGIN_NOT_FOUND
// where the plug-in isn't installed, as on this machine; the plug-in answers through
// onActivityResult with pay_result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	private static final String PLUGIN_PACKAGE = "com.unionpay.uppay";

	public static int startPay(Activity activity, String strSpId, String strSysProvider, String strTn, String strMode) {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent(PLUGIN_PACKAGE + ".PAY");
		intent.setPackage(PLUGIN_PACKAGE);
		intent.putExtra("tn", strTn);
		intent.putExtra("mode", strMode);
		activity.startActivityForResult(intent, 10);
		return PLUGIN_VALID;
	}
}
