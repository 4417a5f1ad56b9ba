/*
 * Alipay bridge. Init or InitInfo keep the activity, and InitInfo also builds the order string.
 * StartVac and check each run their PayTask call on a new thread and report through
 * AndroidThirdApi. The order state is static and shared by every instance, so a second InitInfo
 * before StartVac replaces the first order.
 */
package com.pelranor.vac.zhifubao;

import com.alipay.sdk.app.PayTask;
import com.pelranor.common.AndroidThirdApi;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Alipay: pays the order kept by InitInfo, or checks for an Alipay account, each on a thread of its
 * own, and reports the answer to the native side.
 */
public class ZhiFuBaoVac {
	private static Cocos2dxActivity mainActivity = null;
	private static String strOrderId = "";
	private static String strOrderInfo = "";

	public static void Init(Cocos2dxActivity mainAct) {
		mainActivity = mainAct;
	}

	public static void InitInfo(Cocos2dxActivity mainAct, String strId,
			String strProductName, String strProductDescription,
			String strAmout, String strNotifyRUL) {
		mainActivity = mainAct;
		strOrderId = strId;
		// Each field is quoted and the fields are joined with &: id o1, subject Gold, body x, fee
		// 6.00 and notify u give
		// out_trade_no="o1"&subject="Gold"&body="x"&total_fee="6.00"&notify_url="u".
		strOrderInfo = "out_trade_no=\"" + strId + "\"&subject=\""
				+ strProductName + "\"&body=\"" + strProductDescription
				+ "\"&total_fee=\"" + strAmout + "\"&notify_url=\""
				+ strNotifyRUL + "\"";
	}

	public void StartVac() {
		// Copied into finals before the thread starts, so a later InitInfo cannot change which
		// order this payment reports.
		final String strId = strOrderId;
		final String strInfo = strOrderInfo;
		new Thread() {
			public void run() {
				// pay returns its result directly, so this thread waits for the user to finish
				// while the caller does not.
				Map<String, String> result = new PayTask(mainActivity).pay(strInfo);
				String strStatus = result.get("resultStatus");
				int iResult = AndroidThirdApi.SDK_VAC_FAIL;
				// 9000 maps to success, 6001 to cancel, and any other status to failure; the
				// status is also parsed into the return code.
				if (strStatus.equals("9000"))
					iResult = AndroidThirdApi.SDK_VAC_SUC;
				else if (strStatus.equals("6001"))
					iResult = AndroidThirdApi.SDK_VAC_CANCLE;
				AndroidThirdApi.CallBackVacResult(iResult, strId,
						result.get("memo"), Integer.parseInt(strStatus));
			}
		}.start();
	}

	public void check() {
		new Thread() {
			public void run() {
				// Runs on its own thread like the payment and reports 1 or 0 to the native side.
				boolean bExist = new PayTask(mainActivity).checkAccountIfExist();
				AndroidThirdApi.CallBackZFBCheck(bExist ? 1 : 0);
			}
		}.start();
	}
}
