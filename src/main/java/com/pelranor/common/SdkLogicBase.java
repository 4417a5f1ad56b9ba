/*
 * Base for payment-channel logic. The lobby's lifecycle is passed to it, Ini receives the
 * activity, and the hooks do nothing by default. The five-argument sdkPay forwards to the
 * six-argument one that every subclass must implement.
 */
package com.pelranor.common;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The channel's SDK logic. The lifecycle methods do nothing unless a channel needs them.
 */
public abstract class SdkLogicBase {
	public abstract void Ini(Cocos2dxActivity mainAct);

	public void onStart() {
	}

	public void onStop() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * A payment with no pointed pay type: pay type 0.
	 */
	public void sdkPay(int iPayCode, String strOrderID, String strUserName,
			float fPayPrice, int iInfullType) {
		// Subclasses implement only the six-argument form, so this default reaches them too.
		sdkPay(iPayCode, strOrderID, strUserName, fPayPrice, iInfullType, 0);
	}

	public abstract void sdkPay(int iPayCode, String strOrderID,
			String strUserName, float fPayPrice, int iInfullType, int iPayType);
}
