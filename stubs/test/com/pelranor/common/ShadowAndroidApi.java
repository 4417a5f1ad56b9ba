// Stand-in for the game's native side (a Robolectric shadow of AndroidApi's two natives, registered
// in robolectric.properties): it prints each call and keeps the last one for tests.
package com.pelranor.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidApi.class)
public class ShadowAndroidApi {
	public static volatile String strLastCall = null;

	@Implementation
	protected static void nativeCallBackZFBCheck(int iResult) {
		Call("nativeCallBackZFBCheck " + iResult);
	}

	@Implementation
	protected static void nativeCallBackVacResult(int iResult, String strSDKOrder, String strFailReason, int iReturnCode) {
		Call("nativeCallBackVacResult " + iResult + "|" + strSDKOrder + "|" + strFailReason + "|" + iReturnCode);
	}

	private static void Call(String strCall) {
		System.out.println("native " + strCall);
		strLastCall = strCall;
	}
}
