// Stand-in for the Alipay SDK, which can't be used here (it calls Alipay's servers on every
// payment). A payment answers not paid (4000) unless a test's own SetAnswer call sets another
// status; an order without out_trade_no or total_fee answers 4001. The account check looks for the
// Alipay app on the phone.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String strAnswerStatus = "4000";
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	public static void SetAnswer(String strStatus) {
		strAnswerStatus = strStatus;
	}

	/**
	 * Unlike the Alipay SDK, which opens its payment screen and waits for the user, this stub
	 * answers at once from strAnswerStatus.
	 */
	public Map<String, String> pay(String strOrderInfo) {
		Map<String, String> result = new HashMap<String, String>();
		boolean bOrderValid = strOrderInfo.contains("out_trade_no=") && strOrderInfo.contains("total_fee=");
		String strStatus = bOrderValid ? strAnswerStatus : "4001";
		result.put("resultStatus", strStatus);
		result.put("memo", strStatus.equals("9000") ? "paid" : strStatus.equals("6001") ? "cancelled" : "not paid");
		result.put("result", strStatus.equals("9000") ? strOrderInfo : "");
		return result;
	}

	public boolean checkAccountIfExist() {
		try {
			activity.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
