// Stand-in for the China Unicom payment SDK, which can't be had here: it keeps the pay listener
// that the application hands it and never pays.
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public interface UnipayPayResultListener {
		void PayResult(String strProvinceOrderID, int iApplicationID, int returnCode, String orderInfo);
	}

	private static final Utils instance = new Utils();
	private UnipayPayResultListener listener = null;

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		this.listener = listener;
	}
}
