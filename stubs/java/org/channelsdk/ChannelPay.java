// Stand-in for the channel's payment SDK behind ThirdSdkLogic, which can't be had here. Every
// payment answers not paid (PAY_FAIL) unless a test's own SetAnswer call sets another answer; a
// price of 0 or less always fails. The answer's text describes the payment.
package org.channelsdk;

import android.app.Activity;

public class ChannelPay {
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 1;
	public static final int PAY_FAIL = 2;
	private static int iAnswer = PAY_FAIL;

	public interface PayListener {
		void onPayResult(int iStatus, String strOrderID, String strMsg);
	}

	public static void SetAnswer(int iStatus) {
		iAnswer = iStatus;
	}

	public static void pay(Activity activity, int iPayCode, String strOrderID, String strUserName, float fPrice,
			int iInfullType, int iPayType, PayListener listener) {
		int iStatus = fPrice > 0 ? iAnswer : PAY_FAIL;
		listener.onPayResult(iStatus, strOrderID, "code=" + iPayCode + " user=" + strUserName + " price=" + fPrice
				+ " infull=" + iInfullType + " paytype=" + iPayType + (iStatus == PAY_SUCCESS ? " paid" : " not paid"));
	}
}
