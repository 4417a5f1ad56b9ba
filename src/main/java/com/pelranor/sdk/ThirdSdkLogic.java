/*
 * Payment-channel logic that passes every payment to ChannelPay.pay. The listener maps the
 * channel's status to one of the three SDK_VAC_ results and reports it with the raw status as the
 * return code. Ini must run before sdkPay, or the channel receives a null activity.
 */
package com.pelranor.sdk;

import com.pelranor.common.AndroidThirdApi;
import com.pelranor.common.SdkLogicBase;

import org.channelsdk.ChannelPay;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Hands each payment to the channel's payment SDK and its answer to CallBackVacResult.
 */
public class ThirdSdkLogic extends SdkLogicBase {
	private Cocos2dxActivity mainActivity = null;

	@Override
	public void Ini(Cocos2dxActivity mainAct) {
		mainActivity = mainAct;
	}

	@Override
	public void sdkPay(int iPayCode, String strOrderID, String strUserName,
			float fPayPrice, int iInfullType, int iPayType) {
		System.out.println("ThirdSdkLogic.sdkPay iPayCode=" + iPayCode
				+ ",strOrderID=" + strOrderID + ",iPayType=" + iPayType);
		ChannelPay.pay(mainActivity, iPayCode, strOrderID, strUserName,
				fPayPrice, iInfullType, iPayType, new ChannelPay.PayListener() {
					public void onPayResult(int iStatus, String strOrderID,
							String strMsg) {
						// Any status other than PAY_SUCCESS or PAY_CANCEL counts as failure, and
						// the original status is still passed on as the return code.
						int iResult = AndroidThirdApi.SDK_VAC_FAIL;
						if (iStatus == ChannelPay.PAY_SUCCESS)
							iResult = AndroidThirdApi.SDK_VAC_SUC;
						else if (iStatus == ChannelPay.PAY_CANCEL)
							iResult = AndroidThirdApi.SDK_VAC_CANCLE;
						AndroidThirdApi.CallBackVacResult(iResult, strOrderID,
								strMsg, iStatus);
					}
				});
	}
}
