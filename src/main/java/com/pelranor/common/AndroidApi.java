/*
 * Keeps the lobby activity and answers device questions through its telephony service: the SIM
 * operator as a one-digit code and the device identifier. IniAndroidApi must run before either
 * query, because both reach the service through the kept activity. The two native methods carry
 * Alipay checks and payment results back to the game.
 */
package com.pelranor.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Device facts for the payment code, and the way back to the game: the two natives are
 * implemented by the game's native side.
 */
public class AndroidApi {
	/**
	 * Null until IniAndroidApi sets it; the queries below need it set.
	 */
	private static Cocos2dxActivity mainActivity = null;

	public static void IniAndroidApi(Cocos2dxActivity mainAct) {
		mainActivity = mainAct;
	}

	private static TelephonyManager GetTelephonyManager() {
		return (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" any other.
	 */
	public static String GetNetWorkOperator() {
		// getSimOperator gives MCC and MNC as one string, for example "46002", which returns "1";
		// equals is called on the literals, so a null operator falls through to "0".
		String strOperator = GetTelephonyManager().getSimOperator();
		if ("46000".equals(strOperator) || "46002".equals(strOperator)
				|| "46007".equals(strOperator))
			return "1";
		else if ("46001".equals(strOperator))
			return "2";
		else if ("46003".equals(strOperator))
			return "3";
		return "0";
	}

	public static String GetIMEI() {
		return GetTelephonyManager().getDeviceId();
	}

	/**
	 * Receives 1 when ZhiFuBaoVac.check finds an Alipay account and 0 otherwise.
	 */
	public static native void nativeCallBackZFBCheck(int iResult);

	/**
	 * Takes an SDK_VAC_ result, the order or trade number, a reason text and the provider's own
	 * status code.
	 */
	public static native void nativeCallBackVacResult(int iResult,
			String strSDKOrder, String strFailReason, int iReturnCode);
}
