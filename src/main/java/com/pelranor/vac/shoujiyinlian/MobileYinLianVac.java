/*
 * Activity for one UnionPay payment. IniVacInfo stores the trade number statically before the
 * activity starts, and onCreate asks UPPayAssistEx to pay it. The plug-in's answer returns in
 * onActivityResult, which maps it to an SDK_VAC_ result, reports it and closes the activity.
 */
package com.pelranor.vac.shoujiyinlian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelranor.common.AndroidThirdApi;
import com.unionpay.UPPayAssistEx;

/**
 * UnionPay: starts the payment of the kept trade number and reports UnionPay's answer.
 */
public class MobileYinLianVac extends Activity {
	private static String strTn = "";

	public static void IniVacInfo(String strYinLianTn) {
		strTn = strYinLianTn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int iRet = UPPayAssistEx.startPay(this, null, null, strTn, "00");
		// Without the plug-in no result ever comes back, so failure is reported here with
		// startPay's code, which the tests see as -1.
		if (iRet == UPPayAssistEx.PLUGIN_NOT_FOUND) {
			AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL,
					strTn, "UnionPay plug-in not found", iRet);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String strPayResult = data.getStringExtra("pay_result");
		int iResult = AndroidThirdApi.SDK_VAC_FAIL;
		// The comparison ignores case. Any other text, null included, reports failure with the raw
		// text as the reason and the activity's result code as the return code.
		if ("success".equalsIgnoreCase(strPayResult))
			iResult = AndroidThirdApi.SDK_VAC_SUC;
		else if ("cancel".equalsIgnoreCase(strPayResult))
			iResult = AndroidThirdApi.SDK_VAC_CANCLE;
		AndroidThirdApi.CallBackVacResult(iResult, strTn, strPayResult, resultCode);
		finish();
	}
}
